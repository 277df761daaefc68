package co.vellezo.offerwall.ui.page

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the SDK's screens.
 */
open class BaseActivity : AppCompatActivity()
