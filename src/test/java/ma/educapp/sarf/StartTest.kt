package ma.educapp.sarf

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Starts the app as its host does: MainActivity built and resumed by Robolectric. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsWithToolbarAndOpenDatabase() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertSame(activity.binding.toolbar, activity.findViewById(R.id.toolbar))
        assertEquals(4, activity.binding.toolbar.menu.size())
        // the suggestions come from the copied and opened database: its nine distinct verbs
        assertEquals(9, activity.binding.searchVerb.adapter.count)
    }
}
