/*
 * A suspending predicate on map entries that is true when the entry's key equals the stored item
 * by ==.
 */
package io.elrivex.core.scopes

internal class SyncScopeAsyncContainsMapPredicate<Param>(private val item: Param) : suspend (SyncScope<*, *>, Map.Entry<*, *>) -> Boolean {
    override suspend fun invoke(scope: SyncScope<*, *>, entry: Map.Entry<*, *>): Boolean = (entry.key == item)
}
