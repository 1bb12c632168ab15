/*
 * Filters an iterable with a suspending predicate whose calls run as asynchronous jobs, keeping
 * the elements for which it returns true. Three extension entry points, for List, Set and any
 * Iterable, copy their arguments into an AsyncFilterScope and call execute. execute chooses one of
 * three strategies from maxJobs: one job per element, bucketed jobs, or a bounded pool. Each
 * strategy passes a build step and a runtime step to the inherited executeScope, along with the
 * delay, default value and default function.
 */
package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.AsyncScope
import io.elrivex.core.scopes.SyncScope
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmName

/**
 * The default maxJobs divides the size by -10 using truncating integer division. With 9 elements
 * this gives 0, so every element gets its own job. With 25 elements it gives -2, which selects the
 * bucketed path. A positive pool size is used only when the caller passes one.
 */
@CollectionsDslMarker.AsyncFilter
@JvmName("asyncFilterList")
suspend fun <I> SyncScope<List<I>, *>.asyncFilter(
    name: String = this.name + "#AsyncFilterScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<out List<I>> = Default.Undefined,
    defaultFun: (suspend AsyncFilterScope<I>.() -> Default<out List<I>>)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    predicate: suspend SyncScope<I, Boolean>.(I) -> Boolean
): List<I>? {
    return AsyncFilterScope(
        input = input,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        default = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        context = context
    ).execute(block = predicate)
}

/**
 * Works like the List variant: the Set is passed as the Iterable input, and the result is still a
 * List.
 */
@CollectionsDslMarker.AsyncFilter
@JvmName("asyncFilterSet")
suspend fun <I> SyncScope<Set<I>, *>.asyncFilter(
    name: String = this.name + "#AsyncFilterScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<out List<I>> = Default.Undefined,
    defaultFun: (suspend AsyncFilterScope<I>.() -> Default<out List<I>>)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    predicate: suspend SyncScope<I, Boolean>.(I) -> Boolean
): List<I>? {
    return AsyncFilterScope(
        input = input,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        default = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        context = context
    ).execute(block = predicate)
}

/**
 * Takes the input explicitly, and count() walks the Iterable once just to compute the default
 * maxJobs.
 */
@CollectionsDslMarker.AsyncFilter
suspend fun <I> SyncScope<*, *>.asyncFilter(
    input: Iterable<I>,
    name: String = this.name + "#AsyncFilterScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<out List<I>> = Default.Undefined,
    defaultFun: (suspend AsyncFilterScope<I>.() -> Default<out List<I>>)? = null,
    maxJobs: Int = input.count() / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    predicate: suspend SyncScope<I, Boolean>.(I) -> Boolean
): List<I>? {
    return AsyncFilterScope(
        input = input,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        default = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        context = context
    ).execute(block = predicate)
}

/**
 * # AsyncScope Filter
 *
 */
@CollectionsDslMarker.AsyncFilter
public class AsyncFilterScope<I>(
    input: Iterable<I>,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<List<I>>,
    private val defaultFun: (suspend AsyncFilterScope<I>.() -> Default<List<I>>)?,
    maxJobs: Int,
    parallel: Boolean,
    context: CoroutineContext,
) : AsyncScope<Iterable<I>, List<I>>(
    input = input,
    name = name,
    delay = delay,
    timeout = timeout,
    parentTimeout = parentTimeout,
    default = default,
    asyncMode = AsyncMode.CancelAll,
    maxJobs = maxJobs,
    failOnMaxJobs = true,
    throwOnFailure = true,
    parallel = parallel,
    context,
) {

    /**
     * Dispatches on the sign of maxJobs: zero means one job per element, a negative value means
     * bucketed execution, and a positive value means a pool of that size.
     */
    internal suspend fun execute(block: suspend SyncScope<I, Boolean>.(I) -> Boolean): List<I> = when {
        maxJobs == 0 -> executeAllParallel(block)
        maxJobs < 0 -> executedInBuckets(block)
        else -> executeInPool(block)
    }

    internal suspend fun executeAllParallel(block: suspend SyncScope<I, Boolean>.(I) -> Boolean) = executeScope(
        delay = delay,
        default = default,
        defaultFun = defaultFun,
        build = {
            this.input.forEachIndexed { i, v ->
                asyncJob<I, I?>(
                    input = v,
                    name = "${name}-$i",
                ) {
                    job(
                        name = name,
                    ) {
                        // A true result maps the job's value to the element itself, and a false
                        // result maps it to null. The runtime step then drops the nulls, so only
                        // accepted elements are returned.
                        block(v)
                    }.takeIf { it }?.let { v }
                }
            }
            info(true) { "async-jobs=${scope.asyncJobs.size}" }
        },
        runtime = {
            executeAsyncMode()
                .mapNotNull { (it as AsyncResult.Completed.Success<I?>).value }
        }
    )

    /**
     * The build and runtime logic for a negative maxJobs live in separate objects created fresh on
     * each call, and only the build step receives the predicate.
     */
    internal suspend fun executedInBuckets(block: suspend SyncScope<I, Boolean>.(I) -> Boolean) = executeScope(
        delay = delay,
        default = default,
        defaultFun = defaultFun,
        build = AsyncFilterScopeExecutedInBucketsBuild(block),
        runtime = AsyncFilterScopeExecutedInBucketsRuntime()
    )

    internal suspend fun executeInPool(block: suspend SyncScope<I, Boolean>.(I) -> Boolean): List<I> {
        // One slot per input element, filled in by the pool jobs
        val results = MutableList<Any?>(input.count()) { Default.Undefined }
        // Both the build and runtime objects receive the same results list, so the runtime sees
        // whatever the pool jobs wrote. Slots start as Default.Undefined, which keeps an unwritten
        // slot distinct from a stored null.
        return executeScope(
            delay = delay,
            default = default,
            defaultFun = defaultFun,
            build = AsyncFilterScopeExecuteInPoolBuild(results, block),
            runtime = AsyncFilterScopeExecuteInPoolRuntime(results),
        )
    }

}
