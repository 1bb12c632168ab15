package io.elrivex.core

/**
 * Represents an optional default value in a type-safe way.
 *
 * Possible values:
 * - **Default.Defined(value)**: a default value is present (can still be `null` if T is nullable)
 * - **Default.Undefined**: no default value is provided
 */
sealed class Default<out T> {
    /** Explicit default value. */
    class Defined<out T>(val value: T) : Default<T>()

    /**
     * Explicit "no default" marker. Use this instead of `null` or `Optional` to represent the absence of a default value.
     *
     * @usage Default.Undefined
     */
    data object Undefined : Default<Nothing>()

    companion object {

        /**
         * These shared instances are the ones toDefault returns for matching values.
         */
        val unit: Defined<Unit> = Defined(Unit)

        val True: Defined<Boolean> = Defined(true)

        val False: Defined<Boolean> = Defined(false)

        val emptyString: Defined<String> = Defined("")

        val zero: Defined<Int> = Defined(0)

        val one: Defined<Int> = Defined(1)

        val minusOne: Defined<Int> = Defined(-1)

        // Common values reuse shared instances instead of allocating a new one.
        @Suppress("UNCHECKED_CAST")
        fun <T> T.toDefault(): Defined<T> = when (this) {
            // when compares with equals, so 0L or 1.0 does not match the Int branches and gets a
            // new Defined.
            null -> nullDefault as Defined<T>
            Unit -> unit as Defined<T>
            "" -> emptyString as Defined<T>
            true -> True as Defined<T>
            false -> False as Defined<T>
            0 -> zero as Defined<T>
            1 -> one as Defined<T>
            -1 -> minusOne as Defined<T>
            else -> Defined(this)
        }

        /**
         * This is read only inside toDefault. Declaring it last is fine as long as toDefault is
         * not called while the companion is still initializing.
         */
        private val nullDefault = Defined(null)
    }
}
