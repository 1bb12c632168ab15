package io.elrivex.collections

import io.elrivex.core.scopes.JobScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AsyncFilterScopeExecuteInPoolClosure2(
    private val results: MutableList<Any?>,
    private val block: suspend JobScope.(Any?) -> Boolean
) : suspend (AsyncFilterScope) -> Unit {
    override suspend fun invoke(executeScope: AsyncFilterScope) {
        with(executeScope) {
            val iterator = input.iterator()
            var elementIdx = 0
            val mutex = Mutex()

            // Every job takes the next element from the shared iterator until it runs out
            for (idx in 0 until maxJobs)
                asyncJob(iterator, "$name-$idx") {
                    while (true) {
                        val entry: Pair<Int, Any?> = mutex.withLock {
                            val entry = Pair(elementIdx, if (iterator.hasNext()) iterator.next() else null)
                            elementIdx++
                            entry
                        }

                        val entryItem = entry.second ?: break

                        if (job(entryItem, name, block = AsyncFilterScopeExecuteInPoolClosure2x1x1x2(block))) results[entry.first] = entryItem
                    }
                }

            info(true) { "async-jobs=${scope.asyncJobs.size}" }
        }
    }
}
