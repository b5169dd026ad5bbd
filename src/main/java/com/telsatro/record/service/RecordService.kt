/*
 * Records the screen or the microphone into one file at a time while running as a foreground
 * service. A bound client gets a binder whose calls start screen capture with a supplied
 * MediaProjection, start audio capture, stop, or register a listener. Starting is accepted only
 * from the stop state. Screen capture mirrors the projection into a VirtualDisplay that draws onto
 * the recorder's input surface, and shows a draggable overlay with a blinking image, the elapsed
 * time and a stop button. Coroutines on timeJob push a per-second HH:mm:ss clock and, for audio,
 * the amplitude every 50 ms to the callback until currentState leaves the recording states.
 * Stopping returns to the stop state, tears down the recorder, display, projection and overlay,
 * then has the media scanner index the file and posts a notification that opens it.
 */
package com.telsatro.record.service

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.MediaScannerConnection
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.telsatro.record.MainActivity
import com.telsatro.record.R
import com.telsatro.record.ext.moviesPath
import com.telsatro.record.ui.record.RecordCallback

import java.text.SimpleDateFormat
import java.util.TimeZone

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Foreground service that owns one MediaRecorder, shared by screen and audio recording.
 * currentState decides which requests are accepted, and every change to it is reported to
 * recordCallback.
 */
class RecordService : Service(), CoroutineScope {

    /**
     * Created once in onCreate and reused by every session: each start calls reset() and
     * configures it from scratch, and it is released only in onDestroy.
     */
    private lateinit var mediaRecorder: MediaRecorder

    /**
     * Kept so that stopRecording and onDestroy can release the display and stop the projection.
     */
    private var virtualDisplay: VirtualDisplay? = null
    private var mediaProjection: MediaProjection? = null

    private var recordCallback: RecordCallback? = null

    /**
     * A SupervisorJob keeps the timer and amplitude loops independent of each other's failures.
     * Stopping cancels only its children, so the job can run the next session; onDestroy cancels
     * the job itself for good.
     */
    private val timeJob = SupervisorJob() + Dispatchers.Default

    override val coroutineContext: CoroutineContext = timeJob

    private val windowManager by lazy { getSystemService(Context.WINDOW_SERVICE) as WindowManager }

