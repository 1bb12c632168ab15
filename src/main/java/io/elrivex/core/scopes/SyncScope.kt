/*
 * Gives code running inside a SyncScope builder methods that create nested child scopes and return
 * what those children produce. Each builder gives its new child several values: this scope's input
 * or an explicit one, a name made by adding a suffix to this scope's name, the per-call delay and
 * timeout, the current value of resolveParentTimeout(), and a coroutine context. Most builders
 * then call execute on the child and return its result. asyncJob is different: it builds an
 * AsyncJobScope without executing it, and the fixed-arity async overloads accept those unexecuted
 * scopes as their job arguments. The Iterable and Map helpers pass the collection, or its entries,
 * to a collections scope, and the boolean checks answer empty inputs directly.
 */
package io.elrivex.core.scopes

import io.elrivex.collections.AsyncAllScope
import io.elrivex.collections.AsyncAnyScope
import io.elrivex.collections.AsyncContainsScope
import io.elrivex.collections.AsyncFilterMapScope
import io.elrivex.collections.AsyncFilterScope
import io.elrivex.collections.AsyncForEachScope
import io.elrivex.collections.AsyncMapScope
import io.elrivex.collections.AsyncNoneScope
import io.elrivex.collections.CollectionsDslMarker
import io.elrivex.core.CoreDslMarker
import io.elrivex.core.Default
import kotlin.coroutines.CoroutineContext

/**
 * The protected constructor passes every setting to RuntimeScope unchanged. Every builder below
 * calls resolveParentTimeout() at the moment it is invoked and passes that value as the child's
 * parentTimeout. The child therefore sees this scope's state at call time, not at construction
 * time.
 */
