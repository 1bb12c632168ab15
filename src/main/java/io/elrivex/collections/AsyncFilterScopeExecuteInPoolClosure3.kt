package io.elrivex.collections

import io.elrivex.core.Default

internal class AsyncFilterScopeExecuteInPoolClosure3(
    private val results: List<Any?>
) : suspend (AsyncFilterScope) -> List<Any?> {
    override suspend fun invoke(executeScope: AsyncFilterScope): List<Any?> {
        executeScope.executeAsyncMode()
        return results.filter { it != Default.Undefined }
    }
}
