package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.SyncScope
import kotlin.coroutines.CoroutineContext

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
