/*
 * Declares a tree of DslMarker annotations for tagging DSL receiver types. Inside nested lambdas
 * whose receivers carry the same marker, implicit calls to an outer receiver are disallowed and
 * need an explicit this@label. Each nested class is a separate marker, so receivers tagged with
 * different ones do not restrict each other.
 */
package io.elrivex.core

import kotlin.DslMarker

@DslMarker
annotation class CoreDslMarker {
    @DslMarker
    annotation class Main

    @DslMarker
    annotation class Sync

    @DslMarker
    annotation class Async

    @DslMarker
    annotation class AsyncJob

    @DslMarker
    annotation class AsyncResult

    @DslMarker
    annotation class Job

    @DslMarker
    annotation class Retry

    @DslMarker
    annotation class Logging {
        @DslMarker
        annotation class Error

        @DslMarker
        annotation class Warning

        @DslMarker
        annotation class Info

        @DslMarker
        annotation class Debug

        @DslMarker
        annotation class Trace

        @DslMarker
        annotation class Log

        @DslMarker
        annotation class Config

        @DslMarker
        annotation class Fatal

        @DslMarker
        annotation class WhenLog
    }
}
