/*
 * Text view that turns the first match of each of two substrings into a coloured, clickable link
 * without underline. Taps on the first substring run userClickCallback, and taps on the second run
 * privateClickCallback. The full text and both substrings can come from XML attributes, which are
 * applied while the view is constructed. Callers can also pass them to applyDiscoloration
 * directly.
 */
package policy

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.zm.libSettings.R

class DiscolorationTextView : AppCompatTextView {

    /**
     * The span calls this property when it is tapped, so the callback can be assigned after the
     * spans are built.
     */
    var userClickCallback: () -> Unit = {}

    var privateClickCallback: () -> Unit = {}

    /**
     * A value of 0 stops the automatic apply. If the attribute is missing, white is used.
     */
    private var discolorationColor: Int = 0

    private var colorText1: String? = null
    private var colorText2: String? = null
    private var allText: String? = null

    constructor(context: Context?) : super(context!!) {
        initAttributes(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        initAttributes(attrs)
    }

    /**
     * When attrs is null, every field stays unset and no text is applied.
     */
    private fun initAttributes(attrs: AttributeSet?) {
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.DiscolorationTextView)
            discolorationColor = ta.getColor(
                R.styleable.DiscolorationTextView_discoloration_color,
                android.graphics.Color.WHITE
            )
            colorText1 = ta.getString(R.styleable.DiscolorationTextView_discoloration_color_text1)
            colorText2 = ta.getString(R.styleable.DiscolorationTextView_discoloration_color_text2)
            allText = ta.getString(R.styleable.DiscolorationTextView_discoloration_all_text)
            ta.recycle()
        }

        // 自动应用变色效果
        if (!allText.isNullOrEmpty() && (!colorText1.isNullOrEmpty() || !colorText2.isNullOrEmpty()) && discolorationColor != 0) {
            // A missing substring is passed as "". indexOf finds that at 0, so its spans cover the
            // empty range 0..0.
            applyDiscoloration(
                allText!!,
                colorText1 ?: "",
                colorText2 ?: "",
                discolorationColor
            )
        }
    }

    fun applyDiscoloration(
        text: String?,
        colorText1: String?,
        colorText2: String?,
        discolorationColor: Int
    ) {
        val spannableStringBuilder = SpannableStringBuilder(text)
        // Each span runs from start to start plus length. For example, "Terms" in "Read Terms"
        // starts at 5, so end1 is 10. If the substring is not present, indexOf returns -1 and
        // setSpan throws on the negative start.
        val end1 = text!!.indexOf(colorText1!!) + colorText1.length
        val end2 = text.indexOf(colorText2!!) + colorText2.length

        spannableStringBuilder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    userClickCallback()
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Uses the paint's link colour and turns off the usual link underline.
                    ds.color = ds.linkColor
                    ds.isUnderlineText = false
                }
            },
            text.indexOf(colorText1),
            end1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableStringBuilder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    privateClickCallback()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ds.linkColor
                    ds.isUnderlineText = false
                }
            },
            text.indexOf(colorText2),
            end2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Without LinkMovementMethod, the ClickableSpans never receive taps.
        movementMethod = LinkMovementMethod.getInstance()

        // 设置第一个文本的颜色
        if (colorText1.isNotEmpty()) {
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(discolorationColor),
                text.indexOf(colorText1),
                end1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // 设置第二个文本的颜色
        if (colorText2.isNotEmpty()) {
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(discolorationColor),
                text.indexOf(colorText2),
                end2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.NORMAL),
            text.indexOf(colorText1),
            end1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.NORMAL),
            text.indexOf(colorText2),
            end2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // This replaces any earlier text and spans.
        this.text = spannableStringBuilder
    }

}
