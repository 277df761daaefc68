/*
 * Draws a semicircular gauge: a background arc over the top half, a coloured arc whose sweep is
 * proportional to progress, and the progress number above the word Point. setProgress clamps the
 * value to maxProgress and stores it for the text at once. It then animates the displayed sweep
 * from its current angle to the new one, redrawing on every frame. onDraw rereads the view size on
 * each pass and records a text baseline that getTextPositionY returns afterwards.
 */
package com.zennera.ssamfi.ui.ctrl;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zennera.ssamfi.user.FontLoader;
import com.zennera.wifi.R;

public class HalfCircularProgressBar extends View {
    /* Values */
    private float currentSweep = 0;
    /**
     * Degrees covered at maxProgress.
     */
    private float maxSweep = 180;
    private int height;
    private int width;

    /* Customization */
    private int progressWidth = 30;
    private int animationDuration = 400;
    private int maxProgress = 100;
    private boolean showText = true;
    private boolean roundCap = true;
    private int progressColor = Color.BLACK;
    private int progressBgColor = Color.GRAY;
    private int textColor = Color.BLACK;

    /**
     * One Paint is shared by all the draw steps, so each step resets the colour, stroke and style
     * it needs before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int progress = 0;

    public HalfCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HalfCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private float progressToSweep(int progress) {
        // E.g. with maxProgress 100 and progress 37: 180/100 = 1.8, times 37 = 66.6, rounded to 67
        // degrees.
        float sweep = (maxSweep / maxProgress) * progress;
        return Math.round(sweep);
    }

    private void drawBackground(Canvas canvas) {
        // Uses integer halving, e.g. 30 gives 15. With width 300, height 150 and progressWidth 30
        // the box runs from 15,15 to 285,255. Its centre line sits at y 135, so the lower half of
        // the stroke, or a round cap, ends at 150, the bottom edge.
        final RectF rect = new RectF(progressWidth / 2, progressWidth / 2, width - progressWidth / 2, (height * 2) - progressWidth * 1.5f);
        paint.setColor(progressBgColor);
        paint.setStrokeWidth(progressWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);

        // Starting at -180 (the left side) and sweeping clockwise, a 180 degree arc traces the top
        // half.
        canvas.drawArc(rect, -180, maxSweep, false, paint);
    }

    private void drawProgress(Canvas canvas) {
        final RectF rect = new RectF(progressWidth / 2, progressWidth / 2, width - progressWidth / 2, (height * 2) - progressWidth * 1.5f);
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawArc(rect, -180, currentSweep, false, paint);
    }

    private void drawText(Canvas canvas) {
        final float textSize1 = getResources().getDimensionPixelSize(R.dimen.reward_wifi_usage_progressbar_text1_size);
        final float textSize2 = getResources().getDimensionPixelSize(R.dimen.reward_wifi_usage_progressbar_text2_size);
        final Typeface mediumFont = FontLoader.getFontByName(getContext(), getResources().getString(R.string.font_noto_sans_medium));
        final Typeface regularFont = FontLoader.getFontByName(getContext(), getResources().getString(R.string.font_noto_sans_regular));

        // Value
        paint.setTextSize(textSize1);
        paint.setTypeface(mediumFont);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);

        int x = (canvas.getWidth() / 2);
        int y = (canvas.getHeight() - 10);
        // The number's baseline sits one unit text size plus 10 px above the unit's baseline,
        // which is itself 10 px above the bottom.
        canvas.drawText(String.valueOf(progress), x, y - textSize2 - 10, paint);

        // Unit
        paint.setTextSize(textSize2);
        paint.setTypeface(regularFont);
        canvas.drawText("Point", x, y, paint);
    }

    private void updateDimensions() {
        width = getWidth();
        height = getHeight();
    }

    public void animateProgress(int textToInt, int millis) {

        /* Don't allow a textToInt to be larger than the max */
        if(textToInt > maxProgress)
            textToInt = maxProgress;
        // The number drawn switches at once; only the arc is animated.
        progress = textToInt;


        // Starting from currentSweep means a new call during a running animation continues from
        // the angle already on screen.
        final ValueAnimator animator = ValueAnimator.ofFloat(currentSweep, progressToSweep(textToInt));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(millis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentSweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.start();
    }

    public int getTextPositionY() {
        return this.textPositionY;
    }

    private int textPositionY = 0;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateDimensions();
        drawBackground(canvas);
        drawProgress(canvas);
        if(showText) {
            drawText(canvas);
            // Measured after drawText, so it uses the unit text's size and font; it stays 0 until
            // the first draw with text shown.
            this.textPositionY = (int)((canvas.getHeight() / 2) - ((paint.descent()+ paint.ascent())/2));
        }
    }

    public void setMaxProgress(int maxProgress) {
        // Only redraws; currentSweep keeps its old angle until the next setProgress converts
        // progress with the new maximum.
        this.maxProgress = maxProgress;
        this.invalidate();
    }

    public void setProgress(int textToInt) {
        animateProgress(textToInt, animationDuration);
    }

    public void setProgressBgColor(int color) {
        this.progressBgColor = color;
        this.invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        this.invalidate();
    }

    public void setProgressWidth(int width) {
        this.progressWidth = width;
        this.invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        this.invalidate();
    }
}
