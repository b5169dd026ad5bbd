/*
 * Binds to RecordService when the view is set up, keeps the returned RecordBinder, and registers a
 * RecordCallback through which the service reports state, messages and timing. Tapping the screen
 * button runs through the checkPermissions and checkVip wrappers. Depending on currentState, it
 * then asks for screen-capture consent, warns that audio recording must end first, or stops video
 * recording. onActivityResult turns granted consent into a MediaProjection and hands it to the
 * binder. The callback drives the label, the pulsing button and the chronometer.
 */
package com.telsatro.record.ui.record

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Paint
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment
import com.telsatro.record.ext.getMoviesPath
import com.telsatro.record.ext.toReadPath
import com.telsatro.record.ext.hide
import com.telsatro.record.ext.show
import com.telsatro.record.service.RecordBinder
import com.telsatro.record.service.RecordService

class RecordFragment : BaseFragment() {

    /**
     * Set on a tap in the stop or error state and read again in onActivityResult, so it must
     * survive the consent round trip.
     */
    private var mediaProjectionManager: MediaProjectionManager? = null

    /**
     * Null until onServiceConnected runs and again after a disconnect; every use goes through ?.
     * so a tap before binding does nothing.
     */
    private var server: RecordBinder? = null

    /**
     * Computed once, on first use by the save-location dialog, then reused; it stays null if
     * context was null at that moment.
     */
    private val dirPath: String? by lazy {
        context?.getMoviesPath()?.toReadPath()
    }

    /**
     * 给录制按钮属性动画
     */
    private val animatorSet: AnimatorSet by lazy {
        AnimatorSet().apply {
            val scaleXAnim = ObjectAnimator.ofFloat(view!!.findViewById<ImageView>(R.id.recordButtonBg), "scaleX", 1f, 0.9f, 1f).apply {
                duration = 1000
                repeatMode = ValueAnimator.RESTART
                // INFINITE repeats forever: a 1 to 0.9 to 1 pulse every 1000 ms until cancelled.
                repeatCount = ValueAnimator.INFINITE
            }
            val scaleYAnim = ObjectAnimator.ofFloat(view!!.findViewById<ImageView>(R.id.recordButtonBg), "scaleY", 1f, 0.9f, 1f).apply {
                duration = 1000
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
            }
            // play().with() starts both scale animators together, so the button shrinks evenly on
            // both axes.
            play(scaleXAnim).with(scaleYAnim)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                }

                // A cancel can stop the pulse midway, for example at 0.95, so both scales are set
                // back to 1 here.
                override fun onAnimationCancel(animator: Animator) {
                    view!!.findViewById<ImageView>(R.id.recordButtonBg).scaleX = 1f
                    view!!.findViewById<ImageView>(R.id.recordButtonBg).scaleY = 1f
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            server = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast throws if the binder is of another type; the callback is registered at once
            // so state updates flow as soon as binding completes.
            server = service as RecordBinder?
            server?.setCallback(recordCallback)
            Log.v("onDestroy", "onServiceConnected")
        }
    }

    /**
     * Mirrors the last state the service reported, starting at STATE_STOP, and picks what the
     * screen button does.
     */
    private var currentState = RecordCallback.STATE_STOP

