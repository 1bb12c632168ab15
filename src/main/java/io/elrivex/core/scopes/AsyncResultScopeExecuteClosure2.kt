package io.elrivex.core.scopes

/**
 * Hands all collected results of the scope to [block], together with the overall success flag.
 */
internal class AsyncResultScopeExecuteClosure2<R>(
    private val block: suspend (AsyncResultScope, Boolean, List<*>) -> R
) : suspend (AsyncResultScope) -> R {
    override suspend fun invoke(scope: AsyncResultScope): R {
        val success = allSuccess(scope.results)
        return block(scope, success, scope.results)
    }
}
