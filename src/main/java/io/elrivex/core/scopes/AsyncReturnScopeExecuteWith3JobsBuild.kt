/*
 * Registers three given async jobs on the return scope in the order job1, job2, job3. It then logs
 * their names as an internal trace record and calls checkMaxJobs.
 */
package io.elrivex.core.scopes

internal class AsyncReturnScopeExecuteWith3JobsBuild<I, O>(
    private val job1: AsyncJobScope<I, *>,
    private val job2: AsyncJobScope<I, *>,
    private val job3: AsyncJobScope<I, *>
) : suspend (AsyncReturnScope<I, O>) -> Unit {

    override suspend fun invoke(returnScope: AsyncReturnScope<I, O>) {
        with(returnScope) {
            registerAsyncJob(job1)
            registerAsyncJob(job2)
            registerAsyncJob(job3)

            trace(true) {
                val names = scope.asyncJobs.joinToString { job -> job.name }
                "async-jobs -> count=${scope.asyncJobs.size}; add=[$names]"
            }

            // This runs after registration, so checkMaxJobs sees all three jobs.
            checkMaxJobs()
        }
    }
}
