package io.elrivex.collections

internal class AsyncFilterMapScopeExecuteInPoolClosure3<K, V>(
    private val results: Map<K, V>,
) : suspend (AsyncFilterMapScope<K, V>) -> Map<K, V> {
    override suspend fun invoke(executeScope: AsyncFilterMapScope<K, V>): Map<K, V> {
        executeScope.executeAsyncMode()
        return results
    }
}
