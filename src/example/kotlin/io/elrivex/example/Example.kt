package io.elrivex.example

import io.elrivex.collections.asyncMapList
import io.elrivex.core.TurboScope

/** Runs a scope on a list: two async jobs side by side, then a concurrent map over the input. */
fun main() {
    // The value of the block's last expression is what execute returns and what is printed below.
    val report = TurboScope.execute(listOf(1, 2, 3, 4, 5), timeout = 5_000L) {
        val summary = async(
            job1 = asyncJob { input.sum() },
            job2 = asyncJob { input.joinToString("+") },
        ) { ok, sum, text ->
            if (ok) "${text.success()} = ${sum.success()}" else "failed: ${sum.failure().message}"
        }
        println("async jobs: $summary")

        // The squares of 1..5 are 1, 4, 9, 16 and 25, so the report reads "sum of squares: 55"; a
        // null entry counts as 0.
        val squares = asyncMapList { it * it }
        println("asyncMap squares: $squares")

        "sum of squares: ${squares.sumOf { it ?: 0 }}"
    }
    println(report)
}
