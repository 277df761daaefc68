/*
 * Base class that hands each repository the shared IO-to-main-thread transformer, cast to its
 * element type.
 */
package co.vellezo.offerwall.api

import io.reactivex.ObservableTransformer

public abstract class RxApiBase {
  protected fun <T> ioMainTransformer(): ObservableTransformer<T, T> {
    return IoMainTransformer as ObservableTransformer<T, T>
  }
}
