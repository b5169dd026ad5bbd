/*
 * One splash page: background, title, subtitle and button text.
 */
package com.telsatro.record.entity

data class SplashData(
    val bgRes: Int,
    val title: String,
    val subTitle: String,
    val buttonText: String
)
