/*
 * Login screen reached by its route path. Button wiring happens on lazy load: the two terms links
 * open the secrets page with a URL that depends on whether an agreement is required, the toolbar
 * pops the router, and login_by_wx and button_login proceed only when the checkbox is ticked in
 * that mode. The immersion bar is turned on when the fragment attaches to a BaseActivity and off
 * when its view is destroyed.
 */
package com.brivotra.module.mine.component

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseActivity
import com.lib.common.BaseFragment
import com.zm.module.mine.R
import configs.AppConfig
import configs.Constants

/**
 * 登录页
 */
@Route(path = "/module_mine/index/login")
class LoginFragment : BaseFragment() {

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Listeners are wired here rather than in onCreateView, because initListeners dereferences
        // view with !! and needs the inflated layout.
        initListeners()
    }

    private fun initListeners() {
        // The checkbox is hidden when no agreement is required, and the click handlers below then
        // skip checking it.
        view!!.findViewById<CheckBox>(R.id.checkbox).visibility = if (Constants.isAgreementRequired()) View.VISIBLE else View.GONE

        view!!.findViewById<TextView>(R.id.show_user).setOnClickListener {
            // The URL is chosen at click time, so it follows the current value of
            // isAgreementRequired rather than the value when the listener was set.
            router.push(
                "/module_mine/index/secrets", mapOf("url" to if (Constants.isAgreementRequired())
                    AppConfig.userAgreementUrl()
                else
                    AppConfig.userUrl())
            )
        }
        view!!.findViewById<TextView>(R.id.show_mis).setOnClickListener {
            router.push(
                "/module_mine/index/secrets", mapOf("url" to if (Constants.isAgreementRequired())
                    AppConfig.misAgreementUrl()
                else
                    AppConfig.misUrl())
            )
        }
        // A safe call here lets a layout without a toolbar skip the back handler.
        view!!.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            router.pop()
        }
        //登录或者注册
        view!!.findViewById<TextView>(R.id.login_by_wx).setOnClickListener {
            // When an agreement is required, login runs only if the checkbox is checked; otherwise
            // a toast asks the user to agree first.
            if (Constants.isAgreementRequired()) {
                if (view!!.findViewById<CheckBox>(R.id.checkbox).isChecked) {
                    login()
                } else {
                    showToast("请同意协议并继续")
                }
            } else {
                login()
            }
        }

        // Uses the same agreement gate as login_by_wx, but leads to the phone login route.
        view!!.findViewById<TextView>(R.id.button_login).setOnClickListener {
            if (Constants.isAgreementRequired()) {
                if (view!!.findViewById<CheckBox>(R.id.checkbox).isChecked) {
                    router.push("/module_mine/index/phonelogin")
                } else {
                    showToast("请同意协议并继续")
                }
            } else {
                router.push("/module_mine/index/phonelogin")
            }
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is BaseActivity) {
            // Enabled on attach and paired with the disable call in onDestroyView.
            activity.initImmersionBar(isImmersionBarEnabled = true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without attaching; the fragment manager adds the view to its container.
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes any open soft keyboard when the login view is torn down.
        hideSoftInput()

        if (activity != null && activity is BaseActivity) {
            (activity as BaseActivity).initImmersionBar(isImmersionBarEnabled = false)
        }
    }

    private fun login() {
    }
}
