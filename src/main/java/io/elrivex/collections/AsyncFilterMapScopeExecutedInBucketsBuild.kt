/*
 * Splits the input map's entries into contiguous index ranges, one per job. It registers one async
 * job per range, and each job runs AsyncFilterMapScopeExecutedInBucketsJob to return the entries
 * it keeps.
 */
package io.elrivex.collections

import io.elrivex.core.scopes.SyncScope
import kotlin.math.abs

internal class AsyncFilterMapScopeExecutedInBucketsBuild<K, V>(
    private val block: suspend SyncScope<Map.Entry<K, V>, Boolean>.(entry: Map.Entry<K, V>) -> Boolean,
) : suspend (AsyncFilterMapScope<K, V>) -> Unit {

    // Splits the input entries into up to |maxJobs| buckets and starts one async job per bucket
    override suspend fun invoke(filterScope: AsyncFilterMapScope<K, V>): Unit = with(filterScope) {
        val inputList = input.entries.toList()
        val size = inputList.size
        // `abs` turns a negative maxJobs into a positive job count.
        val jobs = abs(maxJobs)
        val baseBucketSize = size / jobs
        val remainder = size % jobs
        var startIndex = 0

        for (i in 0..<jobs) {
            // With 10 entries and 3 jobs, the base size is 3 and the remainder is 1, so the
            // buckets are [0,4), [4,7) and [7,10).
            val bucketSize = if (i < remainder) baseBucketSize + 1 else baseBucketSize
            // Empty trailing buckets get no job. With 2 entries and 4 jobs, jobs start for [0,1)
            // and [1,2), then the loop stops.
            if (startIndex >= size) break

            val jobName = "$name-$i"
            asyncJob(
                Pair(startIndex, startIndex + bucketSize),
                jobName,
                block = AsyncFilterMapScopeExecutedInBucketsJob(inputList, block)
            )

            startIndex += bucketSize
        }

        info(true) { "async-jobs=${scope.asyncJobs.size}" }
    }
}
