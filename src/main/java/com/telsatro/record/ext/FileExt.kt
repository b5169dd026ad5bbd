package com.telsatro.record.ext

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Height of the system status bar in pixels, 0 when the system names none.
 */
fun Context.statusBarHeight(): Int {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/**
 * The app's Movies folder, where recordings and edited videos are kept.
 */
fun Context.getMoviesPath(): String =
    (getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: File(filesDir, Environment.DIRECTORY_MOVIES).apply { mkdirs() }).path

val Context.moviesPath: String
    @JvmName("moviesPathProperty") get() = getMoviesPath()

/**
 * Shows a path as the user sees it in a file manager, e.g. "手机存储/Android/data/...".
 */
fun String.toReadPath(): String =
    replace(Environment.getExternalStorageDirectory().path, "手机存储")

/**
 * Moves a file the video SDK wrote into the Movies folder under a new name and returns the new
 * path; throws when the file does not exist.
 */
fun Context.moveFile(path: String): String {
    val source = File(path)
    val target = File(getMoviesPath(), "${System.currentTimeMillis()}.${source.extension.ifEmpty { "mp4" }}")
    if (!source.renameTo(target)) {
        source.copyTo(target, true)
        source.delete()
    }
    return target.path
}
