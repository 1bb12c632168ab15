/*
 * Wraps a two-parameter function as a step that passes it to the scope's buildScope and returns
 * Unit.
 */
package io.elrivex.core.scopes

import kotlin.jvm.functions.Function2

/**
 * Builds the scope with [build].
 */
internal class AsyncReturnScopeExecuteClosure2(
    private val build: Function2<*, *, *>
) : suspend (AsyncReturnScope) -> Unit {
    override suspend fun invoke(returnScope: AsyncReturnScope) {
        returnScope.buildScope(build)
    }
}
