/*
 * Hosts the navigation graph and starts RecordService once every needed runtime permission is
 * held. onCreate sets up the toolbar and wires the bottom bar and toolbar to the NavController. It
 * then either starts the service or asks for permissions, and the EasyPermissions callbacks retry
 * that start. Destination changes toggle the toolbar and bottom bar. A privacy dialog appears
 * until a stored flag is cleared.
 */
package com.telsatro.record

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.github.zackratos.ultimatebar.UltimateBar
import com.telsatro.record.constant.START_FLAG
import com.telsatro.record.ext.hide
import com.telsatro.record.ext.show
import com.telsatro.record.ext.statusBarHeight
import com.telsatro.record.service.RecordService
import com.telsatro.record.sub.SubViewModel
import com.lansosdk.videoeditor.LanSoEditor
import com.umeng.analytics.MobclickAgent
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_main.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * 权限
     */
    private val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.FOREGROUND_SERVICE,
    ) else arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    )

    /**
     * 发生页面切换时的回调
     */
    private val onDestinationChange: (NavController, NavDestination, Bundle?) -> Unit = { _, destination, _ ->
        when (destination.id) {
            // Detail pages get the toolbar with an up arrow and no bottom bar; home shows only the
            // bottom bar, edit hides both, and unlisted destinations show both.
            R.id.registerFragment,
            R.id.loginFragment,
            R.id.forgetFragment,
            R.id.tapeFragment,
            R.id.videoFragment,
            R.id.protocolFragment,
            R.id.privacyFragment,
            R.id.aboutFragment,
            R.id.userInfoFragment,
            R.id.payFragment,
            R.id.opinionFragment,
            R.id.noticeFragment,
            R.id.recordFragment,
            -> {
                this.toolbar.show()
                this.navView.hide()
                this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
            R.id.homeFragment -> {
                this.navView.show()
                this.toolbar.hide()
            }
            R.id.editFragment -> {
                this.navView.hide()
                this.toolbar.hide()
            }
            else -> {
                this.navView.show()
                this.toolbar.show()
            }
        }
    }

    /**
     * 用户信息model(启动时获取一次)
     */
    val model by viewModel<SubViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The toolbar must be the support action bar before setupActionBarWithNavController below
        // drives its title and up arrow.
        this.setSupportActionBar(this.toolbar)
        this.initialToolbar()
        this.initialLansong()
        // The four listed destinations count as top level, so no up arrow shows for them; there is
        // no drawer, and the navigate-up fallback returns false.
        this.navView.setupWithNavController(this.findNavController(R.id.nav_host_fragment).also { nav ->
            this.setupActionBarWithNavController(nav, AppBarConfiguration
                .Builder(R.id.homeFragment, R.id.recordFragment, R.id.editFragment, R.id.mineFragment)
                .setDrawerLayout(null).setFallbackOnNavigateUpListener { false }.build())
            nav.addOnDestinationChangedListener(this.onDestinationChange)
            // Set after setSupportActionBar, this replaces the toolbar's navigation click handler,
            // so the up arrow calls NavController.navigateUp directly.
            this.toolbar.setNavigationOnClickListener {
                nav.navigateUp()
            }
        })
        // Without permissions this opens the system request, whose outcome arrives later through
        // onRequestPermissionsResult.
        this.initialService()
        // First access to model creates the SubViewModel through Koin, from modules registered in
        // MyApplication.
        this.model.initialUserInfo()
        this.initialPolicy()
    }

    /**
     * 初始化服务(权限成功则启动)
     */
    private fun initialService() {
        if (EasyPermissions.hasPermissions(this, *this.permissions)) {
            val service = Intent(this, RecordService::class.java)
            // From API 26 the service must be started this way and then call startForeground
            // shortly after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(service)
            } else {
                startService(service)
            }
        } else {
            EasyPermissions.requestPermissions(this, "请允许录屏所需权限...",
                0, *this.permissions)
        }
    }

    /**
     * 初始化状态栏信息
     */
    private fun initialToolbar() {
        // The immersive bar lets content draw under the status bar, so the toolbar's top padding
        // becomes the status bar height and the other paddings stay.
        UltimateBar.with(this)
            .statusDark(false)
            .create().immersionBar()
        this.toolbar.setPadding(this.toolbar.paddingLeft, this.statusBarHeight(),
            this.toolbar.paddingRight, this.toolbar.paddingBottom)
    }

    /**
     * 初始化SDK
     */
    private fun initialLansong() {
        LanSoEditor.initSDK(this.applicationContext, "ai27_LanSongSDK_android.key")
    }

    /**
     * EasyPermissions needs the raw result forwarded here to call the granted and denied callbacks
     * below.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // The service starts only once every permission is held. After a partial grant the rest are
        // left to onPermissionsDenied, which comes next.
        if (EasyPermissions.hasPermissions(this, *this.permissions)) this.initialService()
        if (requestCode == 0 && this.permissions.contentEquals(perms.toTypedArray())) {

        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // This calls initialService again, so the missing permissions are requested again, unless
        // the user chose never to be asked: the system would refuse at once, over and over.
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms)) this.initialService()
        Toast.makeText(this, "未获取权限，服务无法启动...", Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()
        // MobclickAgent sessions are paired: each onResume here is matched by onPause below.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    private fun initialPolicy(){
        // With nothing stored, read returns true, so the dialog shows on every launch until a
        // button is pressed.
        val flag = Paper.book().read(START_FLAG, true)
        if(flag){
            // Back and outside taps cannot dismiss it; both buttons use StartFlagResetListener, so
            // either choice stores false.
            AlertDialog.Builder(this)
                .setTitle("隐私政策")
                .setMessage(getString(R.string.app_name) + getString(R.string.private_text))
                .setPositiveButton("同意", StartFlagResetListener)
                .setNegativeButton("不同意", StartFlagResetListener)
                .setCancelable(false)
                .show()
        }
    }

}
