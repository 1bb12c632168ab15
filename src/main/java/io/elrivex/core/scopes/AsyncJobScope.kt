/*
 * Runs one suspend job as a scope, reusing SyncScope's input, name, timing, default and context,
 * and hands its block to executeScope when execute is called.
 */
package io.elrivex.core.scopes

import io.elrivex.core.CoreDslMarker
import io.elrivex.core.Default
import kotlin.coroutines.CoroutineContext

@CoreDslMarker.AsyncJob
class AsyncJobScope<I, O> internal constructor(
    input: I,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<O>,
    val defaultFun: (suspend AsyncJobScope<I, O>.() -> Default<O>)?,
    context: CoroutineContext,
    private val block: suspend AsyncJobScope<I, O>.() -> O
) : SyncScope<I, O>(input, name, delay, timeout, parentTimeout, default, context) {

    /**
     * Passes null where AsyncRawScope passes a build step, so only block runs, and the result is a
     * nullable O.
     */
    internal suspend fun execute(): O? = executeScope(this, delay, default, defaultFun, null, block)

}
