/*
 * Drives a single-video editing screen: an ExoPlayer plays the file at videoPath in a loop on a
 * TextureView, while a bottom sheet holds the rotation, trim and speed panels. Audio dubbing,
 * reversal and splicing are also started from here. The fragment and EditViewModel pass work back
 * and forth: once the player reports READY, the model is asked for thumbnails, and those arrive
 * through bitmapsLiveData to build the trim strip and set the clip bounds. The model's state,
 * progress and completion LiveData drive a progress dialog, and each edited output path replaces
 * videoPath and re-prepares the same player. Save sends the current rotation, trim window and
 * speed to the model in one call, gated by checkVip.
 */
package com.telsatro.record.ui.edit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.TextureView
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jaiselrahman.filepicker.activity.FilePickerActivity
import com.jaiselrahman.filepicker.config.Configurations
import com.jaiselrahman.filepicker.model.MediaFile
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment
import com.telsatro.record.constant.PATH
import com.telsatro.record.constant.PID
import com.telsatro.record.ext.hide
import com.telsatro.record.ext.show
import com.telsatro.record.recycler.deployAdapter
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

import java.io.File
import java.util.Locale

import org.koin.androidx.viewmodel.ext.android.viewModel

class EditFragment : BaseFragment() {

    private val model by viewModel<EditViewModel>()

    /**
     * Built on first use with requireContext, so it must not be touched before the fragment is
     * attached. The same instance is re-prepared for every new path and released only in
     * onDestroy.
     */
    private val player: SimpleExoPlayer by lazy { SimpleExoPlayer.Builder(requireContext()).build() }

    private val dataSourceFactory: DefaultDataSourceFactory by lazy {
        DefaultDataSourceFactory(context, Util.getUserAgent(context, "stuck"))
    }
    private val dialog: ProgressDialog by lazy { ProgressDialog("视频处理中...", false) }

    /**
     * Resolved from the inflated view on first access, so it is only usable from initialView
     * onward.
     */
    private val behavior: BottomSheetBehavior<ConstraintLayout> by lazy {
        BottomSheetBehavior.from(requireView().findViewById<ConstraintLayout>(R.id.bottomSheet))
    }

    /**
     * The file being edited; it starts from the PATH argument, or empty if that argument is
     * absent, and is replaced by each edited output.
     */
    private lateinit var videoPath: String

    /**
     * Trim start in milliseconds, set by the thumbnail strip; the player also seeks here whenever
     * the start border moves.
     */
    private var clipStart = 0L

    /**
     * Trim end in milliseconds; it stays 0 until thumbnails arrive and initialViewData sets it to
     * the player duration.
     */
    private var clipEnd = 0L

    override fun getLayout(): Int {
        return R.layout.edit_fragment
    }

    override fun initialView() {
        videoPath = arguments?.getString(PATH) ?: ""
        // Added before initialEditType runs, so the callback is already in place if that method
        // hides the sheet; hiding clears all three panel groups at once.
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    requireView().findViewById<Group>(R.id.xuanzhuanGroup).hide()
                    requireView().findViewById<Group>(R.id.jianjiGroup).hide()
                    requireView().findViewById<Group>(R.id.biansuGroup).hide()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
        requireView().findViewById<TextView>(R.id.backText).setOnClickListener {
            findNavController().navigateUp()
        }
        requireView().findViewById<TextView>(R.id.saveText).setOnClickListener {
            checkVip {
                // The trim is sent as a start and a length, so a 2000..9000 ms window becomes 2000
                // and 7000. The speed is re-derived through toOneFloat and parsed back, so the
                // saved rate equals the one-decimal rate used for preview.
                model.obtainSaveVideo(
                    videoPath, requireView().findViewById<AppCompatSeekBar>(R.id.spinSeekBar).progress,
                    clipStart, clipEnd - clipStart, player.duration,
                    toOneFloat(requireView().findViewById<AppCompatSeekBar>(R.id.speedSeekBar).progress).toFloat()
                )
            }
        }

        initialEditType()

        initialPlayer(videoPath)
        initialFilterView()
        initialSpecialView()
        initialSpeedView()
        initialAudioView()
        initialReverseView()
        initialSpliceView()
    }

