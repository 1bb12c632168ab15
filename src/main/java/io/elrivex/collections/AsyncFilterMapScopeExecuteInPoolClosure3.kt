package io.elrivex.collections

internal class AsyncFilterMapScopeExecuteInPoolClosure3(
    private val results: Map<Any?, Any?>,
) : suspend AsyncFilterMapScope.() -> Map<Any?, Any?> {
    override suspend fun invoke(executeScope: AsyncFilterMapScope): Map<Any?, Any?> {
        executeScope.executeAsyncMode()
        return results
    }
}
