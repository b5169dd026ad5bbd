/*
 * Builds the home screen, which routes the user to recording, tape, video and editing screens.
 * Navigation to tape and editing runs only inside checkPermissions callbacks, and video items go
 * through checkComment or checkVip first. For editing, a tool button opens Matisse to pick one
 * video. The button's request code then returns through onActivityResult, which passes it with the
 * chosen path to the edit fragment.
 */
package com.telsatro.record.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment
import com.telsatro.record.constant.PATH
import com.telsatro.record.constant.PID
import com.telsatro.record.constant.allResItems
import com.telsatro.record.entity.ItemData
import com.telsatro.record.recycler.GridItemDecoration
import com.telsatro.record.recycler.deployAdapter
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment() {

    override fun initialView() {
        // Navigates straight away with no permission check, unlike the other buttons.
        screenButton.setOnClickListener(
            Navigation.createNavigateOnClickListener(
                R.id.action_homeFragment_to_recordFragment
            )
        )
        audioButton.setOnClickListener {
            checkPermissions {
                findNavController().navigate(R.id.action_homeFragment_to_tapeFragment)
            }
        }
        // The second argument, 2, matches the column count given to the GridLayoutManager below.
        videoRecyclerView.addItemDecoration(
            GridItemDecoration(
                videoRecyclerView.resources.getDimensionPixelSize(R.dimen.interval),
                2
            )
        )
        videoRecyclerView.deployAdapter<ItemData>(R.layout.item_home) {
            dataList = allResItems
            layoutManger = GridLayoutManager(videoRecyclerView.context, 2)
            // The tapped item's pid becomes the PID argument of the video fragment.
            onItemClick { _, data, position ->
                if (position == 0) {
                    // Only the first item (position 0) is gated by checkComment; every other
                    // position is gated by checkVip.
                    checkComment {
                        findNavController().navigate(
                            R.id.action_homeFragment_to_videoFragment,
                            bundleOf(Pair(PID, data.pid))
                        )
                    }
                } else {
                    checkVip {
                        findNavController().navigate(
                            R.id.action_homeFragment_to_videoFragment,
                            bundleOf(Pair(PID, data.pid))
                        )
                    }
                }
            }
        }
        // All six buttons share one handler, which picks the request code from the clicked view's
        // id.
        editButton.setOnClickListener(onClick)
        filterButton.setOnClickListener(onClick)
        textButton.setOnClickListener(onClick)
        tiezhiButton.setOnClickListener(onClick)
        musicButton.setOnClickListener(onClick)
        downButton.setOnClickListener(onClick)

    }

    // The request code tells onActivityResult which editing tool was chosen
    private val onClick = { view: View ->
        checkPermissions {
            // Limits the picker to videos and to a single selection, so at most one path comes
            // back.
            Matisse.from(this).choose(MimeType.ofVideo())
                .imageEngine(GlideEngine())
                .maxSelectable(1)
                .theme(R.style.Matisse_Dark).forResult(
                    when (view.id) {
                        R.id.filterButton -> 1
                        R.id.musicButton -> 4
                        R.id.textButton -> 2
                        R.id.tiezhiButton -> 3
                        R.id.downButton -> 5
                        else -> {
                            // editButton has no branch of its own, so it lands here with request
                            // code 0.
                            0
                        }
                    }
                )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed picks are ignored, and the screen stays as it is.
        if (resultCode == Activity.RESULT_OK) {
            val matisseResult = Matisse.obtainPathResult(data)
            // An empty selection returns early, so navigation needs a path.
            val path = if (matisseResult.isNotEmpty()) matisseResult[0] else return
            // The request code is forwarded as PID. For example, filterButton gives 1, and the
            // edit fragment receives PID 1 with the chosen file path.
            findNavController().navigate(
                R.id.action_homeFragment_to_editFragment,
                bundleOf(Pair(PID, requestCode), Pair(PATH, path))
            )
        }
    }

    override fun getLayout() = R.layout.fragment_home


}
