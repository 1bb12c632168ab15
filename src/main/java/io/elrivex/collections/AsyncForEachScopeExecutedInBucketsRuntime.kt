/*
 * Runs the for-each scope's bucket jobs in async mode and discards their results.
 */
package io.elrivex.collections

internal class AsyncForEachScopeExecutedInBucketsRuntime : suspend (AsyncForEachScope<*>) -> Unit {

    override suspend fun invoke(forEachScope: AsyncForEachScope<*>) {
        forEachScope.executeAsyncMode()
    }
}
