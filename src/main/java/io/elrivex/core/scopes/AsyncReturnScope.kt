package io.elrivex.core.scopes

import io.elrivex.core.CoreDslMarker
import io.elrivex.core.Default
import kotlin.coroutines.CoroutineContext

/**
 * An AsyncScope that runs its registered async jobs and hands their results to a block that
 * returns O. All constructor arguments except defaultFun are passed unchanged to AsyncScope.
 * defaultFun is kept here and passed to executeScope by every execute overload.
 */
@CoreDslMarker.Async
class AsyncReturnScope<I, O> constructor(
    input: I, name: String, delay: Long, timeout: Long, parentTimeout: Long,
    default: Default<O>, val defaultFun: (suspend AsyncReturnScope<I, O>.() -> Default<O>)?,
    asyncMode: AsyncScope.AsyncMode, maxJobs: Int, failOnMaxJobs: Boolean,
    throwOnFailure: Boolean, parallel: Boolean, context: CoroutineContext,
) : AsyncScope<I, O>(
    input, name, delay, timeout, parentTimeout, default, asyncMode, maxJobs, failOnMaxJobs,
    throwOnFailure, parallel, context
) {
    /**
     * @param build function registering the async jobs
     * @param block function to handle results
     */
    internal suspend fun execute(
        build: suspend AsyncReturnScope<I, O>.() -> Unit,
        block: suspend AsyncResultScope<I, O>.(
            completed: Boolean, results: List<AsyncResult<*>>
        ) -> O
    ) = executeScope(
        scope = this@AsyncReturnScope,
        delay = delay,
        default = default,
        defaultFun = defaultFun,
        build = { build() },
        block = {
            val results = this.executeAsyncMode()
            AsyncResultScope(
                input = this.input,
                name = this.name,
                parentTimeout = this.parentTimeout,
                default = this.default,
                context = this.context,
                results = results,
            ).execute(block)
        },
    )

    /**
     * @param job1 first async job
     * @param job2 second async job
     * @param block function to handle results
     */
    internal suspend fun <R1, R2> execute(
        job1: AsyncJobScope<*, R1>, job2: AsyncJobScope<*, R2>, block: suspend AsyncResultScope<I, O>.(
            completed: Boolean, r1: AsyncResult<R1>, r2: AsyncResult<R2>
        ) -> O
    ) = executeScope(
        scope = this@AsyncReturnScope,
        delay = delay,
        default = default,
        defaultFun = defaultFun,
        build = {
            registerAsyncJob(job1)
            registerAsyncJob(job2)
            trace(true) { "async-jobs -> count=${scope.asyncJobs.size}; add=[${scope.asyncJobs.joinToString { it.name }}]" }
            checkMaxJobs()
        },
        block = {
            val results = this.executeAsyncMode()
            AsyncResultScope(
                input = this.input,
                name = this.name,
                parentTimeout = this.parentTimeout,
                default = this.default,
                context = this.context,
                results = results,
            ).execute(block)
        },
    )

    /**
     * @param job1 first async job
     * @param job2 second async job
     * @param job3 third async job
     * @param block function to handle results
     */
    suspend fun <R1, R2, R3> execute(
        job1: AsyncJobScope<*, R1>, job2: AsyncJobScope<*, R2>, job3: AsyncJobScope<*, R3>,
        block: suspend AsyncResultScope<I, O>.(
            completed: Boolean,
            r1: AsyncResult<R1>,
            r2: AsyncResult<R2>,
            r3: AsyncResult<R3>,
        ) -> O
    ) = executeScope(
        scope = this@AsyncReturnScope,
        delay = delay,
        default = default,
        defaultFun = defaultFun,
        build = {
            registerAsyncJob(job1)
            registerAsyncJob(job2)
            registerAsyncJob(job3)
            trace(true) { "async-jobs -> count=${scope.asyncJobs.size}; add=[${scope.asyncJobs.joinToString { it.name }}]" }
            checkMaxJobs()
        },
        block = {
            val results = this.executeAsyncMode()
            AsyncResultScope(
                input = this.input,
                name = this.name,
                parentTimeout = this.parentTimeout,
                default = this.default,
                context = this.context,
                results = results,
            ).execute(block)
        },
    )

    /**
     * @param job1 first async job
     * @param job2 second async job
     * @param job3 third async job
     * @param job4 fourth async job
     * @param block function to handle results
     */
    suspend fun <R1, R2, R3, R4> execute(
        job1: AsyncJobScope<*, R1>, job2: AsyncJobScope<*, R2>, job3: AsyncJobScope<*, R3>,
        job4: AsyncJobScope<*, R4>,
        block: suspend AsyncResultScope<I, O>.(
            completed: Boolean,
            r1: AsyncResult<R1>,
            r2: AsyncResult<R2>,
            r3: AsyncResult<R3>,
            r4: AsyncResult<R4>,
        ) -> O
    ) = executeScope(
        scope = this@AsyncReturnScope,
        delay = delay,
        default = default,
        defaultFun = defaultFun,
        build = {
            registerAsyncJob(job1)
            registerAsyncJob(job2)
            registerAsyncJob(job3)
            registerAsyncJob(job4)
            trace(true) { "async-jobs -> count=${scope.asyncJobs.size}; add=[${scope.asyncJobs.joinToString { it.name }}]" }
            checkMaxJobs()
        },
        block = {
            val results = this.executeAsyncMode()
            AsyncResultScope(
                input = this.input,
                name = this.name,
                parentTimeout = this.parentTimeout,
                default = this.default,
                context = this.context,
                results = results,
            ).execute(block)
        },
    )

    /**
     * @param job1 first async job
     * @param job2 second async job
     * @param job3 third async job
     * @param job4 fourth async job
     * @param job5 fifth async job
     * @param block function to handle results
     */
    suspend fun <R1, R2, R3, R4, R5> execute(
        job1: AsyncJobScope<*, R1>, job2: AsyncJobScope<*, R2>, job3: AsyncJobScope<*, R3>,
        job4: AsyncJobScope<*, R4>, job5: AsyncJobScope<*, R5>,
        block: suspend AsyncResultScope<I, O>.(
            completed: Boolean,
            r1: AsyncResult<R1>, r2: AsyncResult<R2>, r3: AsyncResult<R3>,
            r4: AsyncResult<R4>, r5: AsyncResult<R5>,
        ) -> O
    ) = executeScope(
        scope = this@AsyncReturnScope,
        delay = delay,
        default = default,
        defaultFun = defaultFun,
        build = {
            registerAsyncJob(job1)
            registerAsyncJob(job2)
            registerAsyncJob(job3)
            registerAsyncJob(job4)
            registerAsyncJob(job5)
            trace(true) { "async-jobs -> count=${scope.asyncJobs.size}; add=[${scope.asyncJobs.joinToString { it.name }}]" }
            checkMaxJobs()
        },
        block = {
            val results = this.executeAsyncMode()
            AsyncResultScope(
                input = this.input,
                name = this.name,
                parentTimeout = this.parentTimeout,
                default = this.default,
                context = this.context,
                results = results,
            ).execute(block)
        },
    )

    /**
     * @param job1 first async job
     * @param job2 second async job
     * @param job3 third async job
     * @param job4 fourth async job
     * @param job5 fifth async job
     * @param job6 sixth async job
     * @param block function to handle results
     */
    suspend fun <R1, R2, R3, R4, R5, R6> execute(
        job1: AsyncJobScope<*, R1>, job2: AsyncJobScope<*, R2>, job3: AsyncJobScope<*, R3>,
        job4: AsyncJobScope<*, R4>, job5: AsyncJobScope<*, R5>, job6: AsyncJobScope<*, R6>,
        block: suspend AsyncResultScope<I, O>.(
            completed: Boolean,
            r1: AsyncResult<R1>, r2: AsyncResult<R2>, r3: AsyncResult<R3>,
            r4: AsyncResult<R4>, r5: AsyncResult<R5>, r6: AsyncResult<R6>,
        ) -> O
    ) = executeScope(
        scope = this@AsyncReturnScope,
        delay = delay,
        default = default,
        defaultFun = defaultFun,
        build = {
            registerAsyncJob(job1)
            registerAsyncJob(job2)
            registerAsyncJob(job3)
            registerAsyncJob(job4)
            registerAsyncJob(job5)
            registerAsyncJob(job6)
            trace(true) { "async-jobs -> count=${scope.asyncJobs.size}; add=[${scope.asyncJobs.joinToString { it.name }}]" }
            checkMaxJobs()
        },
        block = {
            val results = this.executeAsyncMode()
            AsyncResultScope(
                input = this.input,
                name = this.name,
                parentTimeout = this.parentTimeout,
                default = this.default,
                context = this.context,
                results = results,
            ).execute(block)
        },
    )

    /**
     * @param job1 first async job
     * @param job2 second async job
     * @param job3 third async job
     * @param job4 fourth async job
     * @param job5 fifth async job
     * @param job6 sixth async job
     * @param job7 seventh async job
     * @param block function to handle results
     */
    suspend fun <R1, R2, R3, R4, R5, R6, R7> execute(
        job1: AsyncJobScope<*, R1>, job2: AsyncJobScope<*, R2>, job3: AsyncJobScope<*, R3>,
        job4: AsyncJobScope<*, R4>, job5: AsyncJobScope<*, R5>, job6: AsyncJobScope<*, R6>,
        job7: AsyncJobScope<*, R7>,
        block: suspend AsyncResultScope<I, O>.(
            completed: Boolean,
            r1: AsyncResult<R1>, r2: AsyncResult<R2>, r3: AsyncResult<R3>,
            r4: AsyncResult<R4>, r5: AsyncResult<R5>, r6: AsyncResult<R6>,
            r7: AsyncResult<R7>,
        ) -> O
    ) = executeScope(
        scope = this@AsyncReturnScope,
        delay = delay,
        default = default,
        defaultFun = defaultFun,
        build = {
            registerAsyncJob(job1)
            registerAsyncJob(job2)
            registerAsyncJob(job3)
            registerAsyncJob(job4)
            registerAsyncJob(job5)
            registerAsyncJob(job6)
            registerAsyncJob(job7)
            trace(true) { "async-jobs -> count=${scope.asyncJobs.size}; add=[${scope.asyncJobs.joinToString { it.name }}]" }
            checkMaxJobs()
        },
        block = {
            val results = this.executeAsyncMode()
            AsyncResultScope(
                input = this.input,
                name = this.name,
                parentTimeout = this.parentTimeout,
                default = this.default,
                context = this.context,
                results = results,
            ).execute(block)
        },
    )

    /**
     * @param job1 first async job
     * @param job2 second async job
     * @param job3 third async job
     * @param job4 fourth async job
     * @param job5 fifth async job
     * @param job6 sixth async job
     * @param job7 seventh async job
     * @param job8 eighth async job
     * @param block function to handle results
     */
    suspend fun <R1, R2, R3, R4, R5, R6, R7, R8> execute(
        job1: AsyncJobScope<*, R1>, job2: AsyncJobScope<*, R2>, job3: AsyncJobScope<*, R3>,
        job4: AsyncJobScope<*, R4>, job5: AsyncJobScope<*, R5>, job6: AsyncJobScope<*, R6>,
        job7: AsyncJobScope<*, R7>, job8: AsyncJobScope<*, R8>,
        block: suspend AsyncResultScope<I, O>.(
            completed: Boolean,
            r1: AsyncResult<R1>, r2: AsyncResult<R2>, r3: AsyncResult<R3>,
            r4: AsyncResult<R4>, r5: AsyncResult<R5>, r6: AsyncResult<R6>,
            r7: AsyncResult<R7>, r8: AsyncResult<R8>,
        ) -> O
    ) = executeScope(
        scope = this@AsyncReturnScope,
        delay = delay,
        default = default,
        defaultFun = defaultFun,
        build = {
            registerAsyncJob(job1)
            registerAsyncJob(job2)
            registerAsyncJob(job3)
            registerAsyncJob(job4)
            registerAsyncJob(job5)
            registerAsyncJob(job6)
            registerAsyncJob(job7)
            registerAsyncJob(job8)
            trace(true) { "async-jobs -> count=${scope.asyncJobs.size}; add=[${scope.asyncJobs.joinToString { it.name }}]" }
            checkMaxJobs()
        },
        block = {
            val results = this.executeAsyncMode()
            AsyncResultScope(
                input = this.input,
                name = this.name,
                parentTimeout = this.parentTimeout,
                default = this.default,
                context = this.context,
                results = results,
            ).execute(block)
        },
    )

    /**
     * @param job1 first async job
     * @param job2 second async job
     * @param job3 third async job
     * @param job4 fourth async job
     * @param job5 fifth async job
     * @param job6 sixth async job
     * @param job7 seventh async job
     * @param job8 eighth async job
     * @param job9 ninth async job
     * @param block function to handle results
     */
    suspend fun <R1, R2, R3, R4, R5, R6, R7, R8, R9> execute(
        job1: AsyncJobScope<*, R1>, job2: AsyncJobScope<*, R2>, job3: AsyncJobScope<*, R3>,
        job4: AsyncJobScope<*, R4>, job5: AsyncJobScope<*, R5>, job6: AsyncJobScope<*, R6>,
        job7: AsyncJobScope<*, R7>, job8: AsyncJobScope<*, R8>, job9: AsyncJobScope<*, R9>,
        block: suspend AsyncResultScope<I, O>.(
            completed: Boolean,
            r1: AsyncResult<R1>, r2: AsyncResult<R2>, r3: AsyncResult<R3>,
            r4: AsyncResult<R4>, r5: AsyncResult<R5>, r6: AsyncResult<R6>,
            r7: AsyncResult<R7>, r8: AsyncResult<R8>, r9: AsyncResult<R9>,
        ) -> O
    ) = executeScope(
        scope = this@AsyncReturnScope,
        delay = delay,
        default = default,
        defaultFun = defaultFun,
        build = {
            registerAsyncJob(job1)
            registerAsyncJob(job2)
            registerAsyncJob(job3)
            registerAsyncJob(job4)
            registerAsyncJob(job5)
            registerAsyncJob(job6)
            registerAsyncJob(job7)
            registerAsyncJob(job8)
            registerAsyncJob(job9)
            trace(true) { "async-jobs -> count=${scope.asyncJobs.size}; add=[${scope.asyncJobs.joinToString { it.name }}]" }
            checkMaxJobs()
        },
        block = {
            val results = this.executeAsyncMode()
            AsyncResultScope(
                input = this.input,
                name = this.name,
                parentTimeout = this.parentTimeout,
                default = this.default,
                context = this.context,
                results = results,
            ).execute(block)
        },
    )

    /**
     * @param job1 first async job
     * @param job2 second async job
     * @param job3 third async job
     * @param job4 fourth async job
     * @param job5 fifth async job
     * @param job6 sixth async job
     * @param job7 seventh async job
     * @param job8 eighth async job
     * @param job9 ninth async job
     * @param job10 tenth async job
     * @param block function to handle results
     */
    suspend fun <R1, R2, R3, R4, R5, R6, R7, R8, R9, R10> execute(
        job1: AsyncJobScope<*, R1>, job2: AsyncJobScope<*, R2>, job3: AsyncJobScope<*, R3>,
        job4: AsyncJobScope<*, R4>, job5: AsyncJobScope<*, R5>, job6: AsyncJobScope<*, R6>,
        job7: AsyncJobScope<*, R7>, job8: AsyncJobScope<*, R8>, job9: AsyncJobScope<*, R9>,
        job10: AsyncJobScope<*, R10>,
        block: suspend AsyncResultScope<I, O>.(
            completed: Boolean,
            r1: AsyncResult<R1>, r2: AsyncResult<R2>, r3: AsyncResult<R3>,
            r4: AsyncResult<R4>, r5: AsyncResult<R5>, r6: AsyncResult<R6>,
            r7: AsyncResult<R7>, r8: AsyncResult<R8>, r9: AsyncResult<R9>,
            r10: AsyncResult<R10>,
        ) -> O
    ) = executeScope(
        scope = this@AsyncReturnScope,
        delay = delay,
        default = default,
        defaultFun = defaultFun,
        build = {
            registerAsyncJob(job1)
            registerAsyncJob(job2)
            registerAsyncJob(job3)
            registerAsyncJob(job4)
            registerAsyncJob(job5)
            registerAsyncJob(job6)
            registerAsyncJob(job7)
            registerAsyncJob(job8)
            registerAsyncJob(job9)
            registerAsyncJob(job10)
            trace(true) { "async-jobs -> count=${scope.asyncJobs.size}; add=[${scope.asyncJobs.joinToString { it.name }}]" }
            checkMaxJobs()
        },
        block = {
            val results = this.executeAsyncMode()
            AsyncResultScope(
                input = this.input,
                name = this.name,
                parentTimeout = this.parentTimeout,
                default = this.default,
                context = this.context,
                results = results,
            ).execute(block)
        },
    )
}