    /**
     * Inflated once with no parent and reused across sessions; showLevitateView adds it to the
     * window each time and hideLevitateView removes it.
     */
    private val levitateView: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.levitate_layout, null)
    }

    private val notificationManager by lazy {
        ContextCompat.getSystemService(this, NotificationManager::class.java)
    }
    /**
     * Used as both id and visible name of the foreground channel, and also as the virtual
     * display's name.
     */
    private val channelId = "recording"
    private val viewId = "viewId"
    /**
     * The saved-file notification uses id 1, so it never replaces this foreground notification.
     */
    private val notificationId = 100

    // 1 空闲，2 录屏中，3 录音中，4 出错
    private var currentState = RecordCallback.STATE_STOP

    private val initialTime = "00:00:00"

    /**
     * Holds the last shown time so setCallback can replay it to a newly bound screen;
     * stopRecording puts initialTime back.
     */
    private var currentTimes = initialTime

    /**
     * Set at each start and read by the media scan in stopRecording; empty until the first start.
     */
    private var currentFilePath = ""

    override fun onCreate() {
        super.onCreate()
        mediaRecorder = MediaRecorder().apply {
            // Moving to the error state also ends the timer and amplitude loops, which test
            // currentState on each pass. Only stopRecording moves back to the stop state, so new
            // starts stay refused until then.
            setOnErrorListener { _, _, _ ->
                currentState = RecordCallback.STATE_ERROR
                recordCallback?.onStatusChange(currentState)
            }
        }
        val intent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            0
        )
        // From Android O a channel must exist before a notification can use it. Both channels are
        // created here; viewId is used later by the saved-file notification.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelId,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val viewChannel = NotificationChannel(
                viewId,
                viewId,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val channels = listOf(channel, viewChannel)
            notificationManager?.createNotificationChannels(channels)
            Notification.Builder(this, channelId)
        } else {
            Notification.Builder(this)
        }
        builder.setContentTitle("运行中...")
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentIntent(pendingIntent)
        val notification = builder.build()
        // Called in onCreate, so the service is in the foreground for its whole life, not only
        // while recording.
        startForeground(notificationId, notification)
    }

    override fun onDestroy() {
        // Ends the loops and releases the projection, the floating window and the recorder.
        timeJob.cancel()
        virtualDisplay?.release()
        mediaProjection?.stop()
        // Wrapped because removeView throws when the overlay is not attached, as after an audio
        // session or after a stop.
        runCatching { hideLevitateView() }
        mediaRecorder.release()
        super.onDestroy()
    }


    /**
     * Each bind returns a new binder object, but all of them act on the one shared recorder and
     * state of this service.
     */
    override fun onBind(intent: Intent): IBinder {
        return object : RecordBinder() {
            /**
             * Requests in any other state, the error state included, are dropped without a
             * message.
             */
            override fun obtainRecording(mediaProjection: MediaProjection) {
                if (currentState == RecordCallback.STATE_STOP) {
                    this@RecordService.mediaProjection = mediaProjection
                    // The overlay is added before the recorder starts, so it stays on screen if
                    // initialRecording fails, until stopRecording removes it.
                    showLevitateView()
                    initialRecording()
                }
            }

            override fun obtainAudioRecording() {
                // Only a running screen recording gets a message back; a request during audio
                // recording or after an error is ignored.
                if (currentState == RecordCallback.STATE_STOP) {
                    initialAudioRecord()
                } else if (currentState == RecordCallback.STATE_VIDEO_RECORDING) {
                    recordCallback?.onMessage("请先结束屏幕录制...")
                }
            }


            override fun stopRecord() {
                stopRecording()
            }

            /**
             * A newly set callback gets the current state and time straight away, so a UI that
             * binds again catches up. A screen that goes away sets null.
             */
            override fun setCallback(callback: RecordCallback?) {
                recordCallback = callback
                recordCallback?.onStatusChange(currentState)
                recordCallback?.onTimingChange(currentTimes)
            }
        }
    }


    /**
     * 录音
     */
    private fun initialAudioRecord() {
        val fileName = "${System.currentTimeMillis()}.m4a"
        val result = runCatching {
            mediaRecorder.apply {
                reset()
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                currentFilePath = "${getExternalFilesDir(Environment.DIRECTORY_MUSIC)?.path}/$fileName"
                setOutputFile(currentFilePath)
                prepare()
                start()
            }
        }
        // The state is set before the loops launch, since both loops check it on entry and would
        // exit at once otherwise.
        if (result.isSuccess) {
            currentState = RecordCallback.STATE_AUDIO_RECORDING
            obtainTimer()
            obtainAmplitude()
        }
        if (result.isFailure) {
            currentState = RecordCallback.STATE_ERROR
        }
        recordCallback?.onStatusChange(currentState)
    }

    /**
     * 录屏
     */
    private fun initialRecording() {
        val displayMetrics = resources.displayMetrics
        // Each side is capped on its own: a 1440x2560 screen records at 1080x1920, a 720x1280
        // screen keeps 720x1280, and a 1440x3200 screen also becomes 1080x1920.
        val screenWidth = 1080.coerceAtMost(displayMetrics.widthPixels)
        val screenHeight = 1920.coerceAtMost(displayMetrics.heightPixels)
        val fileName = "${System.currentTimeMillis()}.mp4"
        val result = runCatching {
            currentFilePath = "$moviesPath/$fileName"
            // MediaRecorder needs this order: sources, then output format, then size, file and
            // encoders, then prepare(). Its surface exists only after prepare(), so the virtual
            // display is made between prepare() and start().
            mediaRecorder.apply {
                reset()
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setVideoSource(MediaRecorder.VideoSource.SURFACE)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setVideoSize(screenWidth, screenHeight)
                setOutputFile(currentFilePath)
                setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                // 4 * 1024 * 1024 is 4,194,304 bits per second.
                setVideoEncodingBitRate(4 * 1024 * 1024)
                setVideoFrameRate(30)
                prepare()
                // The virtual display mirrors the screen onto the recorder's surface at the capped
                // size and the device density.
                virtualDisplay = mediaProjection?.createVirtualDisplay(
                    channelId,
                    screenWidth,
                    screenHeight,
                    displayMetrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    surface,
                    null,
                    null
                )
                start()
            }
        }
        // Screen recording gets the timer only; the amplitude loop runs for audio alone.
        if (result.isSuccess) {
            currentState = RecordCallback.STATE_VIDEO_RECORDING
            obtainTimer()
        }
        if (result.isFailure) {
            currentState = RecordCallback.STATE_ERROR
        }
        recordCallback?.onStatusChange(currentState)
        Log.v("onDestroy", recordCallback.toString())
    }


    /**
     * 计时
     */
    private fun obtainTimer() = GlobalScope.launch(timeJob) {
        // Elapsed milliseconds are formatted as a time of day. The GMT+0 zone keeps 0 ms at
        // 00:00:00, and 3,725,000 ms prints 01:02:05; HH wraps back to 00 after 24 hours.
        val dateFormat = SimpleDateFormat("HH:mm:ss")
        //UTC时间，格林尼治时间
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+0")
        var time = 0L
        // The time shown counts passes of one second each rather than reading a clock, and it is
        // published before each wait, so the first value sent is 00:00:00.
        while (isActive && currentState in listOf(RecordCallback.STATE_VIDEO_RECORDING, RecordCallback.STATE_AUDIO_RECORDING)) {
            currentTimes = dateFormat.format(time)
            // Views must be changed on the main thread, so the overlay text and the callback are
            // updated there.
            withContext(Dispatchers.Main) {
                // During audio recording the overlay is not attached, yet the detached view still
                // takes the new text.
                levitateView.findViewById<TextView>(R.id.timeText)?.text = currentTimes
                recordCallback?.onTimingChange(currentTimes)
            }
            delay(1000)
            time += 1000
        }
    }

    /**
     * 分贝监测
     */
    private fun obtainAmplitude() = GlobalScope.launch(timeJob) {
        // Polls about 20 times a second. maxAmplitude gives the peak since the previous call, so
        // each value covers roughly the last 50 ms.
        while (isActive && currentState == RecordCallback.STATE_AUDIO_RECORDING) {
            withContext(Dispatchers.Main) {
                recordCallback?.onAmplitudeChange(mediaRecorder.maxAmplitude)
            }
            delay(50)
        }
    }


    /**
     * 结束录制
     */
    private fun stopRecording() {
        // The state changes first, so the loops stop at their next check even before they are
        // cancelled.
        currentState = RecordCallback.STATE_STOP
        currentTimes = initialTime
        recordCallback?.onStatusChange(currentState)
        recordCallback?.onTimingChange(currentTimes)
        Toast.makeText(this, "结束录制...", Toast.LENGTH_SHORT).show()
        // stop() throws when nothing was recorded (right after start, or after an error); the
        // teardown goes on. A throw at a later step skips the steps after it in this block. The
        // media scan below still runs.
        runCatching {
            // Only the children are cancelled, which leaves timeJob usable for the next session.
            timeJob.cancelChildren()
            runCatching { mediaRecorder.stop() }
            // reset() puts the recorder back in its idle state, ready for the next configure.
            mediaRecorder.reset()
            virtualDisplay?.release()
            // A stopped projection cannot be reused, so a new screen recording needs a fresh one
            // passed to obtainRecording.
            mediaProjection?.stop()
            // For audio sessions the overlay was never added and this throws; being last, it skips
            // nothing.
            hideLevitateView()
        }
        //保存至相册
        MediaScannerConnection.scanFile(
            this, arrayOf(currentFilePath),
            arrayOf("video/mp4", "audio/m4a")
        ) { _, uri ->
            val intent = Intent(Intent.ACTION_PICK)
            // The scan callback gives the URI of the indexed file, and tapping the notification
            // opens it through ACTION_PICK.
            intent.data = uri
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                0
            )
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder(this, viewId)
            } else {
                Notification.Builder(this)
            }
            builder.setContentTitle("录屏文件已保存至相册")
                .setContentText("点击查看")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)
            val notification = builder.build()
            // Id 1 means each new save replaces the previous saved-file notification.
            notificationManager?.notify(1, notification)
        }

    }


    /**
     * 显示悬浮框
     */
    private fun showLevitateView() {
        // LayoutParams: 布局参数
        val layoutParams = WindowManager.LayoutParams()
        // From Android O overlays must use TYPE_APPLICATION_OVERLAY, which needs the
        // draw-over-other-apps permission.
        layoutParams.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.TRANSLUCENT
        // 设置Window flag
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        //设置对齐方式
        layoutParams.gravity = Gravity.START or Gravity.TOP
        //赋初值
        layoutParams.x = 0
        // The overlay starts at the left edge, 200 pixels down from the top.
        layoutParams.y = 200
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        //将属性添加到WindowManager中
        windowManager.addView(levitateView, layoutParams)

        // 套用动画
        val animator =
            ObjectAnimator.ofFloat(
                levitateView.findViewById<ImageView>(R.id.recordingImage),
                "alpha",
                0f,
                1f
            )
        animator.duration = 500
        animator.interpolator = DecelerateInterpolator()
        // With REVERSE and no end, the image fades in over 500 ms, back out over 500 ms, and so
        // on: one blink a second.
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.REVERSE
        animator.start()
        //添加触碰事件
        var lastX = 0f
        var lastY = 0f
        // Moves the overlay by the raw-coordinate change since the last event: a down at (100,300)
        // then a move to (130,280) shifts it by +30 in x and -20 in y. Returning false leaves the
        // touch unconsumed.
        levitateView.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    //获取初始位置
                    lastX = motionEvent.rawX
                    lastY = motionEvent.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    //计算手指移动了多少
                    val dx = motionEvent.rawX - lastX
                    val dy = motionEvent.rawY - lastY
                    //更新移动的位置
                    lastX = motionEvent.rawX
                    lastY = motionEvent.rawY
                    //更新悬浮球控件位置
                    layoutParams.x += dx.toInt()
                    layoutParams.y += dy.toInt()
                    windowManager.updateViewLayout(levitateView, layoutParams)
                }
            }
            false
        }
        // Has the same effect as the binder's stopRecord.
        levitateView.findViewById<TextView>(R.id.stopButton).setOnClickListener {
            stopRecording()
        }
        //回到桌面
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    /**
     * 隐藏悬浮框
     */
    private fun hideLevitateView() {
        // Throws if the view is not attached, which is why both callers wrap this in runCatching.
        windowManager.removeView(levitateView)
    }
}
