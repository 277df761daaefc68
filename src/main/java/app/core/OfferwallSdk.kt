/*
 * Runs the offerwall SDK as a process-wide singleton. start keeps a weak reference to the
 * application context, then sets up preferences, install-time records, the ad repository and the
 * user parameters, and finally reports packages that are already installed. The ad list, detail
 * pages and in-app browser are opened by building intents and starting them from that application
 * context with FLAG_ACTIVITY_NEW_TASK added. Participation and deeplinked ads go through
 * AdRepository2 streams, whose handlers either launch a landing URL or send errors to the caller's
 * ErrorCallback. Most members read the context, params or repository, so start must succeed before
 * they are used.
 */
package app.core

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build

import androidx.core.content.ContextCompat

import app.core.config.UiConfig
import app.core.network.UrlSupport

import co.vellezo.offerwall.api.AdRepository2
import co.vellezo.offerwall.data.Ad
import co.vellezo.offerwall.data.VellezoError
import co.vellezo.offerwall.data.Participate
import co.vellezo.offerwall.data.source.AdRepository
import co.vellezo.offerwall.data.source.local.InstallPackages
import co.vellezo.offerwall.data.source.local.MemoryCacheAdDataSource
import co.vellezo.offerwall.data.source.remote.CSServerAdDataSource
import co.vellezo.offerwall.receivers.InstallReceiver
import co.vellezo.offerwall.ui.BaseErrorView
import co.vellezo.offerwall.ui.BaseRetryView
import co.vellezo.offerwall.ui.DefaultRetryView
import co.vellezo.offerwall.ui.OfwErrorView
import co.vellezo.offerwall.ui.activity.OfwDetailWebViewActivity
import co.vellezo.offerwall.ui.activity.OfwListActivity
import co.vellezo.offerwall.ui.activity.OfwSupportActivity
import co.vellezo.offerwall.ui.base.list.BaseListActivity
import co.vellezo.offerwall.ui.defaults.DefaultRewardActivity
import co.vellezo.offerwall.ui.defaults.ListActivity
import co.vellezo.offerwall.ui.defaults.ListFragment
import co.vellezo.offerwall.ui.offerdetail.AdBaseFragment
import co.vellezo.offerwall.ui.offer.list.BaseTypedFragment
import co.vellezo.offerwall.utils.DebugLog

import com.google.gson.GsonBuilder

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.io.IOException
import java.lang.ref.WeakReference
import java.security.InvalidParameterException
import java.text.SimpleDateFormat
import java.util.Date

import retrofit2.HttpException

object OfferwallSdk {

    /**
     * Reading context before start throws UninitializedPropertyAccessException because this
     * lateinit is still unset. After start, the reference may be cleared and return null, so every
     * caller shown reaches it through a safe call with a fallback.
     */
    private lateinit var applicationContext: WeakReference<Context>
    private val context: Context?
        get() = applicationContext.get()

    private var ready = false
    val isReady: Boolean
        get() = ready

    private var enabled = false
    val isEnabled: Boolean
        get() = enabled

    /**
     * 현재 사용자의 매개변수를 정의합니다.
     */
    lateinit var params: Params private set

    init {
        // the production environment is looked up but not used
        Environment.Production
    }

    var environment: ServerEnvironment.Config = ServerEnvironment.defaultConfig()
        private set

    private var listener: Callback? = null

    var callback: Callback? = null
        private set

    var settings: Listener? = null
        private set

    lateinit var repository: AdRepository
        private set

    var customizer: UiConfig? = null
        private set

    var appCompatDelegate: androidx.appcompat.app.AppCompatDelegate? = null
        private set

    /**
     * Its title is sent as the title query parameter of the in-app browser link built in
     * openInAppBrowser.
     */
    var titleProvider: TitleProvider = TitleProvider()

    var ribbonLabel = "리워드"
        private set

    var label = ""
        private set

    var supportLabel = "이용문의"
        private set

    var requestCode = 17
        private set

    var icon: Drawable? = null
        private set

    /**
     * Resolves the accent colour on each read and yields 0 once the context reference has been
     * cleared.
     */
    val accentColor: Int
        get() {
            return context?.run {
                ContextCompat.getColor(this, Colors.accent)
            } ?: 0
        }

    /**
     * SDK 가 초기화되었는지 여부를 반환합니다.
     * @return 초기화 완료면 true, 아니면 false
     */
    fun isInitialized(): Boolean = this::applicationContext.isInitialized

