/*
 * Tests for the async API of TurboScope, each run through TurboScope.execute. In the typed form,
 * named jobs pass their AsyncResults and an overall ok flag to a callback. In the raw form, async
 * returns the AsyncResult list in registration order. The tests check result states, how failures
 * are wrapped, the CancelNone, CancelFirst and CancelAll modes, maxJobs limits, and sequential
 * versus parallel runs. The timing cases use delays of 50 ms to 2 s to decide which job finishes
 * first.
 */
package io.elrivex

import io.elrivex.core.TurboScope
import io.elrivex.core.exceptions.ScopeException
import io.elrivex.core.exceptions.ScopeExecutionException
import io.elrivex.core.exceptions.ScopeImplementationError
import io.elrivex.core.scopes.AsyncResult
import io.elrivex.core.scopes.AsyncScope.AsyncMode
import kotlinx.coroutines.delay
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.Collections

class AsyncScopeTest {

    @Test
    fun `async hands the typed results of its jobs to the block`() {
        // Input 5 reaches job1, which yields 6, so the block prints 6 × 10 = 60 beside job2's
        // "two". ok is true because both jobs succeeded.
        val result = TurboScope.execute(5) {
            async(job1 = asyncJob { input + 1 }, job2 = asyncJob { "two" }) { ok, r1, r2 ->
                "$ok ${r1.success() * 10} ${r2.success()}"
            }
        }
        assertEquals("true 60 two", result)
    }

    @Test
    fun `ten async jobs give ten results in order`() {
        val sum = TurboScope.execute {
            async(
                job1 = asyncJob { 1 }, job2 = asyncJob { 2 }, job3 = asyncJob { 3 }, job4 = asyncJob { 4 },
                job5 = asyncJob { 5 }, job6 = asyncJob { 6 }, job7 = asyncJob { 7 }, job8 = asyncJob { 8 },
                job9 = asyncJob { 9 }, job10 = asyncJob { 10 },
            ) { ok, r1, r2, r3, r4, r5, r6, r7, r8, r9, r10 ->
                assertTrue(ok)
                // The ten results arrive as r1 to r10 in job order, and 1 + 2 + … + 10 = 55.
                r1.success() + r2.success() + r3.success() + r4.success() + r5.success() +
                    r6.success() + r7.success() + r8.success() + r9.success() + r10.success()
            }
        }
        assertEquals(55, sum)
    }

    @Test
    fun `a failed job gives a failure result that tells the truth`() {
        val cause = IllegalStateException("job failed")
        val ok = TurboScope.execute {
            // job1 succeeds and job2 throws, so ok reaches the callback as false and is returned
            // for the check below.
            async(job1 = asyncJob { 1 }, job2 = asyncJob<Int> { throw cause }) { ok, r1, r2 ->
                assertTrue(r1.isSuccess && r1.isCompleted && !r1.isFailure && !r1.isCancelled)
                assertTrue(r2.isFailure && r2.isCompleted && !r2.isSuccess)
                // The failure is a ScopeExecutionException whose cause is the thrown exception
                // itself.
                assertTrue(r2.failure() is ScopeExecutionException)
                assertEquals(cause, r2.failure().cause)
                assertEquals(r2.failure(), assertThrows<ScopeException> { r2.throwIfFailure() })
                // throwIfFailure returns normally on a success, while failure() on a success
                // raises ScopeImplementationError.
                r1.throwIfFailure()
                assertThrows<ScopeImplementationError> { r1.failure() }
                ok
            }
        }
        assertFalse(ok)
    }

    @Test
    fun `success on a failure is an implementation error`() {
        assertThrows<ScopeImplementationError> {
            TurboScope.execute {
                // Calling success() on the failed r2 raises ScopeImplementationError, and execute
                // passes it out as that type.
                async(job1 = asyncJob { 1 }, job2 = asyncJob<Int> { error("x") }) { _, _, r2 -> r2.success() }
            }
        }
    }

    @Test
    fun `async runs the jobs registered in its build block`() {
        val result = TurboScope.execute(2) {
            // The jobs registered in build run with input 2, giving 4 and 6, listed in
            // registration order.
            async(build = { asyncJob { input * 2 }; asyncJob { input * 3 } }) { ok, results ->
                "$ok " + results.joinToString { (it as AsyncResult.Completed.Success).value.toString() }
            }
        }
        assertEquals("true 4, 6", result)
    }

