package io.elrivex.core.scopes

// Registers the given jobs, traces them and checks the job limit.
internal class AsyncReturnScopeExecuteClosure5(
    private val job1: AsyncJobScope,
    private val job2: AsyncJobScope
) : suspend (AsyncReturnScope) -> Unit {
    override suspend fun invoke(executeScope: AsyncReturnScope) {
        with(executeScope) {
            registerAsyncJob(job1)
            registerAsyncJob(job2)
            // Count and names cover all of scope.asyncJobs, not just these two.
            trace(true) { "async-jobs -> count=${scope.asyncJobs.size}; add=[${scope.asyncJobs.joinToString { job -> job.name }}]" }
            // Runs after both registrations, so the limit counts them both.
            checkMaxJobs()
        }
    }
}
