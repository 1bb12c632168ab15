/*
 * Wraps an async job as a block that takes a CoroutineScope. Invoking it ignores that scope and
 * returns the job's execute result.
 */
package io.elrivex.core.scopes

import kotlinx.coroutines.CoroutineScope

internal class AsyncScopeExecCancelFirstJob(
    private val asyncJob: AsyncJobScope<*, *>
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(coroutineScope: CoroutineScope): Any? {
        return asyncJob.execute()
    }
}
