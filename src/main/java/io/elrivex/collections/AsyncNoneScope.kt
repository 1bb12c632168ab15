package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.SyncScope
import io.elrivex.core.scopes.firstFailureOrNull
import kotlin.coroutines.CoroutineContext

public class AsyncNoneScope<I: Any?> internal constructor(
    input: Iterable<I?>, name: String, delay: Long, timeout: Long, parentTimeout: Long, default: Default<Boolean>,
    private val defaultFun: (suspend AsyncNoneScope<I?>.() -> Default<Boolean>)?,
    strict: Boolean,
    maxJobs: Int, parallel: Boolean, context: CoroutineContext
): AsyncBooleanScope<I>(input, name, delay, timeout, parentTimeout, default, strict, maxJobs, parallel, context) {

    @PublishedApi
    internal override suspend fun execute(block: suspend SyncScope<I?, *>.(I?) -> Boolean): Boolean =
        executeScope(
            scope = this, delay = this.delay, default = this.default, defaultFun = this.defaultFun,
            // 0: all jobs in parallel, negative: in buckets, positive: in a pool
            prepare = when {
                this.maxJobs == 0 -> ({ buildInParallel(block) })
                this.maxJobs < 0 -> ({ buildInBuckets(block) })
                else -> ({ buildInPool(block) })
            }, runtime = { evaluateRuntime(this.executeAsyncMode()) }
        )

    override fun evaluatePredicate(result: Boolean): Unit =
        if (result) throw PredicateResult.Failure() else Unit

    override fun evaluateRuntime(result: List<AsyncResult<*>>): Boolean = when (this.strict) {
        true -> {
            var hasPredicateFailure = false
            result.forEach { res ->
                if (res is AsyncResult.Completed.Failure) {
                    when (res.error.cause) {
                        is PredicateResult.Failure -> hasPredicateFailure = true
                        else -> res.fail()
                    }
                }
            }
            !hasPredicateFailure
        }
        else -> result.firstFailureOrNull().let { res ->
            when (res) {
                null -> true
                else -> {
                    when (res.error.cause) {
                        is PredicateResult.Failure -> false
                        else -> res.fail()
                    }
                }
            }
        }
    }
}
