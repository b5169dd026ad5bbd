/*
 * Plays the videos belonging to the pid argument and offers a collect toggle and four random
 * recommendations. initialView asks VideoViewModel for the video list and wires the click
 * handlers. initialSubscribe reacts to two LiveData streams: videosList fills the horizontal list
 * and starts its first entry, and video loads the resolved detail into the JzvdStd player.
 * oldPosition is shared by the list refresh and every tap, so it decides which row loses its
 * highlight. Collect state is read from Paper at start, flipped on tap and sent to the model, and
 * all playback is released on pause.
 */
package com.telsatro.record.ui.video

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment
import com.telsatro.record.constant.COLLECTION
import com.telsatro.record.constant.PID
import com.telsatro.record.constant.allClassImages
import com.telsatro.record.constant.allResItems
import com.telsatro.record.entity.ItemData
import com.telsatro.record.entity.VideoListData
import com.telsatro.record.recycler.GridItemDecoration
import com.telsatro.record.recycler.RecyclerAdapter
import com.telsatro.record.recycler.SpacesItemDecoration
import com.telsatro.record.recycler.deployAdapter
import io.paperdb.Paper
import kotlinx.android.synthetic.main.video_fragment.*
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.core.os.bundleOf

class VideoFragment : BaseFragment() {

    /**
     * Falls back to an empty string when the fragment has no arguments or no PID entry.
     */
    private val pid by lazy { arguments?.getString(PID) ?: "" }

    private val model: VideoViewModel by viewModel()

    private lateinit var videoAdapter: RecyclerAdapter<VideoItem>

    private var isCollect = false

    private var isLike = false

    /**
     * Index of the highlighted row; it starts at 0 because the first list load highlights row 0.
     */
    private var oldPosition = 0

    override fun getLayout(): Int = R.layout.video_fragment

    override fun initialView() {
        model.obtainVideoList(pid)
        videoRecyclerView.addItemDecoration(SpacesItemDecoration(30, 0))
        videoAdapter = videoRecyclerView.deployAdapter(R.layout.item_video, 8) {
            layoutManger = LinearLayoutManager(context,RecyclerView.HORIZONTAL,false)
            // Row 0 passes its play call to checkComment and every later row passes it to
            // checkVip.
            onItemClick { _, it, position ->
               if (position == 0){
                   checkComment {
                        initialVideoPlay(position, it) }
                }else{
                    checkVip {
                        initialVideoPlay(position, it)
                    }
                }

            }
        }
        collectTextView.setOnClickListener {
                // The local flag flips before the icon, text colour and model call, so all three
                // use the new state.
                isCollect = !isCollect
                if (isCollect){
                    collectTextView.setDrawableTop(R.drawable.icon_sel_shoucang)
                    collectTextView.setTextColor(Color.parseColor("#FF4D4C"))
                }else{
                    collectTextView.setDrawableTop(R.drawable.icon_nor_shoucang)
                    collectTextView.setTextColor(Color.parseColor("#CACACA"))
                }
                model.collection(isCollect, pid)
        }
        recommendRecyclerView.addItemDecoration(GridItemDecoration(resources.getDimensionPixelSize(R.dimen.interval), 2))
        recommendRecyclerView.deployAdapter<ItemData>(R.layout.item_vertical, 4) {
            layoutManger = GridLayoutManager(context, 2)
            // Shuffles allResItems, keeps the first four and gives each copy a random image from
            // allClassImages; subList(0, 4) throws if fewer than four items exist.
            dataList = allResItems.shuffled()
                .subList(0,4)
                .map {
                it.copy(imageRes = allClassImages.random())
            }.toMutableList()

            onItemClick { _, it, _ ->
                checkVip {
                    // Opens this same destination with the tapped item's pid, which builds a fresh
                    // VideoFragment for it.
                    findNavController().navigate(
                        R.id.action_videoFragment_self,
                        bundleOf(
                            PID to it.pid
                        )
                    )
                }

            }
        }

        initialCollect(pid)

        model.history(pid)
    }

    override fun initialSubscribe() {
        model.videosList.observe(viewLifecycleOwner) {
            // An empty emission is ignored, so the first() call in initialVideoList always has an
            // element.
            if (it.isNotEmpty()) {
                initialVideoList(it)
            }
        }

        model.video.observe(viewLifecycleOwner) {
            // Each new detail replaces the player's source (with an empty title) and starts it at
            // once.
            jzvdStd.setUp(it.data, "")
            jzvdStd.startVideo()
        }
    }

    private fun initialVideoList(videos: List<VideoListData.VideoDetail>) {
        // Numbers rows from 1, takes the title or else the description or else fixed text, and
        // starts with only row 0 blue; three details give "1", "2", "3".
        val videoItems = videos.mapIndexed { index, videoDetail ->
            VideoItem("${index + 1}",
                videoDetail.title.takeIf { it.isNotBlank() } ?: videoDetail.desc.takeIf { it.isNotBlank() } ?: "视频",
                "13.1万人观看",
                if (index == 0) "#0490ED" else "#CCCCCC", videoDetail.vid)
        }
        // Clearing before adding means a repeated emission replaces the rows instead of
        // duplicating them.
        videoAdapter.dataList.clear()
        videoAdapter.dataList.addAll(videoItems)
        videoAdapter.notifyDataSetChanged()
        initialVideoPlay(0, videoItems.first())
    }

    @SuppressLint("SetTextI18n")
    internal fun initialVideoPlay(position: Int, videoItem: VideoItem) {
        model.obtainVideoDetail(videoItem.vid)
        titleTextView.text = videoItem.title
        subTitleTextView.text = videoItem.subTitle
        // Example: with oldPosition 0 and a tap on row 3, row 0 turns grey, row 3 turns blue, both
        // are redrawn and oldPosition becomes 3.
        videoAdapter.dataList[oldPosition].textColor = "#CCCCCC"
        videoAdapter.dataList[position].textColor = "#0490ED"
        videoAdapter.notifyItemChanged(position)
        // Both rows are refreshed; when position equals oldPosition the same row is simply refreshed
        // twice.
        videoAdapter.notifyItemChanged(oldPosition)
        oldPosition = position
    }

    private fun TextView.setDrawableTop(image: Int) {
        val collectDrawable = resources.getDrawable(image, null)
        // setCompoundDrawablesRelative draws with the bounds already set, so they are fixed here
        // to the drawable's minimum size.
        collectDrawable.setBounds(0, 0, collectDrawable.minimumWidth, collectDrawable.minimumHeight)
        setCompoundDrawablesRelative(null, collectDrawable, null, null)
    }

    // Shows the collected state if this pid is already in the saved collection
    private fun initialCollect(pid: String) = lifecycleScope.launch {
        // Paper returns null for a missing key; the safe calls then leave isCollect false and the
        // default icon in place.
        val collections = Paper.book().read<List<ItemData>>(COLLECTION)
        collections?.firstOrNull { it.pid == pid }?.let {
            collectTextView.setDrawableTop(R.drawable.icon_sel_shoucang)
            collectTextView.setTextColor(Color.parseColor("#FF4D4C"))
            isCollect = true
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops every Jzvd player, so audio does not keep playing after the fragment leaves the
        // foreground.
        Jzvd.releaseAllVideos()
    }

}
