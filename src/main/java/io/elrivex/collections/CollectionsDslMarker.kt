/*
 * Defines DSL marker annotations: Kotlin blocks implicit access to an outer receiver whose type
 * carries the same marker as the innermost receiver.
 */
package io.elrivex.collections

import kotlin.DslMarker

@DslMarker
public annotation class CollectionsDslMarker {

  /**
   * Each nested annotation is a separate marker, so receivers tagged with different markers still
   * reach each other implicitly.
   */
  @DslMarker
  public annotation class AsyncAll

  @DslMarker
  public annotation class AsyncAny

  @DslMarker
  public annotation class AsyncContains

  @DslMarker
  public annotation class AsyncFilter

  @DslMarker
  public annotation class AsyncForEach

  @DslMarker
  public annotation class AsyncMap

  @DslMarker
  public annotation class AsyncNone
}
