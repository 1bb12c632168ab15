package io.elrivex.collections

import io.elrivex.core.Default

internal class AsyncFilterScopeExecuteInPoolRuntime<I>(
    private val results: List<Any?>
) : suspend (AsyncFilterScope<I>) -> List<I> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(executeScope: AsyncFilterScope<I>): List<I> {
        executeScope.executeAsyncMode()
        return results.filter { it != Default.Undefined } as List<I>
    }
}
