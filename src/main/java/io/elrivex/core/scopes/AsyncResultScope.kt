/*
 * Runs a caller's block once a set of asynchronous results is ready, giving it a flag for whether
 * all of them succeeded plus the results themselves. The scope is a SyncScope built with NO_DELAY
 * and NO_TIMEOUT but the parent's timeout, and it keeps the results list it receives. Each execute
 * overload serves one arity, from the whole list up to ten typed results, and passes executeScope
 * this scope, the inherited delay and default, and the block. The block runs with this scope as
 * its receiver, so success() and failure() can be called on individual results inside it.
 */
package io.elrivex.core.scopes

import io.elrivex.core.Default
import io.elrivex.core.exceptions.ScopeException
import io.elrivex.core.exceptions.ScopeImplementationError
import kotlin.coroutines.CoroutineContext

/**
 * Results are held in the order given; the typed execute overloads read them by position, so index
 * 0 becomes result1 and so on.
 */
public class AsyncResultScope<I, O : Any?> internal constructor(
  input: I,
  name: String,
  parentTimeout: Long,
  default: Default<O>,
  context: CoroutineContext,
  internal val results: List<AsyncResult<*>>
) : SyncScope<I, O>(input, name, NO_DELAY, NO_TIMEOUT, parentTimeout, default, context) {

  /**
   * Untyped variant: the block gets the whole results list, so it works for any count, including
   * an empty list.
   */
  internal suspend fun execute(block: suspend AsyncResultScope<I, O>.( /* allSuccess */ Boolean, /* results */ List<AsyncResult<*>>) -> O) =
    executeScope(
      this,
      delay,
      default,
      block = AsyncResultScopeExecuteWithResults(block)
    )

  /**
   * The block is wrapped in AsyncResultScopeExecuteWith2Results before it goes to executeScope;
   * the overloads for three, four and eight to ten results follow the same pattern.
   */
  internal suspend fun <O1 : Any?, O2 : Any?> execute(block: suspend AsyncResultScope<I, O>.( /* allSuccess */ Boolean, /* result1 */ AsyncResult<O1>, /* result2 */ AsyncResult<O2>) -> O) =
    executeScope(
      this,
      delay,
      default,
      block = AsyncResultScopeExecuteWith2Results(block)
    )

  internal suspend fun <O1 : Any?, O2 : Any?, O3 : Any?> execute(block: suspend AsyncResultScope<I, O>.( /* allSuccess */ Boolean, /* result1 */ AsyncResult<O1>, /* result2 */ AsyncResult<O2>, /* result3 */ AsyncResult<O3>) -> O) =
    executeScope(
      this,
      delay,
      default,
      block = AsyncResultScopeExecuteWith3Results(block)
    )

  internal suspend fun <O1 : Any?, O2 : Any?, O3 : Any?, O4 : Any?> execute(block: suspend AsyncResultScope<I, O>.( /* allSuccess */ Boolean, /* result1 */ AsyncResult<O1>, /* result2 */ AsyncResult<O2>, /* result3 */ AsyncResult<O3>, /* result4 */ AsyncResult<O4>) -> O) =
    executeScope(
      this,
      delay,
      default,
      block = AsyncResultScopeExecuteWith4Results(block)
    )

  /**
   * Arities five to seven build the adapter inline instead of using a wrapper class. The casts are
   * unchecked because of generic erasure, so only the AsyncResult type is checked at runtime and a
   * wrong element type shows up only where the value is used. If results holds fewer than five
   * entries, the index reads throw IndexOutOfBoundsException.
   */
  internal suspend fun <O1 : Any?, O2 : Any?, O3 : Any?, O4 : Any?, O5 : Any?> execute(block: suspend AsyncResultScope<I, O>.( /* allSuccess */ Boolean, /* result1 */ AsyncResult<O1>, /* result2 */ AsyncResult<O2>, /* result3 */ AsyncResult<O3>, /* result4 */ AsyncResult<O4>, /* result5 */ AsyncResult<O5>) -> O) =
    executeScope(this, delay, default) { ->
      block(
        allSuccess(results),
        results[0] as AsyncResult<O1>,
        results[1] as AsyncResult<O2>,
        results[2] as AsyncResult<O3>,
        results[3] as AsyncResult<O4>,
        results[4] as AsyncResult<O5>
      )
    }

  /**
   * Same inline adapter with six positional casts; it needs at least six results.
   */
  internal suspend fun <O1 : Any?, O2 : Any?, O3 : Any?, O4 : Any?, O5 : Any?, O6 : Any?> execute(block: suspend AsyncResultScope<I, O>.( /* allSuccess */ Boolean, /* result1 */ AsyncResult<O1>, /* result2 */ AsyncResult<O2>, /* result3 */ AsyncResult<O3>, /* result4 */ AsyncResult<O4>, /* result5 */ AsyncResult<O5>, /* result6 */ AsyncResult<O6>) -> O) =
    executeScope(this, delay, default) { ->
      block(
        allSuccess(results),
        results[0] as AsyncResult<O1>,
        results[1] as AsyncResult<O2>,
        results[2] as AsyncResult<O3>,
        results[3] as AsyncResult<O4>,
        results[4] as AsyncResult<O5>,
        results[5] as AsyncResult<O6>
      )
    }

  /**
   * Same inline adapter with seven positional casts; it needs at least seven results.
   */
  internal suspend fun <O1 : Any?, O2 : Any?, O3 : Any?, O4 : Any?, O5 : Any?, O6 : Any?, O7 : Any?> execute(block: suspend AsyncResultScope<I, O>.( /* allSuccess */ Boolean, /* result1 */ AsyncResult<O1>, /* result2 */ AsyncResult<O2>, /* result3 */ AsyncResult<O3>, /* result4 */ AsyncResult<O4>, /* result5 */ AsyncResult<O5>, /* result6 */ AsyncResult<O6>, /* result7 */ AsyncResult<O7>) -> O) =
    executeScope(this, delay, default) { ->
      block(
        allSuccess(results),
        results[0] as AsyncResult<O1>,
        results[1] as AsyncResult<O2>,
        results[2] as AsyncResult<O3>,
        results[3] as AsyncResult<O4>,
        results[4] as AsyncResult<O5>,
        results[5] as AsyncResult<O6>,
        results[6] as AsyncResult<O7>
      )
    }

  internal suspend fun <O1 : Any?, O2 : Any?, O3 : Any?, O4 : Any?, O5 : Any?, O6 : Any?, O7 : Any?, O8 : Any?> execute(block: suspend AsyncResultScope<I, O>.( /* allSuccess */ Boolean, /* result1 */ AsyncResult<O1>, /* result2 */ AsyncResult<O2>, /* result3 */ AsyncResult<O3>, /* result4 */ AsyncResult<O4>, /* result5 */ AsyncResult<O5>, /* result6 */ AsyncResult<O6>, /* result7 */ AsyncResult<O7>, /* result8 */ AsyncResult<O8>) -> O) =
    executeScope(
      this,
      delay,
      default,
      block = AsyncResultScopeExecuteWith8Results(block)
    )

  internal suspend fun <O1 : Any?, O2 : Any?, O3 : Any?, O4 : Any?, O5 : Any?, O6 : Any?, O7 : Any?, O8 : Any?, O9 : Any?> execute(block: suspend AsyncResultScope<I, O>.( /* allSuccess */ Boolean, /* result1 */ AsyncResult<O1>, /* result2 */ AsyncResult<O2>, /* result3 */ AsyncResult<O3>, /* result4 */ AsyncResult<O4>, /* result5 */ AsyncResult<O5>, /* result6 */ AsyncResult<O6>, /* result7 */ AsyncResult<O7>, /* result8 */ AsyncResult<O8>, /* result9 */ AsyncResult<O9>) -> O) =
    executeScope(
      this,
      delay,
      default,
      block = AsyncResultScopeExecuteWith9Results(block)
    )

  internal suspend fun <O1 : Any?, O2 : Any?, O3 : Any?, O4 : Any?, O5 : Any?, O6 : Any?, O7 : Any?, O8 : Any?, O9 : Any?, O10 : Any?> execute(block: suspend AsyncResultScope<I, O>.( /* allSuccess */ Boolean, /* result1 */ AsyncResult<O1>, /* result2 */ AsyncResult<O2>, /* result3 */ AsyncResult<O3>, /* result4 */ AsyncResult<O4>, /* result5 */ AsyncResult<O5>, /* result6 */ AsyncResult<O6>, /* result7 */ AsyncResult<O7>, /* result8 */ AsyncResult<O8>, /* result9 */ AsyncResult<O9>, /* result10 */ AsyncResult<O10>) -> O) =
    executeScope(
      this,
      delay,
      default,
      block = AsyncResultScopeExecuteWith10Results(block)
    )

  /**
   * This is declared inside the class, so it is only callable where the scope is in reach, such as
   * the execute blocks. Any result that is not AsyncResult.Completed.Success fails the cast.
   */
  public fun <T : Any?> AsyncResult<T>.success(): T =
    try {
      (this as AsyncResult.Completed.Success).value
    } catch (ex: ClassCastException) {
      // The cast failure is rethrown as ScopeImplementationError carrying the scope name and the
      // original exception as its cause, which marks it as misuse of the scope.
      throw ScopeImplementationError(
        name,
        "check status flag before calling 'success()', " +
          "or use 'isSuccess()' first",
        ex
      )
    }

  /**
   * Mirror of success(): only an AsyncResult.Completed.Failure yields its error, and any other
   * result fails the cast.
   */
  public fun AsyncResult<*>.failure(): ScopeException =
    try {
      (this as AsyncResult.Completed.Failure).error
    } catch (ex: ClassCastException) {
      // It converts the ClassCastException in the same way as success(), with a hint to check
      // isFailure() first.
      throw ScopeImplementationError(
        name,
        "check status flag before calling 'failure()', " +
          "or use 'isFailure()' first",
        ex
      )
    }
}
