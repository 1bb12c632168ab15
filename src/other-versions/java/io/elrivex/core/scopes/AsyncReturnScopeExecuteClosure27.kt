/*
 * Hands an AsyncReturnScope's async results to an AsyncResultScope, along with the scope's input,
 * name, parent timeout, default and context, and returns the result of running a twelve-argument
 * block there.
 */
package io.elrivex.core.scopes

import kotlin.jvm.functions.Function12

// Waits for the async jobs, then passes their results to [block].
internal class AsyncReturnScopeExecuteClosure27(
    private val block: Function12<*, *, *, *, *, *, *, *, *, *, *, *, *>
) : suspend (AsyncReturnScope) -> Any? {
    override suspend fun invoke(executeScope: AsyncReturnScope): Any? {
        // Building the result scope inside let waits until executeAsyncMode has returned, and its
        // value becomes values.
        return executeScope.executeAsyncMode().let {
            AsyncResultScope(
                dto = executeScope.input,
                name = executeScope.name,
                timeout = executeScope.parentTimeout,
                default = executeScope.default,
                logScope = executeScope.context,
                values = it
            )
        }.execute(block)
    }
}
