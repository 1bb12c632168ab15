/*
 * The loop run inside one pool job. Under the mutex it claims a position from the shared counter
 * and the next element from the shared iterator, then maps the element with [block] as a job of
 * the calling scope.
 */
package io.elrivex.collections

import io.elrivex.core.scopes.AsyncJobScope
import io.elrivex.core.scopes.SyncScope
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Pool worker: takes the next index and element under [mutex] until the shared iterator is exhausted
internal class AsyncMapScopeExecuteInPoolWorker<I, O>(
    private val mutex: Mutex,
    private val results: Results<O>,
    private val elementIdx: AtomicReference<Int?>,
    private val iterator: Iterator<I>,
    private val block: suspend SyncScope<I, O>.(I) -> O
) : suspend (AsyncJobScope<*, *>) -> Unit {
    override suspend fun invoke(scope: AsyncJobScope<*, *>) {
        while (true) {
            val (i, element) = mutex.withLock {
                val i = elementIdx.get()!!
                elementIdx.set(i + 1)

                // The `return` leaves invoke from inside the inline withLock, which ends this
                // worker when no elements remain.
                val element = if (iterator.hasNext()) iterator.next() else return

                Pair(i, element)
            }

            // Writing by position keeps the outputs in input order, whichever worker finishes
            // first. [results] must already hold a slot at i, because set on a MutableList does
            // not grow it.
            results[i] = scope.job(element) { block(this, input) }
        }
    }
}