    private val recordCallback = object : RecordCallback {
        override fun onAmplitudeChange(amplitude: Int) {
        }

        override fun onStatusChange(state: Int) {
            // The service keeps this callback after the view is gone (back while recording).
            if (view == null) return
            // Only the change from video recording to stop shows the save folder; STOP after audio
            // recording, or ERROR after video, shows nothing.
            when (currentState == RecordCallback.STATE_VIDEO_RECORDING && state == RecordCallback.STATE_STOP) {
                true -> {
                    AlertDialog.Builder(context!!, R.style.CustomAlertDialog)
                            .setTitle("文件保存位置")
                            .setMessage(dirPath)
                            .setPositiveButton("确定", null)
                            .show()
                }
                false -> {}
            }
            // Assigned after the check above; assigning first would make the check compare against
            // the new state, so the dialog would never appear.
            currentState = state
            // Stop, audio and error states all reset the label, hide the background and end the
            // pulse.
            when (state != RecordCallback.STATE_VIDEO_RECORDING) {
                true -> {
                    view!!.findViewById<TextView>(R.id.recordText).text = "开始录制"
                    view!!.findViewById<ImageView>(R.id.recordButtonBg).hide()
                    animatorSet.cancel()
                }
                false -> {
                    view!!.findViewById<TextView>(R.id.recordText).text = "录制中"
                    view!!.findViewById<ImageView>(R.id.recordButtonBg).show()
                    // The set was built on the first view; a view made again gets the pulse too.
                    animatorSet.setTarget(view!!.findViewById<ImageView>(R.id.recordButtonBg))
                    animatorSet.start()
                }
            }
        }

        override fun onMessage(msg: String) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        override fun onTimingChange(time: String) {
            // The chronometer is not updated while audio recording; view?. drops ticks that arrive
            // after the view is gone.
            if (currentState != RecordCallback.STATE_AUDIO_RECORDING) view?.findViewById<TextView>(R.id.chronometer)?.text = time
        }
    }

    override fun getLayout(): Int {
        return R.layout.record_fragment
    }

    override fun initialView() {
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later through
        // connection, so server stays null until then.
        activity?.bindService(
                Intent(context, RecordService::class.java),
                connection, Service.BIND_AUTO_CREATE
        )
        //TextView 添加下划线
        arrayOf(view!!.findViewById<TextView>(R.id.context1Text),
                view!!.findViewById<TextView>(R.id.context2Text),
                view!!.findViewById<TextView>(R.id.context3Text)).forEach {
            // Assigning flags replaces the paint's existing flags instead of adding one, which is
            // why anti-aliasing is switched back on right after.
            it.paint.apply {
                flags = Paint.UNDERLINE_TEXT_FLAG
                isAntiAlias = true
            }
        }
        view!!.findViewById<ImageView>(R.id.screenButton).setOnClickListener {
            checkPermissions {
                checkVip {
                    when (currentState) {
                        // Both the stop and error states start a new capture by launching the
                        // system consent screen.
                        RecordCallback.STATE_STOP, RecordCallback.STATE_ERROR -> {
                            mediaProjectionManager = context?.let { ContextCompat.getSystemService(it, MediaProjectionManager::class.java) }
                            val intent = mediaProjectionManager?.createScreenCaptureIntent()
                            // Request code 0 is the value onActivityResult tests for.
                            this.startActivityForResult(intent, 0)
                        }
                        RecordCallback.STATE_AUDIO_RECORDING -> Toast.makeText(context, "请先结束录音...", Toast.LENGTH_SHORT).show()
                        // Stopping goes through the binder only; the label and animation change
                        // when the service later reports STATE_STOP.
                        RecordCallback.STATE_VIDEO_RECORDING -> server?.stopRecord()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 0 with RESULT_OK goes on. Any non-OK result shows the denial toast whatever
        // its request code, and an OK result for another code is ignored.
        when (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            true -> {
                data?.apply {
                    mediaProjectionManager?.getMediaProjection(resultCode, this)
                        ?.also {
                            // On Android 8.0 and later without overlay permission, the settings
                            // page opens instead; the projection obtained here is not kept, so
                            // recording needs a later consent round.
                            when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Settings.canDrawOverlays(context)) {
                                true -> {
                                    startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context?.packageName}")))
                                }
                                false -> server?.obtainRecording(it)
                            }
                        }
                }
            }
            false -> {
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(context, "未获得录制屏幕权限...", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onDestroy() {
        // Unbound here to pair with the bind in initialView; the service lets go of the callback.
        server?.setCallback(null)
        activity?.unbindService(connection)
        super.onDestroy()
    }
}
