/*
 * Tests for the async collection helpers run inside TurboScope.execute: map, filter, forEach, the
 * all/any/none predicates and the contains family. Each helper is called in up to four forms: as
 * an extension on a collection or map, on a list taken as the scope input, on a set taken as the
 * scope input, and with the collection passed as an argument. Every form runs under each maxJobs
 * value in strategies, and the predicates also run under both strict settings. Results are
 * compared with the plain Kotlin answer. forEach output goes into a concurrent queue and is
 * sorted, because jobs may finish in any order.
 */
package io.elrivex

import io.elrivex.collections.asyncAll
import io.elrivex.collections.asyncAny
import io.elrivex.collections.asyncContains
import io.elrivex.collections.asyncContainsKey
import io.elrivex.collections.asyncContainsValue
import io.elrivex.collections.asyncFilter
import io.elrivex.collections.asyncForEach
import io.elrivex.collections.asyncForEachList
import io.elrivex.collections.asyncForEachSet
import io.elrivex.collections.asyncMap
import io.elrivex.collections.asyncMapList
import io.elrivex.collections.asyncMapSet
import io.elrivex.collections.asyncNone
import io.elrivex.core.Default.Companion.toDefault
import io.elrivex.core.TurboScope
import io.elrivex.core.exceptions.ScopeExecutionException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.concurrent.ConcurrentLinkedQueue

/** maxJobs 0: one job per item; below 0: that many buckets; above 0: a pool of that many jobs. */
private val strategies = listOf(0, -3, 4)

/**
 * 25 items divide evenly into neither 3 nor 4 parts, so both the bucket and the pool strategies
 * face an uneven split.
 */
private val numbers = (1..25).toList()
/**
 * mapOf keeps insertion order, so entries iterate a, b, c, d, and the expected lists below rely on
 * that order.
 */
private val letters = mapOf("a" to 1, "b" to 2, "c" to 3, "d" to 4)

class CollectionsTest {

    @Test
    fun `asyncMap transforms a collection in input order`() {
        // The expected list is 10, 20, …, 250, in the same order as numbers.
        assertEquals(numbers.map { it * 10 }, TurboScope.execute { numbers.asyncMap { it * 10 } })
    }

    @Test
    fun `asyncMap keeps input order in every form and strategy, and maps map entries`() {
        val expected = numbers.map { it * 10 }
        for (jobs in strategies) {
            assertEquals(expected, TurboScope.execute { numbers.asyncMap(maxJobs = jobs) { it * 10 } }, "$jobs")
            // For each strategy, the same mapping is checked on a list input, on a set input, as
            // an extension and with an argument. toSet keeps the order of 1..25, so the set form
            // expects the same list.
            assertEquals(expected, TurboScope.execute(numbers) { asyncMapList(maxJobs = jobs) { it * 10 } }, "$jobs")
            assertEquals(expected, TurboScope.execute(numbers.toSet()) { asyncMapSet(maxJobs = jobs) { it * 10 } }, "$jobs")
            assertEquals(expected, TurboScope.execute { asyncMap(numbers, maxJobs = jobs) { it * 10 } }, "$jobs")
            val entries = listOf("a1", "b2", "c3", "d4")
            // Map entries become key-plus-value strings in entry order; for example, "a" to 1
            // gives "a1".
            assertEquals(entries, TurboScope.execute { letters.asyncMap(maxJobs = jobs) { "${it.key}${it.value}" } })
            assertEquals(entries, TurboScope.execute(letters) { asyncMap(maxJobs = jobs) { "${it.key}${it.value}" } })
            assertEquals(entries, TurboScope.execute { asyncMap(letters, maxJobs = jobs) { "${it.key}${it.value}" } })
        }
    }

    @Test
    fun `asyncFilter keeps the matching items in order`() {
        assertEquals(listOf(2, 4, 6), TurboScope.execute { listOf(1, 2, 3, 4, 5, 6).asyncFilter { it % 2 == 0 } })
    }

