/*
 * Asks the user to confirm a deletion. The caller sets tipsText and deleteClick on an instance,
 * then calls show. onViewCreated puts the text in place and wires two buttons: both dismiss the
 * dialog, but only tv_know then runs deleteClick. onCreate, onCreateView and onStart each try to
 * size the window to the full screen and hide the system bars, and show falls back to a state-loss
 * commit when a normal show throws. Most lifecycle callbacks log their name through Timber under
 * TAG.
 */
package com.brivotra.module.mine.component

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zm.module.mine.R
import timber.log.Timber

class DeleteBeforeDialog : DialogFragment() {
    private val TAG = "DeleteBeforeDialog"
    /**
     * Read once in onViewCreated, so it must be set before the view is created; it stays empty if
     * never set.
     */
    var tipsText = ""
    /**
     * Runs after the dialog has been asked to dismiss; the default does nothing.
     */
    var deleteClick: () -> Unit = {}

    override fun getTheme(): Int {
        return R.style.NoBackGroundDialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.tag(TAG).d("onActivityCreated")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.tag(TAG).d("onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(TAG).d("onCreate")
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)
        if (dialog != null) {
            // MATCH_PARENT in both dimensions, so the window fills the screen.
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog?.window?.decorView?.apply {
                // The flags are OR'd onto the current value, so flags set earlier are kept.
                systemUiVisibility = (systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.tag(TAG).d("onCreateView")
        if (dialog != null) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog?.window?.decorView?.apply {
                systemUiVisibility = (systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE)
            }

        }
        return inflater.inflate(R.layout.dialog_before_delete_tips, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(TAG).d("onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag(TAG).d("onDestroyView")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.tag(TAG).d("onDetach")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(TAG).d("onPause")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(TAG).d("onResume")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(TAG).d("onStart")
        if (dialog != null) {
            // Runs after super.onStart(), where DialogFragment shows its dialog, so the
            // full-screen size and flags are applied to a window already on screen.
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog?.window?.decorView?.apply {
                systemUiVisibility = (systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE)
            }

        }
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(TAG).d("onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag(TAG).d("onViewCreated")
        requireView()?.apply {
            findViewById<TextView>(R.id.tv_tips).also {
                it.text = tipsText
            }
            // Dismisses first and then invokes deleteClick, so the callback runs once the
            // dismissal has been requested.
            findViewById<TextView>(R.id.tv_know).let {
                it.setOnClickListener {
                    this@DeleteBeforeDialog.dismissAllowingStateLoss()
                    deleteClick.invoke()
                }
            }
            // Cancel path: it only dismisses, and deleteClick is never invoked.
            findViewById<TextView>(R.id.tv_not).let {
                it.setOnClickListener {
                    this@DeleteBeforeDialog.dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        Timber.tag(TAG).d("dismissAllowingStateLoss")
    }

    /**
     * When super.show throws IllegalStateException, the same fragment is added with
     * commitAllowingStateLoss instead. Any exception from that fallback is not caught, and "show"
     * is logged only when no exception escapes.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (ignored: IllegalStateException) {
            Timber.tag(TAG).e(ignored)
            // State already saved: fall back to a commit that allows state loss
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
        Timber.tag(TAG).d("show")
    }

    companion object {
        /**
         * Takes no arguments, so tipsText and deleteClick live only in fields and must be set on
         * the returned instance before show; a recreated instance starts with their defaults.
         */
        fun createInstance(): DeleteBeforeDialog {
            return DeleteBeforeDialog()
        }
    }
}
