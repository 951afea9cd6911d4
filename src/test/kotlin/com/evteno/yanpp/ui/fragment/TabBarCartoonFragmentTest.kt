/*
 * Tests the cartoon flow started from HomeActivity's transform button. It covers the login gate, a
 * photo taken with the camera, the result screen and saving from it, the VIP check and a refused
 * storage permission. setUp turns both MMKV_IS_SHOW_ flags off for the tab this flow runs on.
 * choose performs the three taps every path needs: open the sheet, pick camera or album, then
 * accept the notice. answer and pickPhoto then play the part of the camera or album screen. The
 * cartoon's url travels through MMKV_CARTOON_RESULT, which the first test rewrites to force a
 * failed save.
 */
package com.evteno.yanpp.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.evteno.yanpp.Backend
import com.evteno.yanpp.R
import com.evteno.yanpp.answer
import com.evteno.yanpp.kv
import com.evteno.yanpp.login
import com.evteno.yanpp.photoFile
import com.evteno.yanpp.pickPhoto
import com.evteno.yanpp.ui.activity.ai.CartoonTransformResultActivity
import com.evteno.yanpp.ui.activity.image.CameraActivity
import com.evteno.yanpp.ui.activity.image.ImageSelectActivity
import com.evteno.yanpp.ui.activity.main.HomeActivity
import com.evteno.yanpp.ui.activity.user.AuthLoginActivity
import com.evteno.yanpp.waitFor
import com.hjq.bar.TitleBar
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TabBarCartoonFragmentTest {

    @Before
    fun setUp() {
        Backend.use()
        kv.putBoolean("MMKV_IS_SHOW_MOLIAN", false)
        kv.putBoolean("MMKV_IS_SHOW_AI", false)
    }

    /**
     * Without these grants the app asks for permissions first, and the flow waits on that request,
     * as the last test shows.
     */
    private fun grantAll() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Home on the 漫画 tab: start, choose the photo source, accept the legal notice */
    private fun HomeActivity.choose(source: Int) {
        findViewById<View>(R.id.btn_transform).performClick()
        findViewById<View>(source).performClick()
        findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun aPhotoFromTheCameraBecomesACartoonThatCanBeSaved() {
        val out = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Before login the transform button only sends the user to AuthLoginActivity.
        out.findViewById<View>(R.id.btn_transform).performClick()
        assertEquals(AuthLoginActivity::class.java.name, shadowOf(out).nextStartedActivity.component!!.className)

        login("13800000081")
        Backend.server.makeVip("13800000081")
        grantAll()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_transform).performClick()
        // The title bar's right view closes the sheet, so its camera option is no longer in the
        // view tree.
        home.findViewById<TitleBar>(R.id.popup_title_bar).rightView.performClick()
        assertNull(home.findViewById<View>(R.id.cv_take_photo))
        home.choose(R.id.cv_take_photo)
        // CameraActivity starts a capture intent. The test writes a photo to the file behind
        // EXTRA_OUTPUT and returns RESULT_OK, as a camera app would.
        answer(home, CameraActivity::class.java) { camera ->
            val capture = shadowOf(camera).nextStartedActivityForResult.intent
            @Suppress("DEPRECATION")
            val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // the camera app writes the picture where the FileProvider uri points
            photoFile().copyTo(File(camera.cacheDir, "camera/" + output.lastPathSegment))
            shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null)
        }
        // Upload and conversion run asynchronously, and the result screen is started only after
        // they finish.
        waitFor("the cartoon") { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(CartoonTransformResultActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        val cartoon = kv.getString("MMKV_CARTOON_RESULT", "")!!
        // The stored cartoon points at an upload on the test backend.
        assertTrue(cartoon.contains(Backend.server.url + "/uploads/"))

        // a picture that did not come can't be saved
        kv.putString("MMKV_CARTOON_RESULT", cartoon.replace("/uploads/", "/uploads/gone-"))
        Robolectric.buildActivity(CartoonTransformResultActivity::class.java).setup().get().findViewById<View>(R.id.btn_transform).performClick()
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())

        kv.putString("MMKV_CARTOON_RESULT", cartoon)
        val result = Robolectric.buildActivity(CartoonTransformResultActivity::class.java).setup().get()
        // Saving is tried only once the image has loaded into iv_result.
        waitFor("the cartoon") { result.findViewById<ImageView>(R.id.iv_result).drawable != null }
        result.findViewById<View>(R.id.btn_transform).performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // A second save does not save again; it reports the picture is already in the album.
        result.findViewById<View>(R.id.btn_transform).performClick()
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aUserWithoutVipHearsTheStandInsAnswer() {
        login("13800000082")
        grantAll()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.choose(R.id.cv_album)
        // The backend refuses this non-VIP user, its message arrives as the toast, and no result
        // screen is started.
        answer(home, ImageSelectActivity::class.java) { pickPhoto(it) }
        waitFor("the answer") { ShadowToast.getTextOfLatestToast() == "漫画脸是会员功能，请先开通会员" }
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun aRefusedPermissionStopsWithItsToast() {
        login("13800000083")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.choose(R.id.cv_album)
        val request = shadowOf(home).lastRequestedPermission
        // Every requested permission is reported as denied, as if the user refused the system
        // dialog.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals("需要存储权限", ShadowToast.getTextOfLatestToast())
        // Drains every started activity to check that none of them was the album picker.
        assertTrue(generateSequence { shadowOf(home).nextStartedActivity }.none { it.component?.className == ImageSelectActivity::class.java.name })
    }
}
