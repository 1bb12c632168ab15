/*
 * Turns a block that takes four async job scopes into a callable over an AsyncReturnScope. Calling
 * it first runs the scope's async jobs, then builds an AsyncResultScope around their result list
 * and executes the block inside it.
 */
package io.elrivex.core.scopes

/**
 * Runs the registered async jobs, then executes [block] over their results.
 */
internal class AsyncReturnScopeExecuteClosure9<I : Any, O : Any, IC1 : Any, IC2 : Any, IC3 : Any, IC4 : Any>(
    private val block: suspend AsyncResultScope<I, O, List<Result<Any?>>>.(AsyncJobScope<I, IC1>, AsyncJobScope<I, IC2>, AsyncJobScope<I, IC3>, AsyncJobScope<I, IC4>) -> O
) : suspend (AsyncReturnScope<I, O>) -> Any? {

    override suspend fun invoke(returnScope: AsyncReturnScope<I, O>): Any? {
        // A non-List result throws ClassCastException here, while mismatched element types pass
        // because of erasure.
        @Suppress("UNCHECKED_CAST")
        val r = returnScope.executeAsyncMode() as List<Result<Any?>>

        // Copies input, name, parentTimeout, default and context, so results and settings travel
        // together into the block.
        val scope: AsyncResultScope<I, O, List<Result<Any?>>> = AsyncResultScope(
            returnScope.input,
            returnScope.name,
            returnScope.parentTimeout,
            returnScope.default,
            returnScope.context,
            r
        )

        return scope.execute(block)
    }
}
