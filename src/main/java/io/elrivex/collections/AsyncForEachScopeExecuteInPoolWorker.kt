/*
 * The loop each for-each pool job runs. It claims a position and an element under the mutex, runs
 * [block] on the element as a job of the calling scope, and stores the job's return value at that
 * position.
 */
package io.elrivex.collections

import io.elrivex.core.scopes.AsyncJobScope
import io.elrivex.core.scopes.SyncScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicReference

// Takes elements from the shared iterator until it is exhausted, storing each job's result at the element's index
internal class AsyncForEachScopeExecuteInPoolWorker<I>(
    private val mutex: Mutex,
    private val results: MutableList<Any?>,
    private val elementIdx: AtomicReference<Int?>,
    private val iterator: Iterator<I>,
    private val block: suspend SyncScope<I, *>.(input: I) -> Unit,
) : suspend (AsyncJobScope<*, *>) -> Unit {
    override suspend fun invoke(scope: AsyncJobScope<*, *>) {
        while (true) {
            val (idx, element) = mutex.withLock {
                val idx = elementIdx.get()!!
                elementIdx.set(idx + 1)
                // The `return` inside the inline withLock ends invoke when the iterator is empty.
                // Taking hasNext and next under the lock stops two workers from claiming one
                // element.
                idx to if (iterator.hasNext()) iterator.next() else return
            }
            // [results] must already hold a slot at idx, because set on a MutableList does not
            // grow it.
            results[idx] = scope.job(element) { block(input) }
        }
    }
}
