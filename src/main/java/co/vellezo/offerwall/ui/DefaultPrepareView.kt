/*
 * Shows a preparing overlay with an icon and an optional counted-up points figure, then fades
 * itself out. On attach it takes its lifetime from the icon's frame animation when there is one,
 * schedules hide() on the main thread after that time, and starts the icon on the UI thread. A tap
 * on the content hides it early, so hide() can run twice: once from the tap and once from the
 * timer.
 */
package co.vellezo.offerwall.ui

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import app.core.OfferwallSdk
import app.core.sdk.R
import co.vellezo.offerwall.utils.CountAnimationTextView
import java.text.DecimalFormat

class DefaultPrepareView : BasePrepareView {
    /**
     * Milliseconds before the automatic hide; overwritten on attach when the icon is a frame
     * animation.
     */
    var duration = 1800L
    /**
     * Read once when the view is created; a null icon leaves the image view untouched.
     */
    var drawable : Drawable? = OfferwallSdk.titleProvider.icon
    var textAnimationDuration = 1000L

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Inflated without a parent, so the layout root's own layout attributes are dropped and
        // addView applies default parameters.
        LayoutInflater.from(context).inflate(R.layout.view_prepare, null).also {
            addView(it)
            it.setOnClickListener { hide() }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            drawable.let {
                if (it is AnimationDrawable) {
                    // Stay visible for the whole frame animation plus a short margin
                    var millis: Long = 0
                    for (i in 0 until it.numberOfFrames) {
                        val frameDuration = it.getDuration(i)
                        millis += frameDuration
                    }
                    // Example: three frames of 100 ms each give 300 + 500 = 800 ms.
                    duration = millis + 500
                }
            }
        } catch (e: Exception) {
        }

        try {
            // The background thread only posts the delayed hide to the main looper, so hide()
            // itself runs on the UI thread.
            Thread {
                Handler(Looper.getMainLooper()).postDelayed({
                    hide()
                }, duration)
            }.start()
        } catch (e: Exception) {
        }

        startDrawableAnimation()
    }

    fun hide() {
        val ivThumb = findViewById<ImageView>(R.id.animationView)
        try {
            if (ivThumb.animation != null) {
                ivThumb.animation.cancel()
            }
        } catch (e: Exception) {
        }

        // Fades to transparent over 200 ms, then sets GONE so the overlay no longer takes space or
        // touches.
        animate()
            .alpha(0f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(200)
            .withEndAction { visibility = GONE }
    }

    fun setAccumulablePoints(point: Int) {
        val text: CountAnimationTextView = findViewById(R.id.accumulablePointsView)
        // Counts up from 0 to point over textAnimationDuration; for example, 12345 is formatted as
        // 12,345.
        text.setAnimationDuration(textAnimationDuration)
        text.setDecimalFormat(DecimalFormat("#,###"))
        text.countAnimation(0, point)
    }

    fun startDrawableAnimation() {
        Thread {
            val ivThumb = findViewById<ImageView>(R.id.animationView)
            try {
                if (drawable is AnimationDrawable) {
                    (drawable as AnimationDrawable?).run {
                        this?.let {
                            // Plays once and stops on its last frame instead of looping.
                            it.isOneShot = true
                            // Setting and starting the drawable are posted so they run on the UI
                            // thread instead of this worker thread.
                            ivThumb.post {
                                ivThumb.setImageDrawable(it)
                                it.start()
                            }
                        }
                    }

                } else if (drawable != null) {
                    ivThumb.post { ivThumb.setImageDrawable(drawable) }
                }
            } catch (e: OutOfMemoryError) {

            } catch (e: Exception) {
            }
        }.start()
    }
}
