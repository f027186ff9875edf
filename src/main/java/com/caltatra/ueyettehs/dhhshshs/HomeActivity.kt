/*
 * Hosts four tab screens in one container and switches between them by hiding every fragment
 * created so far, then showing or adding the chosen one in a single transaction. initData builds
 * the first screen and wires the four tab rows. A click on a row that is already selected does
 * nothing. Any other click runs hideAllFragments and then resetTabs, and finally marks its own row
 * selected. Each row's selected flag is the state that records which tab is current.
 */
package com.caltatra.ueyettehs.dhhshshs

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.app.photo.ui.base.BaseActivity
import com.caltatra.ueyettehs.dhhshshs.yyetejsjs.CameraEditFragment as ThirdTabFragment
import com.caltatra.ueyettehs.dhhshshs.edit.HomeFragment2 as PhotoFragment
import com.caltatra.ueyettehs.dhhshshs.edit.HomeFragment
import com.camera.app.ui.feedback.SettingsFragment
import com.caltatra.ueyettehs.dhhshshs.yetejxjs.SplashActivity
import com.gyf.immersionbar.ImmersionBar
import com.zj.camera.haiyu.R
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity() {
    // Time in milliseconds of the back press that last showed the toast. It starts at 0, so the
    // first press is always outside the 2000 ms window.
    var lastBackPressTime: Long = 0
    // Each tab's fragment is kept here once created, so later clicks show the same instance
    // instead of adding a new one.
    private var homeFragment: HomeFragment? = null
    private var photoFragment: PhotoFragment? = null
    private var thirdFragment: ThirdTabFragment? = null
    private var fourthFragment: SettingsFragment? = null
    override fun getLayoutId(): Int {
        return 2131427474
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initListeners() {

    }


    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {

        val currentTime = System.currentTimeMillis()
        // Example: with the last toast at 9000, a press at 10000 gives 1000, which is not over
        // 2000, so the activity finishes. A press at 12000 gives 3000, which shows the toast again
        // and resets the timer.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
    }

    // Removes every fragment the manager holds, each in its own committed transaction, then adds
    // homeFragment under the tag "homeFragment". Requires homeFragment to be non-null, which
    // initData ensures just before calling it.
    private fun showHomeFragment() {
        var fragments=supportFragmentManager.fragments
        if (fragments.size>0){
            for (fragment in fragments){
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }

        ImmersionBar.with(this).statusBarDarkFont(true).init()
        supportFragmentManager.beginTransaction().add(R.id.fl_container, homeFragment!!,

            "homeFragment").commit()

        // Marking tab one selected makes a tap on it return at once, without building a
        // transaction.
        tv_one.setTextColor(resources.getColor(2131034160))
        iv_one.setImageResource(2131493127)
        ll_one.setSelected(true)
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    // When the activity is recreated with saved state, starts SplashActivity with CLEAR_TASK and
    // NEW_TASK, which clears the existing task first. The normal setup below still runs
    // afterwards.
    override fun initData(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            val intent = Intent(this, SplashActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }


        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(2131034159)
            .init()


        System.currentTimeMillis()


        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        showHomeFragment()



        // All four tab handlers follow the same pattern. The isSelected check turns repeated taps
        // on the current tab into a no-op.
        ll_one.setOnClickListener { // 如果已经在首页，则直接返回
            if (ll_one.isSelected) {
                return@setOnClickListener
            }
            // Hiding the other fragments and adding or showing this one share one transaction,
            // which is committed at the end of the handler.
            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)


            // resetTabs must run before this tab's colour and icon are set below. Otherwise its
            // default styling would overwrite the selected look.
            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()

            if (homeFragment == null) {
                homeFragment =HomeFragment()
                transaction.add(R.id.fl_container, homeFragment!!)
            } else {
                transaction.show(homeFragment!!)
            }
            tv_one.setTextColor(resources.getColor(2131034160))
            iv_one.setImageResource(2131493127)
            ll_one.setSelected(true)
            transaction.commit()
        }

        ll_two.setOnClickListener {
            // 如果已经选中，则直接返回
            if (ll_two.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)


            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()

            // The first click adds this fragment with the tag "photoFragment". Later clicks only
            // show the kept instance.
            if (photoFragment == null) {
                photoFragment = PhotoFragment()
                transaction.add(R.id.fl_container, photoFragment!!, "photoFragment")
            } else {
                transaction.show(photoFragment!!)
            }
            tv_two.setTextColor(resources.getColor(2131034160))
            iv_two.setImageResource(2131493131)
            ll_two.setSelected(true)
            transaction.commit()
        }


        ll_three.setOnClickListener {
            // 如果已经选中，则直接返回
            if (ll_three.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)

            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()

            if (thirdFragment == null) {
                thirdFragment = ThirdTabFragment()
                transaction.add(R.id.fl_container, thirdFragment!!)
            } else {
                transaction.show(thirdFragment!!)
            }
            tv_three.setTextColor(resources.getColor(2131034160))
            iv_three.setImageResource(2131493125)
            ll_three.setSelected(true)
            transaction.commit()
        }


        ll_four.setOnClickListener {
            // 如果已经选中，则直接返回
            if (ll_four.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideAllFragments(transaction)


            resetTabs()
            ImmersionBar.with(this).statusBarDarkFont(true).init()

            if (fourthFragment == null) {
                fourthFragment = SettingsFragment()
                transaction.add(R.id.fl_container, fourthFragment!!)
            } else {
                transaction.show(fourthFragment!!)
            }
            tv_four.setTextColor(resources.getColor(2131034160))
            iv_four.setImageResource(2131493129)
            ll_four.setSelected(true)
            transaction.commit()
        }
    }

    // Adds a hide for each fragment created so far to the caller's transaction without committing
    // it. Null fields are skipped because those tabs have never been opened.
    private fun hideAllFragments(transaction: FragmentTransaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment!!)
        }
        if (photoFragment != null) {
            transaction.hide(photoFragment!!)
        }

        if (thirdFragment != null) {
            transaction.hide(thirdFragment!!)
        }
        if (fourthFragment != null) {
            transaction.hide(fourthFragment!!)
        }
    }

    // Clears the selected flag on all four rows and restores their default text colour and icons.
    // It touches views only, not fragments, so callers apply the chosen tab's selected look
    // afterwards.
    private fun resetTabs() {
        ll_one.isSelected = false
        ll_two.isSelected = false
        ll_three.isSelected = false
        ll_four.isSelected = false


        tv_one.setTextColor(resources.getColor(2131034180))
        tv_two.setTextColor(resources.getColor(2131034180))
        tv_three.setTextColor(resources.getColor(2131034180))
        tv_four.setTextColor(resources.getColor(2131034180))
        // 设置第一个图标为默认状态
        iv_one.setImageResource(2131493128)
        // 设置第二个图标为默认状态
        iv_two.setImageResource(2131493132)
        // 设置第三个图标为默认状态
        iv_three.setImageResource(2131493126)
        iv_four.setImageResource(2131493130)
    }


    }
