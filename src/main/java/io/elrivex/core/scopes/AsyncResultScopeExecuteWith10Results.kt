/*
 * Unpacks the scope's results into ten typed arguments for [block], results[0] to results[9],
 * placed after the allSuccess flag. The casts are unchecked, so a wrong type appears only where a
 * value is used.
 */
package io.elrivex.core.scopes

/**
 * Hands the first ten results of the scope to [block], together with the overall success flag.
 */
internal class AsyncResultScopeExecuteWith10Results<I, R, O1, O2, O3, O4, O5, O6, O7, O8, O9, O10>(
    private val block: suspend (
        AsyncResultScope<I, R>,
        Boolean,
        AsyncResult<O1>,
        AsyncResult<O2>,
        AsyncResult<O3>,
        AsyncResult<O4>,
        AsyncResult<O5>,
        AsyncResult<O6>,
        AsyncResult<O7>,
        AsyncResult<O8>,
        AsyncResult<O9>,
        AsyncResult<O10>
    ) -> R
) : suspend (AsyncResultScope<I, R>) -> R {
    override suspend fun invoke(scope: AsyncResultScope<I, R>): R {
        val results = scope.results
        // allSuccess receives the whole results list, including any results beyond the tenth. The
        // scope needs at least ten results for the indexing to succeed.
        return block(
            scope,
            allSuccess(results),
            results[0] as AsyncResult<O1>,
            results[1] as AsyncResult<O2>,
            results[2] as AsyncResult<O3>,
            results[3] as AsyncResult<O4>,
            results[4] as AsyncResult<O5>,
            results[5] as AsyncResult<O6>,
            results[6] as AsyncResult<O7>,
            results[7] as AsyncResult<O8>,
            results[8] as AsyncResult<O9>,
            results[9] as AsyncResult<O10>
        )
    }
}
