/*
 * Pulses a View's scale in a loop: after a start delay it shrinks from fromScale to toScale, then
 * grows back. The setters only store fields and return the builder, so they must be called before
 * startAnimation, which reads them once. startAnimation plays two ObjectAnimators in sequence
 * inside an AnimatorSet. A listener restarts that set each time it ends.
 */
package utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

class ScaleAnimationBuilder private constructor(private val mTarget: View) {
    /**
     * The defaults are a 600 ms delay, 500 ms for each half, and a scale from 1.0 to 0.8.
     */
    private var mStartDelay: Long = 600
    private var mDuration: Long = 500
    private var mFromScale = 1.0f
    private var mToScale = 0.8f
    fun setDelay(startDelay: Long): ScaleAnimationBuilder {
        mStartDelay = startDelay
        return this
    }

    fun setFromScale(fromScale: Float): ScaleAnimationBuilder {
        mFromScale = fromScale
        return this
    }

    fun setDuration(duration: Long): ScaleAnimationBuilder {
        mDuration = duration
        return this
    }

    fun setToScale(toScale: Float): ScaleAnimationBuilder {
        mToScale = toScale
        return this
    }

    fun startAnimation() {
        // scaleX 缩放 fromScale -> toScale
        val scaleXPropertyValuesHolder =
            PropertyValuesHolder.ofFloat("scaleX", mFromScale, mToScale)
        // scaleY 缩放 fromScale -> toScale
        val scaleYPropertyValuesHolder =
            PropertyValuesHolder.ofFloat("scaleY", mFromScale, mToScale)
        // scaleX 恢复 toScale -> fromScale
        val scaleXReducePropertyValuesHolder =
            PropertyValuesHolder.ofFloat("scaleX", mToScale, mFromScale)
        // scaleY 恢复 toScale -> fromScale
        val scaleYReducePropertyValuesHolder =
            PropertyValuesHolder.ofFloat("scaleY", mToScale, mFromScale)

        //缩放
        val scaleBefore = ObjectAnimator.ofPropertyValuesHolder(
            mTarget, scaleXPropertyValuesHolder, scaleYPropertyValuesHolder
        )
        // The delay is set only on the shrinking animator. Because the whole set restarts, each
        // cycle still waits before shrinking: 600 + 500 + 500 = 1600 ms with the defaults.
        scaleBefore.startDelay = mStartDelay
        scaleBefore.duration = mDuration
        scaleBefore.interpolator = AccelerateDecelerateInterpolator()

        //恢复原状
        val scaleAfter = ObjectAnimator.ofPropertyValuesHolder(
            mTarget, scaleXReducePropertyValuesHolder, scaleYReducePropertyValuesHolder
        )
        scaleAfter.duration = mDuration
        scaleAfter.interpolator = AccelerateDecelerateInterpolator()

        //组合动画
        val animatorSet = AnimatorSet()
        // Played one after the other, scaleAfter starts only when scaleBefore ends, so the view
        // always returns to fromScale before the next cycle.
        animatorSet.playSequentially(scaleBefore, scaleAfter)
        animatorSet.addListener(LoopAnimatorListener())
        animatorSet.start()
    }

    // 动画结束后重新开始，实现循环播放
    class LoopAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        /**
         * Here the animation is the AnimatorSet itself, and restarting it from onAnimationEnd is
         * what makes the loop.
         */
        override fun onAnimationEnd(animation: Animator) {
            animation.start()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to get a builder for a target view.
         */
        fun create(target: View): ScaleAnimationBuilder {
            return ScaleAnimationBuilder(target)
        }
    }
}
