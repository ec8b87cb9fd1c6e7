/*
 * Draws a filled bar across the left part of the view, in proportion to a 0–100 progress value.
 * onSizeChanged records the size, setProgress stores the value and requests a redraw, and onDraw
 * combines them.
 */
package com.brivotra.module.mine.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.lib.common.BaseApplication
import com.zm.module.mine.R

class ProgressView: View {
    private var progress: Int = 0
    private var paint: Paint? = null
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    constructor(context: Context): super(context){
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){              //有参的构造函数，xml 文件会调用
        initPaint()
    }


    /**
      *@Description : 画笔初始化
      *
      */
    private fun initPaint() {
        paint = Paint()
        paint?.isDither = true
        paint?.isAntiAlias = true
        paint?.strokeWidth = 10f
        // The default colour comes from BaseApplication.app, so that application object must exist
        // before the view is constructed.
        paint?.color = ContextCompat.getColor(BaseApplication.app,R.color.colorPrimary)
    }


    override fun onDraw(canvas: Canvas) {
        paint?.also {
            // Integer math truncates: with width 250 and progress 33, 250*33 = 8250, and 8250/100
            // = 82 px wide. Progress is not clamped to 0–100 here.
            canvas.drawRect(0f,0f,(viewWidth * progress / 100).toFloat(),viewHeight.toFloat(),it)
        }
        super.onDraw(canvas)
    }



    /**
      * @Description : 在系统测量控件大小的时候，将父容器传递的值的宽度和高度记录下来
      *
     * @param w : 当前视图测量的宽度
     * @param h : 当前视图测量的高度
     * @param oldw：已经记录的宽度
     * @param oldh ：已经记录的高度
      */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        this.viewWidth = w
        this.viewHeight = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
      * @Description : 设置所占比例的颜色
      *
     * @param color : int 类型的颜色值
      */
    fun setColor(color: Int){
        // This does not invalidate, so the new colour appears on the next redraw, such as after
        // setProgress.
        paint?.color = color
    }

    /**
      * @Description : 设置占比值，也就是设置进度，当我们设置进度的时候，系统会自动调用 onDraw（）方法
      *
     * @param progress :  int 类型的占比值，如果是10 ，则占 10%
      */
    fun setProgress(progress: Int){
        this.progress = progress
        // invalidate() schedules onDraw with the new value.
        invalidate()
    }
}
