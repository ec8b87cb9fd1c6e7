/*
 * Shows a fixed list of SolarTermsModel entries in a RecyclerView, with a back icon that pops the
 * route. onViewCreated binds the views, then runs initData, initViews and initListeners in that
 * order. initViews passes the fragment's terms list to a new SolarTermsAdapter each time the view
 * is created. The same lazily built id-to-view cache as the other screens backs findCachedView and
 * is emptied in onDestroyView.
 */
package com.zennora.king.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.wifi.R
import com.lib.common.BaseFragment
import com.zennora.king.adapter.SolarTermsAdapter
import com.zennora.king.data.SolarTermsModel

@Route(path = "/king/24solarterms")
class  SolarTermsFragment : BaseFragment() {
    companion object {}

    /**
     * All three lateinit fields are assigned in onViewCreated, and touching any of them earlier
     * throws.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: SolarTermsAdapter
    lateinit var iv_back: ImageView

    /**
     * There are 24 entries, each holding an icon resource and two strings. The list is built once
     * per fragment instance rather than per view, so it outlives view recreation.
     */
    var terms = mutableListOf(
        SolarTermsModel(R.mipmap.icon_solar_terms_1, "立春", "2023年02月04日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_2, "雨水", "2023年02月19日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_3, "惊蛰", "2023年03月06日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_4, "春分", "2023年03月21日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_5, "清明", "2023年04月05日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_6, "谷雨", "2023年04月20日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_7, "立夏", "2023年05月06日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_8, "小满", "2023年05月21日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_9, "芒种", "2023年06月06日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_10, "夏至", "2023年06月21日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_11, "小暑", "2023年07月07日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_12, "大暑", "2023年07月23日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_13, "立秋", "2023年08月08日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_14, "处暑", "2023年08月23日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_15, "白露", "2023年09月08日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_16, "秋分", "2023年09月23日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_17, "寒露", "2023年10月08日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_18, "霜降", "2023年10月24日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_19, "立冬", "2023年11月08日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_20, "小雪", "2023年11月22日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_21, "大雪", "2023年12月07日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_22, "冬至", "2023年12月22日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_23, "小寒", "2023年01月05日"),
        SolarTermsModel(R.mipmap.icon_solar_terms_24, "大寒", "2023年01月20日")
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_24_sloar_terms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iv_back = view.findViewById<ImageView>(com.zennora.king.R.id.iv_back)
        // Both lookups must run before initViews and initListeners, which read these lateinit
        // fields.
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        initData()
        initViews()
        initListeners()
    }

    private fun initListeners() {
        iv_back.setOnClickListener {
            router.popSafely()
        }

    }

    private fun initData() {

    }

    private fun initViews() {
        // A new adapter is built on every onViewCreated, replacing any earlier one held in the
        // field.
        adapter = SolarTermsAdapter(terms)
        recyclerView.adapter = adapter
    }

    // Views looked up by id, kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null


    /**
     * Non-null hits come from the map. A null result is stored but looked up again next time, and
     * with no view the call returns null.
     */
    override fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var v = cache[id]
        if (v == null) {
            val rootView = view ?: return null
            v = rootView.findViewById<View>(id)
            cache[id] = v
        }
        return v
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * super runs first, then the cache is emptied so views of a destroyed hierarchy are not handed
     * out after the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
