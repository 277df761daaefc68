/*
 * Shows the detail screen for one offer and handles its call-to-action button. The presenter
 * pushes data in through showAd, which fills the views and, when the button text holds a time
 * placeholder, starts a once-a-second countdown that rewrites the button. Button clicks go into
 * participateSubject and are throttled. If SdkState has no callback yet, the SdkState launcher
 * runs first and participation waits for its onDone. onResume starts the presenter and subscribes;
 * onPause stops the presenter and clears every subscription in disposables, the countdown
 * included.
 */
package co.vellezo.offerwall.ui.offerdetail

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import co.vellezo.offerwall.data.Ad
import co.vellezo.offerwall.data.VellezoError
import co.vellezo.offerwall.ui.BaseErrorView
import co.vellezo.offerwall.ui.OfwErrorView
import co.vellezo.offerwall.ui.dialog.ErrorDialogBuilder
import co.vellezo.offerwall.ui.activity.OfwDetailActivity
import co.vellezo.offerwall.utils.ImageLoader

import app.core.Callback
import app.core.OfferwallSdk
import app.core.R
import app.core.SdkState

import java.util.concurrent.TimeUnit

open class OfferDetailFragment : AdBaseFragment() {

    // 참여하기 버튼은 1초에 한번만 눌리도록 Rx throttle 사용
    protected val participateSubject: io.reactivex.subjects.PublishSubject<String> = io.reactivex.subjects.PublishSubject.create()
    /**
     * Protected so subclasses can emit into it. subscribeTimer lets at most one event through per
     * second and routes it either straight to OfferwallSdk.openList or through the launcher.
     */
    protected val timerSubject: io.reactivex.subjects.PublishSubject<Long> = io.reactivex.subjects.PublishSubject.create()
    /**
     * Holds the participate, timer and countdown subscriptions. clear() disposes them but leaves
     * the container usable, so the next onResume can add new ones.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * Must be assigned before onResume, which calls presenter.start(); otherwise the lateinit
     * access throws.
     */
    override lateinit var presenter: AdPresenterContract

    /**
     * Only showAd assigns this. The participate callback and startCountdown read it, and both do
     * nothing with it while it is null.
     */
    var ad: Ad? = null
        private set

    private var errorView: BaseErrorView? = null

    /**
     * throttleFirst passes the first click and drops any others within the next second on the main
     * thread. When SdkState.launcher() is also null, a click does nothing.
     */
    private fun subscribeParticipate() {
        participateSubject.throttleFirst(1, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                if (SdkState.callback() == null) {
                    SdkState.launcher()?.run {
                        SdkState.setCallback(object : Callback {
                            override fun onDone() {
                                // The return inside the inline run leaves onDone itself, so an
                                // already completed ad reports ALREADY_DONE and
                                // presenter.participate() is skipped.
                                ad?.run {
                                    if (isCompleted) {
                                        showFailure(AdView2.ErrorReason.ALREADY_DONE)
                                        return
                                    }
                                }

                                presenter.participate()
                            }

                        })
                        this.launch(requireActivity())
                    }
                } else {
                    presenter.participate()
                }
            }.also { disposables.add(it) }
    }

    /**
     * This is the mirror of subscribeParticipate: an existing callback opens the list at once, and
     * a missing one installs DismissCallback and runs the launcher.
     */
    private fun subscribeTimer() {
        timerSubject.throttleFirst(1, TimeUnit.SECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                if (SdkState.callback() != null) {
                    OfferwallSdk.openList()
                } else {
                    SdkState.launcher()?.run {
                        SdkState.setCallback(DismissCallback())
                        this.launch(requireActivity())
                    }
                }
            }.also { disposables.add(it) }
    }

    /**
     * Clearing the shared callback before opening the list means the next timer event with no
     * callback set goes through the launcher again.
     */
    class DismissCallback : Callback {
        override fun onDone() {
            SdkState.setCallback(null)
            OfferwallSdk.openList()
        }
    }

    lateinit var mainView: ViewGroup

    /**
     * Ticks are produced on the computation scheduler and delivered on the main thread. Each call
     * adds another interval to disposables. onPause clears it, and onResume does not restart it;
     * only another showAd call does.
     */
    open fun startCountdown() {
        ad?.run {
            io.reactivex.Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(CountdownObserver(this, this@OfferDetailFragment))
                .also { disposables.add(it) }
        }
    }

    /**
     * The tick count is ignored. The observer keeps a strong reference to the fragment until its
     * subscription is disposed.
     */
    class CountdownObserver(private val ad: Ad, private val fragment: OfferDetailFragment) : io.reactivex.functions.Consumer<Long> {
        override fun accept(t: Long?) {
            fragment.updateCountdownText(ad)
        }

    }

