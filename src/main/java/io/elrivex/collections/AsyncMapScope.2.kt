package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.SyncScope
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmName

@CollectionsDslMarker.AsyncMap
@JvmName("asyncMapList")
public suspend inline fun <I, O : Any> SyncScope<List<I>, *>.asyncMapList(
    name: String = this.name.plus("#AsyncMapScope"),
    delay: Long = 0L,
    timeout: Long = 0L,
    default: Default<List<O>> = Default.Undefined,
    noinline defaultFun: (suspend AsyncMapScope<I?, O?>.() -> Default<List<O>>)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    noinline transform: suspend SyncScope<I, O>.(I) -> O?
): List<O?> = AsyncMapScope(
    input = input, name = name, delay = delay, timeout = timeout, parentTimeout = this.resolveParentTimeout(),
    default = default, defaultFun = defaultFun, maxJobs = maxJobs, parallel = parallel, context = context
).execute(block = transform)

@CollectionsDslMarker.AsyncMap
@JvmName("asyncMapSet")
public suspend inline fun <I, O : Any> SyncScope<Set<I>, *>.asyncMapSet(
    name: String = this.name.plus("#AsyncMapScope"),
    delay: Long = 0L,
    timeout: Long = 0L,
    default: Default<List<O>> = Default.Undefined,
    noinline defaultFun: (suspend AsyncMapScope<I?, O?>.() -> Default<List<O>>)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    noinline transform: suspend SyncScope<I, O>.(I) -> O?
): List<O?> = AsyncMapScope(
    input = input, name = name, delay = delay, timeout = timeout, parentTimeout = this.resolveParentTimeout(),
    default = default, defaultFun = defaultFun, maxJobs = maxJobs, parallel = parallel, context = context
).execute(block = transform)

@CollectionsDslMarker.AsyncMap
public suspend inline fun <K, V, O : Any> SyncScope<Map<K, V>, *>.asyncMap(
    name: String = this.name.plus("#AsyncMapScope"),
    delay: Long = 0L,
    timeout: Long = 0L,
    default: Default<List<O>> = Default.Undefined,
    noinline defaultFun: (suspend AsyncMapScope<Map.Entry<K,V>?, O?>.() -> Default<List<O>>)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    noinline transform: suspend SyncScope<Map.Entry<K, V>, O>.(Map.Entry<K, V>) -> O?
): List<O?> = AsyncMapScope(
    input = input.entries, name = name, delay = delay, timeout = timeout, parentTimeout = this.resolveParentTimeout(),
    default = default, defaultFun = defaultFun, maxJobs = maxJobs, parallel = parallel, context = context
).execute(block = transform)

@CollectionsDslMarker.AsyncMap
public suspend inline fun <I, O : Any> SyncScope<*, *>.asyncMap(
    input: Iterable<I>,
    name: String = this.name.plus("#AsyncMapScope"),
    delay: Long = 0L,
    timeout: Long = 0L,
    default: Default<List<O>> = Default.Undefined,
    noinline defaultFun: (suspend AsyncMapScope<I?, O?>.() -> Default<List<O?>>)? = null,
    maxJobs: Int = input.count() / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    noinline transform: suspend SyncScope<I?, O?>.(I?) -> O?
): List<O?> = AsyncMapScope(
    input = input, name = name, delay = delay, timeout = timeout, parentTimeout = this.resolveParentTimeout(),
    default = default, defaultFun = defaultFun, maxJobs = maxJobs, parallel = parallel, context = context
).execute(block = transform)

@CollectionsDslMarker.AsyncMap
public suspend inline fun <K, V, O : Any> SyncScope<*, *>.asyncMap(
    input: Map<K, V>,
    name: String = this.name.plus("#AsyncMapScope"),
    delay: Long = 0L,
    timeout: Long = 0L,
    default: Default<List<O>> = Default.Undefined,
    noinline defaultFun: (suspend AsyncMapScope<Map.Entry<K,V>, O>.() -> Default<List<O>>)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    noinline transform: suspend SyncScope<Map.Entry<K, V>, O>.(Map.Entry<K, V>) -> O?
): List<O?> = AsyncMapScope(
    input = input.entries, name = name, delay = delay, timeout = timeout, parentTimeout = this.resolveParentTimeout(),
    default = default, defaultFun = defaultFun, maxJobs = maxJobs, parallel = parallel, context = context
).execute(block = transform)
