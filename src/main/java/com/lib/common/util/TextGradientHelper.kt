package com.lib.common.util

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

/**
 * 设置TextView的文本渐变效果
 *
 * @param textStr 要显示的文本内容
 * @param startColor 渐变起始颜色，字符串格式的颜色值
 * @param endColor 渐变结束颜色，字符串格式的颜色值
 * @param type 平铺模式，0表示CLAMP，其他值或null表示REPEAT
 */
fun TextView.setTextGradient(
    textStr: String,
    startColor: String,
    endColor: String,
    type: Int? = 0,
) {
    // 设置TextView的文本内容
    text = textStr

    // 获取TextView的文本画笔
    val paint = this.paint

    // 获取TextView的文本大小
    val textSize = paint.textSize

    // 将字符串格式的颜色值转换为颜色整型
    val startColor = Color.parseColor(startColor)
    // parseColor throws IllegalArgumentException on an unrecognized color string, before the
    // text's shader is changed.
    val endColor = Color.parseColor(endColor)

    // 根据类型选择渐变的平铺模式
    val mode = if (type == 0) Shader.TileMode.CLAMP else Shader.TileMode.REPEAT
    // The gradient runs vertically over one text-size height; e.g. at 48px text size it spans y
    // from 0 to 48, then clamps or repeats beyond that.
    val shader = LinearGradient(
        0f, 0f, 0f, textSize,
        startColor, endColor, mode
    )

    // 将渐变着色器应用到文本画笔上，使文本呈现渐变颜色
    paint.shader = shader

    // 标记TextView需要重绘，以更新渐变效果
    invalidate()
}