    open fun updateCountdownText(ad: Ad) {
        // Returns quietly once the view is gone, for example for a tick that arrives after the
        // view was destroyed.
        val btn = view?.findViewById<Button>(R.id.btn_call_to_action)
        if (btn == null) {
            return
        }

        // Both !! operators throw if the ad carries no viewItemsInfo or callToAction.
        val viewItemsInfo = ad.viewItemsInfo!!
        var message = viewItemsInfo.callToAction!!
        var string: String? = null
        var textSize = 0

        if (ad.nextParticipateAt != 0L) {
            if (message.contains("{NEXT_PARTICIPATE_TIME}")) {
                // Remaining time in whole seconds, clamped at 0. For example, 90,061,000 ms left
                // gives diff 90061, which is at least 86400, so the text is "1일 01시간 남음". 3725 s
                // left gives "01:02:05". A past time gives "00:00:00".
                var diff = (ad.nextParticipateAt - SdkState.now()) / 1000
                if (diff < 0) diff = 0
                string = if (diff >= 86400) {
                    String.format(
                        "%d일 %02d시간 남음",
                        (diff / 86400),
                        (diff % 86400 / 3600)
                    )
                } else {
                    String.format(
                        "%02d:%02d:%02d",
                        (diff / 3600),
                        (diff % 3600 / 60),
                        (diff % 60)
                    )
                }
                message = message.replace("{NEXT_PARTICIPATE_TIME}", string)
                textSize = 18
            }
        }

        // Runs after the first block. If both placeholders are present, both are replaced, but
        // string keeps only the delay text, so only that part gets the styling below.
        if (ad.delayCompleteAt != 0L) {
            if (message.contains("{DELAY_COMPLETE_TIME}")) {
                var diff = (ad.delayCompleteAt - SdkState.now()) / 1000
                if (diff < 0) diff = 0
                string = if (diff >= 86400) {
                    String.format(
                        "%d일 %02d시간 남음",
                        (diff / 86400),
                        (diff % 86400 / 3600)
                    )
                } else {
                    String.format(
                        "%02d:%02d:%02d",
                        (diff / 3600),
                        (diff % 3600 / 60),
                        (diff % 60)
                    )
                }
                message = message.replace("{DELAY_COMPLETE_TIME}", string)
                textSize = 18
            }
        }

        // string stays null when no placeholder was replaced, and the button keeps the text showAd
        // gave it.
        if (string != null) {
            val span: SpannableString = SpannableString(message)
            val date = StyleSpan(Typeface.BOLD)
            val normal = StyleSpan(Typeface.NORMAL)

            // 남은 시간 앞부분은 굵게, 남은 시간 부분은 보통 굵기로 표시
            val startIndex = span.indexOf(string)
            // indexOf takes the first match of the time text. The prefix from 0 to startIndex is
            // 18sp bold, and the time itself gets textSize, which is 18 whenever string is set. If
            // the time is at the very start, the prefix spans are empty.
            span.setSpan(
                AbsoluteSizeSpan(18, true),
                0,
                startIndex,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            span.setSpan(date, 0, startIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

            span.setSpan(
                AbsoluteSizeSpan(textSize, true),
                startIndex,
                startIndex + string.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            span.setSpan(
                normal,
                startIndex,
                startIndex + string.length,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )

            btn.text = span
        }
    }

    /**
     * Any previous error view is hidden first. The new view retries through
     * presenter.loadAd("reload") and is added to the fragment's root, which is cast to ViewGroup.
     */
    override fun showEmptyState() {
        clearError()

        this.context?.let {
            errorView = OfwErrorView(it).apply {
                setOnRetryListener(object : BaseErrorView.OnRetryListener {
                    override fun retry() {
                        presenter.loadAd("reload")
                    }
                })
            }
            view?.let {
                (it as ViewGroup).addView(errorView)
            }
        }
    }

    override val isAttached: Boolean get() {
        return isAdded
    }

    /**
     * Hides the view and drops the reference. Nothing here removes it from its parent.
     */
    override fun clearError() {
        errorView?.hide()
        errorView = null
    }

    /**
     * Posts to the UI thread so callers on any thread can use it. requireActivity() throws when
     * the fragment is detached; that exception is caught and printed, and the call is skipped.
     */
    override fun setLoading(loading: Boolean) {
        try {
            requireActivity().runOnUiThread {
                rootView.findViewById<ImageView>(R.id.progress)?.apply {
                    visibility = if (loading) View.VISIBLE else View.GONE
                    val drawable = this.drawable
                    if (drawable is AnimationDrawable) {
                        when {
                            loading -> drawable.start()
                            !loading -> drawable.stop()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * requireView() throws if the view has been destroyed. The title, subtitle and notice have
     * newlines turned into <br/> and are parsed as HTML, and empty values give "". Images load
     * only when the URL is not blank and a context exists.
     */
    override fun showAd(ad: Ad) {

        var linearLayout = requireView().findViewById<LinearLayout>(R.id.view_offerwall)
        linearLayout.visibility = View.VISIBLE
        this.ad = ad
        var btnString = ""

        ad.run {
            this.viewItemsInfo?.apply {
                this.image.let {
                    if (!it.isNullOrBlank() && context != null) {
                        ImageLoader.loadImage(context!!, this.image, requireView().findViewById(R.id.thumbnail))
                    }
                }

                requireView().findViewById<TextView>(R.id.title)
                    .setText(
                        if (this.title.isNullOrEmpty())
                            ""
                        else {
                            Html.fromHtml(this.title?.replace("\n", "<br/>"))
                        }
                    )

                requireView().findViewById<TextView>(R.id.subtitle)
                    .setText(
                        if (this.subtitle.isNullOrEmpty())
                            ""
                        else
                            Html.fromHtml(this.subtitle?.replace("\n", "<br/>"))
                    )

                requireView().findViewById<TextView>(R.id.info)
                    .setText(
                        if (this.eventNotice.isNullOrEmpty())
                            ""
                        else
                            Html.fromHtml(this.eventNotice?.replace("\n", "<br/>"))
                    )

                // Throws if callToAction is null. btnString is not read again in this method.
                btnString = this.callToAction!!

                val noticeDetail: String? = this.noticeDetail

                if (!noticeDetail.isNullOrBlank()) {
                    requireView().findViewById<TextView>(R.id.description).visibility = View.VISIBLE

                    requireView().findViewById<TextView>(R.id.description).setText(this.noticeDetail)
                } else {
                    requireView().findViewById<TextView>(R.id.description).visibility = View.GONE

                    requireView().findViewById<TextView>(R.id.description).setText("")
                }

                this.eventNoticeImage.let {
                    if (!it.isNullOrBlank() && context != null) {
                        ImageLoader.loadImage(context!!, this.eventNoticeImage, requireView().findViewById(R.id.view_event_image))
                    }
                }

                // A non-null titleBar becomes the toolbar title through showMessage.
                this.titleBar?.let { showMessage(it) }

                requireView().findViewById<Button>(R.id.btn_call_to_action).also {

                    it.text = this.callToAction

                    // Only the colours follow callToActionEnabled. The click listener below is set
                    // either way.
                    if (!this.callToActionEnabled) {
                        it.setBackgroundResource(R.drawable.button_disabled)
                        it.setTextColor(it.resources.getColor(R.color.button_text_disabled))
                    } else {
                        it.setBackgroundResource(R.drawable.button_enabled)
                        it.setTextColor(it.resources.getColor(R.color.button_text_enabled))
                    }

                    it.setTypeface(Typeface.DEFAULT_BOLD);

                    // when takes the first match, so a next-participate countdown wins over a
                    // delay-complete one. Countdown text uses the regular typeface, and everything
                    // else stays bold.
                    when {
                        (ad.nextParticipateAt != 0L
                                && ad.viewItemsInfo!!.callToAction!!.contains("{NEXT_PARTICIPATE_TIME}")) -> {
                            it.setTypeface(Typeface.DEFAULT);
                            updateCountdownText(ad)
                            startCountdown()

                        }

                        (ad.delayCompleteAt != 0L
                                && ad.viewItemsInfo!!.callToAction!!.contains("{DELAY_COMPLETE_TIME}")) -> {
                            it.setTypeface(Typeface.DEFAULT);
                            updateCountdownText(ad)
                            startCountdown()

                        }
                    }

                    // Clicks only emit into the subject. They reach the presenter only while the
                    // subscription from onResume is alive, that is, until onPause clears it.
                    it.setOnClickListener {
                        participateSubject.onNext("participate")
                    }
                }
            }
        }
    }

    override fun showFailure(reason: AdView2.ErrorReason) {

    }

    override fun showError(errorResponse: VellezoError) {
        // The message comes from the error, and the single positive button is given a null
        // listener.
        ErrorDialogBuilder(context)
            .apply {
                setMessage(errorResponse.message)
                setPositiveButton("확인", null)
            }.create().show()
    }

    override fun openLink(url: String) {
        // startActivity throws ActivityNotFoundException if no app can handle the URL.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onPause() {
        super.onPause()
        // The presenter is stopped first. Then all subscriptions are dropped, which ends the
        // countdown and click handling until the next resume.
        presenter.stop()
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        presenter.start()

        // Both subscriptions are created on every resume and added to `disposables`, which
        // `onPause` passes to `clear()`.
        subscribeParticipate()
        subscribeTimer()
    }

    override fun showMessage(title: String) {
        try {
            (activity as OfwDetailActivity).apply {
                setToolbarTitle(title)
            }
        } catch(ex: Exception) {
            ex.printStackTrace()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
