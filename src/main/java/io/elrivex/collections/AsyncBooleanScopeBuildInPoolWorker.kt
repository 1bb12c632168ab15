/*
 * A pool worker for a boolean scope. Each call loops: it takes the next element of the shared
 * iterator under the shared mutex, runs [block] on it as a job of the calling async job, and
 * passes the Boolean result to the scope's evaluatePredicate.
 */
package io.elrivex.collections

import io.elrivex.core.scopes.AsyncJobScope
import io.elrivex.core.scopes.SyncScope
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.yield

internal class AsyncBooleanScopeBuildInPoolWorker<I>(
    private val mutex: Mutex,
    private val scope: AsyncBooleanScope<I>,
    private val elementIdx: AtomicReference<Int?>,
    private val iterator: Iterator<I>,
    private val block: suspend SyncScope<I, *>.(I) -> Boolean
) : suspend (AsyncJobScope<*, *>) -> Unit {
    // Each pool worker takes the next element under the lock until the iterator is drained
    override suspend fun invoke(asyncJob: AsyncJobScope<*, *>) {
        do {
            // Lets other coroutines run before each element is taken.
            yield()
            val entry = mutex.withLock {
                // The `return` inside the inline withLock leaves invoke, which ends this worker
                // once the iterator is empty. Because hasNext and next run under the lock, workers
                // that share this mutex never take the same element.
                elementIdx.getAndUpdate { it!! + 1 } to if (iterator.hasNext()) iterator.next() else return
            }
            val entryItem = entry.second
            val result = asyncJob.job(entryItem, asyncJob.name) { block(this.input) }
            scope.evaluatePredicate(result)
        } while (true)
    }
}
