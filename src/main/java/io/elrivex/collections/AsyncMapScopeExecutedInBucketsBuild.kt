/*
 * Cuts the input into contiguous ranges, one per job. It registers an async job for each non-empty
 * range, and that job maps its items in order and returns their outputs as a list.
 */
package io.elrivex.collections

import kotlin.math.absoluteValue

internal class AsyncMapScopeExecutedInBucketsBuild<I, O>(
    private val block: TransformResult<I, O>,
) : suspend (AsyncMapScope<I, O>) -> Unit {
    override suspend fun invoke(mapScope: AsyncMapScope<I, O>) {
        with(mapScope) {
            val items = (input as? List<I>) ?: input.toList()
            val count = items.size
            val jobs = maxJobs.absoluteValue
            val div = count / jobs
            val rem = count % jobs

            // Each job gets a contiguous bucket; the first `rem` buckets take one extra item.
            var ptr = 0
            repeat(jobs) { jobIdx ->
                val end = ptr + (div + if (jobIdx < rem) 1 else 0)
                // Once ptr reaches count, every later range is empty and gets no job. With 2 items
                // and 3 jobs, the ranges are [0,1) and [1,2), and the third range is skipped.
                if (ptr >= count) return@repeat
                asyncJob(Pair(ptr, end), "$name-$jobIdx") {
                    val results = mutableListOf<O>()
                    for (idx in input.first until input.second) {
                        val o = job(items[idx]) { block(input) }
                        results += o
                    }
                    results
                }
                // ptr moves to the next range only after a job has been registered.
                ptr = end
            }

            info(true) {
                "async-jobs=${scope.asyncJobs.size}"
            }
        }
    }
}
