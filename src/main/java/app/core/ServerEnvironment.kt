package app.core

/**
 * Base URLs of the offerwall server; Retrofit base URLs, so each ends in "/".
 */
object ServerEnvironment {

    class Config(private val adUrl: String, private val adListUrl: String, private val postbackUrl: String) {

        fun getAdUrl(): String = adUrl

        fun getAdListUrl(): String = adListUrl

        fun getPostbackUrl(): String = postbackUrl
    }

    fun defaultConfig(): Config = Config(
        "https://api.vellezo.example/",
        "https://api.vellezo.example/",
        "https://postback.vellezo.example/"
    )
}
