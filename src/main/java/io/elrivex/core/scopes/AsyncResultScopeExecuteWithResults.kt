package io.elrivex.core.scopes

/**
 * Hands all collected results of the scope to [block], together with the overall success flag.
 */
internal class AsyncResultScopeExecuteWithResults<I, R>(
    private val block: suspend (AsyncResultScope<I, R>, Boolean, List<AsyncResult<*>>) -> R
) : suspend (AsyncResultScope<I, R>) -> R {
    /**
     * Passes scope.results itself, along with the flag computed from that same list.
     */
    override suspend fun invoke(scope: AsyncResultScope<I, R>): R {
        return block(scope, allSuccess(scope.results), scope.results)
    }
}
