package io.elrivex.collections

import io.elrivex.core.scopes.JobScope
import kotlin.math.abs

internal class AsyncForEachScopeExecutedInBucketsClosure2(
    private val block: suspend JobScope.(Any?) -> Unit
) : suspend (AsyncForEachScope) -> Unit {

    override suspend fun invoke(forEachScope: AsyncForEachScope) {
        with(forEachScope) {
            val items = if (input is List<Any?>) input as List<Any?> else input.toList()
            val collectionSize = items.size
            val jobCount = abs(maxJobs)
            val baseChunkSize = collectionSize / jobCount
            val extraItems = collectionSize % jobCount
            var startIdx = 0

            // The first `extraItems` buckets take one item more than the others
            repeat(jobCount) { idx ->
                val chunkSize = if (idx < extraItems) baseChunkSize + 1 else baseChunkSize
                if (startIdx < collectionSize) {
                    asyncJob(startIdx to (startIdx + chunkSize), "${name}-$idx") {
                        val results = mutableListOf<Any?>()
                        var itemIdx = input.first
                        val endIdx = input.second
                        while (itemIdx < endIdx) {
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
