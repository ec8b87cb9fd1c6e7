package policy

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.RelativeLayout

/**
 * A RelativeLayout that clips itself and its children to a rounded rectangle; the radius is 0
 * until setRound is called.
 */
class RoundRectLayout(context: Context) : RelativeLayout(context) {
    private var round = 0f

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Reads round on every call, so invalidateOutline after a change picks up the new
                // radius.
                outline.setRoundRect(0, 0, view.width, view.height, round)
            }
        }
        // Without this the outline only shapes the shadow, and children still draw square corners.
        clipToOutline = true
    }

    /**
     * The corner radius in px.
     */
    fun setRound(px: Int) {
        round = px.toFloat()
        invalidateOutline()
    }
}
