package io.elrivex.collections

import io.elrivex.core.scopes.SyncScope

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Starts [AsyncFilterMapScope.maxJobs] async jobs that share one iterator over the input map.
 * Each job takes the next entry under a mutex and keeps it in [results] when [block] accepts it.
 */
internal class AsyncFilterMapScopeExecuteInPoolBuild<K, V>(
    private val block: suspend SyncScope<Map.Entry<K, V>, Boolean>.(Map.Entry<K, V>) -> Boolean,
    private val results: MutableMap<K, V>,
) : suspend (AsyncFilterMapScope<K, V>) -> Unit {
    override suspend fun invoke(filterScope: AsyncFilterMapScope<K, V>) {
        with(filterScope) {
            val iterator = input.iterator()
            var elementIdx = 0
            val mutex = Mutex()
            // maxJobs workers start, and each one stops at its first null entry, which means the
            // iterator is drained.
            repeat(maxJobs) { jobIdx ->
                asyncJob(iterator, "$name-$jobIdx") {
                    while (true) {
                        // The index and the entry are taken in one critical section, so the
                        // iterator calls of different workers never interleave.
                        val (idx, entry) = mutex.withLock { (elementIdx++) to if (iterator.hasNext()) iterator.next() else null }
                        if (entry == null) break
                        val passed = job(entry, name, block = AsyncFilterMapScopeExecuteInPoolPredicate(block))
                        // All workers share results, so writes to it go through the same mutex.
                        if (passed) mutex.withLock { results[entry.key] = entry.value }
                    }
                }
            }

            // This is an internal record; the count covers every job registered on the scope.
            info(true) { "async-jobs=${scope.asyncJobs.size}" }
        }
    }
}
