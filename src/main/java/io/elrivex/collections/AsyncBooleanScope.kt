/*
 * Evaluates a boolean predicate over every input element as async jobs. Subclasses decide how each
 * element's result is folded (evaluatePredicate), how runtime results reduce to one Boolean
 * (evaluateRuntime) and which build strategy execute uses. The build methods differ only in how
 * work is split: one job per element, one job per contiguous index range, or maxJobs workers
 * sharing one iterator under a mutex.
 */
package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.AsyncScope
import io.elrivex.core.scopes.SyncScope
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlinx.coroutines.sync.Mutex

/**
 * Strict mode maps to CancelNone, so every job runs to completion; otherwise CancelAll is used.
 */
public abstract class AsyncBooleanScope<I>(
    input: Iterable<I>,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<Boolean>,
    public val strict: Boolean,
    maxJobs: Int,
    parallel: Boolean,
    context: CoroutineContext
) : AsyncScope<Iterable<I>, Boolean>(
    input,
    name,
    delay,
    timeout,
    parentTimeout,
    default,
    if (strict) AsyncScope.AsyncMode.CancelNone else AsyncScope.AsyncMode.CancelAll,
    maxJobs,
    true,
    false,
    parallel,
    context
) {

    internal abstract fun evaluatePredicate(result: Boolean)

    protected abstract fun evaluateRuntime(result: List<AsyncResult<*>>): Boolean

    internal abstract suspend fun execute(block: suspend SyncScope<I, *>.(I) -> Boolean): Boolean

    protected suspend fun buildInParallel(block: suspend SyncScope<I, *>.(I) -> Boolean) {
        input.forEachIndexed { idx, item ->
            asyncJob(item, "$name-$idx") { this@AsyncBooleanScope.evaluatePredicate(block(item)) }
        }
        info(true) { "async-jobs=${scope.asyncJobs.size}" }
    }

    // Splits the input into contiguous index ranges, one async job per range.
    protected suspend fun buildInBuckets(block: suspend SyncScope<I, *>.(I) -> Boolean) {
        // Buckets need indexed access, so a non-List input is copied once.
        val items = (input as? List<I>) ?: input.toList()
        val count = items.size
        val maxJobs = abs(maxJobs)
        // For count 10 and maxJobs 3, div is 3 and rem is 1, giving lengths 4, 3, 3 and ranges
        // 0–4, 4–7, 7–10.
        val div = count / maxJobs
        val rem = count % maxJobs

        var size = 0
        for (idx in 0 until maxJobs) {
            val length = if (idx < rem) div + 1 else div
            // With fewer items than jobs, trailing lengths are zero; for count 2 and maxJobs 3 the
            // third pass breaks instead of starting an empty job.
            if (size >= count) break
            val range = size to size + length
            asyncJob(range, "$name-$idx") {
                // Here input is this job's range pair, not the scope's input.
                for (index in input.first until input.second)
                    this@AsyncBooleanScope.evaluatePredicate(job(items[index], name) { block(input) })
            }
            size += length
        }
        info(true) { "async-jobs=${scope.asyncJobs.size}" }
    }

    protected suspend fun buildInPool(block: suspend SyncScope<I, *>.(I) -> Boolean) {
        val iterator = input.iterator()
        // Each worker receives the same counter, mutex and iterator.
        val elementIdx = AtomicReference<Int?>(0)
        val mutex = Mutex()

        for (idx in 0 until maxJobs)
            asyncJob(
                iterator,
                name = "$name-$idx",
                block = AsyncBooleanScopeBuildInPoolWorker(mutex, this, elementIdx, iterator, block)
            )
        info(true) { "async-jobs=${scope.asyncJobs.size}" }
    }

    protected sealed class PredicateResult : Exception() {
        class Success : PredicateResult()
        class Failure : PredicateResult()
    }
}
