/*
 * Sealed Exception base whose message always begins with the failing scope's name.
 */
package io.elrivex.core.exceptions

public sealed class ElriVexException(
    public val scopeName: String,
    message: String,
    cause: Throwable?,
) : Exception("Scope '$scopeName' failed - $message", cause)
