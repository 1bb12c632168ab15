/*
 * RetryScope runs a suspend block through the inherited executeScope and retries it after timeout
 * or execution failures, as its RetryMode allows. Each retry waits longer by a growing delay. Once
 * the retries are used up, it returns the configured default value, or else the value produced by
 * defaultFun. If neither gives a value, it throws ScopeRetryException wrapping the last failure.
 * retryCount carries state across attempts and is readable from inside the block.
 */
package io.elrivex.core.scopes

import io.elrivex.core.CoreDslMarker
import io.elrivex.core.Default
import io.elrivex.core.exceptions.ScopeException
import io.elrivex.core.exceptions.ScopeExecutionException
import io.elrivex.core.exceptions.ScopeImplementationError
import io.elrivex.core.exceptions.ScopeRetryException
import io.elrivex.core.exceptions.ScopeTimeoutException
import kotlinx.coroutines.TimeoutCancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.math.pow
import kotlin.math.roundToLong

@CoreDslMarker.Retry
class RetryScope<I, O>(
    input: I,
    name: String,
    delay: Long,
    timeout: Long,
    parentTimeout: Long,
    default: Default<O>,
    public val defaultFun: (suspend RetryScope<I, O>.() -> Default<O>)?,
    public val retryMode: RetryMode,
    public val retries: Int,
    public val retryDelay: Long,
    public val retryDelayFactor: Double,
    context: CoroutineContext
 ) : SyncScope<I, O>(input, name, delay, timeout, parentTimeout, default, context) {
    companion object {
        private const val DEFAULT_RETRIES = 1
        private const val DEFAULT_RETRY_DELAY = 0L
        private const val DEFAULT_RETRY_FACTOR = 1.0
    }

    init {
        // The lambda throws ScopeImplementationError itself, so a negative retries value raises
        // that error instead of IllegalArgumentException.
        require(retries >= 0) { throw ScopeImplementationError(name, "'retries' must be equal or greater than zero") }
    }

    /**
     * The mode decides which failure kind leads to another attempt: a timeout for OnTimeoutOnly,
     * an execution error for OnErrorOnly, either for Always, and neither for Never.
     */
    public enum class RetryMode(
        public val retries: Int,
        public val delay: Long,
        public val factor: Double
    ) {
        OnTimeoutOnly(DEFAULT_RETRIES, DEFAULT_RETRY_DELAY, DEFAULT_RETRY_FACTOR),
        OnErrorOnly(DEFAULT_RETRIES, DEFAULT_RETRY_DELAY, DEFAULT_RETRY_FACTOR),
        Always(DEFAULT_RETRIES, DEFAULT_RETRY_DELAY, DEFAULT_RETRY_FACTOR),
        Never(0, DEFAULT_RETRY_DELAY, 0.0)
    }

    /**
     * Counts failed attempts that led to a retry; execute never resets it, so it also tells the
     * block which attempt is running.
     */
    public var retryCount: Int = 0
        private set

    internal suspend fun execute(block: suspend RetryScope<I, O>.() -> O): O {
        var lastError: ScopeException? = null
        while (true) {
            try {
                // With retryDelay 100 and factor 2.0, retryCount 1, 2 and 3 wait 100, 200 and 400
                // ms.
                return executeScope(
                    // retries wait retryDelay * retryDelayFactor^(retryCount - 1); the first attempt uses the scope delay
                    if (retryCount > 0) {
                        (retryDelay * this.retryDelayFactor.pow(retryCount - 1)).roundToLong()
                    } else {
                        this.delay
                    },
                    Default.Undefined,
                    null,
                    null,
                    runtime = block
                )
            } catch (e: ScopeTimeoutException) {
                lastError = e
                when (retryMode) {
                    // A mode that doesn't retry timeouts fails at once, reporting how many retries
                    // had already happened.
                    RetryMode.Never, RetryMode.OnErrorOnly -> throw ScopeRetryException(
                        scopeName = name,
                        retries = retryCount,
                        retryMode = retryMode,
                        cause = e
                    )

                    RetryMode.OnTimeoutOnly, RetryMode.Always -> retryCount++
                }
            } catch (e: ScopeExecutionException) {
                lastError = e
                when (retryMode) {
                    RetryMode.Never, RetryMode.OnTimeoutOnly -> throw ScopeRetryException(
                        name,
                        retryCount,
                        retryMode,
                        e
                    )

                    RetryMode.OnErrorOnly, RetryMode.Always -> retryCount++
                }
            }
            // The loop goes on while retryCount <= retries, so there are retries + 1 attempts;
            // with retries = 2, the third failure makes retryCount 3 and falls through to the
            // defaults.
            if (retryCount <= retries) continue

            // retries exhausted: fall back to the default value, then to defaultFun
            when (val default = this.default) {
                is Default.Defined -> {
                    // A defined default wins, and defaultFun is not called.
                    debug(true) { "scope-execution retry with default = ${default.value}" }
                    return default.value
                }

                Default.Undefined -> {
                    defaultFun?.also { fn ->
                        when (val result = try {
                            this.fn()
                        } catch (cause: TimeoutCancellationException) {
                            // Coroutine timeout cancellation is rethrown unchanged so it keeps
                            // propagating; any other throwable from defaultFun counts as an
                            // implementation error.
                            throw cause
                        } catch (cause: Throwable) {
                            throw ScopeImplementationError(
                                scopeName = name,
                                message = "Function 'defaultFun' must be fail-safe",
                                cause = cause
                            )
                        }) {
                            is Default.Defined -> {
                                debug(true) { "scope-execution retry with default = ${result.value}" }
                                return result.value
                            }

                            is Default.Undefined -> {}
                        }
                    }
                    // retryCount is one past retries here, so the reported count equals retries;
                    // lastError is set because this point is reached only after a catch.
                    throw ScopeRetryException(
                        scopeName = name,
                        retries = retryCount - 1,
                        retryMode = retryMode,
                        cause = lastError!!
                    )
                }
            }
        }
    }
}
