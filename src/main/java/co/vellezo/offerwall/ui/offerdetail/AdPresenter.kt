/*
 * Loads a single offer by offerId through the repository, drives an AdView2 with the result and
 * runs participation in that offer. The constructor binds itself as the view's presenter; start
 * loads the ad, tagged "ad_list" the first time and "refresh" afterwards, and registers a local
 * receiver that reloads on "postback_complete" broadcasts until stop unregisters it. participate
 * checks the cached ad against several preconditions, then asks AdRepository2 to participate and
 * opens the landing URL or reports the error. The flag adLoadFailed is shared by both flows: any
 * failure sets it, a successful load or participation clears it, and start skips loading while it
 * is set.
 */
package co.vellezo.offerwall.ui.offerdetail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.OfferwallSdk
import app.core.network.UrlSupport
import co.vellezo.offerwall.api.AdRepository2
import co.vellezo.offerwall.data.Ad
import co.vellezo.offerwall.data.VellezoError
import co.vellezo.offerwall.data.source.AdDataSource
import co.vellezo.offerwall.data.source.AdRepository
import co.vellezo.offerwall.data.source.local.InstallPackages
import co.vellezo.offerwall.utils.DebugLog
import com.google.gson.GsonBuilder
import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException
import java.io.IOException

internal class AdPresenter(private val offerId: Int,
                           private val adRepository: AdRepository,
                           private val view: AdView2,
                           private val context: Context) : AdPresenterContract {

    private var firstLoadDone = false
    private var ad: Ad? = null
    private var adLoadFailed = false

    private val disposables = CompositeDisposable()

    /**
     * Active only between start and stop; each "postback_complete" broadcast reloads the ad as a
     * refresh.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadAd("refresh")
        }
    }

    init {
        view.presenter = this
    }

    override fun participate() {
        // Local copy of the mutable property, so the null check smart-casts and the same ad is
        // used inside the async callbacks.
        val ad = ad

        // Without a loaded ad only the SDK callback hears about it; the view is not told.
        if (ad == null) {
            OfferwallSdk.callback?.onError(VellezoError(304,
                    "해당 광고를 찾을 수 없습니다."))
            return
        }

        // Checks run in order: time cap, already completed, then already installed; the first
        // failing one shows its reason and stops.
        if (ad.adStatus == Ad.AdStatus.EXCEED_TIME_CAP) {
            view.showFailure(AdView2.ErrorReason.EXCEED_TIME_CAP)
            return
        }

        if (ad.isCompleted) {
            OfferwallSdk.callback?.onError(VellezoError(309,
                    "이미 참여한 이벤트 입니다."))
            view.showFailure(AdView2.ErrorReason.ALREADY_DONE)
            return
        }

        if (ad.isCostPerInstall) {
            val packageName = ad.packageName
            // A cost-per-install ad must carry a package name; a null one throws here.
            if (OfferwallSdk.isInstalled(packageName!!)) {
                OfferwallSdk.callback?.onError(VellezoError(310,
                        "앱이 이미 설치되어 있습니다."))
                view.showFailure(AdView2.ErrorReason.ALREADY_INSTALLED)
                return
            }
        }

        val d = AdRepository2
            .participate(offerId)
                .subscribe({ result ->
                    adLoadFailed = false
                    if (ad.isCostPerInstall) {
                        // Records the ad id, package name and click key from the participation
                        // result for cost-per-install ads.
                        InstallPackages.insertPackageInfo(context, ad.id, ad.packageName, result.clickKey)
                    }

                    val landingUrl = UrlSupport.fillPlaceholders(result.landingUrl)
                    if (landingUrl.startsWith("market://") && !OfferwallSdk.isPlayStoreInstalled()) {
                        view.showFailure(AdView2.ErrorReason.NOT_FOUND_PLAYSTORE)
                    } else {
                        OfferwallSdk.callback?.onSuccess()
                        view.openLink(landingUrl)
                    }

                }, { e ->
                    DebugLog.e("@#@# error=%s", e.localizedMessage)
                    // Blocks the next start() from loading until a later success clears the flag.
                    adLoadFailed = true
                    when (e) {
                        is HttpException -> {
                            // Matches any 4xx status, for example 404 / 100 == 4. The error body
                            // is parsed and the ad reloaded. If reading or parsing the body
                            // fails, the default VellezoError() is shown and no reload
                            // happens.
                            if (e.code() / 100 == 4) {
                                var error = VellezoError()
                                val response = e.response()
                                val gson = GsonBuilder().create()
                                try {
                                    error = gson.fromJson(response?.errorBody()?.string(), VellezoError::class.java) ?: VellezoError()
                                    loadAd("refresh")
                                } catch (ie: Exception) {
                                    // ignore parsing error
                                }

                                view.showError(error)
                                OfferwallSdk.callback?.onError(VellezoError(error.code, error.message))

                            } else {
                                OfferwallSdk.callback?.onFailure(e)
                                loadAd("refresh")
                            }
                        }
                        else -> {
                            // Any non-HTTP error, such as an IOException, is treated like a
                            // non-4xx response.
                            OfferwallSdk.callback?.onFailure(e)
                            loadAd("refresh")
                        }
                    }

                }, NoOpAction)
        disposables.add(d)
    }

    override fun start() {
        // After a failure, resuming does not reload; the receiver below is still registered.
        if (!adLoadFailed) {
            val origin: String = if (!firstLoadDone) {
                firstLoadDone = true
                "ad_list"
            } else {
                "refresh"
            }
            loadAd(origin)
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, IntentFilter("postback_complete"))
    }

    override fun stop() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver)
    }

    override fun loadAd(from: String) {
        // The loading indicator is turned off in both callbacks; on failure only when the view is
        // still attached.
        view.setLoading(true)
        adRepository.getAd(offerId, from, object : AdDataSource.GetAdCallback {
            override fun onAdLoaded(ad: Ad?) {
                view.setLoading(false)
                // Stops here when the view has detached since the request began.
                if (!view.isAttached) return

                if (ad != null) {
                    // A response for a different id shows the empty state plus the SDK title text
                    // instead of the ad; a null ad only clears loading.
                    if (ad.id == offerId) {
                        adLoadFailed = false
                        view.clearError()
                        this@AdPresenter.ad = ad
                        view.showAd(ad)
                    } else {
                        view.showEmptyState()
                        view.showMessage(OfferwallSdk.titleProvider.title)
                    }
                }
            }

            override fun onDataNotAvailable(error: Throwable) {
                DebugLog.e("@#@# error=%s", error.localizedMessage)
                if (!view.isAttached) return

                view.setLoading(false)
                when (error) {
                    is HttpException -> {
                        val response = error.response()
                        val gson = GsonBuilder().create()
                        try {
                            val errorBody = gson.fromJson(response?.errorBody()?.string(), VellezoError::class.java)
                            view.showError(errorBody ?: VellezoError())
                        } catch (ie: Exception) {
                            // ignore parsing error
                        }
                    }
                    else -> {
                        adLoadFailed = true
                        view.showEmptyState()
                    }
                }
                // Reported for every failure that reaches this point, after the view has been
                // updated.
                OfferwallSdk.callback?.onFailure(error)
            }
        })
    }


}
