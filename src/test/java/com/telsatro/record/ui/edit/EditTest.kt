/*
 * Robolectric tests for the video editor: they grant recording and storage permissions, open
 * EditFragment from home with a pid and a temp .mp4 path, and check which panel and mode title
 * each pid shows and how the seek bars set the speed and rotation labels. Picker screens are not
 * shown; pick() takes the activity started for a result and answers it with RESULT_OK and prepared
 * data. Each processing action tested reaches the video SDK stubs, which refuse, so the tests wait
 * for the ProgressDialog's completion text to become an error message and check that the dialog
 * can then be cancelled. One test also recreates the activity and checks that the dialog comes
 * back.
 */
package com.telsatro.record.ui.edit

import android.Manifest.permission.*
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jaiselrahman.filepicker.model.MediaFile
import com.telsatro.record.*
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class EditTest : AppTestBase() {
    /**
     * An empty temp file is enough here: the tests only pass its path around, and the editing
     * stubs refuse without reading it.
     */
    private val path = File.createTempFile("vid", ".mp4").path

    override fun start() {
        // Granted before super.start() launches the app, so the permissions are already held on
        // the first screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, FOREGROUND_SERVICE)
        super.start()
        Paper.book().write("pay_switch", false)
    }

    /**
     * Opens the editor for pid directly from home, skipping the picker, then idles so the fragment
     * is laid out.
     */
    private fun open(pid: Int) {
        start()
        nav.navigate(R.id.action_homeFragment_to_editFragment, bundleOf("pid" to pid, "path" to path))
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Class name of the activity that the home filter tool and the splice tool start for a result.
     */
    private val MATISSE = "com.zhihu.matisse.ui.MatisseActivity"
    private fun <T : View> v(id: Int): T = main.findViewById(id)
    private fun click(id: Int) { v<View>(id).performClick(); idle() }
    /**
     * Takes the first child of the primary navigation fragment, which holds EditFragment only
     * while the editor is on top; on any other screen the cast fails.
     */
    private fun edit() = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments[0] as EditFragment
    /**
     * Throws if no activity was started for a result; otherwise it checks the activity's class and
     * delivers data as if the user had picked.
     */
    private fun pick(cls: String, data: Intent) {
        val s = shadowOf(main).nextStartedActivityForResult
        assertEquals(cls, s.intent.component?.className)
        shadowOf(main).receiveResult(s.intent, RESULT_OK, data)
        idle()
    }

    /**
     * singleOrNull gives null when there are no dialogs or several, so the wait goes on until
     * exactly one dialog shows text in its completion view.
     */
    private fun completes(text: String) {
        val d = { edit().childFragmentManager.fragments.filterIsInstance<ProgressDialog>().singleOrNull() }
        waitFor { d()?.view?.findViewById<TextView>(R.id.completeTextView)?.text == text }
        assertTrue(d()!!.isCancelable)
    }

    @Test
    fun homeToolPicksVideoAndOpensEditorThenBack() {
        start()
        click(R.id.filterButton)
        pick(MATISSE, Intent().putStringArrayListExtra("extra_result_selection_path", arrayListOf(path)))
        // The filter tool with one picked path opens the editor as pid 1 with that path.
        assertEquals(R.id.editFragment, nav.currentDestination?.id)
        assertEquals(1, edit().requireArguments().getInt("pid"))
        assertEquals(path, edit().requireArguments().getString("path"))
        assertEquals(View.VISIBLE, v<View>(R.id.spinSeekBar).visibility)
        assertEquals("旋转", v<TextView>(R.id.modeName).text)
        click(R.id.backText)
        assertEquals(R.id.homeFragment, nav.currentDestination?.id)
    }

    @Test
    fun speedMapping() {
        // The result is text with exactly one decimal, so progress 100 gives "1.0", not "1".
        assertEquals(listOf("0.5", "1.0", "2.5", "0.8"), listOf(0, 100, 250, 50).map { EditFragment().toOneFloat(it) })
    }

    @Test
    fun panelsPerPidAndTexts() {
        open(2)
        assertEquals(View.VISIBLE, v<View>(R.id.thumbnailView).visibility)
        assertEquals("剪辑", v<TextView>(R.id.modeName).text)
        // The home-to-editor action resolves only from home, so each re-open first navigates up.
        nav.navigateUp(); nav.navigate(R.id.action_homeFragment_to_editFragment, bundleOf("pid" to 3, "path" to path)); idle()
        assertEquals(View.VISIBLE, v<View>(R.id.speedSeekBar).visibility)
        assertEquals(View.GONE, v<View>(R.id.spinSeekBar).visibility)
        nav.navigateUp(); nav.navigate(R.id.action_homeFragment_to_editFragment, bundleOf("pid" to 5, "path" to path)); idle()
        // pid 5 starts with its bottom sheet hidden, and the tool texts then switch between
        // panels.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(v<View>(R.id.bottomSheet)).state)
        click(R.id.stickerText)
        assertEquals(View.VISIBLE, v<View>(R.id.speedSeekBar).visibility)
        // Setting the progress from code still calls the change listener, so the label updates:
        // 250 gives 2.5.
        v<SeekBar>(R.id.speedSeekBar).progress = 250
        assertEquals("2.5", v<TextView>(R.id.speedText).text)
        click(R.id.specialText)
        assertEquals("剪辑", v<TextView>(R.id.modeName).text)
        click(R.id.filterText)
        assertEquals("旋转", v<TextView>(R.id.modeName).text)
        // Spin progress 90 turns the texture view by 90 degrees, while the label reads 270°.
        v<SeekBar>(R.id.spinSeekBar).progress = 90
        assertEquals("270°", v<TextView>(R.id.spinText).text)
        assertEquals(90f, v<View>(R.id.textureView).rotation)
    }

    @Test
    fun saveRefusedByUnlicensedSdk() {
        open(1)
        // Saving with nothing changed only shows a toast; once a rotation is set, saving reaches
        // the stubs and ends in an error.
        click(R.id.saveText)
        waitFor { ShadowToast.getTextOfLatestToast() == "视频未编辑..." }
        v<SeekBar>(R.id.spinSeekBar).progress = 90
        click(R.id.saveText)
        completes("视频处理出现问题...")
    }

    @Test
    fun reverseRefused() {
        open(1)
        // Reverse starts processing as soon as it is tapped and is refused the same way.
        click(R.id.upsideText)
        completes("视频处理出现问题...")
    }

    @Test
    fun progressDialogSurvivesRecreation() {
        open(1)
        click(R.id.upsideText)
        completes("视频处理出现问题...")
        recreate()
        // After recreation the dialog is found again among the editor's child fragments, with its
        // message view showing the processing text.
        val restored = edit().childFragmentManager.fragments.filterIsInstance<ProgressDialog>().first()
        assertEquals("视频处理中...", restored.requireView().findViewById<TextView>(R.id.messageTextView).text)
    }

    @Test
    fun dubAudioRefused() {
        open(1)
        click(R.id.musicText)
        // The audio picker answers with one MediaFile; a confirmation dialog follows, and its
        // positive button starts the dub.
        pick("com.jaiselrahman.filepicker.activity.FilePickerActivity", Intent().putParcelableArrayListExtra("MEDIA_FILES", arrayListOf(MediaFile(path))))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        completes("剪切错误..")
    }

    @Test
    fun spliceRefused() {
        open(1)
        click(R.id.spliceText)
        // Two picked paths, here the same file twice, start a splice, which the stubs refuse.
        pick(MATISSE, Intent().putStringArrayListExtra("extra_result_selection_path", arrayListOf(path, path)))
        completes("视频拼接出错...")
    }
}
