/*
 * Tests for TurboScope's core calls: execute with input, delay, context, timeout and defaults;
 * launch; nested job scopes; and retry with its count, modes and growing delay. Failures are
 * checked by exception type and fields. ScopeExecutionException wraps a thrown error, and
 * ScopeTimeoutException carries the scope name and timeout. ScopeRetryException counts retries and
 * executions, and ScopeImplementationError marks misuse such as negative retries or a throwing
 * defaultFun.
 */
package io.elrivex

import io.elrivex.core.Default
import io.elrivex.core.Default.Companion.toDefault
import io.elrivex.core.TurboScope
import io.elrivex.core.exceptions.ScopeExecutionException
import io.elrivex.core.exceptions.ScopeImplementationError
import io.elrivex.core.exceptions.ScopeRetryException
import io.elrivex.core.exceptions.ScopeTimeoutException
import io.elrivex.core.scopes.RetryScope.RetryMode
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext

class CoreScopeTest {

    @Test
    fun `execute returns the block's value and sees its input`() {
        assertEquals(42, TurboScope.execute { 42 })
        // Input 21 becomes the scope's input and is doubled to 42.
        assertEquals(42, TurboScope.execute(21) { input * 2 })
    }

    @Test
    fun `execute waits its delay and runs in its context`() {
        val start = System.nanoTime()
        // execute waits 100 ms before the block and adds the CoroutineName to the context the
        // block runs in.
        val name = TurboScope.execute(delay = 100L, context = CoroutineName("elrivex-test")) {
            coroutineContext[CoroutineName]?.name
        }
        // 100 ms is 100,000,000 ns.
        assertTrue(System.nanoTime() - start >= 100_000_000L)
        assertEquals("elrivex-test", name)
    }

    @Test
    fun `launch runs the block in the background`() {
        val seen = AtomicInteger()
        // launch returns a Job at once; join waits for the block so that seen can be read.
        val job = TurboScope.launch(7) { seen.set(input) }
        runBlocking { job.join() }
        assertTrue(job.isCompleted)
        assertEquals(7, seen.get())
    }

    @Test
    fun `job runs nested blocks with their own input, timeout and default`() {
        val result = TurboScope.execute(3) {
            // Input 3 doubles to 6, and the second job gets input "x" and repeats it 6 times.
            val doubled = job { input * 2 }
            val text = job(input = "x") { input.repeat(doubled) }
            // The 2 s delay passes the 50 ms timeout, so the default "late" becomes the value,
            // making the result "xxxxxx late".
            val late = job(timeout = 50L, d = "late".toDefault()) { delay(2_000L); "on time" }
            "$text $late"
        }
        assertEquals("xxxxxx late", result)
    }

    @Test
    fun `retry runs the block again until it succeeds`() {
        val attempts = AtomicInteger()
        val result = TurboScope.execute {
            retry(retries = 2) {
                // Attempts 1 and 2 throw, and attempt 3 returns when retryCount is 2.
                if (attempts.incrementAndGet() < 3) throw IllegalStateException("attempt ${attempts.get()}")
                "done after $retryCount retries"
            }
        }
        assertEquals("done after 2 retries", result)
    }

    @Test
    fun `exhausted retries raise ScopeRetryException unless a default gives a value`() {
        val e = assertThrows<ScopeRetryException> {
            TurboScope.execute { retry<Int>(retries = 2) { throw IllegalStateException("always") } }
        }
        // Two retries mean three executions, and the exception's cause is a
        // ScopeExecutionException.
        assertEquals(2, e.retries)
        assertEquals(3, e.executions)
        assertTrue(e.cause is ScopeExecutionException)
        assertEquals(5, TurboScope.execute { retry(d = 5.toDefault()) { throw IllegalStateException() } })
        // defaultFun returns 6 = 2 × 3, so retryCount reads 2 when it runs with no retries
        // argument given.
        assertEquals(6, TurboScope.execute { retry(defaultFun = { Default.Defined(retryCount * 3) }) { error("x") } })
    }

