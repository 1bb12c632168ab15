/*
 * Runs the map scope in async mode, then returns the shared results list that the pool workers
 * filled by position.
 */
package io.elrivex.collections

internal class AsyncMapScopeExecuteInPoolRuntime<I, O>(
    private val results: Results<O>,
) : suspend (AsyncMapScope<I, O>) -> Results<O> {
    override suspend fun invoke(mapScope: AsyncMapScope<I, O>): Results<O> {
        mapScope.executeAsyncMode()
        return results
    }
}
