package com.brivotra.module.mine.component

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseActivity
import com.lib.common.BaseApplication
import com.lib.common.BaseFragment
import com.zm.module.mine.R
import configs.AppConfig
import configs.Constants

@Route(path = "/module_mine/index/about")
class AboutFragment: BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }

    /**
     * Needs the inflated view, since requireView throws when there is none, so it must run only
     * after onCreateView.
     */
    private fun initViews() {
        requireView()?.also {
            it.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
                router.popSafely()
            }
            it.findViewById<TextView>(R.id.name_toolbar).setText(R.string.title_about_us)
            it.findViewById<TextView>(R.id.text_user_agreement).setOnClickListener {
                // Both this row and the privacy row push one route; only the "url" value differs,
                // debug or release.
                router.push("/module_mine/index/secrets", mapOf("url" to if(Constants.env.isDebug()) AppConfig.urls.agreementDebug() else AppConfig.urls.agreementRelease()))
            }
            it.findViewById<TextView>(R.id.text_privacy_policy).setOnClickListener {
                router.push("/module_mine/index/secrets", mapOf("url" to if(Constants.env.isDebug()) AppConfig.urls.privacyDebug() else AppConfig.urls.privacyRelease()))
            }
            it.findViewById<TextView>(R.id.text_version).also {
                it.text = Constants.env.versionName()
            }
            it.findViewById<TextView>(R.id.company_name).also {
                it.text = getString(R.string.copy_right_name)
            }
        }
    }

    private fun openMarket() {
        val marketUrl = "market://details?id=${BaseApplication.app.packageName}"
        val newIntent = Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl))
        startActivity(newIntent)
    }

    /**
     * Listeners and texts exist only after this lazy call, not as soon as the view is created.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        initViews()
    }

    /**
     * Only a BaseActivity host gets the immersion bar; any other host is left as is.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity) {
            activity.initImmersionBar(true)
        }
    }

    /**
     * Pairs with onAttach; the safe cast yields null and skips the call when the activity is gone
     * or of another type.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? BaseActivity)?.initImmersionBar(false)
    }
}
