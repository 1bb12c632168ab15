package io.elrivex.collections

import io.elrivex.core.scopes.AsyncJobScope
import io.elrivex.core.scopes.JobScope

/**
 * Filters the bucket of [items] whose index range (start inclusive, end exclusive) is the job's input.
 */
internal class AsyncFilterMapScopeExecutedInBucketsClosure2x1(
    private val items: List<Map.Entry<Any?, Any?>>,
    private val block: suspend JobScope.(Any?) -> Boolean,
) : suspend AsyncJobScope.() -> List<Map.Entry<Any?, Any?>> {
    override suspend fun invoke(asyncJobScope: AsyncJobScope): List<Map.Entry<Any?, Any?>> {
        with(asyncJobScope) {
            val results = arrayListOf<Map.Entry<Any?, Any?>>()
            @Suppress("UNCHECKED_CAST")
            val range = input as Pair<Int, Int>
            for (itemIdx in range.first..<range.second) {
                val passed = job(items[itemIdx], name) { block(input) }
                if (passed) results.add(items[itemIdx])
            }
            return results
        }
    }
}
