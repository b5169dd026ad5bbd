/*
 * Binds a list of items to rows inflated from one data binding layout. The adapter keeps the
 * Builder filled by deployAdapter and reads its convert and itemClick at bind and click time, so
 * callbacks set on it later still take effect. Callers change dataList directly and then notify
 * the adapter, as any RecyclerView adapter requires.
 */
package com.telsatro.record.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * One adapter for every list: each item layout is a data binding layout whose variable
 * variableId receives the item; onConvert and onItemClick come from the Builder.
 */
class RecyclerAdapter<T>(
    private val layoutId: Int,
    private val variableId: Int,
    private val builder: Builder<T>
) : RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

    /**
     * When the Builder was given a list, that same list is used, so the caller and the adapter
     * share it; otherwise a new empty list is created.
     */
    val dataList: MutableList<T> = builder.dataList ?: mutableListOf()

    class ViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        val convertView: View get() = itemView
    }

    /**
     * What deployAdapter's block sets: the items, the layout manager and the two callbacks.
     */
    class Builder<T> {
        var dataList: MutableList<T>? = null
            @JvmName("assignDataList") set
        var layoutManger: RecyclerView.LayoutManager? = null
            @JvmName("assignLayoutManger") set
        var convert: ((ViewHolder, T, Int) -> Unit)? = null
        var itemClick: ((View, T, Int) -> Unit)? = null

        fun setDataList(list: MutableList<T>) {
            dataList = list
        }

        fun setLayoutManger(manager: RecyclerView.LayoutManager) {
            layoutManger = manager
        }

        fun onConvert(block: (ViewHolder, T, Int) -> Unit) {
            convert = block
        }

        fun onItemClick(block: (View, T, Int) -> Unit) {
            itemClick = block
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToParent is false because RecyclerView adds the row to the parent itself.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent.context), layoutId, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataList[position]
        holder.binding.setVariable(variableId, data)
        // Applies the binding now rather than on the next frame, so the row is measured with its
        // new values and convert sees them.
        holder.binding.executePendingBindings()
        builder.convert?.invoke(holder, data, position)
        // The position is read again when the click happens, because the row may have moved since
        // it was bound.
        holder.itemView.setOnClickListener {
            builder.itemClick?.invoke(it, dataList[holder.adapterPosition], holder.adapterPosition)
        }
    }

    override fun getItemCount() = dataList.size
}
