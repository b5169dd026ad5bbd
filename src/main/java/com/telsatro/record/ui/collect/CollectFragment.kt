/*
 * Shows the saved collection as a two-column grid. The view model reads the stored list from Paper
 * under COLLECTION and posts it to collects. The observer copies each emission into the adapter
 * and shows or hides the empty hint. Tapping an item navigates to the video screen with that
 * item's pid. The clear button deletes the stored key and empties the grid itself.
 */
package com.telsatro.record.ui.collect

import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment
import com.telsatro.record.constant.COLLECTION
import com.telsatro.record.constant.PID
import com.telsatro.record.entity.ItemData
import com.telsatro.record.recycler.GridItemDecoration
import com.telsatro.record.recycler.RecyclerAdapter
import com.telsatro.record.recycler.deployAdapter
import io.paperdb.Paper
import kotlinx.android.synthetic.main.collect_fragment.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class CollectFragment : BaseFragment() {

    private val model: CollectViewModel by viewModel()
    /**
     * Assigned in initialView. The collects observer reads it, so it must be set before the first
     * value is delivered.
     */
    private lateinit var adapter: RecyclerAdapter<ItemData>

    override fun getLayout() = R.layout.collect_fragment

    override fun initialView() {
        model.obtainCollect()
        recyclerView.addItemDecoration(
            GridItemDecoration(
                resources.getDimensionPixelSize(R.dimen.interval),
                2
            )
        )
        adapter = recyclerView.deployAdapter(
            R.layout.item_vertical,
            4
        ) {
            setLayoutManger(GridLayoutManager(context, 2))
            onItemClick { _, itemData, _ ->
                findNavController()
                    .navigate(
                        R.id.action_collectFragment_to_videoFragment,
                        bundleOf(PID to itemData.pid)
                    )
            }
        }
        // The clear path writes nothing to collects, so the LiveData keeps its last list until
        // obtainCollect runs again.
        clearFlaButton.setOnClickListener {
            Paper.book().delete(COLLECTION)
            adapter.dataList.clear()
            adapter.notifyDataSetChanged()
            hitTextView.isVisible = true
        }
    }


    override fun initialSubscribe() {
        model.collects.observe(viewLifecycleOwner, Observer {
            if (it.isEmpty()) {
                // A list shown from an earlier emission is emptied too.
                hitTextView.isVisible = true
                adapter.dataList.clear()
                adapter.notifyDataSetChanged()
            } else {
                hitTextView.isVisible = false
                // The list is replaced rather than appended to, so a repeated emission of the same
                // list does not duplicate rows.
                adapter.dataList.clear()
                adapter.dataList.addAll(it)
                adapter.notifyDataSetChanged()
            }
        })
    }

}
