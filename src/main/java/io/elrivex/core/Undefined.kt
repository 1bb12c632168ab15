package io.elrivex.core

import io.elrivex.core.scopes.AsyncResult

/**
 * Marker values standing for parameters that were not provided.
 */
class Undefined private constructor() {
    object Parameter

    /**
     * One shared mutable list instance; elements added here reach every user.
     */
    object ParameterAsyncResult : ArrayList<AsyncResult<*>>()
}
