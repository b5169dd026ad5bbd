/*
 * Shows the recorded audio files and one button that starts or stops audio recording through a
 * bound RecordService. The service is bound in initialView, and once it connects the binder gets
 * recordCallback. Each state that callback reports updates currentState and the button icon, and
 * the end of a recording also reloads the list. The list arrives through TapeViewModel's
 * tapesLiveData, observed in initialSubscribe. onDestroy detaches the callback and unbinds.
 */
package com.telsatro.record.ui.tape

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment
import com.telsatro.record.ext.hide
import com.telsatro.record.ext.show
import com.telsatro.record.ext.toReadPath
import com.telsatro.record.recycler.RecyclerAdapter
import com.telsatro.record.recycler.SpacesItemDecoration
import com.telsatro.record.recycler.deployAdapter
import com.telsatro.record.service.RecordBinder
import com.telsatro.record.service.RecordService
import com.telsatro.record.ui.record.RecordCallback
import kotlinx.android.synthetic.main.tape_fragment.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class TapeFragment : BaseFragment() {

    private var server: RecordBinder? = null
    private val model by viewModel<TapeViewModel>()
    /**
     * Starts at STATE_STOP, so a first tap asks for a recording before the service has reported
     * any state.
     */
    private var currentState = RecordCallback.STATE_STOP
    private val dirPath by lazy {
        // Lazy, so the path is read the first time the save-location dialog needs it. It is null
        // if there is no context or no music directory.
        context?.getExternalFilesDir(Environment.DIRECTORY_MUSIC)?.path?.toReadPath()
    }
    private val tapeDialog by lazy { TapeDialog(context!!) { model.obtainAudios() } }

    override fun initialView() {
        // BIND_AUTO_CREATE starts the service if needed. server stays null until
        // onServiceConnected, so taps before then do nothing.
        activity?.bindService(Intent(context, RecordService::class.java), connection, Context.BIND_AUTO_CREATE)
        requireView().tapeButton.setOnClickListener {
            checkVip {
                // 3 = recording, 2 = screen recording in progress
                when (currentState) {
                    // An error state is handled like stop, so the next tap tries to record again.
                    RecordCallback.STATE_STOP, RecordCallback.STATE_ERROR -> server?.obtainAudioRecording()
                    RecordCallback.STATE_AUDIO_RECORDING -> server?.stopRecord()
                    // While a screen recording runs, the button only shows a toast and never
                    // touches the audio recorder.
                    RecordCallback.STATE_VIDEO_RECORDING -> Toast.makeText(context, "请先停止录屏...", Toast.LENGTH_SHORT).show()
                }
            }
        }
        requireView().tapeRecyclerView.addItemDecoration(
            SpacesItemDecoration(resources.getDimensionPixelSize(R.dimen.interval), 1))
        adapter = requireView().tapeRecyclerView.deployAdapter(R.layout.item_tape, 7) {
            // Tapping a row hands that Tape to the dialog for playback.
            onItemClick { _, tape, _ -> tapeDialog.play(childFragmentManager, tape) }
        }
        model.obtainAudios()
    }

    /**
     * The observer in initialSubscribe reads this, so it must be assigned before the first list is
     * delivered.
     */
    private lateinit var adapter: RecyclerAdapter<Tape>

    override fun initialSubscribe() {
        model.tapesLiveData.observe(viewLifecycleOwner, Observer {
            // An empty list shows the hint text, any other hides it.
            if (it.isEmpty()) requireView().tapeHitText?.show() else requireView().tapeHitText?.hide()
            // Replaces the whole list rather than appending, so each reload shows exactly the
            // latest file scan.
            adapter.dataList.clear()
            adapter.dataList += it
            adapter.notifyDataSetChanged()
        })
    }


    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            server = service as RecordBinder?
            server?.setCallback(recordCallback)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            server = null
        }
    }

    private val recordCallback = object : RecordCallback {
        override fun onStatusChange(state: Int) {
            // The service keeps this callback after the view is gone (back while recording).
            if (view == null) return
            // Moving from audio recording to stop means a file was just finished, so the folder is
            // shown and the list reloaded. This check must run before currentState is overwritten
            // below, or the previous state is lost.
            if (currentState == RecordCallback.STATE_AUDIO_RECORDING && state == RecordCallback.STATE_STOP) {
                AlertDialog.Builder(context!!, R.style.CustomAlertDialog)
                    .setTitle("文件保存位置")
                    .setMessage(dirPath)
                    .setPositiveButton("确定", null)
                    .show()
                model.obtainAudios()
            }
            currentState = state
            if (state == RecordCallback.STATE_AUDIO_RECORDING) requireView().tapeButton.setImageResource(R.drawable.ic_luyinzhong)
            else requireView().tapeButton.setImageResource(R.drawable.ic_luyin)
        }

        override fun onTimingChange(time: String) {
            // The timer text is left alone during screen recording, so that session's time does
            // not show here.
            if (currentState != RecordCallback.STATE_VIDEO_RECORDING)
                view?.chronometer?.text = time
        }

        override fun onAmplitudeChange(amplitude: Int) {
            view?.tapeRecordView?.update(amplitude)
        }

        override fun onMessage(msg: String) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun getLayout() = R.layout.tape_fragment

    override fun onDestroy() {
        // Unbound here to pair with the bind in initialView; the service lets go of the callback.
        server?.setCallback(null)
        // Uses the same connection object passed to bindService.
        activity?.unbindService(connection)
        super.onDestroy()
    }

}
