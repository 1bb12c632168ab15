/*
 * Splits the input into contiguous index ranges, one per job. It registers one async job per
 * range, and each job returns the items of its range that [block] accepts, in index order.
 */
package io.elrivex.collections

import io.elrivex.core.scopes.SyncScope
import kotlin.math.abs

internal class AsyncFilterScopeExecutedInBucketsBuild<I>(
  private val block: suspend SyncScope<I, Boolean>.(I) -> Boolean
) : suspend (AsyncFilterScope<I>) -> Unit {
  override suspend fun invoke(filterScope: AsyncFilterScope<I>) {
    with(filterScope) {
      // A List input is used as it is. Any other iterable is copied once so that items can be read
      // by index.
      val items = input as? List<I> ?: input.toList()

      // Split the items into contiguous buckets; the first `rem` buckets get one extra item
      val count = items.size
      val jobs = abs(maxJobs)
      val div = count / jobs
      val rem = count % jobs

      var size = 0
      for (idx in 0 until jobs) {
        // Once size reaches count, no more jobs are made. With 3 items and 5 jobs, the ranges are
        // [0,1), [1,2) and [2,3), then the loop stops.
        val length = if (idx < rem) div + 1 else div; if (size >= count) break
        asyncJob(size to size + length, "$name-$idx") {
          val results = mutableListOf<Any?>()
          (input as Pair<Int, Int>).run {
            for (itemIdx in first until second) {
              // Inside the job, the item is the block's input.
              if (job(items[itemIdx], name) { block(input) }) {
                results.add(items[itemIdx])
              }
            }
          }
          results
        }
        size += length
      }

      info(true) { "async-jobs=${scope.asyncJobs.size}" }
    }
  }
}
