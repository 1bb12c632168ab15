/*
 * Runs a user block with a TurboScope as its receiver, a SyncScope that carries an input, name,
 * delay, timeout and default. The execute factories build a scope and pass it to the member
 * execute, which blocks the calling thread in runBlocking on the given context until executeScope
 * returns the block's result. The launch factories instead start the scope on GlobalScope and
 * return its Job at once. The companion also prints version, link and banner text to standard
 * output.
 */
package io.elrivex.core

import io.elrivex.core.exceptions.ScopeError
import io.elrivex.core.scopes.SyncScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.jetbrains.annotations.ApiStatus
import kotlin.coroutines.CoroutineContext

/**
 * The constructor is private, so every instance comes from one of the four companion factories,
 * and each factory call builds one scope for one run.
 */
@CoreDslMarker.Main
class TurboScope<I,O> private constructor(
    input: I,
    name: String,
    delay: Long,
    timeout: Long,
    d: Default<O>,
    val defaultFun: (suspend TurboScope<I, O>.() -> Default<O> )?,
    context: CoroutineContext

): SyncScope<I, O>(input, name, delay, timeout, NO_TIMEOUT, d, context) {

    //_______________________________________________________________________________________________________
    //                                            ELRIVEX
    //_______________________________________________________________________________________________________
    companion object {

        const val VERSION = "1.2.4"

        const val REPO_URL = "https://code.example/project"

        const val HELP_URL = "https://code.example/project-tutorial"

        const val WEB_URL = "https://www.project.example"

        @CoreDslMarker.Main
        fun <O> execute(
            name: String = "TurboScope",
            delay: Long = 0L,
            timeout: Long = 0L,
            default: Default<O> = Default.Undefined,
            defaultFun: (suspend TurboScope<Unit, O>.() -> Default<O>)? = null,
            context: CoroutineContext = Dispatchers.IO,
            block: suspend TurboScope<Unit, O>.() -> O
        ): O {
            val scope = TurboScope(Unit, name, delay, timeout, default, defaultFun, context)
            // This resolves to the internal member execute(context, block), not back to this
            // overload, so the same context both dispatches runBlocking and is given to the
            // SyncScope constructor.
            return scope.execute(context, block)
        }

        @CoreDslMarker.Main
        fun <I, O> execute(
            input: I,
            name: String = "TurboScope",
            delay: Long = 0L,
            timeout: Long = 0L,
            default: Default<O> = Default.Undefined,
            defaultFun: (suspend TurboScope<I, O>.() -> Default<O>)? = null,
            context: CoroutineContext = Dispatchers.IO,
            block: suspend TurboScope<I, O>.() -> O
        ): O {
            val scope = TurboScope(input, name, delay, timeout, default, defaultFun, context)
            return scope.execute(context, block)
        }

        @CoreDslMarker.Main
        @ApiStatus.Experimental
        fun launch(
            name: String = "TurboScope",
            delay: Long = 0L,
            timeout: Long = 0L,
            context: CoroutineContext = Dispatchers.IO,
            block: suspend TurboScope<Unit, Unit>.() -> Unit
        ): Job {
            // Launched scopes always get Default.unit and no defaultFun, matching the
            // Unit-returning block.
            val scope = TurboScope(Unit, name, delay, timeout, Default.unit, null, context)
            // The returned Job has no parent, so it is not cancelled together with the caller;
            // keep it to join or cancel the run.
            return scope.launch(context, block)
        }

        @CoreDslMarker.Main
        @ApiStatus.Experimental
        fun <I> launch(
            input: I,
            name: String = "TurboScope",
            delay: Long = 0L,
            timeout: Long = 0L,
            context: CoroutineContext = Dispatchers.IO,
            block: suspend TurboScope<I, Unit>.() -> Unit
        ): Job {
            val scope = TurboScope(input, name, delay, timeout, Default.unit, null, context)
            return scope.launch(context, block)
        }

        fun logo() {
            val logo =
                """ - ..- .-. -... --- -.. ... .-.. - ..- .-. -... --- -.. ... .-..
     ___________       ______
       ___  ___/        __/ /           ________   _____  ___
       __  /__  __ _,___ / /_   ____     __  __ \ / ___/ /  /
    ____  // / / // ___// __ \ / __ \ ____  / / / \ \   /  /
     __  // /_/ // /   / (_/ // (_/ /  __  /_/ /___\ \ /  /___
   _____/ \__,_//_/   /_,___/ \____/ _________//_____//______/
 io.elrivex v$VERSION
 - ..- .-. -... --- -.. ... .-.. - ..- .-. -... --- -.. ... .-.."""
            println(logo)
        }

        fun version() {
            println("io.elrivex v$VERSION")
        }

        fun info() {
            version()
            // Prints after the version line, one link constant per line.
            val helpLinks =
                """  Release: $REPO_URL
 Tutorial: $HELP_URL
  Website: $WEB_URL"""
            println(helpLinks)
        }


        fun banner() {
            // This is the same art as logo() but without the version line, because info() below
            // prints the version and the links.
            println(
                """ - ..- .-. -... --- -.. ... .-.. - ..- .-. -... --- -.. ... .-..
     ___________       ______
       ___  ___/        __/ /           ________   _____  ___
       __  /__  __ _,___ / /_   ____     __  __ \ / ___/ /  /
    ____  // / / // ___// __ \ / __ \ ____  / / / \ \   /  /
     __  // /_/ // /   / (_/ // (_/ /  __  /_/ /___\ \ /  /___
   _____/ \__,_//_/   /_,___/ \____/ _________//_____//______/"""
            )
            info()
            println(" - ..- .-. -... --- -.. ... .-.. - ..- .-. -... --- -.. ... .-..")
        }
    }

    //_______________________________________________________________________________________________________
    //                                          INTERNAL EXECUTE
    //_______________________________________________________________________________________________________
    internal fun execute(
        context: CoroutineContext,
        block: suspend TurboScope<I, O>.() -> O
    ): O {
        // runBlocking holds the current thread until the block finishes, even though the work is
        // dispatched on context, so calling execute from inside a coroutine blocks that
        // coroutine's thread.
        return runBlocking(context) {
            try {
                // The delay, default and defaultFun given to executeScope are this scope's own, so
                // they come from whatever the factory passed in.
                executeScope(
                    scope = this@TurboScope,
                    delay = delay,
                    default = default,
                    defaultFun = defaultFun,
                    block = block
                )
            } catch (e:ScopeError) {
                // Only ScopeError is logged here, at fatal level, and it is then rethrown
                // unchanged so the caller of execute still receives it; other exceptions pass
                // through without this log.
                fatal { "Incorrect TurboScope usage -> ${e.message}" }
                throw e
            }
        }
    }

    //_______________________________________________________________________________________________________
    //                                          INTERNAL LAUNCH
    //_______________________________________________________________________________________________________
    @ApiStatus.Experimental
    internal fun launch(
        context: CoroutineContext,
        block: suspend TurboScope<I, O>.() -> O
    ): Job {
        // Unlike execute, nothing is caught here. A ScopeError or other failure completes the Job
        // exceptionally instead of being thrown to the caller of launch.
        return GlobalScope.launch(context) {
            executeScope(
                scope = this@TurboScope,
                delay = delay,
                default = default,
                defaultFun = defaultFun,
                block = block
            )
        }
    }
}
