/*
 * Answers whether any element of a list, set, iterable, or map matches a given item, key, or value
 * by testing each element with an equality check inside an AsyncContainsScope. Each extension
 * function returns false for empty input without building a scope. Otherwise it builds the scope
 * and calls execute with a predicate on the element, the entry key, or the entry value. execute
 * picks a scheduling runner from maxJobs and hands it to executeScope, whose trailing block
 * reduces the collected AsyncResult list through evaluateRuntime. evaluatePredicate turns a true
 * predicate result into a thrown PredicateResult.Success, which evaluateRuntime later reads back
 * out of failure results as a match.
 */
package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.SyncScope
import io.elrivex.core.scopes.firstFailureOrNull
import kotlin.coroutines.CoroutineContext

/**
 * Asynchronous scope that evaluates to `true` when the predicate holds for at least one input element:
 *  - [maxJobs] `0` runs all elements in parallel, a negative value runs them in buckets, a positive value in a pool
 *  - A default value is allowed
 */
public class AsyncContainsScope<I>(
    input: Iterable<I>,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<Boolean>,
    private val defaultFun: (suspend AsyncContainsScope<I>.() -> Default<Boolean>)?,
    strict: Boolean,
    maxJobs: Int,
    parallel: Boolean,
    context: CoroutineContext
) : AsyncBooleanScope<I>(input, name, delay, timeout, parentTimeout, default, strict, maxJobs, parallel, context) {
    /**
     * The runner is built as a lambda rather than run here, so it can be passed to executeScope
     * together with delay, default and defaultFun.
     */
    override suspend fun execute(block: suspend SyncScope<I, *>.(I) -> Boolean): Boolean {
        val runner: suspend AsyncContainsScope<I>.() -> Unit = when {
            // Zero means every element runs at once. The callers' default -(size / 10) gives 0 for
            // inputs under ten elements, for example 9 / 10 = 0.
            maxJobs == 0 -> {
                { buildInParallel(block) }
            }

            // A negative value selects buckets. For example, 25 elements give the default -(25 /
            // 10) = -2, so this branch runs.
            maxJobs < 0 -> {
                { buildInBuckets(block) }
            }

            else -> {
                { buildInPool(block) }
            }
        }

        return executeScope(
            this,
            delay,
            default,
            defaultFun,
            runner,
        ) {
            // executeAsyncMode yields a list of AsyncResult values, and evaluateRuntime reduces
            // that list to the scope's single Boolean answer.
            evaluateRuntime(executeAsyncMode())
        }
    }

    /**
     * A match is reported by throwing, not by returning. evaluateRuntime later finds the thrown
     * marker as the cause of a Failure result, while a false result returns normally and leaves no
     * failure behind.
     */
    override fun evaluatePredicate(result: Boolean) {
        when {
            result -> throw PredicateResult.Success()
            else -> Unit
        }
    }

    override fun evaluateRuntime(result: List<AsyncResult<*>>): Boolean {
        return when {
            // Strict mode walks the whole result list in order instead of stopping at the first
            // failure.
            strict -> {
                var hasPredicateFailure = false
                result.forEach {
                    if (it is AsyncResult.Completed.Failure) {
                        // The match marker arrives wrapped: it is the cause of the recorded error,
                        // not the error itself, so the check looks one level down.
                        if (it.error.cause is PredicateResult.Success) {
                            hasPredicateFailure = true
                            // return@forEach only moves on to the next result; it does not end the
                            // loop, so failures after a match are still examined.
                            return@forEach
                        }
                        // Any failure whose cause is not the marker is handed to fail(), even when
                        // a match was already seen earlier in the list.
                        it.fail()
                    }
                }
                // True only if at least one result carried the marker. If every predicate returned
                // false, no failures exist and the answer is false.
                hasPredicateFailure
            }

            else -> {
                // Non-strict mode looks only at the first failure; later failures, including
                // further matches, are not inspected.
                val predicateResult = result.firstFailureOrNull()
                if (predicateResult == null) {
                    // No failure means no predicate threw the marker, so no element matched.
                    false
                } else {
                    // A first failure that is not the marker goes to fail() instead of being
                    // counted as a match.
                    if (predicateResult.error.cause !is PredicateResult.Success) {
                        predicateResult.fail()
                    }
                    true
                }
            }
        }
    }
}

