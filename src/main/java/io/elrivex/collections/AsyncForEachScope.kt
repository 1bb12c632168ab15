package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncScope
import io.elrivex.core.scopes.SyncScope
import kotlin.coroutines.CoroutineContext

@CollectionsDslMarker.AsyncForEach
class AsyncForEachScope<I>(
    input: Iterable<I>,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    maxJobs: Int,
    parallel: Boolean,
    context: CoroutineContext,
) : AsyncScope<Iterable<I>, Unit>(
    input,
    name,
    delay,
    timeout,
    parentTimeout,
    Default.Undefined,
    AsyncScope.AsyncMode.CancelAll,
    maxJobs,
    true,
    true,
    parallel,
    context,
) {

    // maxJobs == 0: all elements at once, negative: in buckets, positive: in a pool of jobs
    internal suspend fun execute(block: suspend SyncScope<I, *>.(input: I) -> Unit) {
        when {
            maxJobs == 0 -> executeAllParallel(block)
            maxJobs < 0 -> executedInBuckets(block)
            else -> executeInPool(block)
        }
    }

    internal suspend fun executeAllParallel(block: suspend SyncScope<I, *>.(input: I) -> Unit) {
        executeScope(
            delay,
            default,
            null,
            {
                input.forEachIndexed { idx, input ->
                    asyncJob(input, "$name-$idx") { block(input) }
                }
                info(true) { "async-jobs=${scope.asyncJobs.size}" }
            },
            { executeAsyncMode() },
        )
    }

    internal suspend fun executedInBuckets(block: suspend SyncScope<I, *>.(input: I) -> Unit) {
        executeScope(
            delay,
            default,
            null,
            AsyncForEachScopeExecutedInBucketsClosure2(block),
            AsyncForEachScopeExecutedInBucketsClosure3(),
        )
    }

    internal suspend fun executeInPool(block: suspend SyncScope<I, *>.(input: I) -> Unit) {
        val inputCount = input.count()
        val results = MutableList<Unit>(inputCount) { Default.Undefined }
        executeScope(
            delay,
            default,
            null,
            AsyncForEachScopeExecuteInPoolClosure2(results, block),
            AsyncForEachScopeExecuteInPoolClosure3(),
        )
    }
}
