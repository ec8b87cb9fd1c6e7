/*
 * Shows a screen where the user picks a pair of parent blood types from a bottom menu and sees
 * which child blood types can and cannot occur. onViewCreated binds the views, copies each row's
 * combination label into the menu list, then attaches the click listeners. Tapping the value view
 * opens the menu, and the chosen position indexes into results to fill the two text views.
 * selectedIndex is shared state, written by the menu callback and passed back into the menu each
 * time it opens.
 */
package com.zennora.king.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.wifi.R
import com.kongzue.dialogx.dialogs.BottomMenu
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener
import com.lib.common.BaseFragment
import com.zennora.king.data.BloodResultModel

@Route(path = "/king/blood_type")
class BloodTypeFragment : BaseFragment() {

    companion object

    private lateinit var bloodValueView: TextView
    private lateinit var backView: ImageView
    private lateinit var couldValue: TextView
    private lateinit var notValue: TextView
    /**
     * -1 means nothing has been picked yet; it is written only in the menu callback.
     */
    var selectedIndex = -1

    var results: List<BloodResultModel> = listOf(
        BloodResultModel("O+O", "O", "A、B、AB"),
        BloodResultModel("O+A", "A、O", "B、AB"),
        BloodResultModel("O+B", "B、O", "A、AB"),
        BloodResultModel("O+AB", "A、B", "O、AB"),
        BloodResultModel("A+A", "A、O", "AB、B"),
        BloodResultModel("A+B", "AB、A、B、O", "无"),
        BloodResultModel("A+AB", "A、B、AB", "O"),
        BloodResultModel("B+B", "B、O", "A、AB"),
        BloodResultModel("B+AB", "A、B、AB", "O"),
        BloodResultModel("AB+AB", "A、B、AB", "O")
    )

    /**
     * Menu labels, kept index-aligned with results by loadCombinations.
     */
    var combinations: MutableList<CharSequence> = mutableListOf()



    private fun bindViews(view: View) {
        bloodValueView = view.findViewById(R.id.tv_blood_value)
        // The back button id comes from this module's own resources
        backView = view.findViewById(com.zennora.king.R.id.iv_back)
        couldValue = view.findViewById(R.id.tv_could_value)
        notValue = view.findViewById(R.id.tv_not_value)
    }

    private fun loadCombinations() {
        // This keeps the order of results, so menu position 0 is "O+O", position 9 is "AB+AB", and
        // so on. Each call refills the list, as the view can be created again on this instance.
        combinations.clear()
        results.forEach { combinations.add(it.combination) }
    }

    private fun setListeners() {
        backView.setOnClickListener { router.popSafely() }
        bloodValueView.setOnClickListener { showBloodTypeMenu() }
    }

    private fun showBloodTypeMenu() {
        BottomMenu.show(combinations)
            .setTitle("请选择血型")
            .setOnMenuItemClickListener(object :
                OnMenuItemClickListener<BottomMenu> {
                override fun onClick(
                    dialog: BottomMenu?,
                    text: CharSequence?,
                    index: Int
                ): Boolean {
                    // The menu position maps straight onto results because combinations keeps the
                    // same order; for example, index 5 is "A+B", so could shows "AB、A、B、O".
                    selectedIndex = index
                    couldValue.text = results[selectedIndex].could
                    notValue.text = results[selectedIndex].not
                    // Returning false does not consume the click, so the menu goes on with its
                    // default handling after the pick.
                    return false
                }
            }).setSelection(selectedIndex)


    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_blood_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // Listeners are set last: they use the bound views, and the menu they open needs
        // combinations already filled.
        loadCombinations()
        setListeners()
    }
}
