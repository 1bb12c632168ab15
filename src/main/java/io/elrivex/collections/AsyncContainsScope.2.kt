package io.elrivex.collections

import io.elrivex.core.Default
import io.elrivex.core.scopes.SyncScope
import kotlin.coroutines.CoroutineContext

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
    false
} else {
    AsyncContainsScope(
        input = input,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        d = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { _, it -> it == item }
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
    false
} else {
    AsyncContainsScope(
        input = input,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        d = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { _, it -> it == item }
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
    false
} else {
    AsyncContainsScope(
        input = input,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        d = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { _, it -> it == item }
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
    false
} else {
    AsyncContainsScope(
        input = input.entries,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        d = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { _, it -> it.key == key }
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
    false
} else {
    AsyncContainsScope(
        input = input.entries,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        d = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { _, it -> it.key == key }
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
    false
} else {
    AsyncContainsScope(
        input = input.entries,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        d = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { _, it -> it.value == value }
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
    false
} else {
    AsyncContainsScope(
        input = input.entries,
        name = name,
        delay = delay,
        timeout = timeout,
        parentTimeout = resolveParentTimeout(),
        d = d,
        defaultFun = defaultFun,
        maxJobs = maxJobs,
        parallel = parallel,
        strict = strict,
        context = context
    ).execute { _, it -> it.value == value }
}
