package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.AsyncScope
import io.elrivex.core.scopes.SyncScope
import kotlin.collections.Map.Entry
import kotlin.coroutines.CoroutineContext

/**
 * [AsyncScope] for concurrent map filtering.
 *
 * @param input map whose entries are tested
 * @param name scope name
 * @param delay delay
 * @param timeout timeout
 * @param parentTimeout nearest parent timeout
 * @param default fallback map
 * @param defaultFun optional suspend factory for the fallback map
 * @param maxJobs Maximum number of parallel jobs:
 * * **0** = all jobs at once, **n > 0** = pool of n, **n < 0** = buckets
 * @param parallel `true` to run filtering in parallel
 * @param context coroutine context
 */
@CollectionsDslMarker.AsyncFilter
public class AsyncFilterMapScope<K, V> internal constructor(
    input: Map<K, V>,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<Map<K, V>>,
    private val defaultFun: (suspend AsyncFilterMapScope<K, V>.() -> Default<Map<K, V>>)?,
    maxJobs: Int,
    parallel: Boolean,
    context: CoroutineContext,
) : AsyncScope<Map<K, V>, Map<K, V>>(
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
    context,
) {
    /**
     * Executes [block] for each map entry and keeps the entries whose elements return `true`.
     */
    internal suspend fun execute(block: suspend SyncScope<Entry<K, V>, Boolean>.(Entry<K, V>) -> Boolean): Map<K, V> =
        if (maxJobs == 0) {
            // maxJobs picks the strategy: 0 starts every entry at once, a negative value splits
            // the entries into buckets, and a positive value runs them in a pool of that size.
            executeAllParallel(block)
        } else if (maxJobs < 0) {
            executedInBuckets(block)
        } else {
            executeInPool(block)
        }

    internal suspend fun executeAllParallel(block: suspend SyncScope<Entry<K, V>, Boolean>.(Entry<K, V>) -> Boolean): Map<K, V> =
        executeScope(
            this,
            delay,
            default,
            defaultFun,
            {
                // Each entry gets its own async job, named with its index so the names stay
                // distinct. With an empty input no job is started.
                input.entries.forEachIndexed { idx, item: Entry<K, V> ->
                    asyncJob(item, "$name-$idx") {
                        val found =
                            job(name = name) {
                                block(this, input)
                            }
                        if (found) {
                            input
                        } else {
                            null
                        }
                    }
                }
                info(true) { "async-jobs=${scope.asyncJobs.size}" }
            },
            {
                // A LinkedHashMap keeps the kept entries in the order executeAsyncMode returns
                // their results.
                val results = LinkedHashMap<K, V>()
                executeAsyncMode().forEach { eval ->
                    @Suppress("UNCHECKED_CAST")
                    val value = (eval as AsyncResult.Completed.Success<Entry<K, V>?>).value
                    // A null value marks an entry the filter rejected.
                    if (value != null) {
                        results[value.key] = value.value
                    }
                }
                results
            },
        )

    internal suspend fun executedInBuckets(block: suspend SyncScope<Entry<K, V>, Boolean>.(Entry<K, V>) -> Boolean): Map<K, V> =
        executeScope(
            this,
            delay,
            default,
            defaultFun,
            AsyncFilterMapScopeExecutedInBucketsBuild(block),
            AsyncFilterMapScopeExecutedInBucketsRuntime(),
        )

    internal suspend fun executeInPool(block: suspend SyncScope<Entry<K, V>, Boolean>.(Entry<K, V>) -> Boolean): Map<K, V> {
        // Both the build and the runtime step receive this same map, so the runtime step sees
        // whatever the build step adds to it.
        val results = LinkedHashMap<K, V>()
        return executeScope(
            this,
            delay,
            default,
            defaultFun,
            AsyncFilterMapScopeExecuteInPoolBuild(block, results),
            AsyncFilterMapScopeExecuteInPoolRuntime(results),
        )
    }
}
