package io.elrivex.collections

internal class AsyncFilterMapScopeExecuteInPoolRuntime<K, V>(
    private val results: Map<K, V>,
) : suspend (AsyncFilterMapScope<K, V>) -> Map<K, V> {
    override suspend fun invoke(executeScope: AsyncFilterMapScope<K, V>): Map<K, V> {
        executeScope.executeAsyncMode()
        return results
    }
}
