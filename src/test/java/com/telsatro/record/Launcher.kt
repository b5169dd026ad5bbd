/*
 * The test reports what it finds and asserts nothing, so it fails only if a step throws. The
 * MAIN/LAUNCHER intent builds StartActivity, whose next started intent builds MainActivity. The
 * main looper is then drained so that posted UI work such as a dialog is in place. The text walk
 * and the bitmap both read that same decor view, and a showing dialog's window is walked
 * separately.
 */
package com.telsatro.record

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Does the host's part: launches StartActivity as the launcher would, prints the screen's texts, saves a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher : AppTestBase() {

    /**
     * Walks depth first in child order. A view that is not shown prunes its whole subtree, and
     * blank texts are dropped, so a hidden layout yields an empty list.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun launch() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.telsatro.record", StartActivity::class.java.name)
        val start = Robolectric.buildActivity(StartActivity::class.java, launch).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val decor = main.window.decorView
        texts(decor).forEach { println("screen: $it") }
        // A dialog has its own window, so its texts are not under the activity's decor view, and
        // only a dialog still showing is read.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d -> texts(d.window!!.decorView).forEach { println("dialog: $it") } }
        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screenshot.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }
}
