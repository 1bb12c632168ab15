/*
 * Splits the input into contiguous index ranges and registers one async job per non-empty range.
 * Each job runs [block] on its items in order and returns the list of the per-item job results.
 */
package io.elrivex.collections

import io.elrivex.core.scopes.SyncScope
import kotlin.math.abs

internal class AsyncForEachScopeExecutedInBucketsBuild<I>(
    private val block: suspend SyncScope<I, *>.(I) -> Unit
) : suspend (AsyncForEachScope<I>) -> Unit {

    override suspend fun invoke(forEachScope: AsyncForEachScope<I>) {
        with(forEachScope) {
            // A List is used as it is, while other iterables are copied once so that items can be
            // read by index.
            val items = if (input is List<I>) input else input.toList()
            val collectionSize = items.size
            val jobCount = abs(maxJobs)
            val baseChunkSize = collectionSize / jobCount
            val extraItems = collectionSize % jobCount
            var startIdx = 0

            // The first `extraItems` buckets take one item more than the others
            repeat(jobCount) { idx ->
                val chunkSize = if (idx < extraItems) baseChunkSize + 1 else baseChunkSize
                // With 7 items and 3 jobs, the base size is 2 with 1 extra item, giving [0,3),
                // [3,5) and [5,7). A range that starts at or past the end gets no job, so fewer
                // than maxJobs jobs start when there are few items.
                if (startIdx < collectionSize) {
                    asyncJob(startIdx to (startIdx + chunkSize), "${name}-$idx") {
                        val results = mutableListOf<Any?>()
                        var itemIdx = input.first
                        val endIdx = input.second
                        while (itemIdx < endIdx) {
                            // Each item runs as its own job, with the item as the block's input.
                            results.add(job(items[itemIdx]) { block(input) })
                            itemIdx++
                        }
                        results
                    }
                    startIdx += chunkSize
                }
            }

            info { "async-jobs=${scope.asyncJobs.size}" }
        }
    }
}
