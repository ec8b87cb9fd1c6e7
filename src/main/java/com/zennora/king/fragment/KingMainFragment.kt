/*
 * Hosts a tab shell: a bottom navigation bar switches among child fragments stacked in the
 * hw_main_pager container, and the fragment also styles the status bar and handles back presses.
 * The tab list is built once at construction, from FragmentFactory and a ZyRunFragment created by
 * reflection, so it exists before onActivityCreated shows tab 0 and registers this class as the
 * navigation listener. From then on, currentTab is the shared state: navigation updates it, and
 * back handling asks the matching fragment first.
 */
package com.zennora.king.fragment

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lib.common.BaseActivity
import com.lib.common.BaseFragment
import com.lib.common.ImmersiveUtil
import com.zennora.king.R
import com.zennora.king.fragmentfactory.FragmentFactory

@Route(path = "/moudle_king/king_index")
class KingMainFragment: BaseFragment(), BottomNavigationView.OnNavigationItemSelectedListener{
    /**
     * Index into fragments of the tab now shown. It must match the visible child, because
     * switchFragment hides fragments[currentTab] and back handling consults it.
     */
    var currentTab = 0
    var zyRunFragment: Fragment? = null
    val fragments: List<Fragment>

    init {

        // The class is looked up by name and built with its no-arg constructor. Any failure is
        // only printed, which leaves zyRunFragment null.
        try {
            zyRunFragment =
                Class.forName("com.zennora.king.fragment.ZyRunFragment").newInstance() as Fragment
        } catch (e: Throwable) {
            e.printStackTrace()

        }

        fragments = FragmentFactory.createTabFragments(zyRunFragment!!)
    }
    /**
     * Tabs are hidden rather than removed, so each keeps its state, and a tab is added only on its
     * first visit. For example, going from 0 to 2 for the first time hides fragments[0], adds
     * fragments[2] to hw_main_pager and shows it.
     */
    private fun switchFragment(lastFragment: Int, index: Int) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.hide(fragments[lastFragment])
        if (!fragments[index].isAdded) {
            transaction.add(R.id.hw_main_pager, fragments[index])
        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved. The
        // cost is that such a switch may not survive a state restore.
        transaction.show(fragments[index]).commitAllowingStateLoss()
    }
    override fun onLazyLoad() {
        super.onLazyLoad()
        // The window and status-bar styling runs only while an activity is attached.
        activity?.run {
            BaseActivity.activity.window.decorView.background =
                ColorDrawable(ContextCompat.getColor(requireActivity(), R.color.light_white))
            ImmersiveUtil.resetSystemUiFlags(requireActivity())
            ImmersiveUtil.setTransparentStatusBar(requireActivity())
            ImmersiveUtil.setStatusBarDarkMode(requireActivity(), true)
        }
    }

    override fun isBackIntercepted(): Boolean {
        // Swallow this back press once when the flag is set
        Log.d("onBackPressed", "softInputClosed = $softInputClosed")
        if (softInputClosed) {
            softInputClosed = false
            return true
        }
        // The current tab answers back first (the H5 tab hands it to its page).
        if ((fragments[currentTab] as? BaseFragment)?.isBackIntercepted() == true) return true

        // When isClickAllowed() is false, the user is sent to the home screen through an
        // ACTION_MAIN/CATEGORY_HOME intent instead of the activity finishing. Otherwise a toast
        // appears 300 px above the bottom. Either way the method returns true, so the host never
        // handles this back press itself.
        if (!isClickAllowed()) {
            super.isBackIntercepted()
            var startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startActivity(startMain)
        } else {
            var toast = Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM, 0, 300)
            toast.show()
        }

        return true
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // fragments[0] starts as the visible tab, which matches currentTab's initial 0. The
        // replace call clears whatever the container already held.
        childFragmentManager.beginTransaction()
            .replace(R.id.hw_main_pager, fragments[0])
            .show(fragments[0])
            .commit()
        requireView().findViewById<BottomNavigationView>(R.id.hw_bottom_navigation).setOnNavigationItemSelectedListener(
            this
        )

        // A null tint list lets each icon keep its own drawable colours.
        requireView().findViewById<BottomNavigationView>(R.id.hw_bottom_navigation).itemIconTintList = null
    }
    companion object{

        fun newInstance():KingMainFragment{
            return KingMainFragment()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_king_main, container, false)
    }
    /**
     * Each menu id maps to a fixed index from 0 to 3. Reselecting the current tab does nothing but
     * still returns true, while an unknown id returns false so the item is not marked selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.hw_navigation_one -> {
                if (currentTab != 0) {
                    switchFragment(currentTab, 0)
                    currentTab = 0
                }
                return true
            }
            R.id.hw_navigation_two -> {
                if (currentTab != 1) {
                    switchFragment(currentTab, 1)
                    currentTab = 1
                }
                return true
            }
            R.id.hw_navigation_three -> {

                if (currentTab != 2) {
                    switchFragment(currentTab, 2)
                    currentTab = 2
                }
                return true
            }
            R.id.hw_navigation_four -> {

                if (currentTab != 3) {
                    switchFragment(currentTab, 3)
                    currentTab = 3
                }

                return true

            }
        }
        return false
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