    @Test
    fun `asyncFilter works in every form and strategy, on lists, sets and maps`() {
        // The even numbers in 1..25 are 2, 4, …, 24: twelve items, in order.
        val even = numbers.filter { it % 2 == 0 }
        // Filtering a map yields a map, and only b = 2 and d = 4 have even values.
        val wide = mapOf("b" to 2, "d" to 4)
        for (jobs in strategies) {
            assertEquals(even, TurboScope.execute { numbers.asyncFilter(maxJobs = jobs) { it % 2 == 0 } }, "$jobs")
            assertEquals(even, TurboScope.execute(numbers) { asyncFilter(maxJobs = jobs) { it % 2 == 0 } }, "$jobs")
            assertEquals(even, TurboScope.execute(numbers.toSet()) { asyncFilter(maxJobs = jobs) { it % 2 == 0 } }, "$jobs")
            assertEquals(even, TurboScope.execute { asyncFilter(numbers, maxJobs = jobs) { it % 2 == 0 } }, "$jobs")
            assertEquals(wide, TurboScope.execute { letters.asyncFilter(maxJobs = jobs) { it.value % 2 == 0 } }, "$jobs")
            assertEquals(wide, TurboScope.execute(letters) { asyncFilter(maxJobs = jobs) { it.value % 2 == 0 } }, "$jobs")
            assertEquals(wide, TurboScope.execute { asyncFilter(letters, maxJobs = jobs) { it.value % 2 == 0 } }, "$jobs")
        }
    }

    @Test
    fun `asyncForEach runs the action once for every item`() {
        // A concurrent queue is used because the action may run in several jobs at once; sorting
        // removes the order in which they finished.
        val seen = ConcurrentLinkedQueue<Int>()
        TurboScope.execute { numbers.asyncForEach { seen += it } }
        assertEquals(numbers, seen.sorted())
    }

    @Test
    fun `asyncForEach works in every form and strategy`() {
        for (jobs in strategies) {
            val seen = ConcurrentLinkedQueue<Any>()
            TurboScope.execute { numbers.asyncForEach(maxJobs = jobs) { seen += it } }
            TurboScope.execute(numbers) { asyncForEachList(maxJobs = jobs) { seen += it } }
            TurboScope.execute(numbers.toSet()) { asyncForEachSet(maxJobs = jobs) { seen += it } }
            TurboScope.execute { asyncForEach(numbers, maxJobs = jobs) { seen += it } }
            // Four forms each add all 25 numbers, so every number appears four times in the sorted
            // list.
            assertEquals(numbers.flatMap { n -> List(4) { n } }, seen.map { it as Int }.sorted(), "$jobs")
            seen.clear()
            // After the clear, three map forms each add every key, so each key appears three
            // times.
            TurboScope.execute { letters.asyncForEach(maxJobs = jobs) { seen += it.key } }
            TurboScope.execute(letters) { asyncForEach(maxJobs = jobs) { seen += it.key } }
            TurboScope.execute { asyncForEach(letters, maxJobs = jobs) { seen += it.key } }
            assertEquals(letters.keys.flatMap { k -> List(3) { k } }, seen.map { it as String }.sorted(), "$jobs")
        }
    }

    @Test
    fun `asyncAll, asyncAny and asyncNone test a predicate over a collection`() {
        TurboScope.execute {
            assertTrue(numbers.asyncAll { it > 0 })
            assertTrue(numbers.asyncAny { it == 25 })
            assertTrue(numbers.asyncNone { it > 25 })
        }
    }

