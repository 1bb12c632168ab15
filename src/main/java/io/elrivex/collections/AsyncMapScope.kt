/*
 * Maps a collection through a transform that runs as asynchronous jobs under an AsyncScope,
 * returning a list of outputs. The extension functions at the bottom build an AsyncMapScope from
 * the calling SyncScope's name, context and resolved parent timeout, then hand the transform to
 * execute. execute picks one of three strategies from the sign of maxJobs. Each strategy runs
 * through executeScope with the same delay, default and defaultFun, supplying a build step that
 * schedules work and a runtime step that gathers results.
 */
package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.AsyncScope
import io.elrivex.core.scopes.SyncScope
import kotlin.collections.count
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmName

/**
 * Every instance runs its parent AsyncScope in CancelAll mode. defaultFun is kept privately so
 * each strategy can forward it to executeScope alongside the static default.
 */
@CollectionsDslMarker.AsyncMap
class AsyncMapScope<I, O>(
    input: Iterable<I>,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<List<O>>,
    private val defaultFun: (suspend AsyncMapScope<I, O>.() -> Default<List<O>>)?,
    maxJobs: Int,
    parallel: Boolean,
    context: CoroutineContext
) : AsyncScope<Iterable<I>, List<O>>(
    input,
    name,
    delay,
    timeout,
    parentTimeout,
    default,
    AsyncScope.AsyncMode.CancelAll,
    maxJobs,
    true,
    true,
    parallel,
    context
) {
    /**
     * PublishedApi lets the public inline extensions below call this internal method from inlined
     * call sites.
     */
    @PublishedApi
    internal suspend fun execute(block: suspend SyncScope<I, O>.(I) -> O): List<O> {
        // With the extensions' default of size / -10, integer division truncates toward zero: 7
        // elements give 0, so every element gets its own job, while 25 elements give -2 and take
        // the bucket path. Only an explicit positive value reaches the pool path.
        return when {
            maxJobs == 0 -> executeAllParallel(block)
            maxJobs < 0 -> executedInBuckets(block)
            else -> executeInPool(block)
        }
    }

    // maxJobs = 0
    private suspend fun executeAllParallel(block: suspend SyncScope<I, O>.(I) -> O): List<O> {
        // Build launches one job per element, named with its index such as "scan-0", "scan-1", and
        // logs how many jobs were registered. The result step casts every async result to
        // Completed.Success, so it expects each job to have succeeded.
        return executeScope(this, delay, default, defaultFun,
            build = {
                input.forEachIndexed { idx, item ->
                    asyncJob(item, name = "$name-$idx") { block(this, item) }
                }

                info(true) { "async-jobs=${scope.asyncJobs.size}" }
            },
            block = { executeAsyncMode().map { (it as AsyncResult.Completed.Success<O>).value } })
    }

    // maxJobs < 0
    private suspend fun executedInBuckets(block: suspend SyncScope<I, O>.(I) -> O): List<O> {
        // The transform goes only to the build object; the runtime object is constructed without
        // arguments and produces the final list.
        return executeScope(this, delay, default, defaultFun,
            build = AsyncMapScopeExecutedInBucketsBuild(block),
            block = AsyncMapScopeExecutedInBucketsRuntime())
    }

    // maxJobs > 0
    private suspend fun executeInPool(block: suspend SyncScope<I, O>.(I) -> O): List<O> {
        // Pre-fills one slot per input element with Default.Undefined. count() walks the input to
        // size the list.
        @Suppress("UNCHECKED_CAST")
        val results = MutableList<Any?>(input.count()) { Default.Undefined } as Results<O>

        // The build and runtime objects receive the same results list instance.
        return executeScope(this, delay, default, defaultFun,
            build = AsyncMapScopeExecuteInPoolBuild(results, block),
            block = AsyncMapScopeExecuteInPoolRuntime(results))
    }
}

/**
 * JvmName keeps this from clashing with the Set variant, since both erase to the same JVM
 * signature on a SyncScope receiver. The default name appends "#AsyncMapScope" to the caller's
 * name.
 */
