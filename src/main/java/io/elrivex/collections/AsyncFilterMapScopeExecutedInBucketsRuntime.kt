/*
 * Runs the scope in async mode and merges the entry lists returned by the bucket jobs into one
 * map.
 */
package io.elrivex.collections

import io.elrivex.core.scopes.AsyncResult

internal class AsyncFilterMapScopeExecutedInBucketsRuntime<K, V> : suspend (AsyncFilterMapScope<K, V>) -> Map<K, V> {

    // Merges the entries kept by every successful bucket job
    override suspend fun invoke(filterScope: AsyncFilterMapScope<K, V>): Map<K, V> = with(filterScope) {
        val results = mutableMapOf<K, V>()
        // Each result is cast to a Success, so any other result fails with a ClassCastException.
        // The `map` call is used only to write each entry.
        for (result in executeAsyncMode())
            (result as AsyncResult.Completed.Success<List<Map.Entry<K, V>>>).value.map { entry -> results[entry.key] = entry.value }

        return results
    }
}
