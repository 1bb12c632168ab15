/*
 * Adds ten fixed jobs, job1 through job10, to an AsyncReturnScope in that order, then traces the
 * scope's job list and checks its job limit. Every registration comes before both later steps, so
 * those steps see all ten jobs.
 */
package io.elrivex.core.scopes

// Registers the given jobs, traces them and checks the job limit.
internal class AsyncReturnScopeExecuteClosure29(
    private val job1: AsyncJobScope, private val job2: AsyncJobScope, private val job3: AsyncJobScope,
    private val job4: AsyncJobScope, private val job5: AsyncJobScope, private val job6: AsyncJobScope,
    private val job7: AsyncJobScope, private val job8: AsyncJobScope, private val job9: AsyncJobScope,
    private val job10: AsyncJobScope
) : suspend (AsyncReturnScope) -> Unit {
    override suspend fun invoke(executeScope: AsyncReturnScope) {
        with(executeScope) {
            registerAsyncJob(job1)
            registerAsyncJob(job2)
            registerAsyncJob(job3)
            registerAsyncJob(job4)
            registerAsyncJob(job5)
            registerAsyncJob(job6)
            registerAsyncJob(job7)
            registerAsyncJob(job8)
            registerAsyncJob(job9)
            registerAsyncJob(job10)
            // The count and names cover all of scope.asyncJobs at this point, including any
            // entries that were present before this call, not only job1 through job10.
            trace(true) { "async-jobs -> count=${scope.asyncJobs.size}; add=[${scope.asyncJobs.joinToString { job -> job.name }}]" }
            // This runs last, so the trace above is written before the limit is checked.
            checkMaxJobs()
        }
    }
}
