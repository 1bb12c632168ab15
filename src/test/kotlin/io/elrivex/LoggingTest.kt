/*
 * Tests for the library's logging. captured swaps System.out for a buffer while a block runs.
 * logging resets the LoggerProvider and writes the level and internal-logging system properties,
 * which the next scope reads; each test calls it first, and resetLogging clears provider state
 * afterwards. Assertions inspect printed lines by their level prefix and message text.
 */
package io.elrivex

import io.elrivex.core.TurboScope
import io.elrivex.core.logging.DefaultLoggerProvider
import io.elrivex.core.logging.LoggerProvider
import io.elrivex.core.scopes.Dummy
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Runs [block] with stdout captured; returns what was printed. */
fun captured(block: () -> Unit): String {
    // The stream is kept so that finally can restore stdout even when the block throws.
    val out = System.out
    val buffer = ByteArrayOutputStream()
    // Autoflush is on, so each println reaches the buffer before it is read.
    System.setOut(PrintStream(buffer, true))
    try {
        block()
    } finally {
        System.setOut(out)
    }
    return buffer.toString()
}

/** Sets the logging system properties, so that the next scope reads them. */
fun logging(level: String?, internal: Boolean? = null) {
    // Provider state is reset first, and a null level or internal flag leaves that property as it
    // was.
    LoggerProvider.get().reset()
    level?.let { System.setProperty(DefaultLoggerProvider.PROPERTY_LOGGING_LEVEL, it) }
    internal?.let { System.setProperty(DefaultLoggerProvider.PROPERTY_LOGGING_INTERNAL, it.toString()) }
}

class LoggingTest {

    @AfterEach
    fun resetLogging() = LoggerProvider.get().reset()

    @Test
    fun `prints the library's identity`() {
        val printed = captured {
            TurboScope.logo()
            TurboScope.version()
            TurboScope.info()
            TurboScope.banner()
        }
        // The four calls print the identity line four times in all, and the release line appears
        // twice.
        assertEquals(4, printed.lines().count { it.trim() == "io.elrivex v${TurboScope.VERSION}" })
        assertEquals(2, printed.lines().count { it.trim() == "Release: ${TurboScope.REPO_URL}" })
        assertTrue(printed.contains("Tutorial: ${TurboScope.HELP_URL}") && printed.contains(TurboScope.WEB_URL))
    }

    @Test
    fun `Dummy logs through its scope at TRACE`() {
        logging("TRACE")
        var result: String? = null
        // At TRACE, tester returns text containing "hello world" and prints an INFO "hello" record
        // and a TRACE "hello world" record.
        val printed = captured { result = Dummy().tester() }
        assertTrue(result!!.contains("hello world"))
        assertTrue(printed.lines().any { it.startsWith("INFO") && it.endsWith("hello") })
        assertTrue(printed.lines().any { it.startsWith("TRACE") && it.endsWith("hello world") })
    }

    @Test
    fun `the level filters records, by name or number, and is OFF when unset or unreadable`() {
        // No level, an unreadable name and "0" all mean OFF: tester returns null and only its
        // plain "This is just a test" line is printed.
        for (level in listOf(null, "verbose", "0")) {
            logging(level)
            var result: String? = "unset"
            val printed = captured { result = Dummy().tester() }
            assertNull(result, "level $level")
            assertEquals("This is just a test", printed.trim(), "level $level")
        }
        // The level name in either case, or the number 4, sets INFO. The trace record is dropped,
        // so tester returns null, while the INFO record still prints.
        for (level in listOf("INFO", "info", "4")) {
            logging(level)
            var result: String? = "unset"
            val printed = captured { result = Dummy().tester() }
            assertNull(result, "level $level drops the trace record")
            assertTrue(printed.lines().any { it.startsWith("INFO") && it.endsWith("hello") }, "level $level")
            assertEquals(LoggerProvider.Level.INFO, LoggerProvider.get().getLogLevel())
        }
        // At level 1, tester returns a value again.
        logging("1")
        captured { assertNotNull(Dummy().tester()) }
    }

    @Test
    fun `internal records appear only when internal logging is on`() {
        // Runs one async job under capture and returns what was printed.
        fun run() = captured { TurboScope.execute { async { asyncJob { 1 } } } }
        logging("TRACE")
        val plain = run()
        // At TRACE without internal logging, the completion record shows but the warning about a
        // single async-job does not.
        assertTrue(plain.contains("scope-execution completed"))
        assertFalse(plain.contains("only one async-job"))
        logging("TRACE", internal = true)
        // With internal logging on, that warning prints at WARNING level.
        assertTrue(run().lines().any { it.startsWith("WARNING") && it.contains("only one async-job") })
    }

    @Test
    fun `whenLog logs at or above the level, and with exclusive only at exactly that level`() {
        logging("DEBUG")
        captured { TurboScope.execute {
            // At DEBUG, whenLog returns the printed record, or null when the record is filtered.
            // exclusive keeps only records at exactly DEBUG, and a tag prints as "[T]" before the
            // text.
            assertTrue(whenLog { info { "wide" } }!!.endsWith("wide"))
            assertNull(whenLog { trace { "below" } })
            assertNull(whenLog(exclusive = true) { info { "above" } })
            assertTrue(whenLog(tag = "T", exclusive = true) { debug { "exact" } }!!.endsWith("[T] exact"))
        } }
    }
}
