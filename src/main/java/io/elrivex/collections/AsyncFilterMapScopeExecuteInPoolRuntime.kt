/*
 * Runs the filter scope in async mode, then returns the shared results map that the pool jobs
 * filled.
 */
package io.elrivex.collections

internal class AsyncFilterMapScopeExecuteInPoolRuntime<K, V>(
    private val results: Map<K, V>,
) : suspend (AsyncFilterMapScope<K, V>) -> Map<K, V> {
    override suspend fun invoke(filterScope: AsyncFilterMapScope<K, V>): Map<K, V> {
        filterScope.executeAsyncMode()
        return results
    }
}
