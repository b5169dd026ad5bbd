/*
 * A ViewModel that makes thumbnail frames from a video and runs edits on it through the lansosdk
 * editor classes: rotate, cut and speed change, dubbing, reversing and joining. Each public method
 * launches a coroutine in viewModelScope with the shared handler and reports back only through
 * LiveData. Progress goes to progressLiveData and a message string to completeLiveData. The
 * finished path is passed through context.moveFile and then posted to editedPath. Every method
 * except spliceVideos posts needMake to stateLiveData before the work and makeComplete after a
 * success.
 */
package com.telsatro.record.ui.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telsatro.record.base.BaseViewModel
import com.telsatro.record.ext.moveFile
import com.telsatro.record.ext.toReadPath
import com.lansosdk.videoeditor.AVDecoder
import com.lansosdk.videoeditor.MediaInfo
import com.lansosdk.videoeditor.VideoEditor
import com.lansosdk.videoeditor.VideoOneDo2
import java.nio.IntBuffer
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class EditViewModel(private val context: Context) : BaseViewModel() {
    /**
     * Values posted to stateLiveData: 0 while an edit runs, 1 once it has succeeded.
     */
    val needMake = 0
    val makeComplete = 1
    val bitmapsLiveData = MutableLiveData<List<Bitmap>>()
    val editedPath = MutableLiveData<String>()
    val progressLiveData = MutableLiveData<Int>()
    val completeLiveData = MutableLiveData<String>()
    val stateLiveData = MutableLiveData<Int>()

    fun initialData(videoPath: String, duration: Long) = viewModelScope.launch(handler) {
        val mediaInfo = MediaInfo(videoPath)
        if (!mediaInfo.prepare()) return@launch
        val decoderPtr = AVDecoder.decoderInit(videoPath)
        if (decoderPtr == 0L) {
            return@launch
        }
        // Frees the native decoder when this job ends, whether the frames finished or a step threw.
        coroutineContext[Job]?.invokeOnCompletion { AVDecoder.decoderRelease(decoderPtr) }
        val picWidth = 200
        // One Int per pixel of a full decoded frame; the buffer is reused for every frame, and
        // clear() resets its position so copyPixelsFromBuffer reads from the start.
        val intBuffer = IntBuffer.allocate(mediaInfo.vWidth * mediaInfo.vHeight)
        // Frames are taken at tenths of the duration, so a duration of 5000 gives ten frames at 0,
        // 500, … 4500.
        val stepMs = duration / 10
        var csTime = 0L
        val bitmapList = mutableListOf<Bitmap>()
        while (csTime < duration) {
            intBuffer.clear()
            AVDecoder.decoderFrame(decoderPtr, csTime, intBuffer.array())
            val bitmap = Bitmap.createBitmap(
                mediaInfo.vWidth,
                mediaInfo.vHeight,
                Bitmap.Config.ARGB_8888
            )
            bitmap.copyPixelsFromBuffer(intBuffer)
            val matrix = Matrix()
            matrix.reset()
            // Scales the frame so its width becomes 200 before rotating; a 1280×720 frame gives
            // scale 0.15625 and a 200×112.5 thumbnail, turned by the negative of the video's
            // rotation angle.
            val scale = picWidth * 1.0f / mediaInfo.vWidth
            matrix.preScale(scale, scale)
            matrix.postRotate(-mediaInfo.vRotateAngle)
            val thumbnail = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                mediaInfo.vWidth,
                mediaInfo.vHeight,
                matrix,
                false
            )
            // Only the scaled thumbnail is kept, so the full-size frame is recycled right away.
            bitmap.recycle()
            bitmapList.add(thumbnail)
            csTime += stepMs
        }
        bitmapsLiveData.postValue(bitmapList)
    }

    fun obtainSaveVideo(
        videoPath: String,
        angle: Int,
        clipStart: Long, duration: Long,
        max: Long, speed: Float
    ) =
        viewModelScope.launch(handler) {
            val videoEditor = VideoEditor()
            // Step flags in fixed order: rotate unless the angle is 0 or 360, cut when the kept
            // duration is shorter than max, and change speed unless it is 1.0.
            val steps = arrayOf(angle !in arrayOf(0, 360), duration < max, speed != 1.0f)
            // Counts the true flags; rotating by 90 at speed 2.0 gives 2.
            val stepCount = steps.indices.fold(0) { acc, index ->
                if (steps[index]) acc + 1 else acc
            }
            if (stepCount == 0) {
                messageLiveData.postValue("视频未编辑...")
                return@launch
            }
            // Each executed step contributes 100 to the overall progress
            var preProgress = 0
            val maxProgress = stepCount * 100
            videoEditor.setOnProgressListener { _, progress ->
                Log.v("progress", "progress:$progress")
                // With two steps maxProgress is 200; once the first step has reported 100,
                // preProgress is 100, so a report of 50 in the second step shows (100 + 50) / 200
                // × 100 = 75.
                val percent = (preProgress + progress) * 1f / maxProgress * 100
                Log.v("obtainSaveVideo", "progress:$percent")
                progressLiveData.postValue(percent.toInt())
                // preProgress only moves on when a report reaches 100, which marks one step as
                // done.
                if (progress >= 100) preProgress += 100
            }
            stateLiveData.postValue(needMake)
            // The steps run in order, and each output goes through moveFile before it feeds the
            // next step. The first exception skips the remaining steps and turns the result into a
            // failure, which posts only a message and leaves stateLiveData at needMake.
            val videoPathLast = kotlin.runCatching {
                var videoPathInner = videoPath
                if (steps[0]) {
                    videoPathInner = videoEditor.executeRotateAngle(videoPathInner, angle.toFloat())
                    videoPathInner = context.moveFile(videoPathInner)
                }
                if (steps[1]) {
                    videoPathInner =
                        videoEditor.executeCutVideoExact(videoPathInner, clipStart.toFloat(), duration.toFloat())
                    videoPathInner = context.moveFile(videoPathInner)
                }
                if (steps[2]) {
                    videoPathInner = videoEditor.executeAdjustVideoSpeed(videoPathInner, speed)
                    videoPathInner = context.moveFile(videoPathInner)
                }
                videoPathInner
            }
            if (videoPathLast.isFailure) completeLiveData.postValue("视频处理出现问题...")
            if (videoPathLast.isSuccess) {
                val res = videoPathLast.getOrThrow()
                editedPath.postValue(res)
                stateLiveData.postValue(makeComplete)
                completeLiveData.postValue("视频处理成功，文件位置\n${res.toReadPath()}")
            }
        }

    fun dubAudio(videoPath: String, audioPath: String) = viewModelScope.launch(handler) {
        stateLiveData.postValue(needMake)
        val vod = VideoOneDo2(context, videoPath)
        // The original sound is muted, so only the added audio layer is heard.
        vod.setVideoVolume(0.0f)
        vod.addAudioLayer(audioPath, true)
        // Results come through these callbacks rather than the coroutine. On error the job is
        // cancelled and a message is posted, but stateLiveData is not reset.
        vod.setOnVideoOneDoErrorListener {
            vod.cancel()
            completeLiveData.postValue("剪切错误..")
        }
        vod.setOnVideoOneDoProgressListener { _, progress -> progressLiveData.postValue(progress) }
        vod.setOnVideoOneDoCompletedListener { path ->
            val res = runCatching {
                context.moveFile(path)
            }
            if (res.isFailure) completeLiveData.postValue("视频处理出现问题...")
            if (res.isSuccess) {
                val result = res.getOrThrow()
                editedPath.postValue(result)
                stateLiveData.postValue(makeComplete)
                completeLiveData.postValue("视频处理成功，文件位置\n${result.toReadPath()}")
            }
        }
        // All listeners are registered before start, so every callback from the run reaches them.
        vod.start()
    }

    fun reverseVideo(path: String) = viewModelScope.launch(handler) {
        val videoEdit = VideoEditor()
        stateLiveData.postValue(needMake)
        videoEdit.setOnProgressListener { _, progress -> progressLiveData.postValue(progress) }
        // This call sits outside runCatching, so an exception from it skips the messages below and
        // goes to the coroutine's handler.
        val reversedVideoPath = videoEdit.executeVideoReverse(path)
        val res = kotlin.runCatching {
            context.moveFile(reversedVideoPath)
        }
        if (res.isFailure) completeLiveData.postValue("视频处理出现问题...")
        if (res.isSuccess) {
            val result = res.getOrThrow()
            editedPath.postValue(result)
            stateLiveData.postValue(makeComplete)
            completeLiveData.postValue("视频处理成功，文件位置\n${result.toReadPath()}")
        }
    }

    /**
     * Unlike the other edits, this one never posts to stateLiveData. The list is copied into an
     * ArrayList before it is passed to the editor.
     */
    fun spliceVideos(otherVideos: MutableList<String>) = viewModelScope.launch(handler) {
        val videoEditor = VideoEditor()
        videoEditor.setOnProgressListener { _, progress ->
            progressLiveData.postValue(progress)
        }
        val spliceResult = kotlin.runCatching {
            val videoPathInner =
                videoEditor.executeConcatDiffentMp4(ArrayList(otherVideos), true)
            context.moveFile(videoPathInner)
        }
        if (spliceResult.isFailure) completeLiveData.postValue("视频拼接出错...")
        if (spliceResult.isSuccess) {
            val splicedPath = spliceResult.getOrThrow()
            editedPath.postValue(splicedPath)
            completeLiveData.postValue("视频拼接完成，文件位置\n${splicedPath.toReadPath()}")
        }
    }
}
