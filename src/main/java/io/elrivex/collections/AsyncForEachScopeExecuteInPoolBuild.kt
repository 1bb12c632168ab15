/*
 * Registers maxJobs async jobs that all run AsyncForEachScopeExecuteInPoolWorker over one shared
 * iterator, index counter and mutex. Each element is taken by a single worker, and its job result
 * lands in [results] at that element's position.
 */
package io.elrivex.collections

import io.elrivex.core.scopes.SyncScope
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.atomic.AtomicReference

internal class AsyncForEachScopeExecuteInPoolBuild<I>(
    private val results: MutableList<Any?>,
    private val block: suspend SyncScope<I, *>.(I) -> Unit
) : suspend (AsyncForEachScope<I>) -> Unit {

    override suspend fun invoke(forEachScope: AsyncForEachScope<I>) {
        with(forEachScope) {
            val elements = input.iterator()
            // An AtomicReference shared by all workers holds the counter, which starts at position
            // 0.
            val elementIdx = AtomicReference<Int?>(0)
            val mutex = Mutex()

            // Every worker job shares the same iterator, index and mutex
            repeat(maxJobs) { idx ->
                asyncJob(
                    elements,
                    "${name}-$idx",
                    block = AsyncForEachScopeExecuteInPoolWorker(mutex, results, elementIdx, elements, block)
                )
            }

            info { "async-jobs=${scope.asyncJobs.size}" }
        }
    }
}
