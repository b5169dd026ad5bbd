/*
 * Fixed lists that pair the six relax drawables, in the same order, with item entries and plain
 * class images.
 */
package com.telsatro.record.constant

import com.telsatro.record.R
import com.telsatro.record.entity.ItemData

/**
 * Titles are empty, so each entry is identified by its pid and drawable.
 */
val allResItems = arrayListOf(
    ItemData(title = "", imageRes = R.drawable.relax1, pid = "iqy_a_19rrhrmgd9"),
    ItemData(title = "", imageRes = R.drawable.relax2, pid = "iqy_a_19rrhaitgd"),
    ItemData(title = "", imageRes = R.drawable.relax3, pid = "iqy_Yjb62ySj83Z"),
    ItemData(title = "", imageRes = R.drawable.relax4, pid = "iqy_a_19rrgy1v3x"),
    ItemData(title = "", imageRes = R.drawable.relax5, pid = "iqy_ygZoEMTK2qt"),
    ItemData(title = "", imageRes = R.drawable.relax6, pid = "iqy_a_19rrh7411x")
)

/**
 * Same six drawables as allResItems in matching order, without any item data.
 */
val allClassImages = arrayListOf(
    R.drawable.relax1,
    R.drawable.relax2,
    R.drawable.relax3,
    R.drawable.relax4,
    R.drawable.relax5,
    R.drawable.relax6
)
