package app.core

object SdkInfo {

    fun version(): String = "1.0"

    /**
     * The in-app browser opens the offerwall server's own pages.
     */
    fun browserUrl(): String? = SdkContext.getServerUrls().getAdUrl()
}