/**
 * Asynchronously checks whether a collection contains the specified entry.
 */
@JvmName("asyncContainsList")
@CollectionsDslMarker.AsyncContains
suspend fun <I> SyncScope<List<I?>, *>.asyncContains(
    item: I,
    name: String = "${this.name}#AsyncContainsScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: Step<AsyncContainsScope<I?>, Default<Boolean>>? = null,
    strict: Boolean = false,
    maxJobs: Int = -(input.size / 10),
    parallel: Boolean = true,
    context: CoroutineContext = this.context
): Boolean = if (input.isEmpty()) {
    // Empty input returns false before any scope exists, so neither d nor defaultFun is consulted
    // in that case.
    false
} else {
    // The predicate uses ==, so a null element matches only when item itself is null, and
    // otherwise equals() decides.
    AsyncContainsScope(
        input = input,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        default = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { it == item }
}

/**
 * Asynchronously checks whether a collection contains the specified entry.
 */
@JvmName("asyncContainsSet")
@CollectionsDslMarker.AsyncContains
suspend fun <I> SyncScope<Set<I?>, *>.asyncContains(
    item: I,
    name: String = "${this.name}#AsyncContainsScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: Step<AsyncContainsScope<I?>, Default<Boolean>>? = null,
    strict: Boolean = false,
    maxJobs: Int = -(input.size / 10),
    parallel: Boolean = true,
    context: CoroutineContext = this.context
): Boolean = if (input.isEmpty()) {
    // Sets take the same empty check. Membership is not looked up through Set.contains; every
    // element goes through the async predicate.
    false
} else {
    AsyncContainsScope(
        input = input,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        default = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { it == item }
}

/**
 * Asynchronously checks whether a collection contains the specified entry.
 */
@CollectionsDslMarker.AsyncContains
suspend fun <I> SyncScope<*, *>.asyncContains(
    item: I,
    input: Iterable<I?>,
    name: String = "${this.name}#AsyncContainsScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: Step<AsyncContainsScope<I?>, Default<Boolean>>? = null,
    strict: Boolean = false,
    maxJobs: Int = -(input.count() / 10),
    parallel: Boolean = true,
    context: CoroutineContext = this.context
): Boolean = if (input.count() == 0) {
    // count() runs here and also for the default maxJobs, so an Iterable that is not a Collection
    // is walked more than once before the scope starts.
    false
} else {
    // The scope is typed on I? because elements may be null, and each one is compared to item with
    // ==.
    AsyncContainsScope(
        input = input,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        default = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { it == item }
}

/**
 * Asynchronously checks whether a map contains the specified key.
 */
@CollectionsDslMarker.AsyncContains
suspend fun <K, V> SyncScope<Map<K, V?>, *>.asyncContains(
    key: K,
    name: String = "${this.name}#AsyncContainsScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: Step<AsyncContainsScope<Map.Entry<K, V?>>, Default<Boolean>>? = null,
    strict: Boolean = false,
    maxJobs: Int = -(input.size / 10),
    parallel: Boolean = true,
    context: CoroutineContext = this.context
): Boolean = if (input.isEmpty()) {
    // An empty map returns false without building a scope, matching the collection overloads.
    false
} else {
    // The entries are scanned through the scope comparing only keys, rather than using a hashed
    // key lookup, so cost grows with map size.
    AsyncContainsScope(
        input = input.entries,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        default = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { it.key == key }
}

/**
 * Asynchronously checks whether a map contains the specified key.
 */
@CollectionsDslMarker.AsyncContains
suspend fun <K, V> SyncScope<*, *>.asyncContains(
    key: K,
    input: Map<K, V?>,
    name: String = "${this.name}#AsyncContainsScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: Step<AsyncContainsScope<Map.Entry<K, V?>>, Default<Boolean>>? = null,
    strict: Boolean = false,
    maxJobs: Int = -(input.size / 10),
    parallel: Boolean = true,
    context: CoroutineContext = this.context
): Boolean = if (input.isEmpty()) {
    // Same empty-map short circuit for the overload that takes the map as an argument instead of
    // as the receiver.
    false
} else {
    // The passed map's entries are searched by key; the receiver scope supplies only name, context
    // and the parent timeout.
    AsyncContainsScope(
        input = input.entries,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        default = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { it.key == key }
}

/**
 * Asynchronously checks whether a map contains the specified key.
 */
@CollectionsDslMarker.AsyncContains
suspend fun <K, V> SyncScope<*, *>.asyncContainsKey(
    key: K,
    input: Map<K, V?>,
    name: String = "${this.name}#AsyncContainsScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: Step<AsyncContainsScope<Map.Entry<K, V?>>, Default<Boolean>>? = null,
    strict: Boolean = false,
    maxJobs: Int = -(input.size / 10),
    parallel: Boolean = true,
    context: CoroutineContext = this.context
): Boolean = asyncContains(key, input, name, delay, timeout, d, defaultFun, strict, maxJobs, parallel, context)

/**
 * Asynchronously checks whether a map contains the specified key.
 */
@CollectionsDslMarker.AsyncContains
suspend fun <K, V> SyncScope<Map<K, V?>, *>.asyncContainsKey(
    key: K,
    name: String = "${this.name}#AsyncContainsScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: Step<AsyncContainsScope<Map.Entry<K, V?>>, Default<Boolean>>? = null,
    strict: Boolean = false,
    maxJobs: Int = -(input.size / 10),
    parallel: Boolean = true,
    context: CoroutineContext = this.context
): Boolean = asyncContains(key, name, delay, timeout, d, defaultFun, strict, maxJobs, parallel, context)

/**
 * Asynchronously checks whether a map contains the specified value.
 */
@CollectionsDslMarker.AsyncContains
suspend fun <K, V> SyncScope<Map<K, V?>, *>.asyncContainsValue(
    value: V,
    name: String = "${this.name}#AsyncContainsScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: Step<AsyncContainsScope<Map.Entry<K, V?>>, Default<Boolean>>? = null,
    strict: Boolean = false,
    maxJobs: Int = -(input.size / 10),
    parallel: Boolean = true,
    context: CoroutineContext = this.context
): Boolean = if (input.isEmpty()) {
    // An empty map has no values, so the result is false and the scope is skipped.
    false
} else {
    // Entry values are compared with ==, so a null value stored in the map matches a null
    // argument, and one matching entry is enough however many share that value.
    AsyncContainsScope(
        input = input.entries,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        default = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { it.value == value }
}

/**
 * Asynchronously checks whether a map contains the specified value.
 */
@CollectionsDslMarker.AsyncContains
suspend fun <K, V> SyncScope<*, *>.asyncContainsValue(
    value: V,
    input: Map<K, V?>,
    name: String = "${this.name}#AsyncContainsScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<Boolean> = Default.Undefined,
    defaultFun: Step<AsyncContainsScope<Map.Entry<K, V?>>, Default<Boolean>>? = null,
    strict: Boolean = false,
    maxJobs: Int = -(input.size / 10),
    parallel: Boolean = true,
    context: CoroutineContext = this.context
): Boolean = if (input.isEmpty()) {
    // Same empty short circuit for the value search on an explicitly passed map.
    false
} else {
    // Only values of the passed map are compared; keys play no part in the predicate.
    AsyncContainsScope(
        input = input.entries,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        default = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { it.value == value }
}
