package io.elrivex.core.scopes

internal class SyncScopeAsyncContainsClosure2<Param>(private val item: Param) : suspend (io.elrivex.core.scopes.SyncScope<*, *>, Any?) -> Boolean {
    override suspend fun invoke(scope: io.elrivex.core.scopes.SyncScope<*, *>, element: Any?): Boolean = (element == item)
}
