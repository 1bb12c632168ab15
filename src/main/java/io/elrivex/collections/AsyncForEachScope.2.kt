package io.elrivex.collections

import io.elrivex.core.scopes.SyncScope
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmName

@CollectionsDslMarker.AsyncForEach
@JvmName("asyncForEachList")
public suspend fun <I> SyncScope<List<I>, *>.asyncForEachList(
    name: String = this.name + "#ForEachScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    action: suspend SyncScope<I, *>.(I) -> Unit
) {
    AsyncForEachScope(
        input,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        maxJobs,
        parallel,
        context
    ).execute(action)
}

@CollectionsDslMarker.AsyncForEach
@JvmName("asyncForEachSet")
public suspend fun <I> SyncScope<Set<I>, *>.asyncForEachSet(
    name: String = this.name + "#ForEachScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    action: suspend SyncScope<I, *>.(I) -> Unit
) {
    AsyncForEachScope(
        input,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        maxJobs,
        parallel,
        context
    ).execute(action)
}

@CollectionsDslMarker.AsyncForEach
public suspend fun <K, V> SyncScope<Map<K, V>, *>.asyncForEach(
    name: String = this.name + "#ForEachScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    action: suspend SyncScope<Map.Entry<K, V>, *>.(Map.Entry<K, V>) -> Unit
) {
    AsyncForEachScope(
        input.entries,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        maxJobs,
        parallel,
        context
    ).execute(action)
}

@CollectionsDslMarker.AsyncForEach
public suspend fun <I> SyncScope<*, *>.asyncForEach(
    input: Iterable<I>,
    name: String = this.name + "#ForEachScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    maxJobs: Int = input.count() / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    action: suspend SyncScope<I, *>.(I) -> Unit
) {
    AsyncForEachScope(
        input,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        maxJobs,
        parallel,
        context
    ).execute(action)
}

@CollectionsDslMarker.AsyncForEach
public suspend fun <K, V> SyncScope<*, *>.asyncForEach(
    input: Map<K, V>,
    name: String = this.name + "#ForEachScope",
    delay: Long = 0L,
    timeout: Long = 0L,
    maxJobs: Int = input.size / -10,
    parallel: Boolean = true,
    context: CoroutineContext = this.context,
    action: suspend SyncScope<Map.Entry<K, V>, *>.(Map.Entry<K, V>) -> Unit
) {
    AsyncForEachScope(
        input.entries,
        name,
        delay,
        timeout,
        resolveParentTimeout(),
        maxJobs,
        parallel,
        context
    ).execute(action)
}
