package io.elrivex.collections

import io.elrivex.core.scopes.JobScope
import io.elrivex.core.scopes.SyncScope

/**
 * Evaluates the filter predicate against the job's own input.
 */
internal class AsyncFilterScopeExecuteInPoolPredicate<I>(
    private val block: suspend SyncScope<I, Boolean>.(I) -> Boolean,
) : suspend (JobScope<I, Boolean>) -> Boolean {
    /**
     * The job scope is the receiver and its input is the argument, so the block sees only the
     * element given to this job.
     */
    override suspend fun invoke(scope: JobScope<I, Boolean>): Boolean = scope.block(scope.input)
}