    private fun initialEditType() {
        // PID chooses which group and label open first, the same pairs that filterText,
        // specialText and stickerText open; 0, a missing argument or any other value starts with
        // the sheet hidden.
        when (arguments?.getInt(PID) ?: 0) {
            1 -> {
                requireView().findViewById<Group>(R.id.xuanzhuanGroup).show()
                requireView().findViewById<TextView>(R.id.modeName).text = "旋转"
            }
            2 -> {
                requireView().findViewById<Group>(R.id.jianjiGroup).show()
                requireView().findViewById<TextView>(R.id.modeName).text = "剪辑"
            }
            3 -> {
                requireView().findViewById<Group>(R.id.biansuGroup).show()
                requireView().findViewById<TextView>(R.id.modeName).text = "变速"
            }
            else -> behavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    private fun initialFilterView() {
        requireView().findViewById<TextView>(R.id.filterText).setOnClickListener {
            requireView().findViewById<Group>(R.id.xuanzhuanGroup).show()
            requireView().findViewById<TextView>(R.id.modeName).text = "旋转"
            behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }
        requireView().findViewById<AppCompatSeekBar>(R.id.spinSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The label and the rotation run in opposite directions: at progress 90 the
                // TextureView turns 90 degrees clockwise while the label reads 270°. Save sends
                // the raw progress, not the label value.
                requireView().findViewById<TextView>(R.id.spinText).text = "${360 - progress}°"
                requireView().findViewById<TextureView>(R.id.textureView).rotation = progress.toFloat()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}

        })
    }

    private fun initialSpecialView() {
        requireView().findViewById<TextView>(R.id.specialText).setOnClickListener {
            requireView().findViewById<Group>(R.id.jianjiGroup).show()
            requireView().findViewById<TextView>(R.id.modeName).text = "剪辑"
            behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }
    }

    private fun initialViewData(bitmapList: List<Bitmap>) {
        // Thumbnails are shown in a horizontal list; the layout manager is assigned both inside
        // the builder block and again directly on the RecyclerView.
        val adapter = requireView().findViewById<RecyclerView>(R.id.bitmapRecyclerView).deployAdapter(R.layout.item_choose_view, 2) {
            this.setLayoutManger(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
            this.setDataList(bitmapList.toMutableList())
        }
        requireView().findViewById<RecyclerView>(R.id.bitmapRecyclerView).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.bitmapRecyclerView).adapter = adapter
        requireView().findViewById<ThumbnailView>(R.id.thumbnailView).setDuration(player.duration)
        clipEnd = player.duration
        // Minutes and seconds come from whole seconds: a duration of 75000 ms gives 75 s, shown as
        // 1:15.
        requireView().findViewById<TextView>(R.id.endTextView).text = "${(clipEnd / 1000) / 60}:${(clipEnd / 1000) % 60}"

        // Playback starts only after the thumbnails and trim bounds are ready, so the preview does
        // not run ahead of the trim panel.
        player.playWhenReady = true
        requireView().findViewById<ThumbnailView>(R.id.thumbnailView).setOnScrollBorderListener(object :
            ThumbnailView.OnScrollBorderListener {
            override fun onScrollBorder(start: Long, end: Long) {
                // Only a changed start border seeks the player, so dragging the end border leaves
                // playback where it is.
                if (start != clipStart) {
                    player.seekTo(start)
                    clipStart = start
                    requireView().findViewById<TextView>(R.id.startTextView).text = "${(start / 1000) / 60}:${(start / 1000) % 60}"
                }
                // The end border is only recorded and shown; the looping player still plays the
                // whole file, and the end takes effect only in the save call.
                if (end != clipEnd) {
                    clipEnd = end
                    requireView().findViewById<TextView>(R.id.endTextView).text = "${(end / 1000) / 60}:${(end / 1000) % 60}"
                }
            }

            override fun onScrollStateChange() {

            }

        })
    }

