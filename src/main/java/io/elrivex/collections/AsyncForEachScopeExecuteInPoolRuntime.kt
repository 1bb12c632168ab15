/*
 * Runs the for-each scope's registered pool jobs in async mode and returns nothing.
 */
package io.elrivex.collections

internal class AsyncForEachScopeExecuteInPoolRuntime : suspend (AsyncForEachScope<*>) -> Unit {

    override suspend fun invoke(forEachScope: AsyncForEachScope<*>) {
        forEachScope.executeAsyncMode()
    }
}
