/*
 * Runs the filter scope in async mode, then returns the shared results list without its
 * Default.Undefined slots, keeping the order of the slots that remain.
 */
package io.elrivex.collections

import io.elrivex.core.Default

internal class AsyncFilterScopeExecuteInPoolRuntime<I>(
    private val results: List<Any?>
) : suspend (AsyncFilterScope<I>) -> List<I> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(filterScope: AsyncFilterScope<I>): List<I> {
        filterScope.executeAsyncMode()
        return results.filter { it != Default.Undefined } as List<I>
    }
}
