package io.elrivex.core.scopes

import io.elrivex.core.CoreDslMarker
import io.elrivex.core.Default
import kotlin.coroutines.CoroutineContext

/**
 * JobScope represents a single synchronous job.
 * @param I The type of the input value
 * @param O The type of the output value
 * @property input The input value for this job
 * @property name The name of the job
 * @property timeout The timeout configuration for the job
 * @property defaultFun Optional function providing the default value for the job
 */
@CoreDslMarker.Job
class JobScope<I, O>(
    input: I,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<O>,
    val defaultFun: (suspend JobScope<I, O>.() -> Default<O>)?,
    context: CoroutineContext
) : SyncScope<I, O>(
    input = input,
    name = name,
    delay = delay,
    timeout = timeout,
    parentTimeout = parentTimeout,
    default = default,
    context = context
) {

    /**
     * Executes this job scope with the given block.
     */
    internal suspend fun execute(block: suspend JobScope<I, O>.() -> O): O {
        // This job is passed as the scope, with its own delay and default; defaultFun stays null
        // when no default function was supplied, and block needs this JobScope type as receiver.
        return executeScope(this, delay, default, defaultFun, null, block)
    }

}
