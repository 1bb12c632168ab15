/*
 * Collects untyped async work as a scope: the caller's build lambda sets up the jobs, then the
 * AsyncScope settings such as mode, job limit and parallelism drive how they run, and the result
 * is a List of AsyncResult.
 */
package io.elrivex.core.scopes

import io.elrivex.core.CoreDslMarker
import io.elrivex.core.Default
import kotlin.coroutines.CoroutineContext

@CoreDslMarker.Async
class AsyncRawScope<I> internal constructor(
    input: I,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<List<AsyncResult<*>>>,
    val defaultFun: (suspend AsyncScope<I, List<AsyncResult<*>>>.() -> Default<List<AsyncResult<*>>>)?,
    asyncMode: AsyncScope.AsyncMode,
    maxJobs: Int,
    failOnMaxJobs: Boolean,
    throwOnFailure: Boolean,
    parallel: Boolean,
    context: CoroutineContext
) : AsyncScope<I, List<AsyncResult<*>>>(
    input, name, delay, timeout, parentTimeout,
    default, asyncMode, maxJobs, failOnMaxJobs,
    throwOnFailure, parallel, context
) {

    /**
     * The build lambda goes to executeScope wrapped in buildScope, as a step separate from the
     * body, and unlike the job scope the result is non-null.
     */
    internal suspend fun execute(
        build: suspend AsyncRawScope<I>.() -> Unit
    ): List<AsyncResult<*>> = executeScope(
        this, delay, default, defaultFun, { buildScope(build) }
    ) {
        executeAsyncMode()
    }

}
