/*
 * Sealed base for scope failures raised as Errors, with the scope name prefixed to each message.
 */
package io.elrivex.core.exceptions

public sealed class ElriVexError(
    public val scopeName: String,
    message: String,
    cause: Throwable?,
) : Error("Scope '$scopeName' failed - implementation error: $message", cause)
