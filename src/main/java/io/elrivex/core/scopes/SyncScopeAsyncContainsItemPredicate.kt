package io.elrivex.core.scopes

internal class SyncScopeAsyncContainsItemPredicate<Param>(private val item: Param) : suspend (io.elrivex.core.scopes.SyncScope<*, *>, Any?) -> Boolean {
    override suspend fun invoke(scope: io.elrivex.core.scopes.SyncScope<*, *>, element: Any?): Boolean = (element == item)
}
