package io.elrivex.collections

import io.elrivex.core.scopes.JobScope

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Starts [AsyncFilterMapScope.maxJobs] async jobs that share one iterator over the input map.
 * Each job takes the next entry under a mutex and keeps it in [results] when [block] accepts it.
 */
internal class AsyncFilterMapScopeExecuteInPoolClosure2(
    private val block: suspend JobScope.(Any?) -> Boolean,
    private val results: MutableMap<Any?, Any?>,
) : suspend AsyncFilterMapScope.() -> Unit {
    override suspend fun invoke(executeScope: AsyncFilterMapScope) {
        with(executeScope) {
            @Suppress("UNCHECKED_CAST")
            val iterator = (input as Map<Any?, Any?>).iterator()
            var elementIdx = 0
            val mutex = Mutex()
            repeat(maxJobs) { jobIdx ->
                asyncJob(iterator, "$name-$jobIdx") {
                    while (true) {
                        val (idx, entry) = mutex.withLock { (elementIdx++) to if (iterator.hasNext()) iterator.next() else null }
                        if (entry == null) break
                        val passed = job(entry, name, block = AsyncFilterMapScopeExecuteInPoolClosure2x1x1x2(block))
                        if (passed) mutex.withLock { results[entry.key] = entry.value }
                    }
                }
            }

            info(true) { "async-jobs=${(scope as AsyncFilterMapScope).asyncJobs.size}" }
        }
    }
}