    @JvmStatic
    fun initializedOrNull(): OfferwallSdk? = apply {
        if (! isInitialized()) return null
    }

    /**
     * Needs params, so calling this before start throws the lateinit access exception.
     */
    fun setAppId(appId: String) {
        this.params.appId = appId
    }

    /**
     * The listener stored here is the one setUserId notifies through onDone.
     */
    fun setListener(listener: Callback?) {
        this.listener = listener
    }

    /**
     * 사용자의 ID 를 설정합니다.
     * @param userId 설정할 사용자 ID 입니다.
     */
    fun setUserId(userId: String?) {
        // Before start has built params, the call is silently ignored.
        if (::params.isInitialized) {
            DebugLog.info("set uid: from='${params.userId}' to='$userId'")
            // Setting the same id again returns early, so the cache flag and the saved preferences
            // are left untouched.
            if (params.userId == userId) return

            params.userId = userId
            repository.setCacheIsDirty(true)

            Prefs.Accessor.run {
                // Wipes every stored preference, including the birth year and gender that
                // initialize reads back. The new id is written only after the wipe, otherwise it
                // would be erased as well.
                clear()

                // onDone fires only for a non-null id; setting null still clears the preferences
                // and stores null.
                userId?.let {
                    listener?.onDone()
                }

                writeString(Prefs.Accessor.Key.USER_ID, userId)
            }
        }
    }

    /**
     * Each screen class below comes from the customizer when one is set and its matching property
     * is non-null, and otherwise from the defaults declared after these getters.
     */
    val detailActivity: Class<out OfwDetailWebViewActivity>
        get() = customizer?.detailActivityClass ?: defaultDetailActivity
    val browserActivity: Class<out BaseRetryView>
        get() = customizer?.dialogClass ?: defaultBrowserActivity
    val infoActivity: Class<out BaseErrorView>
        get() = customizer?.popupClass ?: defaultInfoActivity
    val rewardActivity: Class<out AdBaseFragment>
        get() = customizer?.itemViewClass ?: defaultRewardActivity
    val listClass: Class<out BaseListActivity>
        get() = customizer?.listClass ?: defaultListClass
    val itemActivity: Class<out BaseTypedFragment>
        get() = customizer?.fragmentClass ?: defaultItemActivity
    val supportActivityClass: Class<out OfwSupportActivity>
        get() = customizer?.supportActivityClass ?: defaultSupportActivity

    private var defaultItemActivity = ListFragment::class.java
    private var defaultListClass = ListActivity::class.java
    private var defaultRewardActivity = DefaultRewardActivity::class.java
    private var defaultDetailActivity = OfwDetailWebViewActivity::class.java
    private var defaultBrowserActivity = DefaultRetryView::class.java
    private var defaultSupportActivity = OfwSupportActivity::class.java
    private var defaultInfoActivity = OfwErrorView::class.java

    /**
     * 호스트 앱이 애디슨을 이용하기 위한 초기화 작업을 수행합니다.
     *
     * @param context 필요한 컨텍스트
     */
    @Synchronized
    fun start(context: Context?, appId: String? = null, userId: String? = null): Boolean {
        // A second call returns false without touching any state, so different ids passed later
        // have no effect.
        initializedOrNull()?.run {
            DebugLog.info("VelleZo is already initialized")
            return false
        }

        // A null context throws before anything is stored, so the SDK stays uninitialized.
        if (context == null) throw InvalidParameterException("VelleZo must be initialized with a valid context")

        DebugLog.info("Initializing VelleZo version ${SdkInfo.version()}")

        // Must be assigned before initialize, because initialize reads the context back through
        // this reference.
        applicationContext = WeakReference(context.applicationContext)

        initialize(appId, userId)

        // Runs after initialize because the notification path needs the context and stores that
        // are set up there.
        notifyInstalledPackages()

        return true
    }

