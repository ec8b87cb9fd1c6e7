/*
 * Displays a full-screen, backgroundless dialog that shows the caller's tipsText in tv_tips, and
 * tapping tv_know dismisses it. The text is written to the saved state and read back in onCreate,
 * so it survives recreation. Whenever a dialog exists, onCreate, onCreateView and onStart each
 * stretch its window to match the parent and OR in fullscreen, hide-navigation, layout-stable and
 * immersive system UI flags. If show throws IllegalStateException, it retries by adding the
 * fragment in a transaction committed with state loss allowed. Most other lifecycle callbacks only
 * log their own name under logTag.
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

/**
 * Shows tipsText with a single button that dismisses it. Set tipsText before the view is created;
 * it is kept in the saved state, so a recreated dialog shows it again.
 */
class DeleteTipsDialog : DialogFragment() {

  private val logTag: String = "DeleteTipsDialog"

  /**
   * On recreation, onCreate replaces this with the saved copy, so a value assigned before then is
   * overwritten by whatever was last saved.
   */
  var tipsText: String = ""

  companion object Factory {
    /**
     * Takes no arguments, so the caller must set tipsText on the returned instance before the view
     * is created.
     */
    fun newInstance(): DeleteTipsDialog {
      return DeleteTipsDialog()
    }
  }

  /**
   * Clearing the text before dismissing means any state saved afterwards holds an empty string
   * instead of the old message.
   */
  override fun dismissAllowingStateLoss() {
    tipsText = ""
    super.dismissAllowingStateLoss()
    Timber.tag(logTag).w("dismissAllowingStateLoss")
  }

  override fun getTheme(): Int {
    return R.style.NoBackGroundDialog
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    Timber.tag(logTag).w("onActivityCreated")
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    Timber.tag(logTag).w("onAttach")
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Timber.tag(logTag).w("onCreate")
    // Runs only when recreated; the key matches the one written in onSaveInstanceState, and a
    // missing key gives an empty string.
    savedInstanceState?.let { tipsText = it.getString("tipsText", "") }
    // Calling setStyle in onCreate makes the style apply to the dialog that is built later;
    // getTheme returns the same style.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.NoBackGroundDialog)
    if (dialog != null) {
      dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      //set hide navigationBar
      val uiVisibility = dialog?.window?.decorView?.systemUiVisibility
      val flags = (View.SYSTEM_UI_FLAG_FULLSCREEN
          or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          or View.SYSTEM_UI_FLAG_IMMERSIVE)
      if (uiVisibility != null) {
        // OR-ing keeps the flags already on the decor view and adds the four immersive ones.
        dialog?.window?.decorView?.systemUiVisibility = uiVisibility or flags
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    Timber.tag(logTag).w("onCreateView")
    if (dialog != null) {
      dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      //set hide navigationBar
      val uiVisibility = dialog?.window?.decorView?.systemUiVisibility
      val flags = (View.SYSTEM_UI_FLAG_FULLSCREEN
          or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          or View.SYSTEM_UI_FLAG_IMMERSIVE)

      if (uiVisibility != null) {
        dialog?.window?.decorView?.systemUiVisibility = uiVisibility or flags
      }
    }
    // Inflated with attachToRoot false, because the DialogFragment places the returned view into
    // its dialog itself.
    return inflater.inflate(R.layout.dialog_delete_tips, container, false)
  }

  override fun onDestroy() {
    super.onDestroy()
    Timber.tag(logTag).w("onDestroy")
  }

  override fun onDestroyView() {
    super.onDestroyView()
    Timber.tag(logTag).w("onDestroyView")
  }

  override fun onDetach() {
    super.onDetach()
    Timber.tag(logTag).w("onDetach")
  }

  override fun onPause() {
    super.onPause()
    Timber.tag(logTag).w("onPause")
  }

  override fun onResume() {
    super.onResume()
    Timber.tag(logTag).w("onResume")
  }

  override fun onStart() {
    super.onStart()
    Timber.tag(logTag).w("onStart")
    if (dialog != null) {
      // By onStart the dialog has been created, so its window gets the full-screen size and flags
      // here before it becomes visible.
      dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
      //set hide navigationBar
      val uiVisibility = dialog?.window?.decorView?.systemUiVisibility
      val flags = (View.SYSTEM_UI_FLAG_FULLSCREEN
          or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          or View.SYSTEM_UI_FLAG_IMMERSIVE)

      if (uiVisibility != null) {
        dialog?.window?.decorView?.systemUiVisibility = uiVisibility or flags
      }
    }
  }

  override fun onStop() {
    super.onStop()
    Timber.tag(logTag).w("onStop")
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // This key must match the one read back in onCreate.
    outState.putString("tipsText", tipsText)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    Timber.tag(logTag).w("onViewCreated")

    view.findViewById<TextView>(R.id.tv_tips).text = tipsText
    // The button dismisses with state loss allowed, so a tap after state was saved still closes
    // the dialog, and it also clears tipsText.
    view.findViewById<TextView>(R.id.tv_know).setOnClickListener { dismissAllowingStateLoss() }
  }


  /**
   * A normal show commits its transaction; if that throws IllegalStateException, the fragment is
   * added in a new transaction committed with state loss allowed, so the dialog still appears but
   * may not be restored on recreation.
   */
  override fun show(manager: FragmentManager, tag: String?) {
    try {
      super.show(manager, tag)
    } catch (e: IllegalStateException) {
      Timber.tag(logTag).e(e)
      val ft = manager.beginTransaction()
      ft.add(this, tag)
      ft.commitAllowingStateLoss()
    }
    Timber.tag(logTag).w("show")
  }

}