    /**
     * Fires on every callback that reports READY, which includes play/pause changes while ready,
     * so initialData can be requested more than once for the same file.
     */
    private val playerEvent = object : Player.EventListener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                model.initialData(videoPath, player.duration)
            }
        }
    }

    private fun initialSpeedView() {
        requireView().findViewById<TextView>(R.id.stickerText).setOnClickListener {
            requireView().findViewById<Group>(R.id.biansuGroup).show()
            requireView().findViewById<TextView>(R.id.modeName).text = "变速"
            behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }
        requireView().findViewById<AppCompatSeekBar>(R.id.speedSeekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The seek bar value goes through the same mapping that save uses, so the label,
                // the preview rate and the saved rate stay identical.
                val text = toOneFloat(progress)
                requireView().findViewById<TextView>(R.id.speedText).text = text
                player.playbackParameters = PlaybackParameters(text.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}

        })
    }

    override fun initialSubscribe() {
        model.messageLiveData.observe(viewLifecycleOwner) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
        model.bitmapsLiveData.observe(viewLifecycleOwner) {
            initialViewData(it)
        }
        model.stateLiveData.observe(viewLifecycleOwner) {
            // Only the needMake state stops playback and opens the progress dialog; other states
            // are ignored here.
            if (it == model.needMake) {
                player.stop()
                dialog.show(childFragmentManager, null)
            }
        }
        model.progressLiveData.observe(viewLifecycleOwner) {
            // Progress and completion updates go to the single lazily created dialog shown above,
            // so they assume it has already been shown.
            dialog.setProgress(it)
        }
        model.completeLiveData.observe(viewLifecycleOwner) {
            dialog.completeLoading(it)
        }
        model.editedPath.observe(viewLifecycleOwner) {
            // The edited file becomes the working path, so later edits and the save apply on top
            // of it.
            this.videoPath = it
            initialPlayer(videoPath)
        }
    }

    private fun initialPlayer(path: String) {
        // The controls and the texture are bound again on each call, so a re-prepare after an edit
        // reuses the same views.
        requireView().findViewById<PlayerControlView>(R.id.playerControlView).setPlayer(player)
        player.setVideoTextureView(requireView().findViewById<TextureView>(R.id.textureView))
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.fromFile(File(path)))
        player.addListener(playerEvent)
        // LoopingMediaSource repeats the file indefinitely, and prepare replaces whatever source
        // the player held before.
        player.prepare(LoopingMediaSource(mediaSource))
        // Tapping the video toggles the controls between VISIBLE and GONE.
        requireView().findViewById<TextureView>(R.id.textureView).setOnClickListener {
            requireView().findViewById<PlayerControlView>(R.id.playerControlView).visibility =
                if (requireView().findViewById<PlayerControlView>(R.id.playerControlView).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    private fun initialAudioView() {
        requireView().findViewById<TextView>(R.id.musicText).setOnClickListener {
            val intent = Intent(context, FilePickerActivity::class.java)
            intent.putExtra(
                "CONFIGS", Configurations.Builder()
                    .setCheckPermission(true)
                    .setShowImages(false)
                    .setShowVideos(false)
                    .setShowAudios(true)
                    .setMaxSelection(1)
                    .setSkipZeroSizeFiles(true)
                    .build()
            )
            // Request code 0 marks the audio pick; onActivityResult tells it apart from the splice
            // pick, which uses 1.
            startActivityForResult(intent, 0)
        }
    }

    private fun initialReverseView() {
        requireView().findViewById<TextView>(R.id.upsideText).setOnClickListener {
            model.reverseVideo(videoPath)
        }
    }

    private fun initialSpliceView() {
        requireView().findViewById<TextView>(R.id.spliceText).setOnClickListener {
            // Up to three extra videos can be chosen; the result comes back under request code 1.
            Matisse.from(this@EditFragment)
                .choose(MimeType.ofVideo())
                .imageEngine(GlideEngine())
                .maxSelectable(3)
                .theme(R.style.Matisse_Dark)
                .forResult(1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Returns quietly when the picker sends no file list.
            val files = data?.getParcelableArrayListExtra<MediaFile>("MEDIA_FILES") ?: return

            if (files.isNotEmpty()) {
                // Only the first file is used, which matches the picker's limit of one selection.
                val path = files[0].path
                // The dub is sent only after the user confirms, and it uses videoPath as it is at
                // that moment.
                AlertDialog.Builder(context!!, R.style.CustomAlertDialog)
                    .setMessage("是否将此音频并入视频？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定") { _, _ ->
                        model.dubAudio(videoPath, path)
                    }.show()
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val mSelected: MutableList<String> = Matisse.obtainPathResult(data)
            if (mSelected.isNotEmpty()) {
                // stop(true) also resets the player's media and position before the splice, and
                // the dialog covers the screen while the model works.
                player.stop(true)
                dialog.show(childFragmentManager, null)

                // The current video goes first, so picking [a, b] splices [videoPath, a, b] in
                // that order.
                mSelected.add(0, videoPath)
                model.spliceVideos(mSelected)
            }
        }
    }

    override fun onPause() {
        // Pauses without releasing, so the prepared source and the position are kept; the player
        // is released only in onDestroy.
        player.playWhenReady = false
        super.onPause()
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }

    /**
     * Maps the speed seek bar progress to a playback speed with one decimal:
     * 0..100 covers 0.5..1.0, every 100 above that adds 1.0.
     */
    fun toOneFloat(progress: Int): String {
        // Progress 40 gives 40 × 0.005 + 0.5 = 0.7, shown as "0.7". Progress 350 gives (350 − 100)
        // / 100 + 1.0 = 3.5, shown as "3.5". Locale.US keeps the decimal point, so the text always
        // parses back with toFloat.
        val d = if (progress <= 100) progress * 0.005 + 0.5 else (progress - 100) / 100.0f + 1.0
        return String.format(Locale.US, "%.1f", d)
    }
}
