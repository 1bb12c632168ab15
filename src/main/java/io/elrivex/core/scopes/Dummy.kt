/*
 * Runs a sample block through TurboScope.execute, feeding the value returned by info into a trace
 * message.
 */
package io.elrivex.core.scopes

import io.elrivex.core.TurboScope

class Dummy {

    fun tester(): String? {
        return TurboScope.execute {
            println("This is just a test")

            val ms = info { "hello" }
            trace {
                "$ms world"
            }
        }
    }
}
