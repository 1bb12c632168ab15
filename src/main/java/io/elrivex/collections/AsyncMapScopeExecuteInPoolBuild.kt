/*
 * Registers maxJobs async jobs, each running an AsyncMapScopeExecuteInPoolWorker over the same
 * iterator, counter and mutex. Each input element is mapped by a single worker and stored in
 * [results] at its position.
 */
package io.elrivex.collections

import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.atomic.AtomicReference

internal class AsyncMapScopeExecuteInPoolBuild<I, O>(
    private val results: Results<O>,
    private val block: TransformResult<I, O>,
) : suspend (AsyncMapScope<I, O>) -> Unit {
    override suspend fun invoke(mapScope: AsyncMapScope<I, O>) {
        with(mapScope) {
            // All pool jobs pull elements from the same iterator.
            val iterator: Iterator<I> = input.iterator()
            val elementIdx = AtomicReference<Int?>(0)
            val mutex: Mutex = Mutex()

            (0 until maxJobs).forEach { idx ->
                asyncJob(iterator, "$name-$idx") {
                    // A new worker is built for each job, but all the workers share the state
                    // created above.
                    AsyncMapScopeExecuteInPoolWorker(mutex, results, elementIdx, iterator, block)(this)
                }
            }

            info(true) {
                "async-jobs=${scope.asyncJobs.size}"
            }
        }
    }
}
