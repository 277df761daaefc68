/*
 * Animates its text from one integer to another over a settable duration. Each frame is formatted
 * with the DecimalFormat when one is set, else with plain toString.
 */
package co.vellezo.offerwall.utils

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.text.DecimalFormat

/**
 * Counts its number up from one value to another.
 */
class CountAnimationTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var animationDuration = 1000L
    private var decimalFormat: DecimalFormat? = null

    fun setAnimationDuration(duration: Long) {
        animationDuration = duration
    }

    fun setDecimalFormat(format: DecimalFormat) {
        decimalFormat = format
    }

    fun countAnimation(fromValue: Int, toValue: Int) {
        // Example: countAnimation(0, 1500) with format #,### shows values rising from 0 to 1,500
        // over the default 1000 ms.
        ValueAnimator.ofInt(fromValue, toValue).apply {
            duration = animationDuration
            addUpdateListener {
                val value = it.animatedValue as Int
                text = decimalFormat?.format(value) ?: value.toString()
            }
        }.start()
    }
}
