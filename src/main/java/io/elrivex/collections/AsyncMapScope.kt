package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.AsyncScope
import io.elrivex.core.scopes.SyncScope
import kotlin.collections.count
import kotlin.coroutines.CoroutineContext

@CollectionsDslMarker.AsyncMap
class AsyncMapScope<I, O>(
    input: Iterable<I>,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<List<O>>,
    private val defaultFun: (suspend AsyncMapScope<I, O>.() -> Default<List<O>>)?,
    maxJobs: Int,
    parallel: Boolean,
    context: CoroutineContext
) : AsyncScope<Iterable<I>, List<O>>(
    input,
    name,
    delay,
    timeout,
    parentTimeout,
    default,
    AsyncScope.AsyncMode.CancelAll,
    maxJobs,
    true,
    true,
    parallel,
    context
) {
    internal suspend fun execute(block: suspend SyncScope<I, O>.(I) -> O): List<O> {
        return when {
            maxJobs == 0 -> executeAllParallel(block)
            maxJobs < 0 -> executedInBuckets(block)
            else -> executeInPool(block)
        }
    }

    // maxJobs = 0
    private suspend fun executeAllParallel(block: suspend SyncScope<I, O>.(I) -> O): List<O> {
        return executeScope(this, delay, default, defaultFun,
            execute = {
                input.forEachIndexed { idx, item ->
                    asyncJob(item, name = "$name-$idx") { block(this, item) }
                }

                info(showInputSize = true) { "async-jobs=${scope.asyncJobs.size}" }
            },
            result = { executeAsyncMode().map { (it as AsyncResult.Completed.Success).value } })
    }

    // maxJobs < 0
    private suspend fun executedInBuckets(block: suspend SyncScope<I, O>.(I) -> O): List<O> {
        return executeScope(this, delay, default, defaultFun,
            execute = AsyncMapScopeExecutedInBucketsClosure2(block),
            result = AsyncMapScopeExecutedInBucketsClosure3())
    }

    // maxJobs > 0
    private suspend fun executeInPool(block: suspend SyncScope<I, O>.(I) -> O): List<O> {
        val results = MutableList<Any?>(input.count()) { Default.Undefined }

        return executeScope(this, delay, default, defaultFun,
            execute = AsyncMapScopeExecuteInPoolClosure2(results, block),
            result = AsyncMapScopeExecuteInPoolClosure3(results))
    }
}
