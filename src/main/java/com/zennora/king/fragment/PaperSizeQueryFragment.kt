/*
 * Lets the user pick a paper series (A, B or C) and then a size within it from bottom menus, and
 * shows that size's dimensions when the query button is tapped. onViewCreated binds the views,
 * builds the three lookup lists and wires the click handlers. The menus and the query button share
 * seriesIndex, typeIndex and currentList. A series must be chosen before a type: choosing a series
 * clears the type, and the type menu loads the matching list into currentList, which the query
 * button then reads.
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
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.lib.common.BaseFragment
import com.lib.common.util.ToastUtils
import com.zennora.king.data.PaperSizeModel

@Route(path = "/king/paper_size_query")
class PaperSizeQueryFragment : BaseFragment() {

    lateinit var tvSeriesValue: TextView
    lateinit var tvTypeValue: TextView
    lateinit var tvBtnQuery: TextView
    lateinit var tvResult: TextView
    lateinit var ivBack: ImageView

    val seriesNames = arrayOf("A系列", "B系列", "C系列")
    lateinit var listA: MutableList<PaperSizeModel>
    lateinit var listB: MutableList<PaperSizeModel>
    lateinit var listC: MutableList<PaperSizeModel>
    var currentList: MutableList<PaperSizeModel> = mutableListOf()

    /**
     * A value of -1 means nothing is chosen yet. The type menu and the query button check for it,
     * and it is also passed to setSelection when a menu is reopened.
     */
    var seriesIndex = -1
    var typeIndex = -1


    /**
     * Each list holds eleven entries ordered from size 0 to size 10, so a menu index equals the
     * size number. For example, index 4 in listA is "A4" with "210×297".
     */
    private fun initPaperSizes() {
        listA = arrayOf(
            PaperSizeModel("A0", "841×1189"),
            PaperSizeModel("A1", "594×841"),
            PaperSizeModel("A2", "420×594"),
            PaperSizeModel("A3", "297×420"),
            PaperSizeModel("A4", "210×297"),
            PaperSizeModel("A5", "148×210"),
            PaperSizeModel("A6", "105×148"),
            PaperSizeModel("A7", "74×105"),
            PaperSizeModel("A8", "52×74"),
            PaperSizeModel("A9", "37×52"),
            PaperSizeModel("A10", "26×37")
        ).toMutableList()

        listB = arrayOf(
            PaperSizeModel("B0", "1000×1414"),
            PaperSizeModel("B1", "707×1000"),
            PaperSizeModel("B2", "500×707"),
            PaperSizeModel("B3", "353×500"),
            PaperSizeModel("B4", "250×353"),
            PaperSizeModel("B5", "176×250"),
            PaperSizeModel("B6", "125×176"),
            PaperSizeModel("B7", "88×125"),
            PaperSizeModel("B8", "62×88"),
            PaperSizeModel("B9", "44×62"),
            PaperSizeModel("B10", "31×44")
        ).toMutableList()

        listC = arrayOf(
            PaperSizeModel("C0", "917×1297"),
            PaperSizeModel("C1", "648×917"),
            PaperSizeModel("C2", "458×648"),
            PaperSizeModel("C3", "324×458"),
            PaperSizeModel("C4", "229×324"),
            PaperSizeModel("C5", "162×229"),
            PaperSizeModel("C6", "114×162"),
            PaperSizeModel("C7", "81×114"),
            PaperSizeModel("C8", "57×81"),
            PaperSizeModel("C9", "40×57"),
            PaperSizeModel("C10", "28×40")
        ).toMutableList()
    }

    private fun showSeriesMenu() {
        BottomMenu.show(seriesNames)
            .setTitle("请选择纸张系列")
            .setOnMenuItemClickListener { _, _, index ->
                seriesIndex = index
                // Picking a series resets the type and clears the result, because the old
                // typeIndex would point into a different list.
                tvSeriesValue.text = seriesNames[seriesIndex]
                typeIndex = -1
                tvTypeValue.text = "请选择型号"
                tvResult.text = ""
                false
            }
            .setSelection(seriesIndex)
    }

    private fun showTypeMenu() {
        if (seriesIndex == -1) {
            ToastUtils.showToast("请先选择纸张系列")
            return
        }

        // currentList is replaced only here, so it always matches the series that was current when
        // the type menu was last opened.
        when (seriesIndex) {
            0 -> currentList = listA
            1 -> currentList = listB
            2 -> currentList = listC
        }

        val names: MutableList<CharSequence> = currentList.map { it.type }.toMutableList()

        BottomMenu.show(names)
            .setTitle("请选择纸张型号")
            .setOnMenuItemClickListener { _, _, index ->
                typeIndex = index
                tvTypeValue.text = currentList[typeIndex].type
                tvResult.text = ""
                false
            }
            .setSelection(typeIndex)
    }

    private fun setupBackButton() {
        ivBack.setOnClickListener { router.popSafely() }
    }
    private fun setupClickListeners() {
        tvSeriesValue.setOnClickListener { showSeriesMenu() }
        tvTypeValue.setOnClickListener { showTypeMenu() }

        tvBtnQuery.setOnClickListener {
            // typeIndex leaves -1 only through the type menu, which first loads currentList. A
            // series change resets typeIndex, so a lookup here always uses the list that matches
            // the shown series.
            if (typeIndex != -1 && seriesIndex != -1) {
                tvResult.text = currentList[typeIndex].size
                TipDialog.show("查询成功",WaitDialog.TYPE.SUCCESS)
            } else {
                ToastUtils.showToast("请选择系列以及型号")
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_paper_size_query, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvSeriesValue = view.findViewById(R.id.tv_series_value)
        tvTypeValue = view.findViewById(R.id.tv_type_value)
        tvBtnQuery = view.findViewById(R.id.tv_btn_query)
        tvResult = view.findViewById(R.id.tv_result)
        // This id is resolved from com.zennora.king.R, while the others use com.google.wifi.R.
        ivBack = view.findViewById(com.zennora.king.R.id.iv_back)


        setupBackButton()
        // The lists are rebuilt each time the view is created, before the series and type handlers
        // are attached, so they exist before any menu can open.
        initPaperSizes()
        setupClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {}
}
