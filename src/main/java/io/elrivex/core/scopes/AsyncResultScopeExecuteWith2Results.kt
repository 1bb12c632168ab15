package io.elrivex.core.scopes

/**
 * Hands the first two results of the scope to [block], together with the overall success flag.
 */
internal class AsyncResultScopeExecuteWith2Results<I, R, O1, O2>(
    private val block: suspend (AsyncResultScope<I, R>, Boolean, AsyncResult<O1>, AsyncResult<O2>) -> R
) : suspend (AsyncResultScope<I, R>) -> R {
    override suspend fun invoke(scope: AsyncResultScope<I, R>): R {
        val results = scope.results
        val success = allSuccess(results)
        val result: AsyncResult<O1> = results[0] as AsyncResult<O1>
        val result2: AsyncResult<O2> = results[1] as AsyncResult<O2>
        return block(scope, success, result, result2)
    }
}
