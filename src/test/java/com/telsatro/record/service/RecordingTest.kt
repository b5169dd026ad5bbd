/*
 * Drives RecordService through the real screens. The overridden start() creates the service and
 * registers its binder for bindService before the base start runs, so the screens and the test
 * share one service instance. Capture requests are answered with a proxy projection token, and
 * media scans are caught by ScanShadow. The floating window is found among the views of the
 * service's window manager. Private fields are read by reflection to check release, output path
 * and timing.
 */
package com.telsatro.record.service

import android.Manifest.permission.*
import android.app.*
import android.compat.Compatibility
import android.content.*
import android.media.MediaRecorder
import android.media.MediaScannerConnection
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.*
import android.provider.Settings
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.telsatro.record.*
import com.telsatro.record.ui.tape.TapeDialog
import io.paperdb.Paper
import java.io.File
import java.lang.reflect.Proxy
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.*
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*

@Implements(MediaScannerConnection::class)
class ScanShadow {
    // path is only ever overwritten, never reset, so an assertion sees the latest scan. The
    // listener is called at once, so code waiting for the scan continues without delay.
    companion object {
        var path = ""
        @JvmStatic @Implementation
        fun scanFile(c: Context, p: Array<String>, t: Array<String>?, l: MediaScannerConnection.OnScanCompletedListener?) {
            path = p[0]; l?.onScanCompleted(p[0], Uri.fromFile(File(p[0])))
        }
    }
}

/** A recorder whose stop throws, as a device's does when nothing was recorded yet. */
@Implements(MediaRecorder::class)
class StopFails : ShadowMediaRecorder() {
    /**
     * Every stop throws, including the one teardown makes, so the window's removal cannot depend
     * on stop returning.
     */
    @Implementation
    override fun stop() = throw RuntimeException("stop failed")
}

@Config(shadows = [ScanShadow::class])
class RecordingTest : AppTestBase() {
    private lateinit var serviceController: ServiceController<RecordService>
    private lateinit var service: RecordService