    private fun initialize(appId: String?, userId: String?) {
        context?.let { context ->
            Prefs.Accessor.init(context)
            // Prefs and InstallInfo must be initialized first, since setupInstallTime and the
            // Params block below read and write through them.
            InstallInfo.Reader.init(context)

            // The repository pairs an in-memory cache with the server source; openList and
            // setUserId depend on it existing.
            repository = AdRepository(MemoryCacheAdDataSource(), CSServerAdDataSource())

            // A null app id throws here, after preferences, install info and the repository are
            // set up but before params exists.
            appId ?: throw InvalidParameterException("VelleZo must be initialized with a valid app id")

            // a missing or blank value falls back to the package name
            val userIdOrPackageName = if (userId.isNullOrBlank()) context.packageName else userId

            setupInstallTime(context)

            params = Params(context, appId, userIdOrPackageName).apply {
                val accessor = Prefs.Accessor

                // For example, start(ctx, "app", null) with a stored USER_ID of "abc" gives userId
                // "abc"; with nothing stored it gives the package name. A non-blank argument
                // always wins over the stored value.
                this.userId = (if (userId.isNullOrBlank()) accessor.readString(Prefs.Accessor.Key.USER_ID) else userId) ?: userIdOrPackageName

                // Int.MIN_VALUE serves as the "not stored" marker, so the birth year stays as
                // Params set it unless a real value was saved.
                val birthYear = accessor.readInt(Prefs.Accessor.Key.BIRTH_YEAR, Int.MIN_VALUE)
                if (birthYear != Int.MIN_VALUE) {
                    this.birthYear = birthYear
                }

                val genderText = accessor.readString(Prefs.Accessor.Key.GENDER)
                // A gender with no stored text becomes UNKNOWN; otherwise the stored text goes
                // through Gender.Parser.
                this.gender = when (genderText) {
                    null -> Gender.UNKNOWN
                    else -> Gender.Parser.fromValue(genderText)
                }
            }

            // setAppId writes into params, so it can run only after params is assigned above.
            setAppId(appId)

            // From Android 8.0, manifest receivers no longer get most implicit broadcasts, so on
            // those versions the package-added receiver is registered at run time instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerInstallReceiver(context)
            }

            (context as? Application)?.registerActivityLifecycleCallbacks(ActivityTracker.Companion.instance)
        }
    }

    private fun setupInstallTime(context: Context) {
        val reader = InstallInfo.Reader
        // The first launch time is written only while it is absent, so it keeps the value from the
        // very first start.
        if (reader.read(InstallInfo.Reader.Key.FIRST_LAUNCH_TIME) == null) {
            FirstLaunchAction()
        }

        // Install and update times are rewritten on every start. Any failure is only logged and
        // leaves the previously stored values in place.
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

            var firstInstallTime: String
            // The pattern uses the device's default locale and time zone; Z appends the numeric
            // offset, such as +0900.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(Date(packageInfo.firstInstallTime)).apply { firstInstallTime = this }
            DebugLog.info("firstInstallTime = $firstInstallTime")
            reader.write(InstallInfo.Reader.Key.FIRST_INSTALL_TIME, firstInstallTime)

            var lastUpdateTime: String
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(Date(packageInfo.lastUpdateTime)).apply { lastUpdateTime = this }
            DebugLog.info("lastUpdateTime= $lastUpdateTime")
            reader.write(InstallInfo.Reader.Key.LAST_UPDATE_TIME, lastUpdateTime)

        } catch (e: Exception) {
            DebugLog.info("timestamp e = $e")
        }
    }

    private var installReceiver: InstallReceiver? = null
    private fun registerInstallReceiver(context: Context) {
        // Unregisters any earlier receiver before creating a new one, so the same broadcast is not
        // handled twice. An unregister failure is ignored.
        installReceiver?.run {

            try { context.unregisterReceiver(this) } catch (e: Exception) {}
            installReceiver = null
        }

        installReceiver = InstallReceiver().also { receiver ->
            IntentFilter().run {
                addAction(Intent.ACTION_PACKAGE_ADDED)
                // Package broadcasts carry a package: URI, so the filter matches them only once
                // this data scheme is added.
                addDataScheme("package")

                context.registerReceiver(receiver, this)
            }
        }
    }

    /**
     * Checks each package in the list that InstallPackages keeps and reports only those now
     * present. A null list, or a cleared context, does nothing.
     */
    fun notifyInstalledPackages() {
        context?.let { context ->
            InstallPackages.getPackages(context)?.let { packages ->
                packages.forEach { packageName ->
                    if (isInstalled(packageName)) {
                        InstallReceiver.notifyInstalled(context, packageName)
                    }
                }
            }
        }
    }

    fun isInstalled(packageName: String): Boolean {
        return context?.run {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // which is mapped to false below.
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                packageInfo.packageName == packageName
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        } ?: false
    }

    /**
     * Asks which activities can handle a store details link and returns true only when one of them
     * belongs to com.android.vending. A cleared context gives false.
     */
    fun isPlayStoreInstalled(): Boolean {
        return context?.let { context ->
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse("market://details?id=com.google.android.youtube")
            }

            context.packageManager.queryIntentActivities(intent, 0).any { info ->
                "com.android.vending" == info.activityInfo.packageName
            }
        } ?: false
    }

    fun participate(id: Int, callback: ErrorCallback?) {
        DebugLog.debug("participate")

        // The three handlers are subscribed in order: onNext, onError, then onComplete, which does
        // nothing.
        AdRepository2.participate(id).subscribe(
            ParticipateSuccessHandler(callback), ParticipateErrorHandler(callback), EmptyRunnable
        )
    }

    /**
     * Reads params directly, so calling it before start throws the lateinit access exception.
     */
    fun logCurrentInfo() {
        var message = "Display current info\n"
        message += "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n"
        message += "user:\n"
        message += "  user_id: ${params.userId}\n"
        message += "  gender: ${params.gender}\n"
        message += "  birth_year: ${params.birthYear}\n"
        message += "device:\n"
        message += "  google_ad_id: ${params.googleAdId}\n"
        message += "  is_lat: ${params.isLat}\n"
        message += "app:\n"
        message += "  package_name: ${params.packageName}\n"
        message += "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n"

        DebugLog.info(message)
    }

    private object EmptyRunnable : Action {
        override fun run() {
            // nothing..
        }
    }

    /**
     * Used for the deeplink ad fetch, so a failed fetch opens no screen and reports nothing.
     */
    private object IgnoreErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // ignore..
        }
    }

    private class ParticipateSuccessHandler constructor(private val callback: ErrorCallback?) : Consumer<Participate> {
        override fun accept(result: Participate) {
            // Placeholders in the landing URL are filled before the URL is logged, handed to the
            // callback and opened.
            val url = UrlSupport.fillPlaceholders(result.landingUrl)
            DebugLog.debug("landing_url=%s", url)

            // The callback receives the URL before the view intent is started.
            callback?.onMessage(url)

            // url 실행
            context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    private class ParticipateErrorHandler(private val callback: ErrorCallback?) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            var errorResponse = VellezoError()
            if (throwable is HttpException) {
                // Integer division groups codes by their first digit: 404 / 100 = 4 goes to
                // onApiError, while 500 / 100 = 5 falls through to onError.
                if (throwable.code() / 100 == 4) {
                    val response = throwable.response()
                    val gson = GsonBuilder().create()
                    try {
                        // If reading or parsing the body fails, the default `VellezoError` is
                        // the one reported.
                        errorResponse = gson.fromJson(response?.errorBody()?.string(), VellezoError::class.java)
                    } catch (e: Exception) {
                        // ignore...
                    }

                    // Hands the callback a new VellezoError built from the parsed code and
                    // message, not the parsed object itself.
                    callback?.onApiError(VellezoError(errorResponse.code, errorResponse.message))
                    return
                }
            }
            // Non-HTTP failures, such as network IOExceptions, and any non-4xx status reach the
            // callback unchanged.
            callback?.onError(throwable)
        }
    }

    // for web landing page

    fun openDetailPage(viewUrl: String, title: String?, options: Map<String, String>? = null) {
        // Does nothing when the context has been cleared.
        context?.run {
            // parse uri
            val uri = Uri.parse(viewUrl)
            // When IntentFactory gives no detail intent, the raw URL opens in whatever app handles
            // ACTION_VIEW.
            val browseIntent: Intent = IntentFactory.createDetailIntent(this, uri, title, options) ?: Intent(
                    Intent.ACTION_VIEW, Uri.parse(viewUrl)
            )

            try {
                // NEW_TASK is needed because the start comes from the application context rather
                // than from an activity. A missing handler is only logged.
                browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(browseIntent)
            } catch (e: ActivityNotFoundException) {
                DebugLog.info("Failed to open detail page")
                e.printStackTrace()
            }
        }
    }

    fun openInAppBrowser(keepParent: Boolean = false) {
        context?.let { context ->
            var inAppBrowserUrl = Uri.parse("vellezo://inappbrowser")
                    .buildUpon()
                    .appendQueryParameter("url", SdkInfo.browserUrl())
                    .appendQueryParameter("title", titleProvider.title)
                    .build()

            // appendQueryParameter encodes the browser URL and title, so their special characters
            // survive inside the vellezo link.
            var inAppBrowseIntent = IntentFactory.createInAppBrowserIntent(context, inAppBrowserUrl)
            inAppBrowseIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(inAppBrowseIntent)
        }
    }

    /**
     * 광고 리스트를 출력합니다.
     * @param adId      대상 광고 ID
     * @param tag       이동할 태그를 지정합니다.
     */
    fun openList(adId: Int? = null, keepParent: Boolean = true,
        tab: String? = null, tag: String? = null,
        extraInfo: Map<String, String>? = null, options: androidx.core.app.TaskStackBuilder? = null) {

        // Clears the repository and logs params before the context check; both are lateinit, so
        // start must have run.
        repository.clearAll()

        logCurrentInfo()

        context?.let { context ->
            if (adId != null) {
                // With an ad id, the list opens only after the ad is fetched with the "deeplink"
                // source string; a fetch error opens nothing.
                AdRepository2.fetchAd(adId, "deeplink").subscribe (
                    DeeplinkAdHandler(context, adId, keepParent, tab, tag, options),
                    IgnoreErrorHandler
                )
                return
            }

            // SINGLE_TOP together with CLEAR_TOP reuses an existing list activity and drops the
            // activities above it instead of stacking another copy.
            var baseListIntent = Intent(context, OfwListActivity::class.java)
            baseListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            baseListIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            baseListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            tab?.let { baseListIntent.putExtra("EXTRA_TAB_SLUG", it) }
            tag?.let { baseListIntent.putExtra("EXTRA_TAG_SLUG", it) }
            // With a TaskStackBuilder, the list intent is added last, so it ends up on top of the
            // caller's stack when all activities are started.
            if (options != null) {
                options.addNextIntent(baseListIntent)
                options.startActivities()
            } else {
                context.startActivity(baseListIntent)
            }
        }
    }

    /**
     * Builds the same list intent as openList, plus the fetched ad's view URL, title bar text,
     * keep-parent flag and an optional error message.
     */
    private class DeeplinkAdHandler(private val applicationContext: Context,
                                    adId: Int?,
                                    private val keepParent: Boolean,
                                    private val tab: String?,
                                    private val tag: String?,
                                    private val options: androidx.core.app.TaskStackBuilder?
    ) : Consumer<Ad> {
        override fun accept(ad: Ad) {
            Intent(applicationContext, OfwListActivity::class.java).run {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                customizer?.listClass

                // The checks run in order and only the first failing one sets the message. For
                // example, a visible native-view ad that has not passed the target packages check
                // gets the already-installed message.
                if (! ad.isNativeView && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    "Android OS 버전 5.0 이상 유저만 \n참여 가능합니다."
                } else if (! ad.isPassedTargetPackages) {
                    "이미 앱이 설치되어 있으며 신규 설치자만 참여 가능합니다."
                } else if (! ad.isVisible) {
                    "광고 참여 대상이 아닙니다."
                } else {
                    null
                }?.let {
                    // ERROR_MESSAGE is added only when one of the checks failed.
                    putExtra("ERROR_MESSAGE", it)
                }

                putExtra("EXTRA_VIEW_URL", ad.viewUrl)
                putExtra("EXTRA_DETAIL_TITLE", ad.viewItemsInfo?.titleBar)
                putExtra("EXTRA_KEEP_PARENT", keepParent)
                tab?.let { putExtra("EXTRA_TAB_SLUG", it) }
                tag?.let { putExtra("EXTRA_TAG_SLUG", it) }

                // Starts the same way as openList: through the TaskStackBuilder when one was
                // given, otherwise directly from the application context.
                if (options != null) {
                    options.addNextIntent(this)
                    options.startActivities()
                } else {
                    applicationContext.startActivity(this)
                }
            }
        }
    }

    /**
     * Because the object implements a function type, setupInstallTime runs it by writing
     * FirstLaunchAction(). Each run stamps the current time as the first launch time.
     */
    private object FirstLaunchAction : () -> Unit {
        override fun invoke() {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(Date()).apply {
                DebugLog.info("firstLaunchTime= $this")
                InstallInfo.Reader.write(InstallInfo.Reader.Key.FIRST_LAUNCH_TIME, this)
            }
        }
    }
}
