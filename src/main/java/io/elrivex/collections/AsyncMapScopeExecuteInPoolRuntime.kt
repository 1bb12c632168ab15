package io.elrivex.collections

internal class AsyncMapScopeExecuteInPoolRuntime<I, O>(
    private val results: Results<O>,
) : suspend (AsyncMapScope<I, O>) -> Results<O> {
    override suspend fun invoke(executeScope: AsyncMapScope<I, O>): Results<O> {
        executeScope.executeAsyncMode()
        return results
    }
}
