/*
 * Shows a list of device records kept in shared preferences as one JSON array string under the key
 * "device_list", and lets the user add or delete entries. onViewCreated binds the views, then
 * setupViews, refreshList and setupItemActions run in that order, because the lateinit adapter
 * only exists once setupViews has run. deviceList is the single in-memory copy the adapter is
 * built on; every change edits it in place, and saveDevices then rewrites the whole stored array.
 * The add dialog builds a DeviceModel from its inputs, puts it at the front of the list and saves.
 */
package com.zennora.king.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.wifi.R
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.lib.common.BaseFragment
import com.lib.common.Kue
import com.lib.common.adapter.OnItemClickListener
import com.lib.common.util.EventTracker
import com.lib.common.util.ToastUtils
import com.zennora.king.adapter.DeviceAdapter
import com.zennora.king.data.DeviceModel

import configs.sharedPrefs

/**
 * ARouter resolves this fragment through the path string, so navigation elsewhere must use the
 * same text.
 */
@Route(path = "/king/device_management")
class DeviceManagementFragment : BaseFragment() {

    var backButton: ImageView? = null
    var addButton: ImageView? = null
    var recyclerView: RecyclerView? = null
    var emptyView: TextView? = null
    /**
     * Assigned only in setupViews; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: DeviceAdapter
    /**
     * This same list instance is handed to DeviceAdapter, so loads, inserts and removals all
     * mutate it with clear, add and removeAt instead of assigning a new list.
     */
    var deviceList: MutableList<DeviceModel> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_device_management, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backButton = view.findViewById(com.zennora.king.R.id.iv_back)
        addButton = view.findViewById(R.id.iv_add)
        recyclerView = view.findViewById(R.id.recyclerView)
        emptyView = view.findViewById(R.id.tv_empty)

        // setupViews must come first: refreshList and setupItemActions both dereference the
        // adapter it creates.
        setupViews()
        refreshList()
        setupItemActions()
    }

    // 📌 从本地加载设备列表
    private fun loadDevices(): List<DeviceModel> {
        val sp = Kue.kue.sharedPrefs()
        val json = sp.getString("device_list", null)
        val list = mutableListOf<DeviceModel>()
        // A missing key (null) or an empty string skips parsing and returns an empty list. Stored
        // text whose top level is not an array makes asJsonArray throw.
        if (!json.isNullOrEmpty()) {
            val array = JsonParser().parse(json).asJsonArray
            for (item in array) {
                // Each array element is turned into a DeviceModel separately, keeping the stored
                // order, so index 0 is the newest device.
                val bean = Gson().fromJson(item, DeviceModel::class.java)
                list.add(bean)
            }
        }
        return list
    }

    // 📌 把加载的设备刷新加入列表
    private fun refreshList() {
        // Clearing and refilling keeps the adapter's list reference valid. Calling refreshList a
        // second time reloads the list without duplicating entries.
        deviceList.clear()
        deviceList.addAll(loadDevices())
        adapter.notifyDataSetChanged()
        updateEmptyView()
    }

    private fun setupViews() {
        adapter = DeviceAdapter(deviceList)
        recyclerView?.adapter = adapter

        backButton?.setOnClickListener {
            router.popSafely()
        }
        addButton?.setOnClickListener {
            EventTracker.track("showAddDialog")
            showAddDeviceDialog()
        }
    }

    private fun updateEmptyView() {
        // Runs after every load and save, so deleting the last device shows the empty text again.
        if (deviceList.isNotEmpty()) {
            emptyView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.VISIBLE
        }
    }

    // 📌 保存设备列表到本地
    private fun saveDevices() {
        val sp = Kue.kue.sharedPrefs()
        val editor = sp.edit()
        // The full list replaces the previous value on every save. apply() writes in the
        // background and does not report failure.
        editor.putString("device_list", Gson().toJson(deviceList))
        editor.apply()
        updateEmptyView()
    }

    private fun setupItemActions() {
        adapter.itemClickListener = object : OnItemClickListener<String> {
            override fun onItemClick(data: String?, view: View, position: Int) {
                // The clicked position indexes deviceList directly. The item is removed and saved
                // before the adapter is notified, so the saved data already excludes it.
                deviceList.removeAt(position)
                saveDevices()
                adapter.notifyItemRemoved(position)
                adapter.notifyItemChanged(position)
            }
        }
    }

    // 📌 添加设备弹窗
    private fun showAddDeviceDialog() {
        val dialog = CustomDialog.show(object :
            OnBindView<CustomDialog>(R.layout.dialog_add_device) {
            override fun onBind(dialog: CustomDialog, v: View) {
                v.findViewById<ImageView>(R.id.iv_dialog_close)
                    .setOnClickListener {
                        dialog.dismiss()
                    }
                v.findViewById<TextView>(R.id.tv_btn_save)
                    .setOnClickListener {
                        val name = v.findViewById<EditText>(R.id.tv_1_value).text.toString()
                        val purchaseYearInput: EditText = v.findViewById(R.id.tv_date_1_year_key)
                        val purchaseMonthInput: EditText = v.findViewById(R.id.tv_date_1_month_key)
                        val purchaseDayInput: EditText = v.findViewById(R.id.tv_date_1_day_key)

                        val endYearInput: EditText = v.findViewById(R.id.tv_date_2_year_key)
                        val endMonthInput: EditText = v.findViewById(R.id.tv_date_2_month_key)
                        val endDayInput: EditText = v.findViewById(R.id.tv_date_2_day_key)
                        val notesInput: EditText = v.findViewById(R.id.tv_notes)

                        val purchaseYear = purchaseYearInput.text.toString()
                        val purchaseMonth = purchaseMonthInput.text.toString()
                        val purchaseDay = purchaseDayInput.text.toString()
                        val endYear = endYearInput.text.toString()
                        val endMonth = endMonthInput.text.toString()
                        val endDay = endDayInput.text.toString()
                        val notes = notesInput.text.toString()

                        // Only the name is required; every other field may be blank.
                        if (name.isEmpty()) {
                            ToastUtils.showToast("请输入设备名称")
                        } else {
                            val newDevice = DeviceModel(name)
                            // Blank date parts are stored as "-" and blank notes as "暂无", so saved
                            // records never hold empty strings for these fields.
                            newDevice.purchaseDateYear = purchaseYear.ifEmpty { "-" }
                            newDevice.purchaseDateMonth = purchaseMonth.ifEmpty { "-" }
                            newDevice.purchaseDateDay = purchaseDay.ifEmpty { "-" }
                            newDevice.endYear = endYear.ifEmpty { "-" }
                            newDevice.endMonth = endMonth.ifEmpty { "-" }
                            newDevice.endDay = endDay.ifEmpty { "-" }
                            newDevice.notes = notes.ifEmpty { "暂无" }
                            // Inserting at index 0 puts the newest device at the top, both on
                            // screen and in the saved array.
                            deviceList.add(0, newDevice)
                            saveDevices()
                            adapter.notifyDataSetChanged()
                            // The dialog closes only once a device is saved; after the empty-name
                            // toast it stays with what was typed.
                            dialog.dismiss()
                        }
                    }
            }
        })
        // The mask colour is applied to the dialog instance returned by show.
        dialog.setMaskColor(Color.parseColor("#CC333333"))
    }

    /**
     * Only delegates to the superclass. The view fields keep their references after the view is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
