package io.elrivex.core.scopes

internal class SyncScopeAsyncContainsKeyPredicate<Param>(private val item: Param) : suspend (io.elrivex.core.scopes.SyncScope<*, *>, Map.Entry<*, *>) -> Boolean {
    override suspend fun invoke(scope: io.elrivex.core.scopes.SyncScope<*, *>, entry: Map.Entry<*, *>): Boolean = (entry.key == item)
}
