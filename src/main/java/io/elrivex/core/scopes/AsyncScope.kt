/*
 * Collects async-jobs during a build block and runs them one after another or concurrently,
 * returning one AsyncResult per job in registration order. Jobs enter the shared asyncJobs list
 * through addAsyncJob or the asyncJob builders, which enforce the maxJobs limit. buildScope clears
 * the list, runs the build block and then checks the exact-count rule. executeAsyncMode picks a
 * runner from parallel and asyncMode. Each runner starts with every slot set to Cancelled and
 * overwrites slots as jobs succeed or fail. Retry builders are blocked in this scope and throw
 * when called.
 */
package io.elrivex.core.scopes

import io.elrivex.core.CoreDslMarker
import io.elrivex.core.Default
import io.elrivex.core.exceptions.ScopeError
import io.elrivex.core.exceptions.ScopeException
import io.elrivex.core.exceptions.ScopeExecutionException
import io.elrivex.core.exceptions.ScopeImplementationError
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.yield

/**
 * The core DSL class for all async operations
 */
@CoreDslMarker.Async
abstract class AsyncScope<I, O>(
    /* instance function input */
    input: I,
    name: String, /* instance name */
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<O>,
    val asyncMode: AsyncMode,
    val maxJobs: Int,
    val failOnMaxJobs: Boolean,
    val throwOnFailure: Boolean,
    val parallel: Boolean,
    context: CoroutineContext,
) : SyncScope<I, O>(input, name, delay, timeout, parentTimeout, default, context) {

    /**
     * Jobs in the order they were added; every result list uses the same indexes, so slot i
     * belongs to asyncJobs[i].
     */
    val asyncJobs = mutableListOf<AsyncJobScope<*, *>>()

    val jobCount get() = asyncJobs.size

    /**
     * how to proceed when an async-job fails
     */
    enum class AsyncMode(val throwOnFailure: Boolean) {

        /**
         * execute the rest async job if one fails
         */
        CancelNone(false),

        /**
         * first failure cancels the rest async jobs
         */
        CancelFirst(false),

        /**
         * first failure cancels all other async jobs
         * throw exception on failure
         */
        CancelAll(true)
    }

    /**
     * prevents duplicate async-jobs
     */
    internal fun registerAsyncJob(asyncJob: AsyncJobScope<*, *>) {
        asyncJobs.apply {
            // The duplicate test uses the list's contains, so it relies on the job's equals; a
            // repeated job is rejected by throwing before it could run twice.
            if (contains(asyncJob)) throw ScopeImplementationError(
                name,
                "asyncJob '${asyncJob.name}' already added"
            )
            add(asyncJob)
        }
    }

    internal fun checkMaxJobs() {
        // maxJobs follows three rules: 0 means unlimited, a positive value requires exactly that
        // many jobs, and a negative value caps the count at its absolute value, which is enforced
        // when adding, not here. For example, maxJobs=3 with two jobs throws here, while
        // maxJobs=-3 with two jobs passes.
        if (maxJobs > 0 && asyncJobs.size != maxJobs) throw ScopeImplementationError(
            name,
            "number of asyncJobs must be exactly $maxJobs"
        )
    }

    @Suppress("UNCHECKED_CAST")
    protected suspend fun <S : AsyncScope<I, O>> buildScope(
        build: suspend S.() -> Unit
    ) {
        // Clearing first makes each build start from an empty list, so running the build again
        // does not keep jobs from an earlier run.
        asyncJobs.clear()
        // The unchecked cast lets a subclass's build block see its own members, so S must match
        // the actual runtime type of this scope.
        build.invoke(this as S)
        // Runs after the build so the exact-count rule sees the final number of jobs.
        checkMaxJobs()
    }

    suspend fun executeAsyncMode(): List<AsyncResult<*>> {
        // With no jobs nothing runs and an empty list is returned, so the throwOnFailure check
        // below is never reached.
        if (asyncJobs.isEmpty()) {
            warning(true) {
                "async-scope runtime -> async-jobs not registered - " +
                        "skipping execution; " +
                        "async-mode=${scope.asyncMode}; " +
                        "max-jobs=${if (scope.maxJobs == 0) "UNLIMITED" else "0..${abs(scope.maxJobs)}"}; " +
                        "fail-on-max-jobs=${scope.failOnMaxJobs}"
            }
            return emptyList()
        } else if (asyncJobs.size == 1) {
            warning(true) { "async-scope contains only one async-job - use simple 'job' instead" }
        }

        trace(true) {
            "async-scope runtime -> async-mode=${scope.asyncMode}; " +
                    "max-jobs=${
                        if (scope.maxJobs == 0) "UNLIMITED" else {
                            when {
                                scope.maxJobs > 0 -> "${scope.maxJobs}(exact)"
                                else -> "0..${abs(scope.maxJobs)}"
                            }
                        }
                    }; " +
                    "fail-on-max-jobs=${scope.failOnMaxJobs}"
        }

        // yield lets other coroutines run and lets a pending cancellation take effect before any
        // job starts.
        yield()

        return when {
            // With parallel=false, jobs run in order and asyncMode only controls how far a failure
            // reaches.
            !parallel -> execSequentially()
            else -> {
                when (asyncMode) {
                    AsyncMode.CancelNone -> execCancelNone()
                    AsyncMode.CancelFirst -> execCancelFirst()
                    AsyncMode.CancelAll -> execCancelAll()
                }
            }
        }.also {
            // The check reads the constructor flag throwOnFailure. The failure is wrapped so the
            // caller gets a ScopeExecutionException naming this scope, with the job's error as its
            // cause.
            if (throwOnFailure) {
                // throw the error of the first failed async-job
                it.firstFailureOrNull()?.let { failure ->
                    throw ScopeExecutionException(
                        name,
                        "async-job execution error",
                        failure.error
                    )
                }
            }
        }
    }

    private suspend fun execSequentially(): List<AsyncResult<*>> {
        // Every slot starts as Cancelled, so jobs skipped by a break keep that value.
        val asyncResults = MutableList<AsyncResult<*>>(asyncJobs.size) { AsyncResult.Cancelled }

        for ((idx, job) in asyncJobs.withIndex()) {
            try {
                asyncResults[idx] = AsyncResult.Completed.Success(job.execute())
            } catch (se: ScopeError) {
                throw se
            } catch (se: ScopeException) {
                // With four jobs where index 2 fails: CancelNone gives [S, S, F, outcome of job
                // 3], CancelFirst gives [S, S, F, Cancelled], and CancelAll gives [Cancelled,
                // Cancelled, F, Cancelled].
                when (asyncMode) {
                    AsyncMode.CancelNone -> asyncResults[idx] = AsyncResult.Completed.Failure(se)
                    AsyncMode.CancelFirst -> {
                        asyncResults[idx] = AsyncResult.Completed.Failure(se)
                        break
                    }

                    AsyncMode.CancelAll -> {
                        asyncResults[idx] = AsyncResult.Completed.Failure(se)
                        // Earlier successes are overwritten with Cancelled, so under CancelAll the
                        // failure is the only completed entry.
                        for (i in 0..<idx) asyncResults[i] = AsyncResult.Cancelled
                        break
                    }
                }
            }
        }

        return asyncResults
    }

    private suspend fun execCancelNone(): List<AsyncResult<*>> {
        // supervisorScope keeps one child's failure from cancelling its siblings or this scope, so
        // each await reports that job's own outcome.
        return supervisorScope {
            val asyncResults = MutableList<AsyncResult<*>>(asyncJobs.size) { AsyncResult.Cancelled }

            val deferreds = asyncJobs.map { asyncJob ->
                async(block = AsyncScopeExecCancelNoneJob(asyncJob))
            }

            // Awaiting in list order fixes only the order in which results are read, not when jobs
            // finish; the list built by mapIndexed is what supervisorScope returns.
            deferreds.mapIndexed { index, deferred ->
                try {
                    deferred.await().let { output ->
                        AsyncResult.Completed.Success(output).also {
                            asyncResults[index] = it
                        }
                    }
                } catch (se: ScopeError) {
                    throw se
                } catch (se: ScopeException) {
                    AsyncResult.Completed.Failure(se).also {
                        asyncResults[index] = it
                    }
                }
            }
        }
    }

    private suspend fun execCancelFirst(): List<AsyncResult<*>> {
        val asyncResults = MutableList<AsyncResult<*>>(asyncJobs.size) { AsyncResult.Cancelled }

        // The outer catch swallows the ScopeException that coroutineScope rethrows, so the results
        // gathered before cancellation are returned, for instance [S, F, Cancelled] when the
        // second of three jobs fails while the third is still running.
        try {
            // Under coroutineScope a failing child cancels the scope and every other child, and
            // coroutineScope rethrows that failure once its body ends.
            coroutineScope {
                asyncJobs.map { asyncJob ->
                    async(block = AsyncScopeExecCancelFirstJob(asyncJob))
                }.mapIndexed { index, deferred ->
                    try {
                        asyncResults.set(index, AsyncResult.Completed.Success(deferred.await()))
                    } catch (ce: CancellationException) {
                        // Awaits cut short by that cancellation are only traced, so their slots
                        // stay Cancelled.
                        trace(true) {
                            "async-job '${scope.asyncJobs[index].name}' cancelled -> $ce"
                        }
                    } catch (se: ScopeError) {
                        throw se
                    } catch (se: ScopeException) {
                        asyncResults.set(index, AsyncResult.Completed.Failure(se))
                    }
                }
            }
        } catch (se: ScopeError) {
            // ScopeError and timeout cancellation are rethrown unchanged so they reach the caller
            // instead of being swallowed with ScopeException.
            throw se
        } catch (toe: TimeoutCancellationException) {
            throw toe
        } catch (se: ScopeException) {
        }

        return asyncResults
    }

    private suspend fun execCancelAll(): List<AsyncResult<*>> {
        // Index of the first failure seen while awaiting in list order; -1 means none has been
        // recorded yet.
        var jobIndex = -1

        val asyncResults = MutableList<AsyncResult<*>>(asyncJobs.size) { AsyncResult.Cancelled }

        try {
            coroutineScope {
                asyncJobs.map { asyncJob ->
                    async(block = AsyncScopeExecCancelAllJob(asyncJob))
                }.mapIndexed { index, deferred ->
                    try {
                        asyncResults.set(index, AsyncResult.Completed.Success(deferred.await()))
                    } catch (ce: CancellationException) {
                        trace(true) {
                            "async-job '${scope.asyncJobs[index].name}' cancelled -> $ce"
                        }
                    } catch (se: ScopeError) {
                        throw se
                    } catch (se: ScopeException) {
                        /**
                         * only the first (closest to the first job) failed job is recorded
                         */
                        if (jobIndex < 0) {
                            jobIndex = index
                            asyncResults[index] = AsyncResult.Completed.Failure(se)
                        }
                    }
                }
            }
        } catch (se: ScopeError) {
            throw se
        } catch (toe: TimeoutCancellationException) {
            throw toe
        } catch (se: ScopeException) {
            // Every slot except the recorded failure becomes Cancelled, including earlier
            // successes; for three jobs where index 1 failed, this gives [Cancelled, F,
            // Cancelled]. If jobIndex is still -1, the first loop is empty and the second runs
            // from 0, so every slot becomes Cancelled.
            for (i in 0..<jobIndex) asyncResults[i] = AsyncResult.Cancelled
            for (i in jobIndex + 1..<asyncResults.size) asyncResults[i] = AsyncResult.Cancelled
        }

        return asyncResults
    }

    /**
     * adds AsyncJob to this async-scope
     */
    @CoreDslMarker.AsyncJob
    fun addAsyncJob(asyncJob: AsyncJobScope<*, *>) =
        if (maxJobs != 0 && jobCount == abs(maxJobs)) {
            // All add paths use the same limit test: maxJobs 0 means no limit; otherwise a job is
            // refused once jobCount reaches abs(maxJobs), for example three jobs with maxJobs=3 or
            // -3. failOnMaxJobs chooses between throwing and a warning followed by returning
            // false.
            if (failOnMaxJobs) throw ScopeImplementationError(
                name,
                "'${asyncJob.name}' cannot be added - job limit: ${abs(maxJobs)}"
            )
            else warning(true) { "async-job '${asyncJob.name}' not added -> job-limit=${abs(scope.maxJobs)}" }
            false
        } else {
            // registerAsyncJob also throws if this job is already in the list.
            registerAsyncJob(asyncJob)
            trace(true) {
                "async-scope -> count=${scope.asyncJobs.size}; add=[${scope.asyncJobs.joinToString { it.name }}]"
            }
            true
        }

    /**
     * creates and adds AsyncJob to this async-scope
     *
     * @param name name of the async-job
     * @param delay delay time in millis
     * @param timeout timeout time in millis
     * @param d default value
     * @param context coroutine context for async-job run
     * @param block async-job code block
     *
     * @return instance of the newly created async-job
     */
    @CoreDslMarker.AsyncJob
    override suspend fun <O> asyncJob(
        name: String,
        delay: Long,
        timeout: Long,
        d: Default<O>,
        defaultFun: (suspend AsyncJobScope<I, O>.() -> Default<O>)?,
        context: CoroutineContext,
        block: suspend AsyncJobScope<I, O>.() -> O
    ): AsyncJobScope<I, O> =
        if (maxJobs != 0 && jobCount == abs(maxJobs)) {
            // this.name is the scope's name because the parameter name holds the job's name.
            // Without failOnMaxJobs, the job is still built and returned but never added, so
            // executeAsyncMode will not run it; the warning is the only sign of this.
            if (failOnMaxJobs) throw ScopeImplementationError(
                this.name,
                "'$name' cannot be added - job limit: ${abs(maxJobs)}"
            )
            else AsyncJobScope(
                input,
                name,
                delay,
                timeout,
                resolveParentTimeout(),
                d,
                defaultFun,
                context,
                block
            ).also {
                warning(true) {
                    "async-job '${it.name}' not added -> job-limit=${
                        abs(
                            scope.maxJobs
                        )
                    }"
                }
            }
        } else {
            // The new job gets this scope's input and resolveParentTimeout() as its parent
            // timeout.
            AsyncJobScope(
                input,
                name,
                delay,
                timeout,
                resolveParentTimeout(),
                d,
                defaultFun,
                context,
                block
            ).also {
                // The job is added directly rather than through registerAsyncJob, so no duplicate
                // test runs. The instance is newly built here.
                asyncJobs.add(it)
                trace(true) {
                    "async-job '${it.name}' added -> count=${scope.asyncJobs.size}; add=[${scope.asyncJobs.joinToString { it.name }}]"
                }
            }
        }

    /**
     * creates and adds AsyncJob to this async-scope
     *
     * @param input input of the async-job
     * @param name name of the async-job
     * @param delay delay time in millis
     * @param timeout timeout time in millis
     * @param d default value
     * @param context coroutine context for async-job run
     * @param block async-job code block
     *
     * @return instance of the newly created async-job
     */
    @CoreDslMarker.AsyncJob
    override suspend fun <I, O> asyncJob(
        input: I,
        name: String,
        delay: Long,
        timeout: Long,
        d: Default<O>,
        defaultFun: (suspend AsyncJobScope<I, O>.() -> Default<O>)?,
        context: CoroutineContext,
        block: suspend AsyncJobScope<I, O>.() -> O
    ): AsyncJobScope<I, O> =
        if (maxJobs != 0 && jobCount == abs(maxJobs)) {
            if (failOnMaxJobs) throw ScopeImplementationError(
                this.name,
                "'$name' cannot be added - job limit: ${abs(maxJobs)}"
            )
            else {
                AsyncJobScope(
                    input,
                    name,
                    delay,
                    timeout,
                    resolveParentTimeout(),
                    d,
                    defaultFun,
                    context,
                    block
                ).also {
                    warning(true) {
                        "async-job '${it.name}' not added -> job-limit=${
                            abs(
                                scope.maxJobs
                            )
                        }"
                    }
                }
            }
        } else {
            AsyncJobScope(
                input,
                name,
                delay,
                timeout,
                resolveParentTimeout(),
                d,
                defaultFun,
                context,
                block
            ).also {
                asyncJobs.add(it)
                trace(true) {
                    ">> async-scope: add=[${scope.asyncJobs.joinToString { it.name }}]; jobs=${scope.asyncJobs.size}"
                }
            }
        }

    /**
     * Always throws ScopeImplementationError, so retry cannot be used inside an async build. The
     * deprecation makes the compiler warn at the call site, and final stops subclasses from
     * re-enabling it.
     */
    @Deprecated(
        message = "Do not use within 'async' blocks",
        replaceWith = ReplaceWith("None"),
        level = DeprecationLevel.WARNING
    )
    final override suspend fun <O> retry(
        name: String,
        delay: Long,
        timeout: Long,
        d: Default<O>,
        defaultFun: (suspend RetryScope<I, O>.() -> Default<O>)?,
        retryMode: RetryScope.RetryMode,
        retries: Int,
        retryDelay: Long,
        retryDelayFactor: Double,
        context: CoroutineContext,
        block: suspend RetryScope<I, O>.() -> O
    ): O = throw ScopeImplementationError(this.name, "'retry' should not be used in async 'build' blocks")

    /**
     * Same block as the overload above, for retry with an explicit input.
     */
    @Deprecated(
        message = "Do not use within 'async' blocks",
        replaceWith = ReplaceWith("None"),
        level = DeprecationLevel.WARNING
    )
    final override suspend fun <I, O> retry(
        input: I,
        name: String,
        delay: Long,
        timeout: Long,
        d: Default<O>,
        defaultFun: (suspend RetryScope<I, O>.() -> Default<O>)?,
        retryMode: RetryScope.RetryMode,
        retries: Int,
        retryDelay: Long,
        retryDelayFactor: Double,
        context: CoroutineContext,
        block: suspend RetryScope<I, O>.() -> O
    ): O = throw ScopeImplementationError(this.name, "'retry' should not be used in async 'build' blocks")
}
