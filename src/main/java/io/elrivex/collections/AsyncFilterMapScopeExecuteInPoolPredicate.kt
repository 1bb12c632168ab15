package io.elrivex.collections

import io.elrivex.core.scopes.JobScope
import io.elrivex.core.scopes.SyncScope

/**
 * Runs the filter [block] on the input of a pooled job.
 */
internal class AsyncFilterMapScopeExecuteInPoolPredicate<K, V>(
    private val block: suspend SyncScope<Map.Entry<K, V>, Boolean>.(Map.Entry<K, V>) -> Boolean,
) : suspend (JobScope<Map.Entry<K, V>, Boolean>) -> Boolean {
    /**
     * The block gets the job scope as receiver and the job's own input as argument.
     */
    override suspend fun invoke(scope: JobScope<Map.Entry<K, V>, Boolean>): Boolean = block(scope, scope.input)
}
