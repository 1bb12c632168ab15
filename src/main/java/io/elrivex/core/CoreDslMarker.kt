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
    annotation class Job1

    @DslMarker
    annotation class Retry2

    @DslMarker
    annotation class Logging {
        @DslMarker
        annotation class Error3

        @DslMarker
        annotation class Warning2

        @DslMarker
        annotation class Info2

        @DslMarker
        annotation class Debug1

        @DslMarker
        annotation class Trace

        @DslMarker
        annotation class Log

        @DslMarker
        annotation class Config1

        @DslMarker
        annotation class Fatal

        @DslMarker
        annotation class WhenLog
    }
}
