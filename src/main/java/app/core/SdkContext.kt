package app.core

/**
 * What the API layer reads from the started SDK: its server URLs and the user's params.
 */
object SdkContext {

    fun getServerUrls(): ServerEnvironment.Config = OfferwallSdk.environment

    fun getParams(): Params = OfferwallSdk.params
}
