/*
 * Drives MainActivity through its views under Robolectric: a test types into the search field,
 * clicks search or info, or switches the bottom navigation mode. It then reads the pattern
 * spinner, the conjugation adapter, the latest toast or the bottom sheet. Work posted to the main
 * looper runs only when idle() advances it, so every helper idles after acting. Expected forms
 * come from the bundled verb database, and each table row is a pronoun and a form joined by a tab.
 */
package ma.educapp.sarf

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds a new instance per test, so every test gets its own activity taken through
     * create, start and resume.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val binding = activity.binding
    /**
     * from() reads the behavior set on the sheet view's layout params, so that view must be a
     * CoordinatorLayout child carrying a BottomSheetBehavior.
     */
    private val sheet = BottomSheetBehavior.from(binding.layoutBottomSheet.layoutBottomSheet)

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun search(verb: String) {
        binding.searchVerb.setText(verb)
        binding.search.performClick()
        idle()
    }

    private fun mode(id: Int) {
        binding.modes.selectedItemId = id
        idle()
    }

    private fun patterns() = (0 until binding.babSarf.count).map { binding.babSarf.getItemAtPosition(it) }

    private fun titles() = (0 until binding.expandableSarfList.expandableListAdapter.groupCount)
        .map { binding.expandableSarfList.expandableListAdapter.getGroup(it) }

    /**
     * rows(0)[8] is the ninth row of the first tense group, the one for هو in the tests below.
     */
    private fun rows(group: Int) = binding.expandableSarfList.expandableListAdapter.let { adapter ->
        (0 until adapter.getChildrenCount(group)).map { adapter.getChild(group, it) }
    }

    private fun openSheet(verb: String): List<CharSequence> {
        search(verb)
        binding.info.performClick()
        idle()
        // The five texts come back in this order: verb, transitivity, root, type and weight, which
        // the index 3 in verbTypesFollowTheRoot relies on.
        return with(binding.layoutBottomSheet) { listOf(tvVerb, tvAttaaddi, tvOrigin, tvType, tvWeight).map { it.text } }
    }

    @Test
    fun oneLetterSuggestsTheVerbsOfTheDatabase() {
        val suggestions = binding.searchVerb.adapter
        binding.searchVerb.setText("ح")
        // the filter runs on its own thread, then publishes on the main looper
        for (i in 0 until 100) {
            // The list starts with all nine verbs; once filtering shrinks it the wait ends, after
            // at most 100 rounds of a 10 ms sleep and an idle.
            if (suggestions.count < 9) break
            Thread.sleep(10)
            idle()
        }
        assertEquals(listOf("حسب"), (0 until suggestions.count).map { suggestions.getItem(it) })
    }

    @Test
    fun searchShowsPatternsAndConjugation() {
        search("كتب")
        assertEquals(listOf("كَتَبَ\tيَكْتُبُ"), patterns())
        assertEquals(View.VISIBLE, binding.info.visibility)
        assertEquals(View.VISIBLE, binding.abwabSarf.visibility)
        assertEquals("أنا\tكَتَبْتُ", rows(0)[0])

        search("اخذ")
        assertEquals(listOf("أَخَذَ\tيَأْخُذُ"), patterns())
        assertEquals("هو\tأَخَذَ", rows(0)[8])
    }

    @Test
    fun emptyOrUnknownVerbGivesToast() {
        search("")
        assertEquals("يرجى التأكد من المعلومات المدخلة", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, binding.info.visibility)
    }

    @Test
    fun choosingAnotherPatternConjugatesIt() {
        search("حسب")
        assertEquals(listOf("حَسَبَ\tيَحْسُبُ", "حَسِبَ\tيَحْسَبُ"), patterns())
        assertEquals("أنا\tحَسَبْتُ", rows(0)[0])
        binding.babSarf.setSelection(1)
        idle()
        assertEquals("أنا\tحَسِبْتُ", rows(0)[0])
    }

    @Test
    fun modeBeforeSearchGivesToastAndPassiveIsKeptForLaterSearches() {
        // With no verb searched yet, a mode switch answers with a toast.
        mode(R.id.passive)
        assertEquals("ابحث عن فعل أولا", ShadowToast.getTextOfLatestToast())

        search("كتب")
        mode(R.id.passive)
        assertEquals("أنا\tكُتِبْتُ", rows(0)[0])
        // Passive stays selected, so the next search is conjugated in the passive until active is
        // chosen.
        search("وعد")
        assertEquals("هو\tوُعِدَ", rows(0)[8])
        mode(R.id.active)
        assertEquals("هو\tوَعَدَ", rows(0)[8])
    }

    @Test
    fun modeAfterTheFieldNoLongerHoldsAVerbGivesToast() {
        search("حسب")
        binding.babSarf.setSelection(1)
        idle()
        // The field now holds other text without a new search, and the mode switch that follows
        // answers with a toast instead of a table.
        binding.searchVerb.setText("سفر")
        mode(R.id.passive)
        assertEquals("غير متوفر حاليا", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tensesComeInOrderWithThePastExpanded() {
        search("كتب")
        assertEquals(
            listOf("> الماضي", "> المضارع المرفوع", "> المضارع المنصوب", "> المضارع المجزوم", "> المضارع المؤكد", "> الأمر", "> الأمر المؤكد"),
            titles()
        )
        mode(R.id.passive)
        assertEquals("> الماضي المجهول", titles()[0])
        assertTrue(binding.expandableSarfList.isGroupExpanded(0))
    }

    @Test
    fun tableShowsTenseGroupsAndTheFormsOfTheExpandedOne() {
        search("كتب")
        val list = binding.expandableSarfList
        // The list creates child views only when measured and laid out; 4000 px of height leaves
        // room for every visible row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        val shown = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        assertEquals(7, titles().size)
        // Group headers are the shown lines without a tab and rows the ones with one; only the
        // first group is expanded, so the shown rows equal rows(0).
        assertEquals(titles(), shown.filterNot { '\t' in it })
        assertEquals(rows(0), shown.filter { '\t' in it })
        assertEquals(14, rows(0).size)
        mode(R.id.passive)
        assertEquals(5, list.expandableListAdapter.groupCount)
    }

    @Test
    fun sheetShowsTheVerbAndCollapses() {
        assertEquals(listOf("كَتَبَ", "متعدي", "كتب", "صحيح - سالم", "ثلاثي"), openSheet("كتب"))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        binding.layoutBottomSheet.ivHide.performClick()
        idle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
        binding.info.performClick()
        idle()
        binding.searchVerb.performClick()
        idle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)
    }

    @Test
    fun verbTypesFollowTheRoot() {
        val types = mapOf(
            "أخذ" to "صحيح - مهموز", "وعد" to "معتل - مثال", "قال" to "معتل - أجوف", "دعا" to "معتل - ناقص",
            "مدّ" to "صحيح - مضعّف - ثلاثي"
        )
        // The verb is the failure message, so a mismatch names it.
        for ((verb, type) in types) assertEquals(verb, type, openSheet(verb)[3])
        assertEquals(listOf("زَلْزَلَ", "متعدي", "زلزل", "صحيح - مضعّف - رباعي", "رباعي"), openSheet("زلزل"))
        assertEquals(listOf("جَلَسَ", "لازم", "جلس", "صحيح - سالم", "ثلاثي"), openSheet("جلس"))
    }

    @Test
    fun bannerTakesTheScreenWidthAndInfoAsksForAnInterstitialAgain() {
        val banner = binding.adViewContainerMain.getChildAt(0) as AdView
        val metrics = activity.resources.displayMetrics
        assertEquals(activity.getString(R.string.AD_UNIT_ID), banner.adUnitId)
        // The expected width is the screen width cut to whole dp and scaled back: 481 px at
        // density 1.5 is 320.67 dp, cut to 320, giving 480 px.
        assertEquals(((metrics.widthPixels / metrics.density).toInt() * metrics.density).toInt(), banner.measuredWidth)

        // Opening the sheet through info must add exactly one log line under the activity's tag.
        val loads = ShadowLog.getLogsForTag("MainActivity").size
        openSheet("كتب")
        assertEquals(loads + 1, ShadowLog.getLogsForTag("MainActivity").size)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
    }
}