    override fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Granted before the service or any screen exists, so the recording paths meet no
        // permission check.
        shadowOf(app).grantPermissions(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, FOREGROUND_SERVICE)
        // A device honours targetSdk 29: the U-only "projection needs a callback" change is off.
        Compatibility.setBehaviorChangeDelegate(object : Compatibility.BehaviorChangeDelegate {
            override fun isChangeEnabled(changeId: Long) = changeId != 269849258L
        })
        // The controller only creates the service here. It is kept so a test can destroy the
        // service while it records.
        serviceController = Robolectric.buildService(RecordService::class.java).create()
        service = serviceController.get()
        // From here on, any bindService to RecordService receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RecordService::class.java), service.onBind(Intent()))
        super.start()
        // Written after the base start, so the screen button records instead of routing to login;
        // screenRecordingRefusedPaths turns the switch on to check that route.
        Paper.book().write("pay_switch", false)
    }

    /**
     * Clears the delegate set in start() so it does not reach later tests.
     */
    @After
    fun compat() = Compatibility.clearBehaviorChangeDelegate()

    private fun <T : View> v(id: Int) = main.findViewById<T>(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun click(id: Int) = v<View>(id).performClick().also { waitFor { true } }
    private fun back() = nav.navigateUp().also { waitFor { true } }

    /** Answers the capture request with a projection token. */
    private fun capture(ok: Boolean = true) {
        click(R.id.screenButton)
        // No system activity answers the capture request, so the test takes the request from the
        // shadow and answers it itself.
        val ask = shadowOf(main).nextStartedActivityForResult
        val token = Binder()
        // The proxy answers every call by return type with false, 0, the token or null, so the
        // service can talk to a projection without a real one.
        val impl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, m, _ ->
            when (m.returnType) { Boolean::class.java -> false; Int::class.java -> 0; IBinder::class.java -> token; else -> null }
        } as IMediaProjection
        // attachInterface makes queryLocalInterface on the token return the proxy, so the binder
        // in the result extras resolves in-process.
        token.attachInterface(impl, "android.media.projection.IMediaProjection")
        val data = Intent().putExtras(Bundle().apply { putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token) })
        // A cancelled result still carries the token, so refusal rests on the result code alone.
        shadowOf(main).receiveResult(ask.intent, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
        waitFor { true }
    }

    /** The screens that left let go of the service: unbound, and their callback dropped. */
    private fun released() {
        // Nothing may remain bound to the application. recordCallback, read by reflection, must be
        // null once the last screen has left.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).boundServiceConnections.isEmpty())
        assertNull(service.javaClass.getDeclaredField("recordCallback").apply { isAccessible = true }.get(service))
    }

    /**
     * The floating window is the first view held by the service's window manager that contains
     * timeText; null means none is attached.
     */
    private fun overlay() = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE))
        .views.firstOrNull { it.findViewById<View>(R.id.timeText) != null }

    @Test
    fun screenRecordingFromHome() {
        start()
        ShadowSettings.setCanDrawOverlays(true)
        click(R.id.screenButton)
        // The first tap on home only navigates; capture() taps again on the record screen to ask
        // for capture.
        assertEquals(R.id.recordFragment, nav.currentDestination?.id)
        capture()
        assertEquals("录制中", text(R.id.recordText))
        val float = overlay()!!
        waitFor { float.findViewById<TextView>(R.id.timeText).text == "00:00:01" && text(R.id.chronometer) == "00:00:01" }
        click(R.id.screenButton)
        assertEquals("开始录制", text(R.id.recordText))
        assertNull(overlay())
        val dialog = ShadowDialog.getLatestDialog()
        // The saved-file dialog must name the Movies folder, the scan must be of an .mp4 file, and
        // a notification must carry the saved title.
        assertTrue(dialog.isShowing && dialog.findViewById<TextView>(android.R.id.message).text.contains("Movies"))
        assertTrue(ScanShadow.path.endsWith(".mp4"))
        assertTrue(shadowOf(main.getSystemService(NotificationManager::class.java)).allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "录屏文件已保存至相册" })
        back()
        released()
    }

    /** Teardown removes the window whether the recorder's stop throws or the service goes away. */
    @Test
    @Config(shadows = [ScanShadow::class, StopFails::class])
    fun screenTeardownAfterFailedStopAndDestroy() {
        // The first recording is stopped while StopFails throws and must still drop its window.
        // The second is ended by destroying the service mid-recording.
        start()
        ShadowSettings.setCanDrawOverlays(true)
        click(R.id.screenButton)
        capture()
        click(R.id.screenButton)
        assertNull(overlay())
        capture()
        assertEquals("录制中", text(R.id.recordText))
        serviceController.destroy()
        assertNull(overlay())
    }

    @Test
    fun screenRecordingRefusedPaths() {
        // The refusal paths, in order: a cancelled capture only toasts; an accepted capture
        // without overlay permission opens the overlay settings screen and adds no window; and
        // with the pay switch on, the screen button leads to login.
        start()
        click(R.id.screenButton)
        capture(ok = false)
        assertEquals("未获得录制屏幕权限...", ShadowToast.getTextOfLatestToast())
        ShadowSettings.setCanDrawOverlays(false)
        capture()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).nextStartedActivity.action)
        assertNull(overlay())
        Paper.book().write("pay_switch", true)
        click(R.id.screenButton)
        assertEquals(R.id.loginFragment, nav.currentDestination?.id)
    }

    @Test
    fun audioRecordingFromHome() {
        start()
        click(R.id.audioButton)
        // The audio button leads to the tape screen, whose hint shows while the list is empty.
        waitFor { v<View>(R.id.tapeHitText).isShown }
        click(R.id.tapeButton)
        val view = v<View>(R.id.tapeRecordView)
        // amplitudes is read by reflection; a non-empty collection means the wave view received
        // samples while recording.
        val bars = view.javaClass.getDeclaredField("amplitudes").apply { isAccessible = true }
        waitFor { text(R.id.chronometer) == "00:00:01" && (bars.get(view) as Collection<*>).isNotEmpty() }
        val recorder = service.javaClass.getDeclaredField("mediaRecorder").apply { isAccessible = true }
        // The shadow recorder keeps the output path it was given, which lets the test check the
        // folder and create the file itself.
        val file = File(shadowOf(recorder.get(service) as MediaRecorder).outputPath)
        assertEquals(main.getExternalFilesDir(Environment.DIRECTORY_MUSIC), file.parentFile)
        // The file gets content so it exists for the list, the dialog and the later delete check.
        file.writeText("m4a")
        click(R.id.tapeButton)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.endsWith("Music"))
        assertEquals(file.path, ScanShadow.path)
        fun list() = v<RecyclerView>(R.id.tapeRecyclerView)
        waitFor { list().findViewHolderForAdapterPosition(0) != null }
        assertFalse(v<View>(R.id.tapeHitText).isShown)
        // The tape dialog lives two levels of primary navigation fragments down from the activity,
        // under the tag tapeDialog.
        fun tapeFm() = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment!!.childFragmentManager
        fun open(): TapeDialog {
            list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val fm = tapeFm()
            waitFor { fm.findFragmentByTag("tapeDialog")?.view != null }
            return fm.findFragmentByTag("tapeDialog") as TapeDialog
        }
        val dialog = open()
        assertEquals(file.name, dialog.requireView().findViewById<TextView>(R.id.nameText).text)
        // getPlayer is invoked by reflection. playWhenReady shows whether playback was requested
        // before and after closing.
        val player = TapeDialog::class.java.getDeclaredMethod("getPlayer").apply { isAccessible = true }
        fun playing() = (player.invoke(dialog) as com.google.android.exoplayer2.Player).playWhenReady
        assertTrue(playing())
        dialog.requireView().findViewById<View>(R.id.closeButton).performClick()
        waitFor { !dialog.isAdded }
        assertFalse(playing())
        // Rotated while showing: the recreated dialog has no tape and closes.
        open()
        recreate()
        waitFor { list().findViewHolderForAdapterPosition(0) != null }
        assertTrue(tapeFm().fragments.none { it is TapeDialog })
        open().requireView().findViewById<View>(R.id.deleteButton).performClick()
        waitFor { !file.exists() && list().adapter!!.itemCount == 0 && v<View>(R.id.tapeHitText).isShown }
        back()
        released()
    }

    /** Each screen refuses while the other records; leaving one while it records must not crash. */
    @Test
    fun busyRecorderAndLeftScreens() {
        start()
        ShadowSettings.setCanDrawOverlays(true)
        // The binder lets the test stop audio and request it directly, as a screen would.
        val binder = service.onBind(Intent()) as RecordBinder
        val times = service.javaClass.getDeclaredField("currentTimes").apply { isAccessible = true }
        // currentTimes reaching two seconds shows the recording kept running after its screen was
        // left.
        fun tick() = waitFor { times.get(service) == "00:00:02" }
        click(R.id.audioButton)
        click(R.id.tapeButton)
        back()
        tick()
        click(R.id.screenButton)
        // The first tap navigates and the second asks to record. Audio is still running, so the
        // request is refused with a toast.
        click(R.id.screenButton)
        assertEquals("请先结束录音...", ShadowToast.getTextOfLatestToast())
        binder.stopRecord()
        capture()
        back()
        tick()
        // The floating window's stop button ends screen recording without the record screen being
        // open.
        overlay()!!.findViewById<View>(R.id.stopButton).performClick()
        click(R.id.screenButton)
        capture()
        back()
        click(R.id.audioButton)
        click(R.id.tapeButton)
        assertEquals("请先停止录屏...", ShadowToast.getTextOfLatestToast())
        // A direct audio request through the binder during screen recording gets a refusal toast
        // of its own.
        binder.obtainAudioRecording()
        assertEquals("请先结束屏幕录制...", ShadowToast.getTextOfLatestToast())
        back()
        overlay()!!.findViewById<View>(R.id.stopButton).performClick()
        waitFor { overlay() == null }
    }
}