    @Test
    fun `the predicate helpers give the right answer in every form, strategy and strictness`() {
        // Three strategies by two strict values make six cases, each named in the failure message.
        for (jobs in strategies) for (strict in listOf(false, true)) {
            val case = "maxJobs=$jobs strict=$strict"
            TurboScope.execute {
                assertTrue(numbers.asyncAll(strict = strict, maxJobs = jobs) { it > 0 }, case)
                // asyncAll fails only at 25, the last item, which is not below 25.
                assertFalse(numbers.asyncAll(strict = strict, maxJobs = jobs) { it < 25 }, case)
                assertTrue(numbers.asyncAny(strict = strict, maxJobs = jobs) { it == 13 }, case)
                assertFalse(numbers.asyncAny(strict = strict, maxJobs = jobs) { it > 25 }, case)
                assertTrue(numbers.asyncNone(strict = strict, maxJobs = jobs) { it > 25 }, case)
                assertFalse(numbers.asyncNone(strict = strict, maxJobs = jobs) { it == 1 }, case)
                assertTrue(letters.asyncAll(strict = strict, maxJobs = jobs) { it.value > 0 }, case)
                assertTrue(letters.asyncAny(strict = strict, maxJobs = jobs) { it.key == "c" }, case)
                assertFalse(letters.asyncNone(strict = strict, maxJobs = jobs) { it.key == "c" }, case)
                assertTrue(asyncAll(numbers, strict = strict, maxJobs = jobs) { it > 0 }, case)
                // The values run from 1 to 4, so none is above 4.
                assertFalse(asyncAny(letters, strict = strict, maxJobs = jobs) { it.value > 4 }, case)
                // 7 is in numbers, so asyncNone for 7 is false.
                assertFalse(asyncNone(numbers, strict = strict, maxJobs = jobs) { it == 7 }, case)
            }
            TurboScope.execute(numbers) {
                // The receiver forms test the scope's input. 20 is in 1..25, so "all not 20" is
                // false and "any is 20" is true.
                assertFalse(asyncAll(strict = strict, maxJobs = jobs) { it != 20 }, case)
                assertTrue(asyncAny(strict = strict, maxJobs = jobs) { it == 20 }, case)
                assertTrue(asyncNone(strict = strict, maxJobs = jobs) { it == 0 }, case)
            }
            TurboScope.execute(letters) {
                // The values are 1 to 4: all are below 5, none equals 0, and one equals 4.
                assertTrue(asyncAll(strict = strict, maxJobs = jobs) { it.value < 5 }, case)
                assertFalse(asyncAny(strict = strict, maxJobs = jobs) { it.value == 0 }, case)
                assertFalse(asyncNone(strict = strict, maxJobs = jobs) { it.value == 4 }, case)
            }
        }
    }

    @Test
    fun `empty input gives all and none true, any false`() {
        // On no items, all and none hold whatever the predicate says, and any is false, as with
        // Kotlin's all, any and none.
        val empty = emptyList<Int>()
        TurboScope.execute {
            assertTrue(empty.asyncAll { false })
            assertFalse(empty.asyncAny { true })
            assertTrue(empty.asyncNone { true })
            assertTrue(emptyMap<String, Int>().asyncNone { true })
        }
        TurboScope.execute(empty) {
            assertTrue(asyncAll { false })
            assertFalse(asyncAny { true })
            assertTrue(asyncNone { true })
        }
    }

    @Test
    fun `a throwing predicate comes out as ScopeExecutionException unless a default is given`() {
        val cause = IllegalStateException("broken predicate")
        for (jobs in strategies) for (strict in listOf(false, true)) {
            val e = assertThrows<ScopeExecutionException> {
                // The predicate throws at item 5, and this must hold in every strategy and
                // strictness.
                TurboScope.execute { numbers.asyncAny(strict = strict, maxJobs = jobs) { if (it == 5) throw cause else false } }
            }
            // Following cause links until none is left reaches the thrown exception itself,
            // however many wrappers lie between.
            assertSame(cause, generateSequence<Throwable>(e) { it.cause }.last(), "maxJobs=$jobs strict=$strict")
        }
        // A default of true replaces the result even though every predicate call throws.
        assertEquals(true, TurboScope.execute { numbers.asyncAll(d = true.toDefault()) { throw cause } })
        // asyncMap with no default lets the throw out as a ScopeExecutionException.
        assertThrows<ScopeExecutionException> { TurboScope.execute { numbers.asyncMap<Int, Int> { throw cause } } }
    }

