package com.app.flowlauncher.Utils

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.TypedValue
import android.view.View

object Utils {

    /**
     * The result is truncated, not rounded: 1.5 dp at density 1.0 gives 1 px.
     */
    fun dpToPx(dp: Float, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()

    /**
     * A short tick for taps that change something, such as opening a widget's settings.
     */
    fun vibrate(view: View) {
        // The cast is nullable, so a device with no vibrator service gets no tick and no crash.
        val vibrator = view.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        vibrator?.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
