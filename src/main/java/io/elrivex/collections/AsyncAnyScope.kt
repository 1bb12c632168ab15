package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.SyncScope
import io.elrivex.core.scopes.firstFailureOrNull
import kotlin.coroutines.CoroutineContext

/**
 * Answers whether any input element satisfies the predicate. A match is signalled by an exception
 * from evaluatePredicate and recognised again by its cause in evaluateRuntime.
 */
public class AsyncAnyScope<I>(
    input: Iterable<I>,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<Boolean>,
    private val defaultFun: (suspend AsyncAnyScope<I>.() -> Default<Boolean>)?,
    strict: Boolean,
    maxJobs: Int,
    parallel: Boolean,
    context: CoroutineContext
) : AsyncBooleanScope<I>(
    input,
    name,
    delay,
    timeout,
    parentTimeout,
    default,
    strict,
    maxJobs,
    parallel,
    context
) {

    /**
     * Picks the build strategy from maxJobs, then reduces the collected job results with
     * evaluateRuntime.
     */
    internal override suspend fun execute(block: suspend (SyncScope<I, *>, I) -> Boolean): Boolean =
        executeScope(
            this,
            delay,
            default,
            defaultFun,
            when {
                // Zero launches every element at once. The default maxJobs of size / -10 truncates
                // toward zero, so any input under 10 elements lands here (9 / -10 = 0).
                maxJobs == 0 -> {
                    { buildInParallel(block) }
                }
                // Negative values select buckets. With the default, 25 elements give 25 / -10 =
                // -2.
                maxJobs < 0 -> {
                    { buildInBuckets(block) }
                }
                else -> {
                    { buildInPool(block) }
                }
            }
        ) { evaluateRuntime(executeAsyncMode()) }

    // A matching element is signalled by throwing, so the remaining jobs can stop early.
    override fun evaluatePredicate(result: Boolean) {
        if (result) {
            // Both branches of evaluateRuntime match on this exact type as the failure cause. A
            // false result just lets the job finish normally.
            throw PredicateResult.Success()
        }
    }

    override fun evaluateRuntime(result: List<AsyncResult<*>>): Boolean =
        if (strict) {
            // Strict mode visits every result. Cancelled and normally completed jobs keep the
            // running value, and a failure caused by a match turns it true. Any other failure is
            // passed to fail(), even after a match was already seen.
            result.fold(false) { found, asyncResult ->
                when (asyncResult) {
                    is AsyncResult.Cancelled -> found
                    is AsyncResult.Completed -> when (asyncResult) {
                        is AsyncResult.Completed.Failure -> when (asyncResult.error.cause) {
                            is PredicateResult.Success -> true
                            else -> asyncResult.fail()
                        }
                        is AsyncResult.Completed.Success -> found
                    }
                }
            }
        } else {
            // Non-strict mode inspects only the first failure. Once that one is a match, later
            // failures are not looked at.
            with(result.firstFailureOrNull()) {
                when {
                    // No job failed, so no element matched.
                    this == null -> false
                    // A first failure with any other cause goes to fail() below.
                    error.cause is PredicateResult.Success -> true
                    else -> fail()
                }
            }
        }

}

/**
 * Runs [predicate] over the receiver's [List] input in an [AsyncAnyScope].
 * Returns false right away if the input is empty.
 *
 * @param name [name of this scope][AsyncAnyScope.name].
 * @param delay See [AsyncAnyScope].
 * @param timeout See [AsyncAnyScope].
 * @param default Will be passed onto the [inner context][AsyncAnyScope.default].
 * @param defaultFun In alternative to a simple default value, you can supply a suspendable function.
 * @param strict See [AsyncAnyScope].
 * @param maxJobs See [AsyncAnyScope]. By default, the input size divided by -10.
 * @param parallel See [AsyncAnyScope].
 * @param context See [AsyncAnyScope]. By default, the [parent scope context][SyncScope.context].
 * @param predicate effect code
 */
@CollectionsDslMarker.AsyncAny
@JvmName("anyList")
public suspend fun <I> SyncScope<List<I>, *>.asyncAny(
        name: String = this.name + "#AsyncAnyScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        default: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncAnyScope<I>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = input.size / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        predicate: suspend SyncScope<I, *>.(I) -> Boolean
): Boolean = if (input.isEmpty())
    /**
     * Empty input returns before any scope is built, so default and defaultFun are never
     * consulted.
     */
    false
else AsyncAnyScope(
        input,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        default,
        defaultFun,
        strict,
        maxJobs,
        parallel,
        context
).execute(predicate)

/**
 * Runs [predicate] over the receiver's [Set] input in an [AsyncAnyScope].
 * Returns false right away if the input is empty.
 *
 * @param name [name of this scope][AsyncAnyScope.name].
 * @param delay See [AsyncAnyScope].
 * @param timeout See [AsyncAnyScope].
 * @param default Will be passed onto the [inner context][AsyncAnyScope.default].
 * @param defaultFun In alternative to a simple default value, you can supply a suspendable function.
 * @param strict See [AsyncAnyScope].
 * @param maxJobs See [AsyncAnyScope]. By default, the input size divided by -10.
 * @param parallel See [AsyncAnyScope].
 * @param context See [AsyncAnyScope]. By default, the [parent scope context][SyncScope.context].
 * @param predicate effect code
 */
