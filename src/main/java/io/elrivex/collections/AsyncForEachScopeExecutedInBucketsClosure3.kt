package io.elrivex.collections

internal class AsyncForEachScopeExecutedInBucketsClosure3 : suspend (AsyncForEachScope<*>) -> Unit {

    override suspend fun invoke(forEachScope: AsyncForEachScope<*>) {
        forEachScope.executeAsyncMode()
    }
}
