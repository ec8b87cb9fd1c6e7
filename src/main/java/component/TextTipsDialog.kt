/*
 * Shows a full-screen tips dialog with a title, a body text and three tap targets. The caller sets
 * title and content, and optionally clickCallback, before show; onViewCreated then copies the
 * texts into the layout and wires the taps. The close image and the cancel text both dismiss the
 * dialog, while tv_repair only runs clickCallback. The texts go through onSaveInstanceState and
 * come back in onCreate, so a recreated dialog keeps them. Each lifecycle step is logged under one
 * Timber tag.
 */
package component

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.zm.libSettings.R
import timber.log.Timber

class TextTipsDialog : DialogFragment() {
    private val logTag = "TextTipsDialog"

    /**
     * Read once in onViewCreated; set title and content before show, since later changes do not
     * reach the views. Both are kept in the saved state, so a recreated dialog shows them again.
     */
    var title = ""
    var content = ""

    /**
     * Runs on the tv_repair tap only; the default does nothing. The dialog is not dismissed after
     * the callback, so the callback must dismiss it if needed. Unlike the texts it is not kept in
     * the saved state: a caller sets it again on a recreated dialog.
     */
    var clickCallback: (() -> Unit) = {







    }

    /**
     * The close and cancel taps use this, so a dismissal after the host has saved its state does
     * not throw.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        Timber.tag(logTag).d("dismissAllowingStateLoss")
    }

    /**
     * Names the same style that onCreate passes to setStyle, so the theme stays the same whichever
     * one the dialog reads.
     */
    override fun getTheme(): Int {



        return R.style.NoBackGroundDialog


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.tag(logTag).d("onActivityCreated")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Timber.tag(logTag).d("onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(logTag).d("onCreate")
        // A null bundle means a first creation, so the values the caller set stay as they are. On
        // recreation, a missing key falls back to "".
        savedInstanceState?.let {
            title = it.getString("title", "")
            content = it.getString("content", "")
        }


        // This has to run in onCreate, before the dialog is built, or the style does not apply.
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)


        // The same window setup runs in onCreate, onCreateView and onStart, and each only acts
        // when a dialog exists. MATCH_PARENT stretches the window over the screen.
        if (dialog != null) {
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            dialog?.window?.decorView?.apply {
                // OR-ing keeps the flags already set and adds full screen, hidden navigation,
                // stable layout and immersive mode.
                systemUiVisibility = systemUiVisibility.or(
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_IMMERSIVE

                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.tag(logTag).d("onCreateView")


        if (dialog != null) {
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            dialog?.window?.decorView?.apply {
                systemUiVisibility = systemUiVisibility.or(
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_IMMERSIVE

                )
            }
        }

        // attachToRoot is false because the DialogFragment puts the returned view into the dialog
        // itself.
        return inflater.inflate(R.layout.dialog_text_tips, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(logTag).d("onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Timber.tag(logTag).d("onDestroyView")
    }

    override fun onDetach() {
        super.onDetach()
        Timber.tag(logTag).d("onDetach")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(logTag).d("onPause")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(logTag).d("onResume")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(logTag).d("onStart")


        // By now the dialog exists, so this pass reapplies the full-screen size and flags each
        // time the dialog starts.
        if (dialog != null) {
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            dialog?.window?.decorView?.apply {
                systemUiVisibility = systemUiVisibility.or(
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_IMMERSIVE

                )
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(logTag).d("onStop")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys are the ones onCreate reads back.
        outState.putString("title", title)
        outState.putString("content", content)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout must contain all five ids used here, or a lookup returns null and setting
        // text or a listener on it throws.
        val tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
        tvTitle.text = title

        val tvContent = requireView().findViewById<TextView>(R.id.tv_content)
        tvContent.text = content

        val imgClose = requireView().findViewById<ImageView>(R.id.img_close)
        imgClose.setOnClickListener {
            dismissAllowingStateLoss()
        }

        val tvCancel = requireView().findViewById<TextView>(R.id.tv_cancel)
        tvCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }

        val tvSure = requireView().findViewById<TextView>(R.id.tv_repair)
        // This tap does not dismiss the dialog itself.
        tvSure.setOnClickListener {
            clickCallback.invoke()


        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // If the normal commit throws IllegalStateException, the error is logged and the dialog is
        // added again under the same tag with commitAllowingStateLoss. "show" is logged on both
        // paths.
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {

            Timber.tag(logTag).e(e)
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
        Timber.tag(logTag).d("show")
    }

    companion object {
        /**
         * Takes no arguments, so set title, content and clickCallback on the returned instance
         * before calling show.
         */
        fun newInstance(): TextTipsDialog {
            return TextTipsDialog()
        }
    }
}
