/*
 * Serves as a base dialog fragment shown as a full-width sheet at the bottom of the screen.
 * onCreate picks a frameless style, onCreateView removes the title bar, and onStart sizes,
 * positions and unfocuses the window once it exists. A single dismiss callback, replaceable
 * through setOnDismissListener, runs each time the view is destroyed.
 */
package component

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.zm.libSettings.R

open class BottomFragmentDialog : DialogFragment() {
    /**
     * Defaults to a no-op, so the dialog works when no listener is set; setting a new one replaces
     * the old.
     */
    private var onDismissListener: () -> Unit = {}

    fun setOnDismissListener(listener: () -> Unit) {
        onDismissListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.BottomDialogFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Window features must be requested before the dialog gets its content, which is why this
        // runs while the view is created rather than in onStart.
        dialog?.run {
            // 去掉标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Fires when the view is destroyed, whether through a dismiss or another teardown of the
        // fragment.
        onDismissListener()
    }

    override fun onStart() {
        super.onStart()
        dialog?.run {
            // Width spans the screen and height follows the content, so the sheet is only as tall
            // as its layout.
            window?.attributes?.width = (WindowManager.LayoutParams.MATCH_PARENT)
            window?.attributes?.height = (WindowManager.LayoutParams.WRAP_CONTENT)
            // 弹窗不获取焦点
            window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            // 设置位于底部
            window?.setGravity(Gravity.BOTTOM)
        }
    }
}
