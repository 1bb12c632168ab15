package io.elrivex.collections

import io.elrivex.core.scopes.SyncScope

/** A suspending step run on a scope [S], giving [R]. */
typealias Step<S, R> = suspend S.() -> R

/** The result list of a pool of map jobs, one slot per input item. */
typealias Results<O> = MutableList<O>

/** The transform of one item of a map scope. */
typealias TransformResult<I, O> = suspend SyncScope<I, O>.(I) -> O
