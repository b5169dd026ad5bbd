package com.telsatro.record.recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.telsatro.record.BR

/**
 * Builds a RecyclerAdapter from block, sets it and its layout manager (vertical list by default).
 * variableId is the BR id of the item layout's variable.
 */
fun <T> RecyclerView.deployAdapter(
    layoutId: Int,
    variableId: Int = BR.model,
    block: RecyclerAdapter.Builder<T>.() -> Unit
): RecyclerAdapter<T> {
    val builder = RecyclerAdapter.Builder<T>().apply(block)
    layoutManager = builder.layoutManger ?: LinearLayoutManager(context)
    return RecyclerAdapter(layoutId, variableId, builder).also { adapter = it }
}

@JvmName("deployRecyclerAdapter")
fun <T> deployAdapter(
    recyclerView: RecyclerView,
    layoutId: Int,
    variableId: Int,
    block: RecyclerAdapter.Builder<T>.() -> Unit
): RecyclerAdapter<T> = recyclerView.deployAdapter(layoutId, variableId, block)

/**
 * The pages of a ViewPager2 from the same builder; its layout manager is the pager's own.
 */
fun <T> ViewPager2.deployAdapter(
    layoutId: Int,
    variableId: Int,
    block: RecyclerAdapter.Builder<T>.() -> Unit
): RecyclerAdapter<T> =
    RecyclerAdapter(layoutId, variableId, RecyclerAdapter.Builder<T>().apply(block)).also { adapter = it }