    @Test
    fun `the raw async returns its results in registration order`() {
        val results = TurboScope.execute {
            // The raw form returns the result list itself. "slow" stays first even though it
            // finishes about 100 ms after "fast".
            async {
                asyncJob { delay(100L); "slow" }
                asyncJob { "fast" }
            }
        }
        assertEquals(listOf("slow", "fast"), results.map { (it as AsyncResult.Completed.Success).value })
        assertEquals(emptyList<AsyncResult<*>>(), TurboScope.execute { async { } })
        assertThrows<ScopeImplementationError> {
            // Handing an asyncJob to addAsyncJob inside the raw build block is expected to end in
            // ScopeImplementationError.
            TurboScope.execute { async { addAsyncJob(asyncJob { 1 }) } }
        }
    }

    @Test
    fun `CancelNone lets the other jobs finish after a failure`() {
        val results = TurboScope.execute {
            // Under CancelNone, the first job's failure does not stop the second, which finishes
            // its 100 ms delay.
            async(asyncMode = AsyncMode.CancelNone) {
                asyncJob { error("first") }
                asyncJob { delay(100L); "finished" }
            }
        }
        assertTrue(results[0].isFailure)
        assertEquals("finished", (results[1] as AsyncResult.Completed.Success).value)
    }

    @Test
    fun `CancelFirst and CancelAll cancel the rest, and CancelAll raises the failure`() {
        val results = TurboScope.execute {
            // Under CancelFirst, job one is done at once, job two fails at about 50 ms, and job
            // three is still in its 2 s delay, so it is cancelled. The results come back without
            // an exception.
            async(asyncMode = AsyncMode.CancelFirst) {
                asyncJob { "done" }
                asyncJob { delay(50L); error("failed") }
                asyncJob { delay(2_000L); "never" }
            }
        }
        assertTrue(results[0].isSuccess)
        assertTrue(results[1].isFailure)
        assertTrue(results[2].isCancelled)
        val e = assertThrows<ScopeExecutionException> {
            TurboScope.execute {
                // CancelAll raises the failure: execute's ScopeExecutionException has the job's
                // ScopeExecutionException as its cause.
                async(asyncMode = AsyncMode.CancelAll) {
                    asyncJob { delay(50L); error("failed") }
                    asyncJob { delay(2_000L); "never" }
                }
            }
        }
        assertTrue(e.cause is ScopeExecutionException)
        val quiet = TurboScope.execute {
            // With throwOnFailure false, CancelAll returns the list instead, and even the job that
            // finished at once is reported as cancelled.
            async(asyncMode = AsyncMode.CancelAll, throwOnFailure = false) {
                asyncJob { "done" }
                asyncJob { delay(50L); error("failed") }
            }
        }
        assertTrue(quiet[0].isCancelled && quiet[1].isFailure)
    }

    @Test
    fun `maxJobs demands exactly that many jobs, and past the limit fails or skips`() {
        // A positive maxJobs must match the number of registered jobs, so 2 with one job and 1
        // with two jobs both fail.
        assertThrows<ScopeImplementationError> { TurboScope.execute { async(maxJobs = 2) { asyncJob { 1 } } } }
        assertThrows<ScopeImplementationError> {
            TurboScope.execute { async(maxJobs = 1) { asyncJob { 1 }; asyncJob { 2 } } }
        }
        val skipped = TurboScope.execute {
            // maxJobs -2 with failOnMaxJobs false runs only the first two jobs and skips the
            // third, giving [1, 2].
            async(maxJobs = -2, failOnMaxJobs = false) { asyncJob { 1 }; asyncJob { 2 }; asyncJob { 3 } }
        }
        assertEquals(listOf(1, 2), skipped.map { (it as AsyncResult.Completed.Success).value })
    }

    @Test
    fun `parallel false runs the jobs one after another`() {
        // The list is synchronized because jobs may append from different threads.
        val order = Collections.synchronizedList(mutableListOf<Int>())
        TurboScope.execute {
            // With parallel false, job two starts only after job one's 100 ms delay, so the order
            // is 1, 2.
            async(parallel = false) {
                asyncJob { delay(100L); order += 1 }
                asyncJob { order += 2 }
            }
        }
        assertEquals(listOf(1, 2), order)
        order.clear()
        TurboScope.execute {
            // By default the jobs run together, so job two appends while job one is still waiting,
            // giving 2, 1.
            async {
                asyncJob { delay(100L); order += 1 }
                asyncJob { order += 2 }
            }
        }
        assertEquals(listOf(2, 1), order)
    }
}