    @Test
    fun `asyncContains finds an item that is there and not one that is not`() {
        TurboScope.execute {
            assertTrue(numbers.asyncContains(7))
            assertFalse(numbers.asyncContains(70))
        }
    }

    @Test
    fun `asyncContains, asyncContainsKey and asyncContainsValue work in every form and strategy`() {
        // The same data, typed with nullable elements and values, is passed to the argument and
        // input forms below.
        val items: List<Int?> = numbers
        val values: Map<String, Int?> = letters
        for (jobs in strategies) for (strict in listOf(false, true)) {
            val case = "maxJobs=$jobs strict=$strict"
            TurboScope.execute {
                // asyncContains on a map tests keys, and "b" is a key.
                assertTrue(letters.asyncContains("b", strict = strict, maxJobs = jobs), case)
                assertTrue(letters.asyncContainsKey("d", strict = strict, maxJobs = jobs), case)
                assertFalse(letters.asyncContainsKey("z", strict = strict, maxJobs = jobs), case)
                // asyncContainsValue tests values: 3 is one of them and 9 is not.
                assertTrue(letters.asyncContainsValue(3, strict = strict, maxJobs = jobs), case)
                assertFalse(letters.asyncContainsValue(9, strict = strict, maxJobs = jobs), case)
                assertTrue(asyncContains(12, items, strict = strict, maxJobs = jobs), case)
                // With a map argument, asyncContains looks for "a" among the keys.
                assertTrue(asyncContains("a", values, strict = strict, maxJobs = jobs), case)
                assertFalse(asyncContainsKey("z", values, strict = strict, maxJobs = jobs), case)
                assertTrue(asyncContainsValue(2, values, strict = strict, maxJobs = jobs), case)
            }
            TurboScope.execute(items) {
                assertTrue(asyncContains(25, strict = strict, maxJobs = jobs), case)
                assertFalse(asyncContains(26, strict = strict, maxJobs = jobs), case)
            }
            // The set-input form is checked for 1.
            TurboScope.execute(items.toSet()) { assertTrue(asyncContains(1, strict = strict, maxJobs = jobs), case) }
            TurboScope.execute(values) {
                assertTrue(asyncContains("c", strict = strict, maxJobs = jobs), case)
                assertTrue(asyncContainsKey("a", strict = strict, maxJobs = jobs), case)
                assertFalse(asyncContainsValue(5, strict = strict, maxJobs = jobs), case)
            }
        }
    }

    @Test
    fun `the pool strategy reads past a null element`() {
        // The null sits at index 1, before items the pool must still reach, such as 5 at the end.
        val items = listOf(1, null, 3, 4, 5)
        TurboScope.execute {
            // A single pool job maps null to 0 and keeps going through to 5.
            assertEquals(listOf(1, 0, 3, 4, 5), items.asyncMap(maxJobs = 1) { it ?: 0 })
            // The filter keeps null and 5 in input order.
            assertEquals(listOf(null, 5), items.asyncFilter(maxJobs = 1) { it == null || it == 5 })
            assertTrue(items.asyncAny(maxJobs = 1) { it == 5 })
            assertTrue(items.asyncContains(5, maxJobs = 1))
            val seen = ConcurrentLinkedQueue<String>()
            // A pool of two renders null as the string "null"; sorting makes the comparison
            // independent of order.
            items.asyncForEach(maxJobs = 2) { seen += "$it" }
            assertEquals(items.map { "$it" }.sorted(), seen.sorted())
        }
        TurboScope.execute(items) {
            assertTrue(asyncContains(5, maxJobs = 1))
            // 5 comes after the null, so "none equals 5" is false.
            assertFalse(asyncNone(maxJobs = 1) { it == 5 })
        }
    }
}
