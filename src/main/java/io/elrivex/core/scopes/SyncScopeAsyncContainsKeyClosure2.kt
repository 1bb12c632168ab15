package io.elrivex.core.scopes

internal class SyncScopeAsyncContainsKeyClosure2<Param>(private val item: Param) : suspend (io.elrivex.core.scopes.SyncScope<*, *>, MutableMap.MutableEntry<*, *>) -> Boolean {
    override suspend fun invoke(scope: io.elrivex.core.scopes.SyncScope<*, *>, entry: MutableMap.MutableEntry<*, *>): Boolean = (entry.key == item)
}
