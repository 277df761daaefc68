package co.vellezo.offerwall.data

/**
 * One offer as the server sends it (snake_case keys); times are epoch ms, 0 = none.
 */
class Ad {
    var id: Int = 0
    var adStatus: AdStatus? = null
    var isCompleted: Boolean = false
    var isCostPerInstall: Boolean = false
    var packageName: String? = null
    var isNativeView: Boolean = true
    var isPassedTargetPackages: Boolean = true
    var isVisible: Boolean = true
    var viewUrl: String? = null
    var nextParticipateAt: Long = 0
    var delayCompleteAt: Long = 0
    var viewItemsInfo: ViewItemsInfo? = null
    /** slugs of the tabs and tags the offer is listed under */
    var tabs: List<String>? = null
    var tags: List<String>? = null

    enum class AdStatus {
        ACTIVE,
        EXCEED_TIME_CAP
    }

    class ViewItemsInfo {
        var titleBar: String? = null
        var image: String? = null
        var eventNoticeImage: String? = null
        var title: String? = null
        var subtitle: String? = null
        var eventNotice: String? = null
        var noticeDetail: String? = null
        var callToAction: String? = null
        var callToActionEnabled: Boolean = true
    }
}
