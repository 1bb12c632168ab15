package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.SyncScope
import io.elrivex.core.scopes.firstFailureOrNull
import kotlin.coroutines.CoroutineContext

public class AsyncNoneScope<I: Any?> internal constructor(
    input: Iterable<I>, name: String, delay: Long, timeout: Long, parentTimeout: Long, default: Default<Boolean>,
    private val defaultFun: (suspend AsyncNoneScope<I>.() -> Default<Boolean>)?,
    strict: Boolean,
    maxJobs: Int, parallel: Boolean, context: CoroutineContext
): AsyncBooleanScope<I>(input, name, delay, timeout, parentTimeout, default, strict, maxJobs, parallel, context) {

    @PublishedApi
    internal override suspend fun execute(block: suspend SyncScope<I, *>.(I) -> Boolean): Boolean =
        executeScope(
            scope = this, delay = this.delay, default = this.default, defaultFun = this.defaultFun,
            // 0: all jobs in parallel, negative: in buckets, positive: in a pool
            build = when {
                this.maxJobs == 0 -> ({ buildInParallel(block) })
                this.maxJobs < 0 -> ({ buildInBuckets(block) })
                else -> ({ buildInPool(block) })
            }, block = { evaluateRuntime(this.executeAsyncMode()) }
        )

    /**
     * A match is signalled by throwing, not by returning. That aborts the job, and evaluateRuntime
     * turns the failure back into a false result.
     */
    override fun evaluatePredicate(result: Boolean): Unit =
        if (result) throw PredicateResult.Failure() else Unit

    /**
     * Each job reports a failure wrapping either PredicateResult.Failure (an element matched) or
     * some other error. Errors other than a predicate match are passed to res.fail().
     */
    override fun evaluateRuntime(result: List<AsyncResult<*>>): Boolean = when (this.strict) {
        // Strict mode inspects every result, so another error is still passed to fail() even when
        // a predicate match was seen earlier in the list.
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
            // The result is false if at least one element matched.
            !hasPredicateFailure
        }
        else -> result.firstFailureOrNull().let { res ->
            when (res) {
                // No failures means no element matched the predicate.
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

/**
 * Checks if none of the elements match the given predicate in asynchronous
 * mode using a specified amount of workers running in separate coroutines.
 *
 * @param name The name of the scope.
 * @param delay The delay (in milliseconds) between each job execution.
 * @param timeout The maximum time to wait for all jobs to finish.
 * @param d The default value of the scope.
 * @param defaultFun The function to generate the default value of the scope.
 * @param strict Whether to enforce strict mode or not.
 * @param maxJobs The maximum number of workers to use for async processing.
 * @param parallel Whether to enable parallel processing for each worker.
 * @param context The coroutine context to use for the scope.
 * @param predicate The predicate to apply to each element.
 * @return True if none of the elements match the predicate, otherwise false.
 */
@CollectionsDslMarker.AsyncNone
@JvmName("noneList")
public suspend fun <I> SyncScope<List<I>, *>.asyncNone(
    name: String = "${this.name}#AsyncNoneScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: (suspend AsyncNoneScope<I>.() -> Default<Boolean>)? = null,
    strict: Boolean = false,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    predicate: suspend SyncScope<I, *>.(I) -> Boolean
): Boolean {
    // Empty input is vacuously "none match". It returns true without building a scope, so d and
    // defaultFun are never consulted.
    if (input.isEmpty()) return true
    val scope = AsyncNoneScope<I>(
        input, name, delay, timeout, resolveParentTimeout(),
        d, defaultFun, strict, maxJobs, parallel, context
    )
    return scope.execute(predicate)
}

@CollectionsDslMarker.AsyncNone
@JvmName("noneSet")
public suspend fun <I> SyncScope<Set<I>, *>.asyncNone(
    name: String = "${this.name}#AsyncNoneScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: (suspend AsyncNoneScope<I>.() -> Default<Boolean>)? = null,
    strict: Boolean = false,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    predicate: suspend SyncScope<I, *>.(I) -> Boolean
): Boolean {
    if (input.isEmpty()) return true
    val scope = AsyncNoneScope<I>(
        input, name, delay, timeout, resolveParentTimeout(),
        d, defaultFun, strict, maxJobs, parallel, context
    )
    return scope.execute(predicate)
}

@CollectionsDslMarker.AsyncNone
public suspend fun <K, V> SyncScope<Map<K, V>, *>.asyncNone(
    name: String = "${this.name}#AsyncNoneScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: (suspend AsyncNoneScope<Map.Entry<K, V>>.() -> Default<Boolean>)? = null,
    strict: Boolean = false,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    predicate: suspend SyncScope<Map.Entry<K, V>, *>.(Map.Entry<K, V>) -> Boolean
): Boolean {
    if (input.isEmpty()) return true
    // Map entries are the elements, so the predicate and defaultFun see Map.Entry values.
    val scope = AsyncNoneScope(
        input.entries, name, delay, timeout, resolveParentTimeout(),
        d, defaultFun, strict, maxJobs, parallel, context
    )
    return scope.execute(predicate)
}
/**
 * Checks if none of the elements in the [input] collection match the given
 * [predicate] in the specified asynchronous manner. Returns true if none of the
 * elements match, or false otherwise.
 *
 * @param input The collection of elements to check.
 * @param name The name of the scope.
 * @param delay The delay in milliseconds between consecutive predicate
 *              evaluations.
 * @param timeout The maximum time in milliseconds to wait for all elements to
 *                finish evaluation.
 * @param d The default value of the scope.
 * @param defaultFun The function to generate the default value of the scope.
 * @param strict Whether to enforce strict mode or not.
 * @param maxJobs The maximum number of asynchronous workers to evaluate the
 *                predicate simultaneously.
 * @param parallel Whether to evaluate the predicate in parallel or not.
 * @param context The coroutine context to use for the scope.
 * @param predicate The predicate to apply to each element in the collection.
 * @return true if none of the elements match the predicate, false otherwise.
 */
@CollectionsDslMarker.AsyncNone
public suspend fun <I> SyncScope<*, *>.asyncNone(
    input: Iterable<I>,
    name: String = "${this.name}#AsyncNoneScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: (suspend AsyncNoneScope<I>.() -> Default<Boolean>)? = null,
    strict: Boolean = false,
    maxJobs: Int = input.count() / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    predicate: suspend SyncScope<I, *>.(I) -> Boolean
): Boolean {
    // count() walks the iterable before any job starts, and the default maxJobs calls count()
    // again. The input must therefore be iterable more than once.
    if (input.count() == 0) return true
    val scope = AsyncNoneScope<I>(
        input, name, delay, timeout, resolveParentTimeout(),
        d, defaultFun, strict, maxJobs, parallel, context
    )
    return scope.execute(predicate)
}

@CollectionsDslMarker.AsyncNone
public suspend fun <K, V> SyncScope<*, *>.asyncNone(
    input: Map<K, V>,
    name: String = "${this.name}#AsyncNoneScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: (suspend AsyncNoneScope<Map.Entry<K, V>>.() -> Default<Boolean>)? = null,
    strict: Boolean = false,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    predicate: suspend SyncScope<Map.Entry<K, V>, *>.(Map.Entry<K, V>) -> Boolean
): Boolean {
    val scope = AsyncNoneScope(
        input.entries, name, delay, timeout, resolveParentTimeout(),
        d, defaultFun, strict, maxJobs, parallel, context
    )
    return scope.execute(predicate)
}
