package io.elrivex.collections

import io.elrivex.core.scopes.AsyncResult

// Runs the scope in async mode and merges the values of all completed buckets.
internal class AsyncFilterScopeExecutedInBucketsRuntime<I> : suspend (AsyncFilterScope<I>) -> List<I> {
    override suspend fun invoke(scope: AsyncFilterScope<I>): List<I> {
        // Bucket lists are joined in job order, which keeps input order. Every result must be a
        // Success, or the cast fails.
        return scope.executeAsyncMode().flatMap { list -> (list as AsyncResult.Completed.Success<List<I>>).value }
    }
}
