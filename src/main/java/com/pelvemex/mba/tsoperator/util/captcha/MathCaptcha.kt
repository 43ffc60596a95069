package com.pelvemex.mba.tsoperator.util.captcha

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.util.Random

/**
 * A small sum to solve before a form is sent: the picture shows "a + b = ?" or "a - b = ?" and
 * checkAnswer tells whether the typed result is right.
 */
class MathCaptcha(width: Int, height: Int, options: MathOptions) {

    enum class MathOptions { PLUS_MINUS }

    val image: Bitmap
    private val answer: Int

    init {
        val random = Random()
        var first = random.nextInt(20) + 1
        var second = random.nextInt(20) + 1
        val plus = options != MathOptions.PLUS_MINUS || random.nextBoolean()
        if (!plus && second > first) first = second.also { second = first }
        answer = if (plus) first + second else first - second
        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(image)
        canvas.drawColor(Color.parseColor("#EEEEEE"))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#212121")
            textSize = height * 0.5f
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText("$first ${if (plus) "+" else "-"} $second = ?", width / 2f, height * 0.68f, paint)
    }

    fun checkAnswer(typed: String): Boolean = typed.toIntOrNull() == answer
}
