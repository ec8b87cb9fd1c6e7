package testing

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/** Shows a dialog fragment over the launched activity; returns its window's root. */
fun AppTest.show(dialog: DialogFragment): View {
    onMain { dialog.show(activity.supportFragmentManager, dialog.javaClass.simpleName) }
    // show() only commits a fragment transaction; idling runs it, so requireDialog() has a dialog
    // to return.
    idle()
    return dialog.requireDialog().window!!.decorView
}

/** Taps the shown view under root (a dialog's window) with this text, or with this id. */
fun AppTest.tapIn(root: View, text: String) = click(
    find(root) { it is TextView && it.isShown && it.text.toString() == text }
        ?: throw AssertionError("no \"$text\" in ${texts(root)}")
)

fun AppTest.tapIn(root: View, id: Int) = click(find(root) { it.id == id && it.isShown } ?: throw AssertionError("no view $id"))

/**
 * Idling after the click lets work the click posted finish before the caller asserts.
 */
private fun AppTest.click(view: View) {
    onMain { view.performClick() }
    idle()
}
