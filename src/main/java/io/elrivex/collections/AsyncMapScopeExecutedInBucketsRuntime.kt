/*
 * Runs the map scope in async mode and concatenates the bucket jobs' output lists in the order
 * executeAsyncMode returns them. Any result that is not a Success fails the cast.
 */
package io.elrivex.collections

import io.elrivex.core.scopes.AsyncResult

internal class AsyncMapScopeExecutedInBucketsRuntime<I, O> : suspend (AsyncMapScope<I, O>) -> List<O> {
    override suspend fun invoke(mapScope: AsyncMapScope<I, O>): List<O> {
        return mapScope.executeAsyncMode()
            .fold(mutableListOf<O>()) { acc, v -> acc.addAll((v as AsyncResult.Completed.Success<List<O>>).value); acc }
    }
}