@CoreDslMarker.Sync
@CoreDslMarker.Job
@CoreDslMarker.AsyncJob
@CoreDslMarker.Async
@CoreDslMarker.AsyncResult
@CoreDslMarker.Retry
public abstract class SyncScope<I, O> protected constructor(
    input: I,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<out O>,
    context: CoroutineContext
) : RuntimeScope<I, O>(input, name, delay, timeout, parentTimeout, default, context) {

    /**
     * Builds a RetryScope over this scope's input, executes block in it, and returns its result.
     * The method's own O shadows the class's O, so the retried value's type does not depend on
     * this scope's output type. retries, retryDelay and retryDelayFactor default to the matching
     * fields of retryMode: passing only retryMode selects all three, and passing one of them
     * overrides just that value. The default name for a parent named "load" is "load#RetryScope".
     */
    @CoreDslMarker.Retry
    public open suspend fun <O> retry(
        name: String = "${this.name}#RetryScope",
        delay: Long = 0,
        timeout: Long = 0,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend RetryScope<I, O>.() -> Default<out O>)? = null,
        retryMode: RetryScope.RetryMode = RetryScope.RetryMode.Always,
        retries: Int = retryMode.retries,
        retryDelay: Long = retryMode.delay,
        retryDelayFactor: Double = retryMode.factor,
        context: CoroutineContext = this.context,
        block: suspend RetryScope<I, O>.() -> O
    ): O = RetryScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun, retryMode, retries, retryDelay,
        retryDelayFactor, context
    ).execute(block)

    @CoreDslMarker.Retry
    public open suspend fun <I, O> retry(
        input: I,
        name: String = "${this.name}#RetryScope",
        delay: Long = 0,
        timeout: Long = 0,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend RetryScope<I, O>.() -> Default<out O>)? = null,
        retryMode: RetryScope.RetryMode = RetryScope.RetryMode.Always,
        retries: Int = retryMode.retries,
        retryDelay: Long = retryMode.delay,
        retryDelayFactor: Double = retryMode.factor,
        context: CoroutineContext = this.context,
        block: suspend RetryScope<I, O>.() -> O
    ): O = RetryScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun, retryMode, retries, retryDelay,
        retryDelayFactor, context
    ).execute(block)

    /**
     * Builds a JobScope over this scope's input, runs block through execute, and suspends until it
     * returns the result. The child's delay and timeout default to 0 and are never copied from
     * this scope. The parent's limit reaches the child only through resolveParentTimeout(). Unlike
     * retry and asyncJob, this method is not open.
     */
    @CoreDslMarker.Job
    public suspend fun <O> job(
        name: String = "${this.name}#JobScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend JobScope<I, O>.() -> Default<out O>)? = null,
        context: CoroutineContext = this.context,
        block: suspend JobScope<I, O>.() -> O
    ): O = JobScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun, context
    ).execute(block)

    @CoreDslMarker.Job
    public suspend fun <I, O> job(
        input: I,
        name: String = "${this.name}#JobScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend JobScope<I, O>.() -> Default<out O>)? = null,
        context: CoroutineContext = this.context,
        block: suspend JobScope<I, O>.() -> O
    ): O = JobScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun, context
    ).execute(block)

    /**
     * Only constructs an AsyncJobScope, handing block to its constructor, and returns that scope
     * without calling execute. When and how block runs is decided inside AsyncJobScope. The
     * returned object is the type that the fixed-arity async overloads take as job1 through job10.
     * Its name, delay, timeout and parent timeout are fixed at the moment this method is called.
     */
    @CoreDslMarker.AsyncJob
    public open suspend fun <O> asyncJob(
        name: String = "${this.name}#AsyncJobScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend AsyncJobScope<I, O>.() -> Default<out O>)? = null,
        context: CoroutineContext = this.context,
        block: suspend AsyncJobScope<I, O>.() -> O
    ): AsyncJobScope<I, O> = AsyncJobScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun, context, block
    )

    @CoreDslMarker.AsyncJob
    public open suspend fun <I, O> asyncJob(
        input: I,
        name: String = "${this.name}#AsyncJobScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend AsyncJobScope<I, O>.() -> Default<out O>)? = null,
        context: CoroutineContext = this.context,
        block: suspend AsyncJobScope<I, O>.() -> O
    ): AsyncJobScope<I, O> = AsyncJobScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun, context, block
    )

    /**
     * Builds an AsyncRawScope over this scope's input, runs build in it, and returns the
     * List<AsyncResult<*>> that execute yields. The entries are star-projected, so their values
     * carry no per-entry type. maxJobs defaults to 0 and failOnMaxJobs to true. throwOnFailure
     * follows asyncMode.throwOnFailure unless it is set explicitly. defaultFun is typed on
     * AsyncScope rather than AsyncRawScope.
     */
    @CoreDslMarker.Async
    public suspend fun async(
        name: String = "${this.name}#AsyncRawScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out List<AsyncResult<*>>> = Default.Undefined,
        defaultFun: (suspend AsyncScope<I, List<AsyncResult<*>>>.() -> Default<out List<AsyncResult<*>>>)? = null,
        asyncMode: AsyncScope.AsyncMode = AsyncScope.AsyncMode.CancelNone,
        maxJobs: Int = 0,
        failOnMaxJobs: Boolean = true,
        throwOnFailure: Boolean = asyncMode.throwOnFailure,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        build: suspend AsyncRawScope<I>.() -> Unit
    ): List<AsyncResult<*>> = AsyncRawScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun, asyncMode,
        maxJobs, failOnMaxJobs, throwOnFailure, parallel, context
    ).execute(build)

    @CoreDslMarker.Async
    public suspend fun <I> async(
        input: I,
        name: String = "${this.name}#AsyncRawScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out List<AsyncResult<*>>> = Default.Undefined,
        defaultFun: (suspend AsyncScope<I, List<AsyncResult<*>>>.() -> Default<out List<AsyncResult<*>>>)? = null,
        asyncMode: AsyncScope.AsyncMode = AsyncScope.AsyncMode.CancelNone,
        maxJobs: Int = 0,
        failOnMaxJobs: Boolean = true,
        throwOnFailure: Boolean = asyncMode.throwOnFailure,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        build: suspend AsyncRawScope<I>.() -> Unit
    ): List<AsyncResult<*>> = AsyncRawScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun, asyncMode,
        maxJobs, failOnMaxJobs, throwOnFailure, parallel, context
    ).execute(build)

    /**
     * Builds an AsyncReturnScope and hands execute two lambdas. build runs with the
     * AsyncReturnScope receiver. block runs with an AsyncResultScope receiver and is given a
     * Boolean and the List<AsyncResult<*>>. The value block returns becomes this call's result.
     * The other parameters have the same defaults as the raw overload, so switching between the
     * two forms keeps the same behaviour settings.
     */
    @CoreDslMarker.Async
    public suspend fun <O> async(
        name: String = "${this.name}#AsyncReturnScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend AsyncReturnScope<I, O>.() -> Default<out O>)? = null,
        asyncMode: AsyncScope.AsyncMode = AsyncScope.AsyncMode.CancelNone,
        maxJobs: Int = 0,
        failOnMaxJobs: Boolean = true,
        throwOnFailure: Boolean = asyncMode.throwOnFailure,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        build: suspend AsyncReturnScope<I, O>.() -> Unit,
        block: suspend AsyncResultScope<I, O>.(Boolean, List<AsyncResult<*>>) -> O
    ): O = AsyncReturnScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun, asyncMode, maxJobs,
        failOnMaxJobs, throwOnFailure, parallel, context
    ).execute(build, block)

    /**
     * Explicit-input form of the two-lambda async builder. The child scope and both lambda
     * receivers are typed on the method's own I, not the class's.
     */
    @CoreDslMarker.Async
    public suspend fun <I, O> async(
        input: I,
        name: String = "${this.name}#AsyncReturnScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend AsyncReturnScope<I, O>.() -> Default<out O>)? = null,
        asyncMode: AsyncScope.AsyncMode = AsyncScope.AsyncMode.CancelNone,
        maxJobs: Int = 0,
        failOnMaxJobs: Boolean = true,
        throwOnFailure: Boolean = asyncMode.throwOnFailure,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        build: suspend AsyncReturnScope<I, O>.() -> Unit,
        block: suspend AsyncResultScope<I, O>.(Boolean, List<AsyncResult<*>>) -> O
    ): O = AsyncReturnScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun, asyncMode, maxJobs,
        failOnMaxJobs, throwOnFailure, parallel, context
    ).execute(build, block)

    /**
     * Groups two AsyncJobScope instances, such as those returned by asyncJob, under one
     * AsyncReturnScope. block receives a Boolean plus one typed AsyncResult per job, in argument
     * order: AsyncResult<O1> for job1 and AsyncResult<O2> for job2. maxJobs is fixed to the job
     * count, 2, and failOnMaxJobs to true, so neither is a parameter here. The group runs on this
     * scope's input, while each job keeps the input it was built with.
     */
    @CoreDslMarker.Async
    public suspend fun <
            O,
            I1, O1, I2, O2
            > async(
        name: String = "${this.name}#AsyncReturnScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend AsyncReturnScope<I, O>.() -> Default<out O>)? = null,
        asyncMode: AsyncScope.AsyncMode = AsyncScope.AsyncMode.CancelNone,
        throwOnFailure: Boolean = asyncMode.throwOnFailure,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        job1: AsyncJobScope<I1, O1>,
        job2: AsyncJobScope<I2, O2>,
        block: suspend AsyncResultScope<I, O>.(
            Boolean,
            AsyncResult<O1>,
            AsyncResult<O2>
        ) -> O
    ): O = AsyncReturnScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun,
        asyncMode, 2, true, throwOnFailure, parallel, context
    ).execute(job1, job2, block)

    /**
     * Three-job form, with maxJobs fixed to 3. Here the type parameters are listed as all inputs
     * and then all outputs, not in pairs. A caller writing explicit type arguments must therefore
     * give O, I1, I2, I3, O1, O2, O3 in that order, unlike the two-job and four-job forms.
     */
    @CoreDslMarker.Async
    public suspend fun <
            O,
            I1, I2, I3,
            O1, O2, O3
            > async(
        name: String = "${this.name}#AsyncReturnScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend AsyncReturnScope<I, O>.() -> Default<out O>)? = null,
        asyncMode: AsyncScope.AsyncMode = AsyncScope.AsyncMode.CancelNone,
        throwOnFailure: Boolean = asyncMode.throwOnFailure,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        job1: AsyncJobScope<I1, O1>,
        job2: AsyncJobScope<I2, O2>,
        job3: AsyncJobScope<I3, O3>,
        block: suspend AsyncResultScope<I, O>.(
            Boolean,
            AsyncResult<O1>,
            AsyncResult<O2>,
            AsyncResult<O3>
        ) -> O
    ): O = AsyncReturnScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun,
        asyncMode, 3, true, throwOnFailure, parallel, context
    ).execute(job1, job2, job3, block)

    /**
     * Four-job form, with maxJobs fixed to 4 and failOnMaxJobs fixed to true. The type parameters
     * go back to input/output pairs. The fourth AsyncResult passed to block is typed by job4's
     * output O4.
     */
    @CoreDslMarker.Async
    public suspend fun <
            O,
            I1, O1, I2, O2, I3, O3, I4, O4
            > async(
        name: String = "${this.name}#AsyncReturnScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend AsyncReturnScope<I, O>.() -> Default<out O>)? = null,
        asyncMode: AsyncScope.AsyncMode = AsyncScope.AsyncMode.CancelNone,
        throwOnFailure: Boolean = asyncMode.throwOnFailure,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        job1: AsyncJobScope<I1, O1>,
        job2: AsyncJobScope<I2, O2>,
        job3: AsyncJobScope<I3, O3>,
        job4: AsyncJobScope<I4, O4>,
        block: suspend AsyncResultScope<I, O>.(
            Boolean,
            AsyncResult<O1>,
            AsyncResult<O2>,
            AsyncResult<O3>,
            AsyncResult<O4>
        ) -> O
    ): O = AsyncReturnScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun,
        asyncMode, 4, true, throwOnFailure, parallel, context
    ).execute(job1, job2, job3, job4, block)

    /**
     * Five-job form. maxJobs is 5, always equal to the number of job arguments, so a change to the
     * arity here must also change that literal.
     */
    @CoreDslMarker.Async
    public suspend fun <
            O,
            I1, O1,
            I2, O2,
            I3, O3,
            I4, O4,
            I5, O5
            > async(
        name: String = "${this.name}#AsyncReturnScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend AsyncReturnScope<I, O>.() -> Default<out O>)? = null,
        asyncMode: AsyncScope.AsyncMode = AsyncScope.AsyncMode.CancelNone,
        throwOnFailure: Boolean = asyncMode.throwOnFailure,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        job1: AsyncJobScope<I1, O1>,
        job2: AsyncJobScope<I2, O2>,
        job3: AsyncJobScope<I3, O3>,
        job4: AsyncJobScope<I4, O4>,
        job5: AsyncJobScope<I5, O5>,
        block: suspend AsyncResultScope<I, O>.(
            Boolean,
            AsyncResult<O1>,
            AsyncResult<O2>,
            AsyncResult<O3>,
            AsyncResult<O4>,
            AsyncResult<O5>
        ) -> O
    ): O = AsyncReturnScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun,
        asyncMode, 5, true, throwOnFailure, parallel, context
    ).execute(job1, job2, job3, job4, job5, block)

    /**
     * Six-job form. maxJobs is 6. Each AsyncResult parameter of block matches the job in the same
     * position, from job1 to job6.
     */
    @CoreDslMarker.Async
    public suspend fun <
            O,
            I1, O1,
            I2, O2,
            I3, O3,
            I4, O4,
            I5, O5,
            I6, O6
            > async(
        name: String = "${this.name}#AsyncReturnScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend AsyncReturnScope<I, O>.() -> Default<out O>)? = null,
        asyncMode: AsyncScope.AsyncMode = AsyncScope.AsyncMode.CancelNone,
        throwOnFailure: Boolean = asyncMode.throwOnFailure,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        job1: AsyncJobScope<I1, O1>,
        job2: AsyncJobScope<I2, O2>,
        job3: AsyncJobScope<I3, O3>,
        job4: AsyncJobScope<I4, O4>,
        job5: AsyncJobScope<I5, O5>,
        job6: AsyncJobScope<I6, O6>,
        block: suspend AsyncResultScope<I, O>.(
            Boolean,
            AsyncResult<O1>,
            AsyncResult<O2>,
            AsyncResult<O3>,
            AsyncResult<O4>,
            AsyncResult<O5>,
            AsyncResult<O6>
        ) -> O
    ): O = AsyncReturnScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun,
        asyncMode, 6, true, throwOnFailure, parallel, context
    ).execute(job1, job2, job3, job4, job5, job6, block)

    /**
     * Seven-job form. maxJobs is 7 and failOnMaxJobs is true. Otherwise it forwards exactly like
     * the smaller arities.
     */
    @CoreDslMarker.Async
    public suspend fun <
            O,
            I1, O1,
            I2, O2,
            I3, O3,
            I4, O4,
            I5, O5,
            I6, O6,
            I7, O7
            > async(
        name: String = "${this.name}#AsyncReturnScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend AsyncReturnScope<I, O>.() -> Default<out O>)? = null,
        asyncMode: AsyncScope.AsyncMode = AsyncScope.AsyncMode.CancelNone,
        throwOnFailure: Boolean = asyncMode.throwOnFailure,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        job1: AsyncJobScope<I1, O1>,
        job2: AsyncJobScope<I2, O2>,
        job3: AsyncJobScope<I3, O3>,
        job4: AsyncJobScope<I4, O4>,
        job5: AsyncJobScope<I5, O5>,
        job6: AsyncJobScope<I6, O6>,
        job7: AsyncJobScope<I7, O7>,
        block: suspend AsyncResultScope<I, O>.(
            Boolean,
            AsyncResult<O1>,
            AsyncResult<O2>,
            AsyncResult<O3>,
            AsyncResult<O4>,
            AsyncResult<O5>,
            AsyncResult<O6>,
            AsyncResult<O7>
        ) -> O
    ): O = AsyncReturnScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun,
        asyncMode, 7, true, throwOnFailure, parallel, context
    ).execute(job1, job2, job3, job4, job5, job6, job7, block)

    /**
     * Eight-job form. maxJobs is 8. block receives the Boolean first and then eight AsyncResult
     * values in job order.
     */
    @CoreDslMarker.Async
    public suspend fun <
            O,
            I1, O1,
            I2, O2,
            I3, O3,
            I4, O4,
            I5, O5,
            I6, O6,
            I7, O7,
            I8, O8
            > async(
        name: String = "${this.name}#AsyncReturnScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend AsyncReturnScope<I, O>.() -> Default<out O>)? = null,
        asyncMode: AsyncScope.AsyncMode = AsyncScope.AsyncMode.CancelNone,
        throwOnFailure: Boolean = asyncMode.throwOnFailure,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        job1: AsyncJobScope<I1, O1>,
        job2: AsyncJobScope<I2, O2>,
        job3: AsyncJobScope<I3, O3>,
        job4: AsyncJobScope<I4, O4>,
        job5: AsyncJobScope<I5, O5>,
        job6: AsyncJobScope<I6, O6>,
        job7: AsyncJobScope<I7, O7>,
        job8: AsyncJobScope<I8, O8>,
        block: suspend AsyncResultScope<I, O>.(
            Boolean,
            AsyncResult<O1>,
            AsyncResult<O2>,
            AsyncResult<O3>,
            AsyncResult<O4>,
            AsyncResult<O5>,
            AsyncResult<O6>,
            AsyncResult<O7>,
            AsyncResult<O8>
        ) -> O
    ): O = AsyncReturnScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun,
        asyncMode, 8, true, throwOnFailure, parallel, context
    ).execute(job1, job2, job3, job4, job5, job6, job7, job8, block)

    /**
     * Nine-job form. maxJobs is 9, matching the nine job arguments passed on to execute.
     */
    @CoreDslMarker.Async
    public suspend fun <
            O,
            I1, O1,
            I2, O2,
            I3, O3,
            I4, O4,
            I5, O5,
            I6, O6,
            I7, O7,
            I8, O8,
            I9, O9
            > async(
        name: String = "${this.name}#AsyncReturnScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend AsyncReturnScope<I, O>.() -> Default<out O>)? = null,
        asyncMode: AsyncScope.AsyncMode = AsyncScope.AsyncMode.CancelNone,
        throwOnFailure: Boolean = asyncMode.throwOnFailure,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        job1: AsyncJobScope<I1, O1>,
        job2: AsyncJobScope<I2, O2>,
        job3: AsyncJobScope<I3, O3>,
        job4: AsyncJobScope<I4, O4>,
        job5: AsyncJobScope<I5, O5>,
        job6: AsyncJobScope<I6, O6>,
        job7: AsyncJobScope<I7, O7>,
        job8: AsyncJobScope<I8, O8>,
        job9: AsyncJobScope<I9, O9>,
        block: suspend AsyncResultScope<I, O>.(
            Boolean,
            AsyncResult<O1>,
            AsyncResult<O2>,
            AsyncResult<O3>,
            AsyncResult<O4>,
            AsyncResult<O5>,
            AsyncResult<O6>,
            AsyncResult<O7>,
            AsyncResult<O8>,
            AsyncResult<O9>
        ) -> O
    ): O = AsyncReturnScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun,
        asyncMode, 9, true, throwOnFailure, parallel, context
    ).execute(job1, job2, job3, job4, job5, job6, job7, job8, job9, block)

    /**
     * Ten-job form, the largest fixed arity in this class, with maxJobs set to 10. The build-based
     * async overloads above have no fixed job count and return results only as an untyped list.
     */
    @CoreDslMarker.Async
    public suspend fun <
            O,
            I1, O1,
            I2, O2,
            I3, O3,
            I4, O4,
            I5, O5,
            I6, O6,
            I7, O7,
            I8, O8,
            I9, O9,
            I10, O10
            > async(
        name: String = "${this.name}#AsyncReturnScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out O> = Default.Undefined,
        defaultFun: (suspend AsyncReturnScope<I, O>.() -> Default<out O>)? = null,
        asyncMode: AsyncScope.AsyncMode = AsyncScope.AsyncMode.CancelNone,
        throwOnFailure: Boolean = asyncMode.throwOnFailure,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        job1: AsyncJobScope<I1, O1>,
        job2: AsyncJobScope<I2, O2>,
        job3: AsyncJobScope<I3, O3>,
        job4: AsyncJobScope<I4, O4>,
        job5: AsyncJobScope<I5, O5>,
        job6: AsyncJobScope<I6, O6>,
        job7: AsyncJobScope<I7, O7>,
        job8: AsyncJobScope<I8, O8>,
        job9: AsyncJobScope<I9, O9>,
        job10: AsyncJobScope<I10, O10>,
        block: suspend AsyncResultScope<I, O>.(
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
        ) -> O
    ): O = AsyncReturnScope(
        input, name, delay, timeout, resolveParentTimeout(), d, defaultFun,
        asyncMode, 10, true, throwOnFailure, parallel, context
    ).execute(job1, job2, job3, job4, job5, job6, job7, job8, job9, job10, block)

    /**
     * An extension usable only inside a SyncScope. Inside it, this is the Iterable, so this
     * scope's name and context are reached through this@SyncScope. The whole Iterable goes to
     * AsyncMapScope, and the List<O> that execute builds with transform is returned. The default
     * maxJobs is count() / -10, and Int division truncates toward zero: 25 elements give -2, 9
     * give 0, and 0 give 0. count() is the size for a Collection and a full iteration for any
     * other Iterable.
     */
    @CollectionsDslMarker.AsyncMap
    public suspend fun <I, O> Iterable<I>.asyncMap(
        name: String = "${this@SyncScope.name}#AsyncMapScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out List<O>> = Default.Undefined,
        defaultFun: (suspend AsyncMapScope<I, O>.() -> Default<out List<O>>)? = null,
        maxJobs: Int = count() / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context,
        transform: suspend SyncScope<I, O>.(I) -> O
    ): List<O> = AsyncMapScope(
        this, name, delay, timeout, resolveParentTimeout(), d, defaultFun, maxJobs, parallel, context
    ).execute(transform)

    /**
     * Map form of asyncMap. It passes entries, so transform sees each Map.Entry<K, V> and the
     * result is a List, not a Map. The default maxJobs uses size instead of count(): for example,
     * 30 entries give 30 / -10 = -3.
     */
    @CollectionsDslMarker.AsyncMap
    public suspend fun <K, V, O> Map<K, V>.asyncMap(
        name: String = "${this@SyncScope.name}#AsyncMapScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out List<O>> = Default.Undefined,
        defaultFun: (suspend AsyncMapScope<Map.Entry<K, V>, O>.() -> Default<out List<O>>)? = null,
        maxJobs: Int = size / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context,
        transform: suspend SyncScope<Map.Entry<K, V>, O>.(Map.Entry<K, V>) -> O
    ): List<O> = AsyncMapScope(
        entries, name, delay, timeout, resolveParentTimeout(), d, defaultFun, maxJobs, parallel, context
    ).execute(transform)

    /**
     * Passes the Iterable to AsyncFilterScope and returns the List<I> that execute yields for
     * predicate. The predicate runs with a SyncScope<I, Boolean> receiver and gets each element.
     * maxJobs follows the same count() / -10 default as asyncMap.
     */
    @CollectionsDslMarker.AsyncFilter
    public suspend fun <I> Iterable<I>.asyncFilter(
        name: String = "${this@SyncScope.name}#AsyncFilterScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out List<I>> = Default.Undefined,
        defaultFun: (suspend AsyncFilterScope<I>.() -> Default<out List<I>>)? = null,
        maxJobs: Int = count() / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context,
        predicate: suspend SyncScope<I, Boolean>.(I) -> Boolean
    ): List<I> = AsyncFilterScope(
        this, name, delay, timeout, resolveParentTimeout(), d, defaultFun, maxJobs, parallel, context
    ).execute(predicate)

    /**
     * Unlike the other Map helpers here, this passes the map itself, not its entries, to
     * AsyncFilterMapScope and returns a Map<K, V>. The predicate still gets Map.Entry values. The
     * default name ends in "#AsyncFilterMapScope" rather than "#AsyncFilterScope".
     */
    @CollectionsDslMarker.AsyncFilter
    public suspend fun <K, V> Map<K, V>.asyncFilter(
        name: String = "${this@SyncScope.name}#AsyncFilterMapScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<out Map<K, V>> = Default.Undefined,
        defaultFun: (suspend AsyncFilterMapScope<K, V>.() -> Default<out Map<K, V>>)? = null,
        maxJobs: Int = size / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context,
        predicate: suspend SyncScope<Map.Entry<K, V>, Boolean>.(Map.Entry<K, V>) -> Boolean
    ): Map<K, V> = AsyncFilterMapScope(
        this, name, delay, timeout, resolveParentTimeout(), d, defaultFun, maxJobs, parallel, context
    ).execute(predicate)

    /**
     * Has no d or defaultFun parameters, so no fallback value can be supplied. The default name
     * suffix is "#ForEachScope" without "Async". The action runs with a SyncScope<I, *> receiver
     * for each element handed to AsyncForEachScope.
     */
    @CollectionsDslMarker.AsyncForEach
    public suspend fun <I> Iterable<I>.asyncForEach(
        name: String = "${this@SyncScope.name}#ForEachScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        maxJobs: Int = count() / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context,
        action: suspend SyncScope<I, *>.(I) -> Unit
    ) {
        // Whatever execute returns is dropped, because the block body has no return; callers
        // always get Unit.
        AsyncForEachScope(
            this, name, delay, timeout, resolveParentTimeout(), maxJobs, parallel, context
        ).execute(action)
    }

    /**
     * Map form of asyncForEach. It hands entries to AsyncForEachScope, so action sees Map.Entry<K,
     * V>, and maxJobs defaults from size / -10.
     */
    @CollectionsDslMarker.AsyncForEach
    public suspend fun <K, V> Map<K, V>.asyncForEach(
        name: String = "${this@SyncScope.name}#ForEachScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        maxJobs: Int = size / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context,
        action: suspend SyncScope<Map.Entry<K, V>, *>.(Map.Entry<K, V>) -> Unit
    ) {
        // The result of executing over the entries is discarded here as well, so this overload
        // also returns Unit.
        AsyncForEachScope(
            entries, name, delay, timeout, resolveParentTimeout(), maxJobs, parallel, context
        ).execute(action)
    }

    /**
     * Answers whether predicate holds for the elements through AsyncAllScope. d and defaultFun are
     * Default<Boolean>. strict is forwarded to the scope without being read in this method.
     */
    @CollectionsDslMarker.AsyncAll
    public suspend fun <I> Iterable<I>.asyncAll(
        name: String = "${this@SyncScope.name}#AsyncAllScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncAllScope<I>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = count() / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context,
        predicate: suspend SyncScope<I, *>.(I) -> Boolean
    ): Boolean {
        // An empty Iterable answers true, following the usual "all of nothing" rule, and no scope
        // is built, so d, defaultFun, delay and timeout play no part. count() runs again here,
        // after the maxJobs default may already have called it.
        if (count() == 0) return true
        // For a non-empty Iterable, the answer is exactly the Boolean that AsyncAllScope.execute
        // returns for predicate.
        return AsyncAllScope(
            this, name, delay, timeout, resolveParentTimeout(), d, defaultFun,
            strict, maxJobs, parallel, context
        ).execute(predicate)
    }

    /**
     * Map form of asyncAll. It checks entries, and predicate receives Map.Entry<K, V>.
     */
    @CollectionsDslMarker.AsyncAll
    public suspend fun <K, V> Map<K, V>.asyncAll(
        name: String = "${this@SyncScope.name}#AsyncAllScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncAllScope<Map.Entry<K, V>>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = size / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context,
        predicate: suspend SyncScope<Map.Entry<K, V>, *>.(Map.Entry<K, V>) -> Boolean
    ): Boolean {
        // An empty map answers true without building a scope, matching the Iterable form.
        // isEmpty() is used here because a Map has no count() with this meaning.
        if (isEmpty()) return true
        // Otherwise the entries go to AsyncAllScope with the same settings, and its execute result
        // is returned.
        return AsyncAllScope(
            entries, name, delay, timeout, resolveParentTimeout(), d, defaultFun,
            strict, maxJobs, parallel, context
        ).execute(predicate)
    }

    /**
     * Answers whether predicate matches none of the elements, through AsyncNoneScope. It takes the
     * same strict, maxJobs and parallel parameters as asyncAll.
     */
    @CollectionsDslMarker.AsyncNone
    public suspend fun <I> Iterable<I>.asyncNone(
        name: String = "${this@SyncScope.name}#AsyncNoneScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncNoneScope<I>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = count() / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context,
        predicate: suspend SyncScope<I, *>.(I) -> Boolean
    ): Boolean {
        // An empty Iterable answers true, since none of zero elements can match, and no scope is
        // created in that case.
        if (count() == 0) return true
        // A non-empty Iterable returns what AsyncNoneScope.execute yields for predicate.
        return AsyncNoneScope(
            this, name, delay, timeout, resolveParentTimeout(), d, defaultFun, strict, maxJobs,
            parallel, context
        ).execute(predicate)
    }

    /**
     * Map form of asyncNone, written as an expression body. It hands entries directly to
     * AsyncNoneScope and returns the result of its execute.
     */
    @CollectionsDslMarker.AsyncNone
    public suspend fun <K, V> Map<K, V>.asyncNone(
        name: String = "${this@SyncScope.name}#AsyncNoneScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncNoneScope<Map.Entry<K, V>>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = size / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context,
        predicate: suspend SyncScope<Map.Entry<K, V>, *>.(Map.Entry<K, V>) -> Boolean
    ): Boolean = AsyncNoneScope(
        entries, name, delay, timeout, resolveParentTimeout(), d, defaultFun, strict, maxJobs, parallel, context
    ).execute(predicate)

    /**
     * Answers whether predicate matches at least one element, through AsyncAnyScope, with the same
     * parameters as asyncAll and asyncNone.
     */
    @CollectionsDslMarker.AsyncAny
    public suspend fun <I> Iterable<I>.asyncAny(
        name: String = "${this@SyncScope.name}#AsyncAnyScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncAnyScope<I>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = count() / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context,
        predicate: suspend SyncScope<I, *>.(I) -> Boolean
    ): Boolean {
        // An empty Iterable answers false, since no element exists that could match, and no scope
        // or fallback is consulted.
        if (count() == 0) return false
        // Otherwise the answer is the Boolean that AsyncAnyScope.execute returns for predicate
        // over the Iterable.
        return AsyncAnyScope(
            this, name, delay, timeout, resolveParentTimeout(), d, defaultFun, strict, maxJobs,
            parallel, context
        ).execute(predicate)
    }

    /**
     * Map form of asyncAny. predicate receives Map.Entry<K, V>, and maxJobs defaults from size /
     * -10.
     */
    @CollectionsDslMarker.AsyncAny
    public suspend fun <K, V> Map<K, V>.asyncAny(
        name: String = "${this@SyncScope.name}#AsyncAnyScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncAnyScope<Map.Entry<K, V>>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = size / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context,
        predicate: suspend SyncScope<Map.Entry<K, V>, *>.(Map.Entry<K, V>) -> Boolean
    ): Boolean {
        // An empty map answers false directly, matching the Iterable form.
        if (isEmpty()) return false
        // A non-empty map's entries go to AsyncAnyScope, and its execute result is returned.
        return AsyncAnyScope(
            entries, name, delay, timeout, resolveParentTimeout(), d, defaultFun, strict, maxJobs,
            parallel, context
        ).execute(predicate)
    }

    /**
     * Takes no caller lambda. The predicate is built from item, so the call only needs the value
     * to look for. The name, maxJobs and strict defaults match the other boolean helpers.
     */
    @CollectionsDslMarker.AsyncContains
    public suspend fun <I> Iterable<I>.asyncContains(
        item: I,
        name: String = "${this@SyncScope.name}#AsyncContainsScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncContainsScope<I>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = count() / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context
    ): Boolean {
        // An empty Iterable answers false without building a scope.
        if (count() == 0) return false
        // execute receives a SyncScopeAsyncContainsItemPredicate built from item. What counts as a
        // match is defined in that type, not here.
        return AsyncContainsScope(
            this, name, delay, timeout, resolveParentTimeout(), d, defaultFun, strict, maxJobs,
            parallel, context
        ).execute(SyncScopeAsyncContainsItemPredicate(item))
    }

    /**
     * Map form taking item of type K. It uses SyncScopeAsyncContainsMapPredicate, a different type
     * from the SyncScopeAsyncContainsKeyPredicate used by asyncContainsKey below.
     */
    @CollectionsDslMarker.AsyncContains
    public suspend fun <K, V> Map<K, V>.asyncContains(
        item: K,
        name: String = "${this@SyncScope.name}#AsyncContainsScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncContainsScope<Map.Entry<K, V>>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = size / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context
    ): Boolean {
        // An empty map answers false before any predicate object is built.
        if (isEmpty()) return false
        // The entries go to AsyncContainsScope, together with a SyncScopeAsyncContainsMapPredicate
        // built from item.
        return AsyncContainsScope(
            entries, name, delay, timeout, resolveParentTimeout(), d, defaultFun, strict, maxJobs,
            parallel, context
        ).execute(SyncScopeAsyncContainsMapPredicate(item))
    }

    /**
     * Same flow as the Map asyncContains, but it builds SyncScopeAsyncContainsKeyPredicate from
     * item. Only the predicate type differs between the two methods.
     */
    @CollectionsDslMarker.AsyncContains
    public suspend fun <K, V> Map<K, V>.asyncContainsKey(
        item: K,
        name: String = "${this@SyncScope.name}#AsyncContainsScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncContainsScope<Map.Entry<K, V>>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = size / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context
    ): Boolean {
        // An empty map answers false directly.
        if (isEmpty()) return false
        // execute receives SyncScopeAsyncContainsKeyPredicate(item) over the map's entries.
        return AsyncContainsScope(
            entries, name, delay, timeout, resolveParentTimeout(), d, defaultFun, strict, maxJobs,
            parallel, context
        ).execute(SyncScopeAsyncContainsKeyPredicate(item))
    }

    /**
     * Takes item of type V, not K, and builds SyncScopeAsyncContainsValuePredicate from it. Every
     * other parameter and its default matches the key-based form.
     */
    @CollectionsDslMarker.AsyncContains
    public suspend fun <K, V> Map<K, V>.asyncContainsValue(
        item: V,
        name: String = "${this@SyncScope.name}#AsyncContainsScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        d: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncContainsScope<Map.Entry<K, V>>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = size / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this@SyncScope.context
    ): Boolean {
        // An empty map answers false without creating a scope.
        if (isEmpty()) return false
        // The entries go to AsyncContainsScope with SyncScopeAsyncContainsValuePredicate(item),
        // and the Boolean that execute returns is the result.
        return AsyncContainsScope(
            entries, name, delay, timeout, resolveParentTimeout(), d, defaultFun, strict, maxJobs,
            parallel, context
        ).execute(SyncScopeAsyncContainsValuePredicate(item))
    }

}
