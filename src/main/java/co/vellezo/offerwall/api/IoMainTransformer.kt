package co.vellezo.offerwall.api

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// Subscribes on the IO scheduler and delivers results on the Android main thread.
internal object IoMainTransformer : ObservableTransformer<Any, Any> {
  /**
   * Upstream work runs on Schedulers.io(). Subscribers receive items and errors on the main
   * thread, so they may touch views directly.
   */
  override fun apply(upstream: Observable<Any>): Observable<Any> {
    return upstream
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
  }
}
