/*
 * Implements a phone login or phone binding screen. It checks the phone number and code lengths,
 * runs a 60-second resend countdown on the send button, and shows a loading indicator when login
 * input passes. The view properties are getters that repeat findViewById through requireView() on
 * each access, so they are valid only while the fragment's view exists. Clicks from both buttons
 * go to onClick, which dispatches on view id. formTask is filled by the generated ARouter
 * injector, and onDestroyView cancels the timer and hides the keyboard.
 */
package com.brivotra.module.mine.component

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseActivity
import com.lib.common.BaseFragment
import com.zm.module.mine.R

import configs.Constants

import kotlin.jvm.JvmField

@Route(path = "/module_mine/index/phonelogin")
class PhoneLoginFragment: BaseFragment(), View.OnClickListener {

    /**
     * Holds the running countdown so onDestroyView can cancel it. Each valid send tap assigns a
     * new timer here.
     */
    private var countDownTimer: CountDownTimer ?= null
    /**
     * The generated injector sets this from the "formTask" fragment argument. It stays 0 until
     * injection runs.
     */
    @Autowired
    @JvmField
    var formTask: Int = 0

    /**
     * These getters are not cached. Reading one before onCreateView or after the view is destroyed
     * throws from requireView().
     */
    private val text_title get() = requireView().findViewById<TextView>(R.id.text_title)
    private val toolbar get() = requireView().findViewById<Toolbar>(R.id.toolbar)
    private val button_login get() = requireView().findViewById<View>(R.id.button_login)
    private val button_send_code get() = requireView().findViewById<TextView>(R.id.button_send_code)
    private val et_input_phone get() = requireView().findViewById<EditText>(R.id.et_input_phone)
    private val et_input_safe get() = requireView().findViewById<EditText>(R.id.et_input_safe)
    private val progressbar_loading get() = requireView().findViewById<View>(R.id.progressbar_loading)

    private fun initViews(){
        // The title reads phone login for a user who is not logged in, and bind phone otherwise.
        text_title.text = if (Constants.isNotLoggedIn()) "手机登录" else "绑定手机"
        toolbar?.setNavigationOnClickListener {
            router.popSafely()
        }
        button_login.setOnClickListener(this)
        button_send_code.setOnClickListener(this)
    }
    override fun onLazyLoad() {
        super.onLazyLoad()
        initViews()
    }


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The immersion bar is set up only when the host is a BaseActivity. Other hosts are left
        // alone.
        if (activity is BaseActivity){
            activity.initImmersionBar(true)
        }
    }

    override fun onClick(v: View?) {
        v?.also {
            when(it.id){
                R.id.button_send_code ->{
                    // Only the length is checked. "12345678901" passes, while a 10-character entry
                    // shows the error toast and returns before any timer starts.
                    if (et_input_phone.text.toString().length != 11){
                        showToast(getString(R.string.phone_number_error))
                        return
                    }
                    // The timer runs 60*1000 = 60000 ms and ticks every 1000 ms, so the label
                    // counts down roughly from 59 or 60 toward 1.
                    countDownTimer = object : CountDownTimer(60*1000L,1000){

                        override fun onFinish() {
                            // When the countdown finishes, the button's primary colour, normal
                            // background, send label and clickability are restored.
                            button_send_code?.setTextColor(resources.getColor(R.color.colorPrimary))
                            button_send_code?.setBackgroundResource(R.drawable.bg_send_code)
                            button_send_code?.setText(R.string.send_safe_code)
                            button_send_code?.isClickable = true
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            // For millisUntilFinished = 45300, integer division gives 45, so the
                            // label shows "重发(45)". Each tick also keeps the button unclickable.
                            button_send_code?.text = "重发(${millisUntilFinished / 1000})"
                            button_send_code?.isClickable = false
                        }
                    }
                    // The grey style is applied right away, because the text does not change until
                    // the first tick.
                    button_send_code.setTextColor(resources.getColor(R.color.c_9B9B9B))
                    button_send_code.setBackgroundResource(R.drawable.bg_send_code_click)
                    countDownTimer?.start()
                }

                R.id.button_login -> {
                    // Login repeats the 11-character phone check, then requires a code of at least
                    // 4 characters, so "123" is rejected.
                    if (et_input_phone.text.toString().length != 11){
                        showToast(getString(R.string.phone_number_error))
                        return
                    }
                    if (et_input_safe.text.toString().length < 4){
                        showToast(getString(R.string.safe_code_error))
                        return
                    }
                    progressbar_loading.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_phone_login, container, false)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops onTick and onFinish from reaching the button getters after the view is
        // gone.
        countDownTimer?.cancel()
        hideSoftInput()
    }
}
