package io.elrivex.core.scopes

/**
 * Hands the first two results of the scope to [block], together with the overall success flag.
 */
internal class AsyncResultScopeExecuteWith2Results<I, R, O1, O2>(
    private val block: suspend (AsyncResultScope<I, R>, Boolean, AsyncResult<O1>, AsyncResult<O2>) -> R
) : suspend (AsyncResultScope<I, R>) -> R {
    /**
     * scope.results must hold at least two entries. The type arguments of these casts are
     * unchecked.
     */
    override suspend fun invoke(scope: AsyncResultScope<I, R>): R {
        val results = scope.results
        return block(
            scope,
            allSuccess(results),
            results[0] as AsyncResult<O1>,
            results[1] as AsyncResult<O2>
        )
    }
}
