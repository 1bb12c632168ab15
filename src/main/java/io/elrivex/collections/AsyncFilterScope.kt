package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.SyncScope
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmName

@CollectionsDslMarker.AsyncFilter
@JvmName("asyncFilterList")
suspend fun <I> SyncScope<List<I>, *>.asyncFilter(
    name: String = this.name + "#AsyncFilterScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<out List<I>> = Default.Undefined,
    defaultFun: (suspend AsyncFilterScope<I>.() -> Default<out List<I>>?)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    predicate: suspend SyncScope<I, Boolean>.(I) -> Boolean
): List<I>? {
    return AsyncFilterScope(
        input = input,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        d = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        context = context
    ).execute(predicate = predicate)
}

@CollectionsDslMarker.AsyncFilter
@JvmName("asyncFilterSet")
suspend fun <I> SyncScope<Set<I>, *>.asyncFilter(
    name: String = this.name + "#AsyncFilterScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<out List<I>> = Default.Undefined,
    defaultFun: (suspend AsyncFilterScope<I>.() -> Default<out List<I>>?)? = null,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    predicate: suspend SyncScope<I, Boolean>.(I) -> Boolean
): List<I>? {
    return AsyncFilterScope(
        input = input,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        d = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        context = context
    ).execute(predicate = predicate)
}

@CollectionsDslMarker.AsyncFilter
suspend fun <I> SyncScope<*, *>.asyncFilter(
    input: Iterable<I>,
    name: String = this.name + "#AsyncFilterScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    d: Default<out List<I>> = Default.Undefined,
    defaultFun: (suspend AsyncFilterScope<I>.() -> Default<out List<I>>?)? = null,
    maxJobs: Int = input.count() / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    predicate: suspend SyncScope<I, Boolean>.(I) -> Boolean
): List<I>? {
    return AsyncFilterScope(
        input = input,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        d = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        context = context
    ).execute(predicate = predicate)
}
