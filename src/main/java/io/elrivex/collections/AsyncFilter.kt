/*
 * Builds an AsyncFilterMapScope from a map and the caller's settings, then runs it with the given
 * predicate and returns what execute yields. Both overloads pass the calling scope's
 * resolveParentTimeout() as parentTimeout and take the caller's context by default. The first
 * filters the receiver scope's own input; the second filters any map passed in, from a SyncScope
 * of any input type.
 */
package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.SyncScope
import kotlin.coroutines.CoroutineContext

/**
 * The receiver's input must be a Map and is the map filtered. The default name appends a suffix to
 * the caller's name, so a scope named "load" gets "load#AsyncFilterMapScope".
 */
@CollectionsDslMarker.AsyncFilter
public suspend fun <K, V> SyncScope<Map<K, V>, *>.asyncFilter(
    name: String = "${this.name}#AsyncFilterMapScope",
    delay: Long = 0,
    timeout: Long = 0,
    d: Default<out Map<K, V>> = Default.Undefined,
    defaultFun: (suspend AsyncFilterMapScope<K, V>.() -> Default<out Map<K, V>>)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    predicate: suspend SyncScope<Map.Entry<K, V>, Boolean>.(Map.Entry<K, out V>) -> Boolean,
) = AsyncFilterMapScope(
    input = input,
    name = name,
    delay = delay,
    timeout = timeout,
    parentTimeout = resolveParentTimeout(),
    default = d,
    defaultFun = defaultFun,
    maxJobs = maxJobs,
    parallel = parallel,
    context = context,
).execute(predicate)

/**
 * Works like the overload above, but the map comes from the input argument, so it can be called on
 * any SyncScope. The d argument is passed on as default.
 */
@CollectionsDslMarker.AsyncFilter
public suspend fun <K, V> SyncScope<*, *>.asyncFilter(
    input: Map<K, out V>,
    name: String = "${this.name}#AsyncFilterMapScope",
    delay: Long = 0,
    timeout: Long = 0,
    d: Default<out Map<K, V>> = Default.Undefined,
    defaultFun: (suspend AsyncFilterMapScope<K, V>.() -> Default<out Map<K, V>>)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    predicate: suspend SyncScope<Map.Entry<K, V>, Boolean>.(Map.Entry<K, out V>) -> Boolean,
) = AsyncFilterMapScope(
    input = input,
    name = name,
    delay = delay,
    timeout = timeout,
    parentTimeout = resolveParentTimeout(),
    default = d,
    defaultFun = defaultFun,
    maxJobs = maxJobs,
    parallel = parallel,
    context = context,
).execute(predicate)
