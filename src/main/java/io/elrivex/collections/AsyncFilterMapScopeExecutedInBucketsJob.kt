/*
 * Filters one bucket. It reads the job's input as a start-inclusive, end-exclusive index pair into
 * the shared entry list, runs [block] on each entry as its own job, and returns the entries that
 * passed, in index order.
 */
package io.elrivex.collections

import io.elrivex.core.scopes.AsyncJobScope
import io.elrivex.core.scopes.SyncScope

/**
 * Filters the bucket of [items] whose index range (start inclusive, end exclusive) is the job's input.
 */
internal class AsyncFilterMapScopeExecutedInBucketsJob<K, V>(
    private val items: List<Map.Entry<K, V>>,
    private val block: suspend SyncScope<Map.Entry<K, V>, Boolean>.(Map.Entry<K, V>) -> Boolean,
) : suspend (AsyncJobScope<*, *>) -> List<Map.Entry<K, V>> {
    override suspend fun invoke(asyncJobScope: AsyncJobScope<*, *>): List<Map.Entry<K, V>> {
        with(asyncJobScope) {
            val results = arrayListOf<Map.Entry<K, V>>()
            // The unchecked cast relies on the build step always passing a Pair<Int, Int> as the
            // job input.
            @Suppress("UNCHECKED_CAST")
            val range = input as Pair<Int, Int>
            for (itemIdx in range.first..<range.second) {
                // Inside the job, the entry is the block's input.
                val passed = job(items[itemIdx], name) { block(input) }
                if (passed) results.add(items[itemIdx])
            }
            return results
        }
    }
}
