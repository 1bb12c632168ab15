/*
 * Adds execution settings to a root scope (start delay, timeout, the enclosing timeout, a fallback
 * default and a coroutine context) and runs scope bodies through executeScope. executeScope
 * switches to the scope's context, waits out the delay, then runs the optional build step and the
 * runtime body, under withTimeout when a timeout is set. Failures are sorted by type.
 * Implementation errors and plain cancellations propagate. Timeouts and DSL errors resolve to a
 * default or are rethrown. Any other throwable resolves to a default or is wrapped.
 * evaluateDefault supplies the default, preferring the fixed value over the default function.
 */
package io.elrivex.core.scopes

import io.elrivex.core.Default
import io.elrivex.core.exceptions.ScopeError
import io.elrivex.core.exceptions.ScopeException
import io.elrivex.core.exceptions.ScopeExecutionException
import io.elrivex.core.exceptions.ScopeImplementationError
import io.elrivex.core.exceptions.ScopeTimeoutException
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield

/**
 * Represents a [Scope] able to execute.
 */
public abstract class RuntimeScope<I, O> protected constructor(
    input: I,
    name: String,
    public val delay: Long,
    public val timeout: Long,
    internal val parentTimeout: Long,
    default: Default<O>,
    public val context: CoroutineContext,
) : RootScope<I>(input, name) {

    /**
     * Zero means "none" for both settings, and the checks below treat any value at or below zero
     * the same way.
     */
    public companion object {
        public const val NO_DELAY: Long = 0
        public const val DEFAULT_DELAY: Long = NO_DELAY
        public const val NO_TIMEOUT: Long = 0
        public const val DEFAULT_TIMEOUT: Long = NO_TIMEOUT
    }

    public val default: Default<O> = default

    init {
        trace { ">> init: input=[${this@RuntimeScope.input}]; default=[${this@RuntimeScope.default}]" }
    }

    /**
     * Returns the stricter of the two timeouts, ignoring a non-positive one: timeout=500 and
     * parent=200 give 200, timeout=0 and parent=200 give 200, timeout=500 and parent=0 give 500;
     * if both are non-positive the parent value is returned.
     */
    public fun resolveParentTimeout(): Long = when {
        timeout <= 0L -> parentTimeout
        parentTimeout <= 0L -> timeout
        parentTimeout < timeout -> parentTimeout
        else -> timeout
    }

    protected suspend fun <O, S : RuntimeScope<*, O>> S.executeScope(
        delay: Long,
        default: Default<O>,
        defaultFun: (suspend S.() -> Default<O>)?,
        build: (suspend S.() -> Unit)?,
        runtime: suspend S.() -> O,
    ): O = withContext(this.context) {
        // Suspension point before any work, so a coroutine that is already cancelled stops here,
        // outside the try and therefore without any default handling.
        yield()

        try {
            debug { "scope-execution init -> delay: ${if (delay < 0) 0 else delay}; timeout: ${scope.timeout}; parent-timeout: ${scope.parentTimeout}" }

            // A zero or negative delay skips the wait entirely.
            if (delay > 0L) delay(delay)

            val output = if (timeout > 0) {
                // The build step runs inside the timeout block, so its duration counts toward the
                // same limit as the runtime body.
                withTimeout(timeout) {
                    build?.invoke(this@executeScope)
                    runtime()
                }
            } else {
                trace { "building and executing scope without timeout (parent=${this@RuntimeScope.parentTimeout})" }
                build?.invoke(this@executeScope)
                trace { "scope-build completed" }
                trace { "scope-runtime start" }
                runtime()
            }

            debug { "scope-execution completed = $output" }

            output
        }
        // Propagate implementations errors
        catch (e: ScopeError) {
            trace { "scope-execution implementation error" }
            throw e
        }
        // Handle timeouts: use the default if any, otherwise propagate parent timeouts or raise a scope timeout
        catch (e: TimeoutCancellationException) {
            // This clause must stay before the CancellationException clause because
            // TimeoutCancellationException is a subclass of it and would otherwise be treated as a
            // plain cancellation.
            val default = evaluateDefault("timeout", default, defaultFun)
            return@withContext when (default) {
                is Default.Defined -> default.value
                is Default.Undefined -> {
                    // Chooses whose timeout fired. With no own timeout, it must be an enclosing
                    // one, so it is rethrown as is. With timeout=500 and parent=200 the parent
                    // fires first and is rethrown. With timeout=200 and parent=500, or equal
                    // values, it becomes this scope's ScopeTimeoutException.
                    when {
                        timeout <= 0L -> {
                            debug { "scope-execution parent timeout" }
                            throw e
                        }

                        parentTimeout > 0L -> {
                            if (timeout > parentTimeout) {
                                debug { "scope-execution parent timeout" }
                                throw e
                            } else {
                                debug { "scope-execution scope timeout" }
                                throw ScopeTimeoutException(name, timeout, e)
                            }
                        }

                        else -> {
                            debug { "scope-execution scope timeout" }
                            throw ScopeTimeoutException(name, timeout, e)
                        }
                    }
                }
            }
        }
        // Propagate cancellations
        catch (e: CancellationException) {
            // Rethrown unchanged so that ordinary coroutine cancellation is not turned into an
            // execution error or masked by a default.
            debug { "scope-execution cancelled" }
            throw e
        }
        catch (e: ScopeException) {
            // DSL errors use a default when one resolves, otherwise they propagate unwrapped.
            val default = evaluateDefault("dsl-error", default, defaultFun)
            return@withContext when (default) {
                is Default.Defined -> default.value
                is Default.Undefined -> {
                    debug { "scope-execution dsl-error -> $e" }
                    throw e
                }
            }
        }
        // Handle all other non-timeout-cancellation errors
        catch (e: Throwable) {
            // Any remaining failure is wrapped in ScopeExecutionException with the original as
            // cause, unless a default resolves.
            val default = evaluateDefault("non-dsl-error", default, defaultFun)
            return@withContext when (default) {
                is Default.Defined -> default.value
                is Default.Undefined -> {
                    debug { "scope-execution non-dsl-error -> $e" }
                    throw ScopeExecutionException(name, "execution error", e)
                }
            }
        }
    }

    /** Scope-first form of [executeScope]. */
    @JvmName("executeScopeOf")
    protected suspend fun <O, S : RuntimeScope<*, O>> executeScope(
        scope: S,
        delay: Long,
        default: Default<O>,
        defaultFun: (suspend S.() -> Default<O>)? = null,
        build: (suspend S.() -> Unit)? = null,
        block: suspend S.() -> O,
    ): O = scope.executeScope(delay, default, defaultFun, build, block)

    /**
     * Resolves the default after an error: the given [default] first, otherwise the result of [defaultFun].
     */
    private suspend fun <O, S : RuntimeScope<*, O>> S.evaluateDefault(
        errorType: String,
        default: Default<O>,
        defaultFun: (suspend S.() -> Default<O>)?,
    ) = when (default) {
        is Default.Defined -> {
            // A defined fixed default wins, and defaultFun is not called at all.
            debug { "scope-execution $errorType with default = ${default.value}" }
            default
        }

        Default.Undefined -> {
            when (defaultFun) {
                null -> Default.Undefined
                else -> (try {
                    // Runs after the timeout block has already exited, so the default function is
                    // not bounded by this scope's timeout. A timeout it raises propagates, and any
                    // other failure becomes a ScopeImplementationError, which none of the later
                    // catch clauses above intercept.
                    defaultFun(this)
                } catch (e: TimeoutCancellationException) {
                    throw e
                } catch (e: Throwable) {
                    throw ScopeImplementationError(name, "Function 'defaultFun' must be fail-safe", e)
                })
                    .also { e ->
                        when (e) {
                            is Default.Defined -> debug { "scope-execution $errorType with default-fun = ${e.value}" }
                            is Default.Undefined -> Default.Undefined
                        }
                    }
            }
        }
    }
}
