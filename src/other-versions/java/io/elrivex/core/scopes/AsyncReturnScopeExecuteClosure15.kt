package io.elrivex.core.scopes

import kotlin.jvm.functions.Function8

/**
 * Runs the async jobs of the scope, then hands their results to [block] inside a new [AsyncResultScope].
 */
internal class AsyncReturnScopeExecuteClosure15(
    private val block: Function8<*, *, *, *, *, *, *, *, *>
) : suspend (AsyncReturnScope) -> Any? {
    override suspend fun invoke(returnScope: AsyncReturnScope): Any? =
        with(returnScope) {
            // executeAsyncMode must run first because its result becomes the last constructor
            // argument; the other five arguments are copied from this return scope.
            executeAsyncMode()
                .let { result ->
                    AsyncResultScope(
                        input,
                        name,
                        parentTimeout,
                        default,
                        context,
                        result
                    ).execute(block)
                }
        }
}
