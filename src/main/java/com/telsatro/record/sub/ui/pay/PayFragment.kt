/*
 * Lets the user pick a goods amount and a pay channel, then asks PayViewModel to pay. initialView
 * builds a horizontal list, the two channel images and the pay button, then requests goods, and
 * the goods observer fills the list and preselects its first item. goodsId and payChannel hold the
 * current choice and are read when pay is clicked.
 */
package com.telsatro.record.sub.ui.pay

import android.graphics.Paint
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telsatro.record.R
import com.telsatro.record.base.BaseFragment
import com.telsatro.record.recycler.RecyclerAdapter
import com.telsatro.record.recycler.SpacesItemDecoration
import com.telsatro.record.recycler.deployAdapter
import com.telsatro.record.sub.eneity.AmountData
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PayFragment : BaseFragment() {

    override fun getLayout() = R.layout.fragment_pay

    private val viewModel by lazy {
        getViewModel<PayViewModel>()
    }

    /**
     * Assigned in initialView, and updateGoods and the item click handler use it, so reading it
     * before then throws.
     */
    lateinit var adapter: RecyclerAdapter<AmountData>

    /**
     * 1 is set by the weixin image click and 2 by the ali image click; it starts as 1.
     */
    private var payChannel = 1
    /**
     * Goods id sent with pay; it stays 1 until updateGoods or an item click sets it.
     */
    var goodsId = 1

    override fun initialView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        adapter = recyclerView.deployAdapter<AmountData>(R.layout.item_pay_fragment, 1) {
            recyclerView.addItemDecoration(SpacesItemDecoration(16, 0))
            setLayoutManger(
                LinearLayoutManager(
                    this@PayFragment.context, LinearLayoutManager.HORIZONTAL, false
                )
            )
            onConvert { view, data, position ->
                val originAmountText =
                    view.convertView.findViewById<TextView>(R.id.originAmountText)
                originAmountText.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                // Both branches set visibility because recycled rows keep their last binding's
                // state; only the first row shows actionText.
                if (position == 0) {
                    view.convertView.findViewById<TextView>(R.id.actionText).visibility =
                        View.VISIBLE
                } else {
                    view.convertView.findViewById<TextView>(R.id.actionText).visibility = View.GONE
                }
            }
            onItemClick { view, data, position ->
                goodsId = data.goods_id
                // Selects just the clicked item and clears the rest, then redraws the whole list;
                // e.g. clicking position 2 of 3 leaves the flags false, false, true.
                for (i in adapter.dataList.indices) {
                    adapter.dataList[i].isSelected = i == position
                }
                adapter.notifyDataSetChanged()
                requireView().findViewById<TextView>(R.id.amountText).text =
                    "￥" + data.amount
            }
        }

        // The two images act as a radio pair: each click sets payChannel and swaps the sel and nor
        // icons on both.
        requireView().findViewById<ImageView>(R.id.aliWayImage).setOnClickListener {
            payChannel = 2
            requireView().findViewById<ImageView>(R.id.aliWayImage)
                .setImageResource(R.drawable.ic_zhifusel_sel)
            requireView().findViewById<ImageView>(R.id.weixinWayImage)
                .setImageResource(R.drawable.ic_zhifusel_nor)
        }
        requireView().findViewById<ImageView>(R.id.weixinWayImage).setOnClickListener {
            payChannel = 1
            requireView().findViewById<ImageView>(R.id.aliWayImage)
                .setImageResource(R.drawable.ic_zhifusel_nor)
            requireView().findViewById<ImageView>(R.id.weixinWayImage)
                .setImageResource(R.drawable.ic_zhifusel_sel)
        }

        requireView().findViewById<Button>(R.id.payButton).setOnClickListener {
            viewModel.pay(payChannel, goodsId, requireActivity())
        }

        requireView().findViewById<TextView>(R.id.noticeText).setOnClickListener {
            findNavController().navigate(R.id.action_payFragment_to_noticeFragment)
        }
        // Requests goods while the view is built; the result arrives through goodsLiveData.
        viewModel.getGoods()
    }

    override fun initialSubscribe() {
        // The view model outlives the view while the notice screen is open, so each message is
        // cleared once shown; a new view would otherwise show it again.
        viewModel.messageLiveData.observe(viewLifecycleOwner) { msg ->
            if (msg == null) return@observe
            viewModel.messageLiveData.value = null
            toast(msg)
        }
        // Not cleared after use, so a recreated view rebuilds the list from the last goods.
        viewModel.goodsLiveData.observe(viewLifecycleOwner) {
            updateGoods(it)
        }
        // Cleared once shown, like messages, so a recreated view does not repeat it.
        viewModel.dialogLiveData.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            viewModel.dialogLiveData.value = null
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Replaces the list contents; when the new list has items, the first becomes the selection,
     * goodsId and the shown amount. With an empty list nothing is notified, and goodsId and the
     * amount text keep their earlier values.
     */
    private fun updateGoods(amounts: List<AmountData>) {
        adapter.dataList.clear()
        adapter.dataList.addAll(amounts)
        if (adapter.dataList.isNotEmpty()) {
            goodsId = adapter.dataList.first().goods_id
            adapter.dataList.first().isSelected = true
            adapter.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.amountText).text =
                "￥" + adapter.dataList.first().amount
        }
    }

}
