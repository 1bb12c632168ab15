package io.elrivex.core.scopes

/**
 * Executes the block with a single boolean flag and four typed [AsyncResult]
 * values: one per result slot.
 *
 * The flag is `true` only when every result of the scope succeeded.
 */
internal class AsyncResultScopeExecuteWith4Results<I, O1, O2, O3, O4, R>(
    private val block: suspend AsyncResultScope<I, R>.(
        Boolean,
        AsyncResult<O1>,
        AsyncResult<O2>,
        AsyncResult<O3>,
        AsyncResult<O4>
    ) -> R
) : suspend (AsyncResultScope<I, R>) -> R {
    /**
     * scope.results must hold at least four entries. Only the AsyncResult type is checked; a wrong
     * O type surfaces only when the block uses the value.
     */
    override suspend fun invoke(scope: AsyncResultScope<I, R>): R {
        @Suppress("UNCHECKED_CAST")
        return scope.block(
            allSuccess(scope.results),
            scope.results[0] as AsyncResult<O1>,
            scope.results[1] as AsyncResult<O2>,
            scope.results[2] as AsyncResult<O3>,
            scope.results[3] as AsyncResult<O4>
        )
    }
}
