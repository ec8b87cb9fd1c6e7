/*
 * Builds a rounded, vertical privacy-consent dialog in code, with a title, an optional
 * caller-supplied body, a divider, a footer row of agreement links, and one of two button sections
 * picked by the type passed in. All sizes come from pixel fields that the init block computes
 * before it calls initView to assemble the children, so the order of construction in the class
 * body matters. Each text, colour, size and background first takes a built-in default. A value
 * from PrivacyPolicyImpl.getUiHelper() then replaces it when the helper exists and the value
 * passes a positive or non-zero check. Callers reach the interactive pieces afterward through the
 * four getters.
 */
package policy

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lib.common.util.ScreenUtils

/**
 * 隐私政策弹窗视图
 *
 * 此视图通过结合标题、协议内容、页脚和同意选项，创建隐私政策弹窗。
 */
class PrivacyPolicyView(
    context: Context,
    private val bodyView: View?,
    type: Int
) : LinearLayout(context) {
    /**
     * Compared with PrivacyPolicyImpl.getDefaultType() in initView and in both button getters.
     * Equal selects the stacked agree/disagree text section; any other value selects the
     * rounded-button section.
     */
    private var layoutType: Int = type;

    /**
     * Both footer link views are created for every type, so after construction these are non-null
     * and are what getPrivateText and getUserText return.
     */
    private var privateText: TextView? = null
    private var userText: TextView? = null

    /**
     * Declared without initializers; Kotlin accepts this only because the init block assigns every
     * one of them.
     */
    private var dp3Px: Int
    private var dp5Px: Int
    private var dp7Px: Int
    private var dp10Px: Int
    private var dp14Px: Int
    private var dp15Px: Int
    private var dp17Px: Int
    private var dp8Px: Int
    private var dp20Px: Int
    private var dp32Px: Int
    private var dp50Px: Int
    private var dp16Px: Int
    private var dp12Px: Int
    private var dp22Px: Int
    private var dp18Px: Int
    /**
     * Only the pair matching layoutType is assigned during construction: agreeBtn and disAgreeBtn
     * for the default type, roundAgreeBtn and disAgreeFallback otherwise. The other pair stays
     * null.
     */
    private var disAgreeBtn: TextView? = null
    private var agreeBtn: TextView? = null
    private var roundAgreeBtn: RoundRectLayout? = null
    private var disAgreeFallback: TextView? = null

    /**
     * Height of the divider drawn between the body and the footer; this initializer runs before
     * the init block because it is declared earlier.
     */
    private val dividerHeight: Int = ScreenUtils.dp2px(1f).toInt()

    /**
     * Wraps bodyView in a vertical container so the slot is always added; with a null bodyView an
     * empty LinearLayout is returned.
     */
    private fun createBodyLayout(): View {
        val bodyLayout = LinearLayout(context)
        bodyLayout.orientation = LinearLayout.VERTICAL
        // The body gets 10dp above and below inside the wrapper, while the wrapper itself receives
        // the shared side margins of contentParams from initView.
        if (bodyView != null) {
            val bodyParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            bodyParams.setMargins(0, dp10Px, 0, dp10Px)
            bodyLayout.addView(bodyView, bodyParams)
        }
        return bodyLayout
    }

    /**
     * Default-type buttons: a full-width agree TextView above a full-width disagree TextView. Both
     * are kept in fields so getAgreeBtn and getDisAgreeBtn can return them.
     */
    private fun createAgreeSection(): View {
        val layout = LinearLayout(context)
        val lp = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layout.orientation = LinearLayout.VERTICAL

        agreeBtn = TextView(context).apply {
            // Combining Gravity.CENTER with itself by bitwise and yields Gravity.CENTER unchanged;
            // the same expression recurs throughout the class.
            gravity = Gravity.CENTER and Gravity.CENTER
            // The drawable is first resolved by name through ResUtils, then replaced by a positive
            // agreeBackground resource id from the helper, so 0 or a negative value keeps the
            // named drawable.
            setBackgroundResource(ResUtils.getDrawableRes(context, "k_bg_btn_agree"))
            PrivacyPolicyImpl.getUiHelper()?.agreeBackground?.takeIf { it > 0 }?.let {
                setBackgroundResource(it)
            }
            // A null helper or a null agreeText both fall back to the built-in label.
            val agreeBtnText = PrivacyPolicyImpl.getUiHelper()?.agreeText ?: "同意并继续"
            text = agreeBtnText
            // Sizes are set in raw pixels, so a helper override such as agreeTextSize = 42 is
            // applied as 42px, with no density scaling.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp14Px.toFloat())
            PrivacyPolicyImpl.getUiHelper()?.agreeTextSize?.takeIf { it > 0 }?.let {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
            }
            setTextColor(Color.WHITE)
            // Colours are checked for non-zero rather than positive, because an ARGB int with an
            // opaque alpha byte is negative. That leaves 0 as the only value meaning no override.
            PrivacyPolicyImpl.getUiHelper()?.agreeTextColor?.takeIf { it != 0 }?.let {
                setTextColor(it)
            }
            setPadding(0, dp10Px, 0, dp10Px)
        }
        layout.addView(agreeBtn, lp)

        // Unlike the agree button, the disagree button has no default background; only a positive
        // disagreeBackground resource id gives it one.
        disAgreeBtn = TextView(context).apply {
            gravity = Gravity.CENTER and Gravity.CENTER
            PrivacyPolicyImpl.getUiHelper()?.disagreeBackground?.takeIf { it > 0 }?.let {
                setBackgroundResource(it)
            }
            val disAgreeBtnText = PrivacyPolicyImpl.getUiHelper()?.cancelText ?: "不同意"
            text = disAgreeBtnText
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp17Px.toFloat())
            PrivacyPolicyImpl.getUiHelper()?.disagreeTextSize?.takeIf { it > 0 }?.let {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
            }
            // The hex literal is beyond Int range, so it is written as a Long, and toInt() keeps
            // its low 32 bits as the signed ARGB int setTextColor takes.
            setTextColor(0xFF9B9B9BL.toInt())
            PrivacyPolicyImpl.getUiHelper()?.disagreeTextColor?.takeIf { it != 0 }?.let {
                setTextColor(it)
            }
            // 20dp above separates it from the agree button, and only 5dp below, since the
            // section's 20dp bottom margin set in initView follows.
            setPadding(0, dp20Px, 0, dp5Px)
        }
        layout.addView(disAgreeBtn, lp)

        return layout
    }

    /**
     * The title is bolded with fake bold on the paint rather than a bold typeface, and this stays
     * off unless the helper's titleBold is true.
     */
    private fun createTitleView(): View {
        return TextView(context).apply {
            gravity = Gravity.CENTER and Gravity.CENTER
            val titleText = PrivacyPolicyImpl.getUiHelper()?.title ?: "用户协议、隐私条款及权限说明"
            text = titleText
            paint.isFakeBoldText = PrivacyPolicyImpl.getUiHelper()?.titleBold ?: false
            setTextColor(0xFF333333L.toInt())
            PrivacyPolicyImpl.getUiHelper()?.titleColor?.takeIf { it != 0 }?.let {
                setTextColor(it)
            }

            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp17Px.toFloat())
            PrivacyPolicyImpl.getUiHelper()?.titleTextSize?.takeIf { it > 0 }?.let {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
            }
        }
    }

    /**
     * Non-default-type buttons: a rounded container holding the agree label, with a disagree label
     * below it. The container, not its inner TextView, is stored as roundAgreeBtn, so getAgreeBtn
     * returns the whole rounded area.
     */
    private fun createDisAgreeSection(): View {
        val layout = LinearLayout(context)
        val lp = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layout.orientation = LinearLayout.VERTICAL

        val roundLayout = RoundRectLayout(context).apply {
            setRound(dp50Px)
            gravity = Gravity.CENTER and Gravity.CENTER
            val tv = TextView(context).apply {
                gravity = Gravity.CENTER and Gravity.CENTER
                setPadding(0, dp7Px, 0, dp7Px)
                setBackgroundColor(0xFF1B1B1BL.toInt())
                // In this section agreeBackground is passed to setBackgroundColor behind a
                // non-zero check, while createAgreeSection passes the same helper value to
                // setBackgroundResource behind a positive check.
                PrivacyPolicyImpl.getUiHelper()?.agreeBackground?.takeIf { it != 0 }?.let {
                    setBackgroundColor(it)
                }
                // The default label here differs from the default-type agree label, but one helper
                // agreeText replaces both.
                val agreeBtnText = PrivacyPolicyImpl.getUiHelper()?.agreeText ?: "同意"
                text = agreeBtnText
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dp17Px.toFloat())
                PrivacyPolicyImpl.getUiHelper()?.agreeTextSize?.takeIf { it > 0 }?.let {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
                }
                setTextColor(0xFF9B9B9BL.toInt())
                PrivacyPolicyImpl.getUiHelper()?.agreeTextColor?.takeIf { it != 0 }?.let {
                    setTextColor(it)
                }
            }
            // 同一个布局参数对象被复用于此区域的所有子视图
            lp.gravity = Gravity.CENTER and Gravity.CENTER
            addView(tv, lp)
        }
        layout.addView(roundLayout, lp)
        roundAgreeBtn = roundLayout

        // A plain disagree label, stored as disAgreeFallback for getDisAgreeBtn.
        val disAgreeView = TextView(context).apply {
            gravity = Gravity.CENTER and Gravity.CENTER
            setBackgroundColor(Color.WHITE)
            val disAgreeBtnText = PrivacyPolicyImpl.getUiHelper()?.cancelText ?: "不同意"
            text = disAgreeBtnText
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp12Px.toFloat())
            PrivacyPolicyImpl.getUiHelper()?.disagreeTextSize?.takeIf { it > 0 }?.let {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
            }
            setTextColor(0xFF9B9B9BL.toInt())
            PrivacyPolicyImpl.getUiHelper()?.disagreeTextColor?.takeIf { it != 0 }?.let {
                setTextColor(it)
            }
        }
        // lp is the same object given to roundLayout in this column, so this 10dp top margin, like
        // the centre gravity set earlier, applies to roundLayout as well as disAgreeView once the
        // column is laid out.
        lp.topMargin = dp10Px
        layout.addView(disAgreeView, lp)
        disAgreeFallback = disAgreeView

        return layout
    }

    /**
     * Runs once, from the init block after every pixel field is set. It adds children in a fixed
     * order: title, body wrapper, divider, footer, then the button section for the type.
     */
    private fun initView() {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL

        setBackgroundResource(ResUtils.getDrawableRes(context, "k_bg_round"))

        // The default type drops the bottom padding because its agree section brings a 20dp bottom
        // margin. The other type keeps 15dp, because its section uses contentParams, which has no
        // bottom margin.
        if (layoutType == PrivacyPolicyImpl.getDefaultType()) {
            setPadding(0, dp15Px, 0, 0)
        } else {
            setPadding(0, dp15Px, 0, dp15Px)
        }

        // Only the agree section uses agreeSectionParams. contentParams is one object shared by
        // the body, the footer and the disagree section, so changing its margins changes all
        // three.
        val agreeSectionParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        val contentParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        val titleParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        titleParams.setMargins(dp18Px, dp8Px, dp18Px, dp8Px)
        contentParams.setMargins(dp15Px, 0, dp15Px, 0)

        agreeSectionParams.gravity = Gravity.CENTER and Gravity.CENTER
        addView(createTitleView(), titleParams)
        addView(createBodyLayout(), contentParams)

        // 分割线
        val lineView = View(context)
        val lineParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight)
        // The divider is inset 15dp on each side to line up with the content, with 8dp below it
        // before the footer row.
        lineParams.setMargins(dp15Px, 0, dp15Px, dp8Px)

        addView(lineView, lineParams)

        addView(createFooter(), contentParams)

        // The same comparison is made in getAgreeBtn and getDisAgreeBtn; they must match this
        // branch so the getters return the fields it filled.
        if (layoutType == PrivacyPolicyImpl.getDefaultType()) {
            agreeSectionParams.setMargins(dp18Px, dp20Px, dp18Px, dp20Px)
            addView(createAgreeSection(), agreeSectionParams)
        } else {
            addView(createDisAgreeSection(), contentParams)
        }
    }

    /**
     * Builds a horizontal row of five TextViews: prefix, user-agreement link, joining word,
     * privacy link and suffix. Only the two links are kept in fields. All five read
     * footerTextSize, and the first four read footerBold. The prefix and joining word take
     * footerTextColor, while the links and the suffix each take their own colour override.
     */
    private fun createFooter(): View {
        val layout = LinearLayout(context)
        layout.gravity = Gravity.CENTER and Gravity.CENTER

        val footerPrefixView = TextView(context).apply {
            // Text size uses the positive footerTextSize override, and colour uses the non-zero
            // footerTextColor override. The same pattern repeats for the other pieces of the row.
            text = PrivacyPolicyImpl.getUiHelper()?.footerPrefixText?:"查看完整版"

            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp12Px.toFloat())
            PrivacyPolicyImpl.getUiHelper()?.footerTextSize?.takeIf { it > 0 }?.let {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
            }
            setTextColor(0xFF656565.toInt())

            paint.isFakeBoldText = PrivacyPolicyImpl.getUiHelper()?.footerBold ?: false
            PrivacyPolicyImpl.getUiHelper()?.footerTextColor?.takeIf { it != 0 }?.let {
                setTextColor(it)
            }
        }
        layout.addView(footerPrefixView, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        userText = TextView(context).apply {
            text = PrivacyPolicyImpl.getUiHelper()?.userAgreementText?:"《用户协议》"

            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp12Px.toFloat())
            PrivacyPolicyImpl.getUiHelper()?.footerTextSize?.takeIf { it > 0 }?.let {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
            }
            paint?.isFakeBoldText = PrivacyPolicyImpl.getUiHelper()?.footerBold ?: false
            setTextColor(0xFF1A73D5.toInt())
            PrivacyPolicyImpl.getUiHelper()?.userAgreementColor?.takeIf { it != 0 }?.let {
                setTextColor(it)
            }
        }
        layout.addView(userText, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        val footerAndView = TextView(context).apply {
            text = PrivacyPolicyImpl.getUiHelper()?.andText?:"及"

            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp12Px.toFloat())
            PrivacyPolicyImpl.getUiHelper()?.footerTextSize?.takeIf { it > 0 }?.let {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
            }
            paint.isFakeBoldText = PrivacyPolicyImpl.getUiHelper()?.footerBold ?: false
            setTextColor(0xFF656565.toInt())
            PrivacyPolicyImpl.getUiHelper()?.footerTextColor?.takeIf { it != 0 }?.let {
                setTextColor(it)
            }
        }
        layout.addView(footerAndView, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        privateText = TextView(context).apply {
            text = PrivacyPolicyImpl.getUiHelper()?.privacyText ?: "《隐私政策》"

            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp12Px.toFloat())
            PrivacyPolicyImpl.getUiHelper()?.footerTextSize?.takeIf { it > 0 }?.let {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
            }
            paint?.isFakeBoldText = PrivacyPolicyImpl.getUiHelper()?.footerBold ?: false
            setTextColor(0xFF1A73D5.toInt())
            PrivacyPolicyImpl.getUiHelper()?.privacyColor?.takeIf { it != 0 }?.let {
                setTextColor(it)
            }
        }
        layout.addView(privateText, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        val footerSuffixView = TextView(context).apply {
            text = PrivacyPolicyImpl.getUiHelper()?.footerSuffixText ?: ""

            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp12Px.toFloat())
            PrivacyPolicyImpl.getUiHelper()?.footerTextSize?.takeIf { it > 0 }?.let {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat())
            }
            setTextColor(0xFF1A73D5.toInt())
            PrivacyPolicyImpl.getUiHelper()?.footerSuffixColor?.takeIf { it != 0 }?.let {
                setTextColor(it)
            }
        }
        layout.addView(footerSuffixView, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        return layout
    }

    /**
     * Returns a TextView for the default type and the rounded container otherwise, hence the View
     * return type. It is null only if getDefaultType() now answers differently than it did during
     * construction.
     */
    fun getAgreeBtn(): View? {
        return if (layoutType == PrivacyPolicyImpl.getDefaultType()) {
            agreeBtn
        } else {
            roundAgreeBtn
        }
    }

    /**
     * Mirrors getAgreeBtn, returning disAgreeBtn for the default type and disAgreeFallback
     * otherwise.
     */
    fun getDisAgreeBtn(): View? {
        return if (layoutType == PrivacyPolicyImpl.getDefaultType()) {
            disAgreeBtn
        } else {
            disAgreeFallback
        }
    }

    fun getPrivateText(): TextView? {
        return privateText
    }

    fun getUserText(): TextView? {
        return userText
    }

    /**
     * Property initializers and init blocks run in declaration order, so the view fields above are
     * first set to null and only then filled by initView. If this block came before those
     * declarations, their null initializers would run afterward and clear the references initView
     * stored.
     */
    init{
        dp3Px = ScreenUtils.dp2px(3F).toInt()
        dp5Px = ScreenUtils.dp2px(5F).toInt()
        dp7Px = ScreenUtils.dp2px(7F).toInt()
        dp8Px = ScreenUtils.dp2px(8F).toInt()
        dp10Px = ScreenUtils.dp2px(10F).toInt()
        dp12Px = ScreenUtils.dp2px(12F).toInt()
        dp14Px = ScreenUtils.dp2px(14F).toInt()
        dp15Px = ScreenUtils.dp2px(15F).toInt()
        dp16Px = ScreenUtils.dp2px(16F).toInt()
        dp17Px = ScreenUtils.dp2px(17F).toInt()
        dp18Px = ScreenUtils.dp2px(18F).toInt()
        dp20Px = ScreenUtils.dp2px(20F).toInt()
        dp22Px = ScreenUtils.dp2px(22F).toInt()
        dp32Px = ScreenUtils.dp2px(32F).toInt()
        dp50Px = ScreenUtils.dp2px(50F).toInt()
        // Must follow the assignments: every create method reads these pixel fields, and before
        // assignment they would still hold 0.
        initView()
    }
}
