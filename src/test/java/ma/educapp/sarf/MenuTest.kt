/*
 * Clicks each toolbar menu item on a freshly set-up MainActivity and checks what followed: the
 * intent popped from nextStartedActivity, which is null when nothing started, or the latest toast.
 * The policy and about checks also start the target screen from that intent and read its text.
 */
package ma.educapp.sarf

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val shadow = shadowOf(activity)

    @Test
    fun feedbackStartsAMailOrSaysThereIsNoMailApp() {
        shadow.clickMenuItem(R.id.feedback)
        val mail = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:"), mail.data)
        assertEquals("feedback@sarf.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        // From here startActivity throws ActivityNotFoundException for intents no installed
        // activity resolves, so the same click takes the no-mail-app toast path.
        shadowOf(activity.application).checkActivities(true)
        shadow.clickMenuItem(R.id.feedback)
        assertEquals("لا يوجد تطبيق للمراسلة الالكترونية على هاتفك.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherAppsOpensTheStoreOnlyWhenItIsInstalled() {
        shadow.clickMenuItem(R.id.otherApps)
        // No store package is known yet, so nothing is started.
        assertNull(shadow.nextStartedActivity)

        val store = ComponentName("com.android.vending", "com.android.vending.Main")
        // Registering a launcher activity for the store package makes it count as installed, and
        // the next click opens it.
        shadowOf(activity.packageManager).addActivityIfNotPresent(store)
        shadowOf(activity.packageManager).addIntentFilterForActivity(
            store, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        shadow.clickMenuItem(R.id.otherApps)
        val open = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("com.android.vending", open.component!!.packageName)
        assertEquals("play.google.com", open.data!!.host)
    }

    @Test
    fun policyAndAboutOpenTheirScreensWithTheirText() {
        val screens = mapOf(
            R.id.policy to (PrivacyPolicyActivity::class.java to R.string.policy_text),
            R.id.about to (ProposActivity::class.java to R.string.about_text)
        )
        for ((item, screen) in screens) {
            shadow.clickMenuItem(item)
            val started = shadow.nextStartedActivity
            assertEquals(screen.first.name, started.component!!.className)
            // The screen is built from the very intent the menu started, then taken through
            // resume.
            val opened: Activity = Robolectric.buildActivity(screen.first, started).setup().get()
            // The content view's first child is the layout root, whose first child must be the
            // text view holding the string.
            val text = (opened.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0)
            assertEquals(opened.getString(screen.second), (text as TextView).text.toString())
        }
    }
}
