/*
 * Pops a view in by scaling X and Y from 0 to 1 over 1000 ms, then chains an endless pulse between
 * 1 and 0.9 once the pop-in ends. startAnim records both sets per view in a weak map, and stopAnim
 * uses that record to cancel them. The canceled flag in the entry listener keeps a cancelled
 * pop-in from starting the pulse.
 */
package utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import com.lib.common.util.LogUtils
import java.util.WeakHashMap

object ReverseButtonAnimUtils {

    /** The entry and pulse sets started on each view, for stopAnim. */
    private val running = WeakHashMap<View, List<AnimatorSet>>()

    /**
     * The default duration is 1000 / 4 * 3 = 750 ms, the length of each half of the pulse:
     * shrinking to 0.9 takes 750 ms and growing back takes another 750 ms. A null view records
     * nothing for stopAnim. Only the entry set is returned, so once the pulse has begun it can be
     * stopped only through stopAnim.
     */
    fun startAnim(view: View?, duration: Long = 1000L / 4 * 3): AnimatorSet {

        val animatorSetList = ArrayList<AnimatorSet>(4)

        val entryAnimatorSet = AnimatorSet()

        val enterScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f)
        val enterScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f)
        enterScaleY.addPauseListener(object : Animator.AnimatorPauseListener{
            override fun onAnimationResume(animation: Animator?) {
                LogUtils.info("animator ReverseButtonAnimUtils onAnimationResume")
            }

            override fun onAnimationPause(animation: Animator?) {
                LogUtils.info("animator ReverseButtonAnimUtils onAnimationPause")
            }
        })

        // A set-level duration overrides each child's duration, so both scale animators run for
        // 1000 ms.
        entryAnimatorSet.duration = 1000L

        val pulseAnimatorSet = AnimatorSet()
        val endX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f)
        val endY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f)
        pulseAnimatorSet.duration = duration

        endX.repeatMode = ValueAnimator.REVERSE
        endY.repeatMode = ValueAnimator.REVERSE

        // INFINITE with REVERSE keeps the pulse going until its set is cancelled, because nothing
        // in it ends on its own.
        endX.repeatCount = ValueAnimator.INFINITE
        endY.repeatCount = ValueAnimator.INFINITE

        animatorSetList.add(pulseAnimatorSet)

        entryAnimatorSet.addListener(object :Animator.AnimatorListener{
            private var canceled = false

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The pulse is chained in the end callback, so it starts only after the pop-in
                // finishes; a cancel also ends the set, and then no pulse starts.
                if (canceled) return
                pulseAnimatorSet.play(endX).with(endY)
                pulseAnimatorSet.start()
            }

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }

            override fun onAnimationStart(animation: Animator) {
                canceled = false
            }
        })
        entryAnimatorSet.play(enterScaleX).with(enterScaleY)
        entryAnimatorSet.start()
        // A second startAnim on the same view replaces this entry, so stopAnim then cancels only
        // the newest pair of sets.
        view?.let { running[it] = listOf(entryAnimatorSet, pulseAnimatorSet) }

        return entryAnimatorSet
    }

    fun stopAnim(view: View?) {
        view?.clearAnimation()
        // Cancelling the entry set fires onAnimationCancel before onAnimationEnd, so the flag
        // blocks the pulse, and cancelling the pulse set ends its infinite repeat. clearAnimation
        // acts only on view Animations, not on these property animators.
        running.remove(view)?.forEach { it.cancel() }
    }
}
