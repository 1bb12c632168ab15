/*
 * Registers maxJobs async jobs that share one iterator, one index counter and one mutex. Each job
 * repeatedly takes the next element and its position under the lock, runs the predicate on it, and
 * writes accepted elements into [results] at that position.
 */
package io.elrivex.collections

import io.elrivex.core.scopes.SyncScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AsyncFilterScopeExecuteInPoolBuild<I>(
    private val results: MutableList<Any?>,
    private val block: suspend SyncScope<I, Boolean>.(I) -> Boolean
) : suspend (AsyncFilterScope<I>) -> Unit {
    override suspend fun invoke(filterScope: AsyncFilterScope<I>) {
        with(filterScope) {
            val iterator = input.iterator()
            // A plain var is enough here, because it is only read and changed under the mutex.
            var elementIdx = 0
            val mutex = Mutex()

            // Every job takes the next element from the shared iterator until it runs out
            for (idx in 0 until maxJobs)
                asyncJob(iterator, "$name-$idx") {
                    while (true) {
                        val entry: Pair<Int, I> = mutex.withLock {
                            // `return@asyncJob` ends this job once the iterator is empty, before
                            // the counter moves, so positions follow iterator order starting at 0.
                            val entry = Pair(elementIdx, if (iterator.hasNext()) iterator.next() else return@asyncJob)
                            elementIdx++
                            entry
                        }

                        val entryItem = entry.second

                        // [results] must already hold a slot at every position, because set on a
                        // MutableList does not grow it. The pool runtime drops the slots that
                        // still equal Default.Undefined.
                        if (job(entryItem, name, block = AsyncFilterScopeExecuteInPoolPredicate(block))) results[entry.first] = entryItem
                    }
                }

            info(true) { "async-jobs=${scope.asyncJobs.size}" }
        }
    }
}
