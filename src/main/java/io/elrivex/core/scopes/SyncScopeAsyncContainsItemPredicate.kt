/*
 * A suspending predicate that is true when an element equals the stored item by ==.
 */
package io.elrivex.core.scopes

internal class SyncScopeAsyncContainsItemPredicate<Param>(private val item: Param) : suspend (SyncScope<*, *>, Any?) -> Boolean {
    override suspend fun invoke(scope: SyncScope<*, *>, element: Any?): Boolean = (element == item)
}
