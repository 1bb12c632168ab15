/*
 * Runs the scope's optional build block and then its runtime block on the given RuntimeScope,
 * returning the runtime's result. Trace records before and between these steps report the outer
 * scope's timeout and parent timeout.
 */
package io.elrivex.core.scopes

import kotlinx.coroutines.CoroutineScope

internal class RuntimeScopeExecuteScopeTimeoutBlock<I, O>(
    private val scope: RuntimeScope<I, O>,
    private val build: (suspend RuntimeScope<I, O>.() -> Unit)?,
    private val runtime: suspend RuntimeScope<I, O>.() -> O,
    private val outerScope: RuntimeScope<*, *>
) : suspend (CoroutineScope) -> O {
    override suspend fun invoke(coroutineScope: CoroutineScope): O = with(scope) {
        trace(true) { "building and executing scope with timeout '${outerScope.timeout}' (parent=${outerScope.parentTimeout})" }
        build?.also {
            scope.it()
            trace(true) { "scope-build completed" }
        }
        trace(true) { "scope-runtime start" }
        scope.runtime()
    }
}