    @Test
    fun `retry modes retry only the failures they name`() {
        // Runs a retry with 2 retries and a 50 ms timeout, expects a ScopeRetryException, and
        // returns how many times the block started. That count is 1 when the failure kind is not
        // retried and 3 when it is.
        fun attemptsWith(mode: RetryMode, fail: suspend () -> Unit): Int {
            val attempts = AtomicInteger()
            assertThrows<ScopeRetryException> {
                TurboScope.execute { retry(retryMode = mode, retries = 2, timeout = 50L) { attempts.incrementAndGet(); fail() } }
            }
            return attempts.get()
        }
        val timeout: suspend () -> Unit = { delay(2_000L) }
        val error: suspend () -> Unit = { throw IllegalStateException() }
        // A timeout under OnErrorOnly, and an error under OnTimeoutOnly or Never, get one attempt;
        // the kinds each mode retries get all three.
        assertEquals(1, attemptsWith(RetryMode.OnErrorOnly, timeout))
        assertEquals(3, attemptsWith(RetryMode.OnErrorOnly, error))
        assertEquals(1, attemptsWith(RetryMode.OnTimeoutOnly, error))
        assertEquals(3, attemptsWith(RetryMode.OnTimeoutOnly, timeout))
        assertEquals(1, attemptsWith(RetryMode.Never, error))
        assertEquals(3, attemptsWith(RetryMode.Always, timeout))
    }

    @Test
    fun `the retry delay grows by its factor, and negative retries are an implementation error`() {
        val times = mutableListOf<Long>()
        assertThrows<ScopeRetryException> {
            TurboScope.execute {
                // Three retries give four timestamps and three gaps. With a 40 ms delay and factor
                // 2, the waits are at least 40, 80 and 160 ms.
                retry<Unit>(retries = 3, retryDelay = 40L, retryDelayFactor = 2.0) { times += System.nanoTime(); error("x") }
            }
        }
        // The gaps are nanosecond differences turned into whole milliseconds.
        val gaps = times.zipWithNext { a, b -> (b - a) / 1_000_000 }
        assertEquals(3, gaps.size)
        assertTrue(gaps[0] >= 40 && gaps[1] >= 80 && gaps[2] >= 160, "gaps $gaps")
        // A negative retry count is rejected as a ScopeImplementationError.
        assertThrows<ScopeImplementationError> { TurboScope.execute { retry(retries = -1) { 1 } } }
    }

    @Test
    fun `a slow block times out, and a default or defaultFun replaces it`() {
        // The timeout exception carries the 50 ms limit.
        val e = assertThrows<ScopeTimeoutException> { TurboScope.execute(timeout = 50L) { delay(2_000L) } }
        assertEquals(50L, e.timeout)
        // After the timeout, a default value or a defaultFun result replaces the block's value.
        assertEquals(3, TurboScope.execute(timeout = 50L, default = 3.toDefault()) { delay(2_000L); 1 })
        assertEquals(4, TurboScope.execute(timeout = 50L, defaultFun = { Default.Defined(4) }) { delay(2_000L); 1 })
    }

    @Test
    fun `errors are wrapped, and a failing defaultFun is an implementation error`() {
        val cause = IllegalArgumentException("bad input")
        val e = assertThrows<ScopeExecutionException> { TurboScope.execute<Int> { throw cause } }
        // Here the thrown exception is the direct cause, with no wrapper between.
        assertSame(cause, e.cause)
        assertEquals(9, TurboScope.execute(default = Default.Defined(9)) { throw cause })
        assertThrows<ScopeImplementationError> {
            // A defaultFun that itself throws ends as a ScopeImplementationError.
            TurboScope.execute<Int>(defaultFun = { error("not fail-safe") }) { throw cause }
        }
    }

    @Test
    fun `the shorter of a scope's and its parent's timeouts wins`() {
        val parent = assertThrows<ScopeTimeoutException> {
            // The parent's 50 ms runs out first, so the exception names the outer scope,
            // "TurboScope".
            TurboScope.execute(timeout = 50L) { job(timeout = 5_000L) { delay(2_000L) } }
        }
        assertEquals("TurboScope", parent.scopeName)
        val own = assertThrows<ScopeTimeoutException> {
            // Here the job's own 50 ms runs out first, so the exception names the nested scope
            // "TurboScope#JobScope" and carries its timeout.
            TurboScope.execute(timeout = 5_000L) { job(timeout = 50L) { delay(2_000L) } }
        }
        assertEquals("TurboScope#JobScope", own.scopeName)
        assertEquals(50L, own.timeout)
    }
}
