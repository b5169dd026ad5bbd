/*
 * Shows a four-page ViewPager2 onboarding flow built from a fixed SplashData list. The adapter
 * helper binds each page through onConvert, which sets that page's indicator dots and wires its
 * button either to advance the pager or, on the last page, to open MainActivity and finish. A
 * Paper value under START_FLAG is written once the pager is set up.
 */
package com.telsatro.record

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.telsatro.record.constant.START_FLAG
import com.telsatro.record.entity.SplashData
import com.telsatro.record.ext.invisible
import com.telsatro.record.ext.show
import com.telsatro.record.recycler.deployAdapter
import io.paperdb.Paper
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

class SplashActivity : AppCompatActivity() {

    /**
     * Four pages in display order; the button label is the fourth argument, and only the last page
     * uses a different one.
     */
    private val splashs by lazy {
        arrayListOf<SplashData>(
            SplashData(R.drawable.button_bg, "海量模板", "一键制作精致简历", "下一页"),
            SplashData(R.drawable.button_bg, "名师课堂", "资深面试官解密技巧", "下一页"),
            SplashData(R.drawable.button_bg, "简历上新", "最新简历模版紧跟潮流 ", "下一页"),
            SplashData(R.drawable.button_bg, "轻松拿offer", "面试小技巧助你前程似锦", "立即体验")
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        initialView()
    }

    private fun initialView() {
        findViewById<ViewPager2>(R.id.viewPager).deployAdapter<SplashData>(R.layout.item_splash, 6) {
            dataList = splashs
            onConvert { holder, _, position ->
                val layout = holder.convertView.findViewById<LinearLayout>(R.id.pointLayout)
                layout.show()
                // Every dot is reset first because bound page views can be reused, so a highlight
                // from an earlier binding would otherwise remain.
                holder.convertView.findViewById<ImageView>(R.id.point0).setImageResource(R.drawable.nor)
                holder.convertView.findViewById<ImageView>(R.id.point1).setImageResource(R.drawable.nor)
                holder.convertView.findViewById<ImageView>(R.id.point2).setImageResource(R.drawable.nor)
                holder.convertView.findViewById<ImageView>(R.id.point3).setImageResource(R.drawable.nor)
                when (position) {
                    0 -> holder.convertView.findViewById<ImageView>(R.id.point0).apply {
                        setImageResource(R.drawable.sel)
                    }
                    1 -> holder.convertView.findViewById<ImageView>(R.id.point1).apply {
                        setImageResource(R.drawable.sel)
                    }
                    2 -> holder.convertView.findViewById<ImageView>(R.id.point2).apply {
                        setImageResource(R.drawable.sel)
                    }
                    else -> layout.invisible().let {
                        holder.convertView.findViewById<ImageView>(R.id.point3).apply {
                            setImageResource(R.drawable.sel)
                        }
                    }
                }
                holder.convertView.findViewById<Button>(R.id.button).setOnClickListener {
                    // The last page's button leaves the flow; any other page's button moves to
                    // position + 1, e.g. page 1 goes to page 2.
                    if (dataList != null && position == dataList!!.lastIndex) {
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        finish()
                    } else findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(position + 1)
                }
            }
        }
        // Written on every onCreate, right after the adapter is deployed, not when the user
        // reaches the last page.
        Paper.book().write(START_FLAG, false)
    }
}
