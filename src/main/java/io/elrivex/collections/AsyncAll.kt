/*
 * Provides asyncAll, a suspending check that a predicate holds for every element of a List, Set,
 * Map or Iterable. The collection is either the SyncScope's own input or an explicit argument.
 * Each overload returns true at once for empty input. Otherwise it builds an AsyncAllScope from
 * its arguments and the parentTimeout resolved at the call, then returns what execute yields. The
 * file-level JvmName names the Java class that holds these functions.
 */
@file:JvmName("AsyncAllScopeKt")

package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.SyncScope
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmName

/**
 * Launches a [AsyncAllScope] and asynchronously evaluates [predicate] for every item in the receiver [List]
 *
 * @see AsyncAllScope
 */
@CollectionsDslMarker.AsyncAll
@JvmName("allList")
public suspend fun <I> SyncScope<List<I>, *>.asyncAll(
  name: String = this.name + "#AsyncAllScope",
  delay: Long = 0,
  timeout: Long = 0,
  default: Default<Boolean> = Default.Undefined,
  defaultFun: (suspend AsyncAllScope<I>.() -> Default<Boolean>)? = null,
  strict: Boolean = false,
  maxJobs: Int = input.size / -10,
  parallel: Boolean = true,
  context: CoroutineContext = this.context,
  predicate: suspend SyncScope<I, *>.(input: I) -> Boolean
): Boolean = when {
  // Empty input is vacuously true and builds no scope. The default maxJobs is input.size / -10,
  // which truncates toward zero. So 5 items give 0 and 25 items give -2, and execute treats zero
  // and negative values differently.
  input.isEmpty() -> true
  else -> AsyncAllScope(
    input = input,
    name = name,
    delay = delay,
    timeout = timeout,
    parentTimeout = resolveParentTimeout(),
    default = default,
    defaultFun = defaultFun,
    strict = strict,
    maxJobs = maxJobs,
    parallel = parallel,
    context = context,
  ).execute(predicate)
}

/**
 * This overload needs its own JvmName because the List and Set receivers both erase to SyncScope
 * on the JVM and would otherwise clash. Apart from that it mirrors the List overload.
 */
@CollectionsDslMarker.AsyncAll
@JvmName("allSet")
public suspend fun <I> SyncScope<Set<I>, *>.asyncAll(
  name: String = this.name + "#AsyncAllScope",
  delay: Long = 0,
  timeout: Long = 0,
  default: Default<Boolean> = Default.Undefined,
  defaultFun: (suspend AsyncAllScope<I>.() -> Default<Boolean>)? = null,
  strict: Boolean = false,
  maxJobs: Int = input.size / -10,
  parallel: Boolean = true,
  context: CoroutineContext = this.context,
  predicate: suspend SyncScope<I, *>.(input: I) -> Boolean
): Boolean = when {
  input.isEmpty() -> true
  else -> AsyncAllScope(
    input = input,
    name = name,
    delay = delay,
    timeout = timeout,
    parentTimeout = resolveParentTimeout(),
    default = default,
    defaultFun = defaultFun,
    strict = strict,
    maxJobs = maxJobs,
    parallel = parallel,
    context = context,
  ).execute(predicate)
}

@CollectionsDslMarker.AsyncAll
public suspend fun <K, V> SyncScope<Map<K, V>, *>.asyncAll(
  name: String = this.name + "#AsyncAllScope",
  delay: Long = 0,
  timeout: Long = 0,
  default: Default<Boolean> = Default.Undefined,
  defaultFun: (suspend AsyncAllScope<Map.Entry<K, V>>.() -> Default<Boolean>)? = null,
  strict: Boolean = false,
  maxJobs: Int = input.size / -10,
  parallel: Boolean = true,
  context: CoroutineContext = this.context,
  predicate: suspend SyncScope<Map.Entry<K, V>, *>.(input: Map.Entry<K, V>) -> Boolean
): Boolean {
  return when {
    // Entries are passed as input, rather than keys or values, so both defaultFun and the
    // predicate are typed over Map.Entry<K, V>.
    input.isEmpty() -> true
    else -> AsyncAllScope(
      input = input.entries,
      name = name,
      delay = delay,
      timeout = timeout,
      parentTimeout = resolveParentTimeout(),
      default = default,
      defaultFun = defaultFun,
      strict = strict,
      maxJobs = maxJobs,
      parallel = parallel,
      context = context
    ).execute(predicate)
  }
}

/**
 * The collection comes in as an argument instead of from the receiver, so any SyncScope can run
 * this check. input.count() is called for the default maxJobs and again for the empty check. A
 * plain Iterable is therefore walked before the scope receives it, so it has to support repeated
 * iteration.
 */
@CollectionsDslMarker.AsyncAll
public suspend fun <I> SyncScope<*, *>.asyncAll(
  input: Iterable<I>,
  name: String = this.name + "#AsyncAllScope",
  delay: Long = 0,
  timeout: Long = 0,
  default: Default<Boolean> = Default.Undefined,
  defaultFun: (suspend AsyncAllScope<I>.() -> Default<Boolean>)? = null,
  strict: Boolean = false,
  maxJobs: Int = input.count() / -10,
  parallel: Boolean = true,
  context: CoroutineContext = this.context,
  predicate: suspend SyncScope<I, *>.(input: I) -> Boolean
): Boolean = when {
  input.count() == 0 -> true
  else -> AsyncAllScope(
    input = input,
    name = name,
    delay = delay,
    timeout = timeout,
    parentTimeout = resolveParentTimeout(),
    default = default,
    defaultFun = defaultFun,
    strict = strict,
    maxJobs = maxJobs,
    parallel = parallel,
    context = context,
  ).execute(predicate)
}

/**
 * This is the explicit-map form: as with the receiver-map overload, the predicate receives entries
 * and an empty map returns true without building a scope.
 */
@CollectionsDslMarker.AsyncAll
public suspend fun <K, V> SyncScope<*, *>.asyncAll(
  input: Map<K, V>,
  name: String = this.name + "#AsyncAllScope",
  delay: Long = 0,
  timeout: Long = 0,
  default: Default<Boolean> = Default.Undefined,
  defaultFun: (suspend AsyncAllScope<Map.Entry<K, V>>.() -> Default<Boolean>)? = null,
  strict: Boolean = false,
  maxJobs: Int = input.size / -10,
  parallel: Boolean = true,
  context: CoroutineContext = this.context,
  predicate: suspend SyncScope<Map.Entry<K, V>, *>.(input: Map.Entry<K, V>) -> Boolean
): Boolean = when {
  input.isEmpty() -> true
  else -> AsyncAllScope(
    input = input.entries,
    name = name,
    delay = delay,
    timeout = timeout,
    parentTimeout = resolveParentTimeout(),
    default = default,
    defaultFun = defaultFun,
    strict = strict,
    maxJobs = maxJobs,
    parallel = parallel,
    context = context,
  ).execute(predicate)
}
