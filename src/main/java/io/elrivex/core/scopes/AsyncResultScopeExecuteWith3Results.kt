package io.elrivex.core.scopes

/**
 * Executes the block with a single boolean flag and three typed [AsyncResult]
 * values: one per result slot.
 *
 * The flag is `true` only when every result of the scope succeeded.
 */
internal class AsyncResultScopeExecuteWith3Results<I, O1, O2, O3, R>(
  private val block: suspend AsyncResultScope<I, R>.(
    Boolean,
    AsyncResult<O1>,
    AsyncResult<O2>,
    AsyncResult<O3>
  ) -> R
) : suspend (AsyncResultScope<I, R>) -> R {
  /**
   * scope.results must hold at least three entries. Only the AsyncResult type is checked; O1 to O3
   * are not.
   */
  override suspend fun invoke(scope: AsyncResultScope<I, R>): R {
    @Suppress("UNCHECKED_CAST")
    return scope.block(
      allSuccess(scope.results),
      scope.results[0] as AsyncResult<O1>,
      scope.results[1] as AsyncResult<O2>,
      scope.results[2] as AsyncResult<O3>
    )
  }
}