@CollectionsDslMarker.AsyncMap
@JvmName("asyncMapList")
public suspend inline fun <I, O : Any> SyncScope<List<I>, *>.asyncMapList(
    name: String = this.name.plus("#AsyncMapScope"),
    delay: Long = 0L,
    timeout: Long = 0L,
    default: Default<List<O>> = Default.Undefined,
    noinline defaultFun: (suspend AsyncMapScope<I, O>.() -> Default<List<O>>)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    noinline transform: suspend SyncScope<I, O>.(I) -> O
): List<O?> = AsyncMapScope(
    input = input, name = name, delay = delay, timeout = timeout, parentTimeout = this.resolveParentTimeout(),
    default = default, defaultFun = defaultFun, maxJobs = maxJobs, parallel = parallel, context = context
).execute(block = transform)

/**
 * Same as the List variant, with the Set as input. Its default maxJobs comes from the set's size.
 */
@CollectionsDslMarker.AsyncMap
@JvmName("asyncMapSet")
public suspend inline fun <I, O : Any> SyncScope<Set<I>, *>.asyncMapSet(
    name: String = this.name.plus("#AsyncMapScope"),
    delay: Long = 0L,
    timeout: Long = 0L,
    default: Default<List<O>> = Default.Undefined,
    noinline defaultFun: (suspend AsyncMapScope<I, O>.() -> Default<List<O>>)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    noinline transform: suspend SyncScope<I, O>.(I) -> O
): List<O?> = AsyncMapScope(
    input = input, name = name, delay = delay, timeout = timeout, parentTimeout = this.resolveParentTimeout(),
    default = default, defaultFun = defaultFun, maxJobs = maxJobs, parallel = parallel, context = context
).execute(block = transform)

/**
 * Maps over the receiver map's entries, so the transform and defaultFun see Map.Entry items. The
 * default maxJobs is based on the map's size.
 */
@CollectionsDslMarker.AsyncMap
public suspend inline fun <K, V, O : Any> SyncScope<Map<K, V>, *>.asyncMap(
    name: String = this.name.plus("#AsyncMapScope"),
    delay: Long = 0L,
    timeout: Long = 0L,
    default: Default<List<O>> = Default.Undefined,
    noinline defaultFun: (suspend AsyncMapScope<Map.Entry<K,V>, O>.() -> Default<List<O>>)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    noinline transform: suspend SyncScope<Map.Entry<K, V>, O>.(Map.Entry<K, V>) -> O
): List<O?> = AsyncMapScope(
    input = input.entries, name = name, delay = delay, timeout = timeout, parentTimeout = this.resolveParentTimeout(),
    default = default, defaultFun = defaultFun, maxJobs = maxJobs, parallel = parallel, context = context
).execute(block = transform)

/**
 * Takes the input explicitly, so any scope can call it. The default maxJobs uses count(), which
 * iterates the input to measure it.
 */
@CollectionsDslMarker.AsyncMap
public suspend inline fun <I, O : Any> SyncScope<*, *>.asyncMap(
    input: Iterable<I>,
    name: String = this.name.plus("#AsyncMapScope"),
    delay: Long = 0L,
    timeout: Long = 0L,
    default: Default<List<O>> = Default.Undefined,
    noinline defaultFun: (suspend AsyncMapScope<I, O>.() -> Default<List<O>>)? = null,
    maxJobs: Int = input.count() / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    noinline transform: suspend SyncScope<I, O>.(I) -> O
): List<O?> = AsyncMapScope(
    input = input, name = name, delay = delay, timeout = timeout, parentTimeout = this.resolveParentTimeout(),
    default = default, defaultFun = defaultFun, maxJobs = maxJobs, parallel = parallel, context = context
).execute(block = transform)

/**
 * Explicit-map form of the entry mapping: the entries become the input and the map's size drives
 * the default maxJobs.
 */
@CollectionsDslMarker.AsyncMap
public suspend inline fun <K, V, O : Any> SyncScope<*, *>.asyncMap(
    input: Map<K, V>,
    name: String = this.name.plus("#AsyncMapScope"),
    delay: Long = 0L,
    timeout: Long = 0L,
    default: Default<List<O>> = Default.Undefined,
    noinline defaultFun: (suspend AsyncMapScope<Map.Entry<K,V>, O>.() -> Default<List<O>>)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    noinline transform: suspend SyncScope<Map.Entry<K, V>, O>.(Map.Entry<K, V>) -> O
): List<O?> = AsyncMapScope(
    input = input.entries, name = name, delay = delay, timeout = timeout, parentTimeout = this.resolveParentTimeout(),
    default = default, defaultFun = defaultFun, maxJobs = maxJobs, parallel = parallel, context = context
).execute(block = transform)