@CollectionsDslMarker.AsyncAny
@JvmName("anySet")
public suspend fun <I> SyncScope<Set<I>, *>.asyncAny(
        name: String = this.name + "#AsyncAnyScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        default: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncAnyScope<I>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = input.size / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        predicate: suspend SyncScope<I, *>.(I) -> Boolean
): Boolean = if (input.isEmpty())
    /**
     * Same early return for an empty set.
     */
    false
else AsyncAnyScope(
        input,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        default,
        defaultFun,
        strict,
        maxJobs,
        parallel,
        context
).execute(predicate)

/**
 * Runs [predicate] over the entries of the receiver's [Map] input in an [AsyncAnyScope].
 * Returns false right away if the input is empty.
 *
 * @param name [name of this scope][AsyncAnyScope.name].
 * @param delay See [AsyncAnyScope].
 * @param timeout See [AsyncAnyScope].
 * @param default Will be passed onto the [inner context][AsyncAnyScope.default].
 * @param defaultFun In alternative to a simple default value, you can supply a suspendable function.
 * @param strict See [AsyncAnyScope].
 * @param maxJobs See [AsyncAnyScope]. By default, the input size divided by -10.
 * @param parallel See [AsyncAnyScope].
 * @param context See [AsyncAnyScope]. By default, the [parent scope context][SyncScope.context].
 * @param predicate effect code
 */
@CollectionsDslMarker.AsyncAny
public suspend fun <K, V> SyncScope<Map<K, V>, *>.asyncAny(
        name: String = this.name + "#AsyncAnyScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        default: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncAnyScope<Map.Entry<K, V>>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = input.size / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        predicate: suspend SyncScope<Map.Entry<K, V>, *>.(Map.Entry<K, V>) -> Boolean
): Boolean = if (input.isEmpty())
    /**
     * Same early return for an empty map. A non-empty map is iterated as its entries.
     */
    false
else AsyncAnyScope(
        input.entries,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        default,
        defaultFun,
        strict,
        maxJobs,
        parallel,
        context
).execute(predicate)

/**
 * Runs [predicate] over [input] in an [AsyncAnyScope].
 * Returns false right away if the input is empty.
 *
 * @param name [name of this scope][AsyncAnyScope.name].
 * @param delay See [AsyncAnyScope].
 * @param timeout See [AsyncAnyScope].
 * @param default Will be passed onto the [inner context][AsyncAnyScope.default].
 * @param defaultFun In alternative to a simple default value, you can supply a suspendable function.
 * @param strict See [AsyncAnyScope].
 * @param maxJobs See [AsyncAnyScope]. By default, the input count divided by -10.
 * @param parallel See [AsyncAnyScope].
 * @param context See [AsyncAnyScope]. By default, the [parent scope context][SyncScope.context].
 * @param predicate effect code
 */
@CollectionsDslMarker.AsyncAny
public suspend fun <I> SyncScope<*, *>.asyncAny(
        input: Iterable<I>,
        name: String = this.name + "#AsyncAnyScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        default: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncAnyScope<I>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = input.count() / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        predicate: suspend SyncScope<I, *>.(I) -> Boolean
): Boolean = if (input.count() == 0)
    /**
     * count() walks the whole Iterable when it is not a Collection. With the default maxJobs it is
     * walked twice before any job starts.
     */
    false
else AsyncAnyScope(
        input,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        default,
        defaultFun,
        strict,
        maxJobs,
        parallel,
        context
).execute(predicate)

/**
 * Runs [predicate] over the entries of [input] in an [AsyncAnyScope].
 * Returns false right away if the input is empty.
 *
 * @param name [name of this scope][AsyncAnyScope.name].
 * @param delay See [AsyncAnyScope].
 * @param timeout See [AsyncAnyScope].
 * @param default Will be passed onto the [inner context][AsyncAnyScope.default].
 * @param defaultFun In alternative to a simple default value, you can supply a suspendable function.
 * @param strict See [AsyncAnyScope].
 * @param maxJobs See [AsyncAnyScope]. By default, the input size divided by -10.
 * @param parallel See [AsyncAnyScope].
 * @param context See [AsyncAnyScope]. By default, the [parent scope context][SyncScope.context].
 * @param predicate effect code
 */
@CollectionsDslMarker.AsyncAny
public suspend fun <K, V> SyncScope<*, *>.asyncAny(
        input: Map<K, V>,
        name: String = this.name + "#AsyncAnyScope",
        delay: Long = 0L,
        timeout: Long = 0L,
        default: Default<Boolean> = Default.Undefined,
        defaultFun: (suspend AsyncAnyScope<Map.Entry<K, V>>.() -> Default<Boolean>)? = null,
        strict: Boolean = false,
        maxJobs: Int = input.size / -10,
        parallel: Boolean = true,
        context: CoroutineContext = this.context,
        predicate: suspend SyncScope<Map.Entry<K, V>, *>.(Map.Entry<K, V>) -> Boolean
): Boolean = if (input.isEmpty())
    /**
     * Same early return for an empty map. A non-empty map is iterated as its entries.
     */
    false
else AsyncAnyScope(
        input.entries,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        default,
        defaultFun,
        strict,
        maxJobs,
        parallel,
        context
).execute(predicate)
