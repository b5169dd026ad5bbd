/*
 * Shows a dialog that plays one tape file on an endless loop and lets the user close it or delete
 * the file. The caller hands the tape over through play, which queues the dialog, stores the tape
 * and starts the player. The dialog's view then binds the player controls, the name and the two
 * buttons. The player stays with this dialog instance across shows. Closing only pauses it, and it
 * is released when the parent fragment is destroyed.
 */
package com.telsatro.record.ui.tape

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.telsatro.record.R

import java.io.File

class TapeDialog(private val parentContext:Context?,private val onDelete:()->Unit):DialogFragment() {
    // The fragment manager recreates a shown dialog (rotation, process restore) through the empty
    // constructor; that one has no tape to play and closes.
    constructor() : this(null, {})
    /**
     * Set only by play; onViewCreated closes the dialog at once if it is still unset.
     */
    private lateinit var tape: Tape
    private val playerContext get() = parentContext ?: requireContext()
    /**
     * Built on first use and then reused for every tape this instance plays.
     */
    private val player:SimpleExoPlayer by lazy { SimpleExoPlayer.Builder(playerContext).build() }
    private val dataSourceFactory:DefaultDataSourceFactory by lazy {
        DefaultDataSourceFactory(
            playerContext,
            Util.getUserAgent(playerContext, "screen")
        )
    }

    // The screen shows this one dialog for every tape, so the player is released with the screen.
    // One observer instance: showing the dialog again does not register it twice.
    private val releaseWithScreen = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) player.release()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Needs a parent fragment, so the dialog must be shown through a fragment's child manager;
        // requireParentFragment throws otherwise.
        requireParentFragment().lifecycle.addObserver(releaseWithScreen)
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart, so it is sized here to the full width and its content
        // height.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       dialog?.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_tape,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!this::tape.isInitialized) return dismiss()
        // Back presses and outside taps no longer close it; only the close and delete buttons do.
        setCancelable(false)
        // A negative timeout keeps the controls on screen instead of hiding them.
        requireView().findViewById<PlayerControlView>(R.id.playerControlView).setShowTimeoutMs(-1)
        requireView().findViewById<PlayerControlView>(R.id.playerControlView).player=player
        requireView().findViewById<TextView>(R.id.nameText).text=tape.name
        requireView().findViewById<ImageView>(R.id.closeButton).setOnClickListener {
          dismiss()
        }
        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
           // A SecurityException from delete ends up as a failure, which getOrDefault reads as
           // false.
           val result=runCatching {
               File(tape.path).delete()
           }
            // delete answers false when the file stays; the dialog then stays open.
            if(result.getOrDefault(false)){
                player.playWhenReady=false
                onDelete()
                dismiss()
            }
        }
    }

    fun play(manager: FragmentManager, tape: Tape) {
        // show only commits a transaction and the view is built later, so the tape set on the next
        // line is in place before onViewCreated reads it.
        super.show(manager, "tapeDialog")
        this.tape=tape
        val  mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.fromFile(File(tape.path)))
        // prepare replaces whatever source was playing, so a second play switches to the new tape.
        player.prepare(LoopingMediaSource(mediaSource))
        player.playWhenReady=true

    }

    override fun onDismiss(dialog: DialogInterface) {
        // Only pauses; the prepared player is kept for the next play.
        player.playWhenReady=false
        super.onDismiss(dialog)
    }

}
