/*
 * Runs a suspend action on every element of a collection as asynchronous jobs inside an
 * AsyncScope. The extension functions for lists, sets, maps and plain iterables each build an
 * AsyncForEachScope with the caller's name, context and resolved parent timeout, then call
 * execute. execute chooses one of three strategies from maxJobs. Each strategy calls executeScope
 * with a build step that creates the jobs and a runtime step that follows.
 */
package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncScope
import io.elrivex.core.scopes.SyncScope
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmName

/**
 * The caller sets only timing, job limit, parallelism and context; the default value is fixed to
 * Default.Undefined and the async mode to AsyncMode.CancelAll.
 */
@CollectionsDslMarker.AsyncForEach
class AsyncForEachScope<I>(
    input: Iterable<I>,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    maxJobs: Int,
    parallel: Boolean,
    context: CoroutineContext,
) : AsyncScope<Iterable<I>, Unit>(
    input,
    name,
    delay,
    timeout,
    parentTimeout,
    Default.Undefined,
    AsyncScope.AsyncMode.CancelAll,
    maxJobs,
    true,
    true,
    parallel,
    context,
) {

    // maxJobs == 0: all elements at once, negative: in buckets, positive: in a pool of jobs
    internal suspend fun execute(block: suspend SyncScope<I, *>.(input: I) -> Unit) {
        // Any positive value, including 1, falls through to the pool path.
        when {
            maxJobs == 0 -> executeAllParallel(block)
            maxJobs < 0 -> executedInBuckets(block)
            else -> executeInPool(block)
        }
    }

    /**
     * Creates one job per element, named from the scope name and the element's index, for example
     * "scan-0" and "scan-1". It then hands control to executeAsyncMode.
     */
    internal suspend fun executeAllParallel(block: suspend SyncScope<I, *>.(input: I) -> Unit) {
        executeScope(
            delay,
            default,
            null,
            {
                // Inside this lambda, input is the single element; it shadows the scope's
                // iterable.
                input.forEachIndexed { idx, input ->
                    asyncJob(input, "$name-$idx") { block(input) }
                }
                // Logs how many jobs the scope holds once the loop has finished.
                info(true) { "async-jobs=${scope.asyncJobs.size}" }
            },
            { executeAsyncMode() },
        )
    }

    /**
     * The build and runtime phases are separate helper objects; only the block reaches the build
     * step.
     */
    internal suspend fun executedInBuckets(block: suspend SyncScope<I, *>.(input: I) -> Unit) {
        executeScope(
            delay,
            default,
            null,
            AsyncForEachScopeExecutedInBucketsBuild(block),
            AsyncForEachScopeExecutedInBucketsRuntime(),
        )
    }

    internal suspend fun executeInPool(block: suspend SyncScope<I, *>.(input: I) -> Unit) {
        // count() walks the iterable once before any job starts, so the input must be iterable
        // more than once.
        val inputCount = input.count()
        // Holds one slot per element, each starting as Default.Undefined, and is given to the pool
        // build step together with the block.
        val results = MutableList<Any?>(inputCount) { Default.Undefined }
        executeScope(
            delay,
            default,
            null,
            AsyncForEachScopeExecuteInPoolBuild(results, block),
            AsyncForEachScopeExecuteInPoolRuntime(),
        )
    }
}

/**
 * The default maxJobs uses integer division, which truncates toward zero. For example, 5 elements
 * give 0 and run all at once, 25 give -2 and run in buckets, and an empty list gives 0 and creates
 * no jobs.
 */
@CollectionsDslMarker.AsyncForEach
@JvmName("asyncForEachList")
public suspend fun <I> SyncScope<List<I>, *>.asyncForEachList(
    name: String = this.name + "#ForEachScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    action: suspend SyncScope<I, *>.(I) -> Unit
) {
    // The parent timeout is read from the calling scope when the call is made.
    AsyncForEachScope(
        input,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        maxJobs,
        parallel,
        context
    ).execute(action)
}

/**
 * The JvmName keeps this overload apart from the list version, because both receivers erase to the
 * same JVM signature.
 */
@CollectionsDslMarker.AsyncForEach
@JvmName("asyncForEachSet")
public suspend fun <I> SyncScope<Set<I>, *>.asyncForEachSet(
    name: String = this.name + "#ForEachScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    action: suspend SyncScope<I, *>.(I) -> Unit
) {
    AsyncForEachScope(
        input,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        maxJobs,
        parallel,
        context
    ).execute(action)
}

@CollectionsDslMarker.AsyncForEach
public suspend fun <K, V> SyncScope<Map<K, V>, *>.asyncForEach(
    name: String = this.name + "#ForEachScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    action: suspend SyncScope<Map.Entry<K, V>, *>.(Map.Entry<K, V>) -> Unit
) {
    // Passing entries means each job receives a Map.Entry.
    AsyncForEachScope(
        input.entries,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        maxJobs,
        parallel,
        context
    ).execute(action)
}

/**
 * The default maxJobs calls count(), which is one more pass over input before the pool path counts
 * it again.
 */
@CollectionsDslMarker.AsyncForEach
public suspend fun <I> SyncScope<*, *>.asyncForEach(
    input: Iterable<I>,
    name: String = this.name + "#ForEachScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    maxJobs: Int = input.count() / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    action: suspend SyncScope<I, *>.(I) -> Unit
) {
    AsyncForEachScope(
        input,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        maxJobs,
        parallel,
        context
    ).execute(action)
}

/**
 * Takes the map as an argument instead of as the receiver, and iterates its entries the same way.
 */
@CollectionsDslMarker.AsyncForEach
public suspend fun <K, V> SyncScope<*, *>.asyncForEach(
    input: Map<K, V>,
    name: String = this.name + "#ForEachScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    action: suspend SyncScope<Map.Entry<K, V>, *>.(Map.Entry<K, V>) -> Unit
) {
    AsyncForEachScope(
        input.entries,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        maxJobs,
        parallel,
        context
    ).execute(action)
}
