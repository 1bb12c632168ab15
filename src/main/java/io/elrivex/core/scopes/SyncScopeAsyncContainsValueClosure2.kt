package io.elrivex.core.scopes

internal class SyncScopeAsyncContainsValueClosure2<Param>(private val item: Param) : suspend (io.elrivex.core.scopes.SyncScope<*, *>, MutableMap.MutableEntry<*, *>) -> Boolean {
    override suspend fun invoke(scope: io.elrivex.core.scopes.SyncScope<*, *>, entry: MutableMap.MutableEntry<*, *>): Boolean = (entry.value == item)
}
