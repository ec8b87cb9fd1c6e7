/*
 * A stopwatch screen that counts whole seconds and shows them as HH:MM:SS. The action button
 * starts or pauses a repeating one-second CountDownTimer, and each counted tick adds to
 * elapsedMillis and rewrites the time text. The end button cancels the timer, hides itself and
 * sets the count back to zero. A null timer is the only signal of "not running", and the click
 * handlers and onDestroyView all follow that rule.
 */
package com.zennora.king.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.wifi.R
import com.lib.common.BaseFragment

@Route(path = "/king/thinking_optimize")
class ThinkingOptimizeFragment : BaseFragment() {

    /**
     * Non-null only while counting, so both "not started" and "paused" are null, and the action
     * button's click branches on that alone.
     */
    var timer: CountDownTimer? = null
    /**
     * Kept across pauses so that resuming continues from the same total; only the end button
     * clears it.
     */
    var elapsedMillis: Long = 0L
    var timeView: TextView? = null
    var actionButton: TextView? = null
    var endButton: TextView? = null
    var backImage: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_thinking_optimize, container, false)
    }

    override fun onDestroyView() {
        // Cancelled before the views go away, so no later tick writes into a dead view.
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    private fun startTimer() {
        // The 60 s window is arbitrary because onFinish restarts the same timer, so ticks keep
        // coming until it is cancelled.
        // start() ticks at once; that first tick is no elapsed second, while each restart's is.
        var startTick = true
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (startTick) { startTick = false; return }
                // Each counted tick adds a fixed 1000 ms rather than measuring the real time that
                // passed.
                elapsedMillis += 1000
                timeView?.text = formatElapsed(elapsedMillis)
            }

            override fun onFinish() {
                // Restarts through the field, so the new 60 s window keeps the same callbacks and
                // the count goes on.
                timer?.start()
            }
        }
        timer?.start()
    }

    /**
     * For example, 3,725,000 ms gives 3725 s, which is 1 h, 2 min and 5 s, so "01:02:05"; hours
     * are not wrapped, and %02d only pads, so 100 h prints three digits.
     */
    fun formatElapsed(milliseconds: Long): String {
        val totalSeconds = milliseconds / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backImage = view.findViewById<ImageView>(com.zennora.king.R.id.iv_back)
        actionButton = view.findViewById<TextView>(R.id.tv_btn)
        endButton = view.findViewById<TextView>(R.id.tv_btn_end)
        timeView = view.findViewById<TextView>(R.id.tv_time)
        backImage?.setOnClickListener {
            router.pop()
        }
        actionButton?.setOnClickListener {
            // Null means start or resume; otherwise the timer is paused and elapsedMillis is kept.
            if (timer == null) {
                startTimer()
                endButton?.visibility = View.VISIBLE
                actionButton?.text = "暂停计时"
            } else {
                timer?.cancel()
                timer = null
                actionButton?.text = "继续计时"
            }
        }
        endButton?.setOnClickListener {
            timer?.cancel()
            timer = null
            actionButton?.text = "开始计时"
            endButton?.visibility = View.GONE
            // Reset together with the text, so the next start counts from zero.
            elapsedMillis = 0L
            timeView?.text = "00:00:00"
        }
    }
}
