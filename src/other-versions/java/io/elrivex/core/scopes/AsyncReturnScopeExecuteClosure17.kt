/*
 * Registers six job scopes on an AsyncReturnScope in parameter order, traces the scope's job count
 * and names, then checks the job limit once.
 */
package io.elrivex.core.scopes

/**
 * Registers six async jobs on the scope and checks the job limit.
 */
internal class AsyncReturnScopeExecuteClosure17(
    private val job1: AsyncJobScope,
    private val job2: AsyncJobScope,
    private val job3: AsyncJobScope,
    private val job4: AsyncJobScope,
    private val job5: AsyncJobScope,
    private val job6: AsyncJobScope
) : suspend (AsyncReturnScope) -> Unit {
    override suspend fun invoke(returnScope: AsyncReturnScope) {
        with(returnScope) {
            registerAsyncJob(job1)
            registerAsyncJob(job2)
            registerAsyncJob(job3)
            registerAsyncJob(job4)
            registerAsyncJob(job5)
            registerAsyncJob(job6)
            trace(true) {
                "async-jobs -> count=${asyncJobs.size}; add=[${asyncJobs.joinToString { it.name }}]"
            }
            // This runs once after all six registrations, so the limit is checked against the full
            // job count rather than as each job is added.
            checkMaxJobs()
        }
    }
}
