/*
 * Looks up an Arabic verb typed by the user in a local SQLite database and shows its conjugation
 * tables, along with banner and interstitial ads. In onCreate the database file is copied if
 * absent and then opened, the search box gets spelling suggestions, and the listeners are wired. A
 * search normalizes the text through getVerb, finds the matching verb ids with idVerbs, fills the
 * bab spinner via loadAbwab and builds the expandable tense list via conjugate. The spinner
 * position and the active or passive choice kept in isActive together select which id and which
 * set of tenses are queried. The bottom sheet is filled by getVerbProperties whenever it expands,
 * and shows the selected verb's root, transitivity, letter count and type.
 */
package ma.educapp.sarf

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ma.educapp.sarf.databinding.ActivityMainBinding

/**
 * Deprecation warnings are silenced for the whole class, which covers the defaultDisplay and
 * getMetrics calls in getAdSize.
 */
@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity() {
    /**
     * Assigned first in onCreate, and every helper below reads views through it, so none of them
     * may run before inflation.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * Holds the spinner rows built by loadAbwab. idVerbs also replaces it with an empty list,
     * which leaves an adapter already built on the old list untouched.
     */
    private var abwabList: ArrayList<String> = arrayListOf()
    private lateinit var titleList: List<String>
    private lateinit var expandableListAdapter: ExpandableListAdapter
    /**
     * Created together with the activity object, before onCreate runs. openDataBase is called in
     * onCreate after extractDataBase, and all queries here run after that.
     */
    private var dbHelper = DatabaseHelper(this)
    /**
     * Last voice chosen in the modes bar. A new search conjugates with it, so a passive choice
     * carries over to the next verb.
     */
    private var isActive = true
    private var tag: String = "MainActivity"
    private lateinit var adView: AdView
    /**
     * Null until a load succeeds, and null again once the ad is shown or a load fails; showAd
     * starts a fresh load whenever it finds null.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Builds an anchored adaptive banner size for the current orientation from a width in
     * density-independent units: the pixel width divided by density and truncated, so 1080 px at
     * density 2.75 gives 392.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = binding.adViewContainerMain.width.toFloat()

        // If the ad has not been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Order matters here: the binding must exist before any view is touched, and the database is
     * copied and then opened before autocompletion queries it. The banner is sized and loaded
     * last, once its view sits in the container.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val bottomSheetLayout = binding.layoutBottomSheet.layoutBottomSheet
        val sheetBehavior = BottomSheetBehavior.from(bottomSheetLayout)
        extractDataBase()
        dbHelper.openDataBase()
        title = null
        setSupportActionBar(binding.toolbar)
        autocompletion(binding.searchVerb, dbHelper)
        // Starts loading the interstitial early, so one may already be ready by the first tap on
        // info.
        buildAd()
        // Hides the sheet and the keyboard. Then, if the normalized spelling exists, it lists that
        // spelling's babs and conjugates the first one in the last chosen voice. The id passed is
        // -1, so unless a row has that id only the spelling decides. The default id would instead
        // index with the spinner position, which is -1 before any search.
        binding.search.setOnClickListener {
            hideBottomSheet(sheetBehavior)
            hideKeyboard()
            if (isExisted(getVerb(), -1)) {
                this.loadAbwab(idVerbs(getVerb()))
                this.conjugate(active = isActive, start = 0)
                this.showAbwab()
            } else
                Toast.makeText(this, "يرجى التأكد من المعلومات المدخلة", Toast.LENGTH_SHORT).show()
        }

        // Selecting a bab reconjugates with the spinner position as the index into idVerbs. The
        // two line up only while each id in loadAbwab adds exactly one row.
        binding.babSarf.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                hideBottomSheet(sheetBehavior)
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                conjugate(active = isActive, position)
                hideBottomSheet(sheetBehavior)
            }
        }


        // Returning true marks the tapped item as selected. Returning false keeps the previous
        // item highlighted, which happens when no verb was searched or the selected id has no row.
        // The position check runs first, so the id lookup is never evaluated with a position of
        // -1.
        binding.modes.setOnItemSelectedListener {
            if (binding.babSarf.selectedItemPosition >= 0 && isExisted(id = idVerbs(getVerb())[binding.babSarf.selectedItemPosition])
            ) {
                when (it.itemId) {
                    R.id.active -> {
                        conjugate(true, binding.babSarf.selectedItemPosition)
                        binding.expandableSarfList.expandGroup(0)
                        isActive = true
                        return@setOnItemSelectedListener true
                    }
                    R.id.passive -> {
                        conjugate(false, binding.babSarf.selectedItemPosition)
                        binding.expandableSarfList.expandGroup(0)
                        isActive = false
                        return@setOnItemSelectedListener true
                    }
                }
            } else if (binding.babSarf.selectedItemPosition < 0) Toast.makeText(
                this,
                "ابحث عن فعل أولا",
                Toast.LENGTH_SHORT
            ).show()
            else {
                Toast.makeText(this, "غير متوفر حاليا", Toast.LENGTH_SHORT).show()
            }
            return@setOnItemSelectedListener false
        }

        // Each tap tries to show an interstitial and then toggles the sheet. A collapsed sheet
        // expands; any other state, such as expanded or dragging, collapses it.
        binding.info.setOnClickListener {
            hideKeyboard()
            showAd()
            if (sheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED)
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            else
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        // Expanding the sheet clears the five fields and refills them from the selected verb, so
        // no values from the previous verb remain when the query finds no row or sets no type.
        sheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        binding.layoutBottomSheet.tvVerb.text = ""
                        binding.layoutBottomSheet.tvAttaaddi.text = ""
                        binding.layoutBottomSheet.tvOrigin.text = ""
                        binding.layoutBottomSheet.tvType.text = ""
                        binding.layoutBottomSheet.tvWeight.text = ""
                        getVerbProperties()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        binding.searchVerb.setOnClickListener {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        binding.layoutBottomSheet.ivHide.setOnClickListener {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        MobileAds.initialize(this) {}
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().build())
        adView = AdView(this)
        binding.adViewContainerMain.addView(adView)
        loadBanner()
    }

    /**
     * The unit id comes from string resources and the size from getAdSize. Both are set before
     * loadAd, which the ad view requires.
     */
    private fun loadBanner() {
        adView.adUnitId = getString(R.string.AD_UNIT_ID)
        adView.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_app, menu)
        return true
    }

    /**
     * Each handled item returns true to consume the event; unknown ids fall through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.feedback -> {
                // Assigning data after type clears the type again, as Intent.setData does, so the
                // mailto scheme alone picks the handler. With no mail app installed, startActivity
                // throws and a toast explains the problem.
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.type = "text/plain"
                val to = arrayOf("feedback@sarf.example")
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to)
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "طلب تصحيح المعلومات")
                emailIntent.putExtra(Intent.EXTRA_TEXT, "السلام عليكم،\n أريد أن أبلغ عن ما يلي : \n")
                emailIntent.data = Uri.parse("mailto:")
                try {
                    startActivity(emailIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        this,
                        "لا يوجد تطبيق للمراسلة الالكترونية على هاتفك.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return true
            }
            R.id.otherApps -> {
                val url =
                    "https://play.google.com/store/apps/collection/cluster?clp=igM4ChkKEzczOTIyNTkzODEzNTkzNzM0MjgQCBgDEhkKEzczOTIyNTkzODEzNTkzNzM0MjgQCBgDGAA%3D:S:ANO1ljJUfIk&gsr=CjuKAzgKGQoTNzM5MjI1OTM4MTM1OTM3MzQyOBAIGAMSGQoTNzM5MjI1OTM4MTM1OTM3MzQyOBAIGAMYAA%3D%3D:S:ANO1ljLjYLA"
                // The view intent is sent through the Play Store app's launch intent. If that app
                // is missing nothing opens, yet the item still counts as handled.
                val launchIntent = packageManager.getLaunchIntentForPackage("com.android.vending")
                if (launchIntent != null) {
                    launchIntent.action = Intent.ACTION_VIEW
                    launchIntent.data = Uri.parse(url)
                    startActivity(launchIntent)
                }
                return true
            }
            R.id.policy -> {
                val intent = Intent(this, PrivacyPolicyActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.about -> {
                val intent = Intent(this, ProposActivity::class.java)
                startActivity(intent)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Requests one interstitial asynchronously. The callbacks store it in mInterstitialAd on
     * success and clear the field on failure, so showAd sees either a loaded ad or null.
     */
    private fun buildAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(tag, adError.message)
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(tag, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                    // Attached here, as the ad only exists once its load completes.
                    interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            Log.d(tag, "Ad was dismissed.")
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            Log.d(tag, "Ad failed to show.")
                        }

                        override fun onAdShowedFullScreenContent() {
                            Log.d(tag, "Ad showed fullscreen content.")
                            // Cleared on show because an interstitial can be shown only once. The
                            // next showAd then finds null and loads another.
                            mInterstitialAd = null
                        }
                    }
                }
            })
    }

    /**
     * Shows the stored ad if one is loaded. Otherwise this tap shows nothing and a new load
     * begins, ready for a later tap.
     */
    private fun showAd() {
        mInterstitialAd?.let { ad ->
            ad.show(this)
        } ?: run {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
            buildAd()
        }
    }

    /**
     * The keyboard is dismissed through the focused view's window token. With no focused view the
     * call is skipped.
     */
    private fun hideKeyboard() {
        val view: View? = currentFocus
        if (view != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Reads the selected verb's row and fills the sheet: column 0 is the vocalized form, 1 the
     * root, 2 the transitivity flag and 3 the unvocalized spelling. The type comes from a chain of
     * checks, each returning once it sets a label, so earlier checks win. The order is weak
     * letters in a short root, then a doubled four-letter root, then roots without hamza forms,
     * and hamzated last. The spinner position must be 0 to 5 for the id lookup.
     */
    private fun getVerbProperties() {
        val cursor: Cursor = dbHelper.query(
            "SELECT vocalized,root,trans,unvocalized FROM verbs WHERE idverbs=" + idVerbs(
                getVerb()
            )[binding.babSarf.selectedItemPosition]
        )
        if (cursor.moveToFirst()) {
            binding.layoutBottomSheet.tvVerb.text = cursor.getString(0)
            binding.layoutBottomSheet.tvOrigin.text = cursor.getString(1)
            // Only the exact flag م counts as transitive; any other value, null included, gives
            // لازم.
            if (cursor.getString(2) == "م")
            //متعدي - لازم
                binding.layoutBottomSheet.tvAttaaddi.text = "متعدي"
            else
                binding.layoutBottomSheet.tvAttaaddi.text = "لازم"
            // The letter count is the length of the unvocalized spelling, so a shadda counts as a
            // character. Lengths outside 3 to 8 leave the field blank.
            when (cursor.getString(3).length) {
                3 -> binding.layoutBottomSheet.tvWeight.text = "ثلاثي"
                4 -> binding.layoutBottomSheet.tvWeight.text = "رباعي"
                5 -> binding.layoutBottomSheet.tvWeight.text = "خماسي"
                6 -> binding.layoutBottomSheet.tvWeight.text = "سداسي"
                7 -> binding.layoutBottomSheet.tvWeight.text = "سباعي"
                8 -> binding.layoutBottomSheet.tvWeight.text = "ثماني"
                else -> {
                }
            }
            // A root containing any of these five letters enters the weak branch, but only roots
            // shorter than four characters are classified there. Longer roots fall through to the
            // later checks.
            if (cursor.getString(1).contains("ا") || cursor.getString(1)
                    .contains("ى") || cursor.getString(1).contains("آ") ||
                cursor.getString(1).contains("و") || cursor.getString(1).contains("ي")
            ) {
                if (cursor.getString(1).length < 4) { //معتل - مثال (و) - أجوف (ا) - ناقص (ي) - لفيف مفروق (ا و) ولفيف مقرون ( ا ي) (و ي)
                    // indexOf gives -1 for an absent letter, so the sum shows where the weak
                    // letters sit in a three-letter root. وعد gives 0-1-1 = -2, قول gives -1+1-1 =
                    // -1, رمي gives -1-1+2 = 0, وقي gives -1+0+2 = 1 and طوي gives -1+1+2 = 2. A
                    // root whose only such letter is ى or آ sums to -3 and returns with the type
                    // left blank.
                    val weakLetterPositionSum = cursor.getString(1).indexOf("ا") +
                            cursor.getString(1).indexOf("و") +
                            cursor.getString(1).indexOf("ي")
                    when (weakLetterPositionSum) {
                        -2 -> {
                            binding.layoutBottomSheet.tvType.text = "معتل - مثال"
                            return
                        }
                        -1 -> {
                            binding.layoutBottomSheet.tvType.text = "معتل - أجوف"
                            return
                        }
                        // A sum of 0 comes either from a single weak letter in last place, as in
                        // رمي, or from two weak letters in the first two places, such as و at 0
                        // and ا at 1. The last letter tells these apart.
                        0 -> {
                            if (cursor.getString(1)[cursor.getString(1).length - 1] == 'ا' ||cursor.getString(1)[cursor.getString(1).length - 1] == 'و'||cursor.getString(1)[cursor.getString(1).length - 1] == 'ي') {
                                binding.layoutBottomSheet.tvType.text = "معتل - ناقص"
                            }
                            else binding.layoutBottomSheet.tvType.text = "معتل - لفيف مقرون"
                            return
                        }
                        1 -> {
                            binding.layoutBottomSheet.tvType.text = "معتل - لفيف مفروق"
                            return
                        }
                        2 -> {
                            binding.layoutBottomSheet.tvType.text = "معتل - لفيف مقرون"
                            return
                        }
                        else -> return
                    }
                }
            }
            //صحيح - مضعّف - رباعي
            if (cursor.getString(1).length == 4) {
                // Compares the first two root letters with the last two, so a root like زلزل
                // matches. A shadda in the unvocalized spelling keeps a root out of this label.
                val firstPart = cursor.getString(1).slice(0..1)
                val secondPart = cursor.getString(1).slice(2..3)
                if (firstPart == secondPart) {
                    if (!cursor.getString(3).contains("ّ")) {
                        binding.layoutBottomSheet.tvType.text = "صحيح - مضعّف - رباعي"
                        return
                    }
                }
            }
            // Roots free of the four hamza forms get the sound label here only when the
            // unvocalized spelling has no shadda; a shadda sends them on to the next block.
            if (!cursor.getString(1).contains("ء") &&
                !cursor.getString(1).contains("أ") &&
                !cursor.getString(1).contains("ئ") &&
                !cursor.getString(1).contains("ؤ")
            ) {//صحيح - سالم
                if (!cursor.getString(3).contains("ّ")) {
                    binding.layoutBottomSheet.tvType.text = "صحيح - سالم"
                    return
                }
            }
            // Reached only for hamza-free roots whose spelling has a shadda. For root مدد and
            // spelling مدّ, the second and third letters are equal and the spelling length is 3
            // with the shadda counted, so the verb is labelled doubled. Every other case here is
            // labelled sound.
            if (!cursor.getString(1).contains("ء") &&
                !cursor.getString(1).contains("أ") &&
                !cursor.getString(1).contains("ئ") &&
                !cursor.getString(1).contains("ؤ")
            ) {// صحيح - سالم
                //صحيح - مضعّف - ثلاثي
                if (cursor.getString(1).length == 3 && cursor.getString(3).length == 3 &&
                    cursor.getString(1)[1] == cursor.getString(1)[2]
                ) {
                    binding.layoutBottomSheet.tvType.text = "صحيح - مضعّف - ثلاثي"
                    return
                }
                binding.layoutBottomSheet.tvType.text = "صحيح - سالم"
                return
            }
            //صحيح - مهموز
            binding.layoutBottomSheet.tvType.text = "صحيح - مهموز"
        }
    }

    /**
     * Writes the state only when it differs, so an already collapsed sheet gets no state change.
     */
    private fun hideBottomSheet(sheetBehavior: BottomSheetBehavior<ConstraintLayout>) {
        if (sheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED)
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Reveals the info button and the bab area together on the first successful search. Only info
     * is tested, because both views change visibility together here.
     */
    private fun showAbwab() {
        if (binding.info.visibility == View.GONE) {
            binding.info.visibility = View.VISIBLE
            binding.abwabSarf.visibility = View.VISIBLE
        }
    }

    /**
     * Copies only when checkDatabase returns false. onCreate then calls openDataBase either way.
     */
    private fun extractDataBase() {
        if (!dbHelper.checkDatabase()) {
            startCopyData(dbHelper)
        }
    }

    /**
     * Failures from checkAndCopy are printed and swallowed, so onCreate goes on to openDataBase
     * even if the copy did not happen.
     */
    private fun startCopyData(dbHelper: DatabaseHelper) {
        try {
            dbHelper.checkAndCopy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (dbHelper.checkDatabase())
                Thread.sleep(0)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Loads every distinct unvocalized spelling once into an in-memory list for the suggestion
     * adapter. With threshold 1, suggestions appear after the first typed character. Any failure
     * is printed and leaves the field without suggestions.
     */
    private fun autocompletion(typedText: AutoCompleteTextView, dbHelper: DatabaseHelper) {
        val verbs = ArrayList<String>()

        try {
            val cursor: Cursor =
                dbHelper.query("SELECT distinct unvocalized FROM verbs")
            while (cursor.moveToNext()) {
                verbs.add(cursor.getString(0))
            }
            cursor.close()
            val arrayAdapter = ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1,
                verbs
            )
            typedText.setAdapter(arrayAdapter)
            typedText.threshold = 1
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * True when a row matches either the spelling or the id. The defaults are evaluated at call
     * time from the current text and spinner position, so a call without an id needs a position
     * from 0 to 5. Errors while reading the cursor count as not found, and the cursor is closed in
     * every case.
     */
    private fun isExisted(
        verb: String = getVerb(),
        id: Int = idVerbs(getVerb())[binding.babSarf.selectedItemPosition]
    ): Boolean {
        // Single quotes are doubled so the typed text stays inside the SQL literal
        val cursor: Cursor =
            dbHelper.query("SELECT idverbs FROM verbs where unvocalized='${verb.replace("'", "''")}' or idverbs=$id")
        try {
            if (cursor.moveToNext() && cursor.getString(0) != null)
                return true
        } catch (e: Exception) {
        } finally {
            cursor.close()
        }
        return false
    }

    /**
     * Walks the text by code point and accepts only the Arabic block U+0600 to U+06FF and Arabic
     * Presentation Forms-B U+FE70 to U+FEFF. A space or a Latin letter fails the check, and an
     * empty string passes.
     */
    private fun isArabic(text: String): Boolean {
        var i = 0
        while (i < text.length) {
            val c: Int = text.codePointAt(i)
            if (c >= 0x0600 && c <= 0x06FF || c >= 0xFE70 && c <= 0xFEFF)
                i += Character.charCount(c)
            else
                return false
        }
        return true
    }

    private fun deleteTechkil(verb: String): String {

        // Splits on spaces and rejoins without them. A token made only of one listed mark or one
        // listed pair is dropped, and the listed marks attached to letters are removed, so "كَ تَبَ"
        // becomes "كتب". The shadda stays, as the unvocalized verbs keep it.
        val strings: Array<String> = " ".toRegex().split(verb).toTypedArray()
        var str = ""
        for (i in strings.indices) {
            if (strings[i] == "\u064e" || strings[i] == "\u064f" || strings[i] == "\u0652" || strings[i] == "\u0650" ||
                strings[i] == "\u064f\u064e" || strings[i] == "\u064f\u064f" || strings[i] == "\u064e\u064e" || strings[i] == "\u0650\u0650"
            )
                strings[i] = ""
            // Marks outside the four in this class, such as tanween, pass through unchanged.
            str += strings[i].replace(Regex("[\u064e\u064f\u0650\u0652]"), "")
        }
        return str
    }

    /**
     * Counts the rows that share the typed spelling. For that many ids from verbIds, it reads the
     * form for pronoun 9 and tense 2 and adds an entry of vocalized text, a tab and the form. The
     * count must fit the six slots of verbIds, and entries follow the id order.
     */
    private fun loadAbwab(verbIds: IntArray) {
        this.abwabList = ArrayList()
        val count =
            dbHelper.query("SELECT idverbs FROM verbs where unvocalized='" + getVerb().replace("'", "''") + "'").use { it.count }
        for (k in 0 until count) {
            val cursor: Cursor =
                dbHelper.query("SELECT vocalized, name_conjugate_verb FROM tense,pronouns, verbs,conjugate_verbs WHERE verbs.idverbs = conjugate_verbs.verbs_idverbs and pronouns.idpronouns=conjugate_verbs.pronouns_idpronouns and pronouns.idpronouns=9 and tense.idtense=conjugate_verbs.tense_idtense and tense.idtense=2 and verbs.idverbs='${verbIds[k]}'")
            if (cursor.moveToFirst()) {
                do {
                    this.abwabList.add(cursor.getString(0) + "\t" + cursor.getString(1))
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1, abwabList
        )
        binding.babSarf.adapter = adapter
    }


    /**
     * Returns the ids of all rows with this spelling, in query order, in a fixed array of six.
     * Unused slots stay 0, so a spelling with no row gives six zeros. Callers index the array with
     * the spinner position.
     */
    private fun idVerbs(verb: String): IntArray {
        this.abwabList = ArrayList()
        val idVerbs = IntArray(6)
        var j: Int
        val cursor: Cursor =
            dbHelper.query("SELECT idverbs FROM verbs where unvocalized='${verb.replace("'", "''")}'")
        if (cursor.moveToFirst()) {
            j = 0
            do {
                val value: String = cursor.getString(0)
                idVerbs[j] = value.toInt()
                j++
            } while (cursor.moveToNext())
        }
        cursor.close()
        return idVerbs
    }

    /**
     * Non-Arabic input, including Arabic text containing a space, is returned exactly as typed.
     * Every other path strips marks through deleteTechkil.
     */
    private fun getVerb(): String {
        var verb: String = binding.searchVerb.text.toString()
        if (!isArabic(verb)) {
            return verb
        }
        else {
            // Only three- or four-letter input (marks aside) starting with a bare alef is rewritten, for
            // example اخذ to أخذ. Index 1 is the first letter because the split yields a leading
            // empty entry.
            if (deleteTechkil(verb).length in 3..4) {
                if (verb.startsWith("ا")) {
                    // Split into single characters (leading empty entry first) and replace the initial alef
                    val letters = "".toRegex().split(verb).toMutableList()
                    letters[1] = "أ"
                    verb = ""
                    for (letter in letters) {
                        verb += letter
                    }
                    // Stripped after the rewrite so that marks typed after the alef are dropped
                    // too. The trailing empty entry from the split adds nothing.
                    return deleteTechkil(verb)
                }
            }
            return deleteTechkil(verb)
        }
    }

    /**
     * Rebuilds the adapter from scratch on every call, opens group 0 and registers the listeners
     * again, replacing the earlier ones. start is the index into idVerbs of the verb to show.
     */
    private fun conjugate(active: Boolean, start: Int) {
        val data: HashMap<String, List<String>> = if (active)
            dataActive(start)
        else
            dataPassive(start)
        // titleList follows the order the tenses were put in, so group 0 is the past.
        titleList = ArrayList(data.keys)
        expandableListAdapter = ExpandableListAdapter(this, titleList, data)
        binding.expandableSarfList.setAdapter(expandableListAdapter)
        binding.expandableSarfList.expandGroup(0)
        binding.expandableSarfList.setOnGroupExpandListener { }
        // Collapsing a group or tapping a row collapses the sheet. The child listener returns
        // false, so the list's default click handling still runs.
        binding.expandableSarfList.setOnGroupCollapseListener {
            val bottomSheetLayout = binding.layoutBottomSheet.layoutBottomSheet
            val sheetBehavior = BottomSheetBehavior.from(bottomSheetLayout)
            hideBottomSheet(sheetBehavior)
        }

        binding.expandableSarfList.setOnChildClickListener { _, _, _, _, _ ->
            val bottomSheetLayout = binding.layoutBottomSheet.layoutBottomSheet
            val sheetBehavior = BottomSheetBehavior.from(bottomSheetLayout)
            hideBottomSheet(sheetBehavior)
            false
        }
    }

    /**
     * Runs one query per tense id from 1 to 7, each of which also re-reads the ids through
     * idVerbs. Rows are formatted as pronoun, tab and form, in pronoun id order. Tenses are read
     * in id order but inserted as 1, 2, 6, 5, 7, 3, 4, and the LinkedHashMap keeps that insertion
     * order for the list.
     */
    private fun dataActive(start: Int): HashMap<String, List<String>> {
        val data: HashMap<String, List<String>> = LinkedHashMap()
        val aMadi = ArrayList<String>()
        val aMudhariRf = ArrayList<String>()
        val aAmr = ArrayList<String>()
        val aAmrMuakkad = ArrayList<String>()
        val aMudhariJz = ArrayList<String>()
        val aMudhariNs = ArrayList<String>()
        val aMudhariMuakkad = ArrayList<String>()
        for (i in 1..7) {
            val cursor =
                dbHelper.query("SELECT pronoun_name, name_conjugate_verb FROM pronouns, conjugate_verbs where conjugate_verbs.verbs_idverbs=" + idVerbs(
                    getVerb()
                )[start] + " AND conjugate_verbs.pronouns_idpronouns=pronouns.idpronouns AND tense_idtense=" + i + " ORDER BY pronouns.idpronouns")
            while (cursor.moveToNext()) {
                when (i) {
                    1 -> aMadi.add(cursor.getString(0) + "\t" + cursor.getString(1))
                    2 -> aMudhariRf.add(cursor.getString(0) + "\t" + cursor.getString(1))
                    3 -> aAmr.add(cursor.getString(0) + "\t" + cursor.getString(1))
                    4 -> aAmrMuakkad.add(cursor.getString(0) + "\t" + cursor.getString(1))
                    5 -> aMudhariJz.add(cursor.getString(0) + "\t" + cursor.getString(1))
                    6 -> aMudhariNs.add(cursor.getString(0) + "\t" + cursor.getString(1))
                    7 -> aMudhariMuakkad.add(cursor.getString(0) + "\t" + cursor.getString(1))
                }
            }
            cursor.close()
        }
        data["> الماضي"] = aMadi
        data["> المضارع المرفوع"] = aMudhariRf
        data["> المضارع المنصوب"] = aMudhariNs
        data["> المضارع المجزوم"] = aMudhariJz
        data["> المضارع المؤكد"] = aMudhariMuakkad
        data["> الأمر"] = aAmr
        data["> الأمر المؤكد"] = aAmrMuakkad
        return data
    }

    /**
     * Same shape for tense ids 8 to 12, inserted as 8, 9, 11, 10, 12. There are no imperative
     * groups, so the passive list has five groups against seven for the active voice.
     */
    private fun dataPassive(start: Int): HashMap<String, List<String>> {
        val data: HashMap<String, List<String>> = LinkedHashMap()
        val aMadi = ArrayList<String>()
        val aMudhariRf = ArrayList<String>()
        val aMudhariJz = ArrayList<String>()
        val aMudhariNs = ArrayList<String>()
        val aMudhariMuakkad = ArrayList<String>()
        for (i in 8..12) {
            val cursor =
                dbHelper.query("SELECT pronoun_name, name_conjugate_verb FROM pronouns, conjugate_verbs where conjugate_verbs.verbs_idverbs=" + idVerbs(
                    getVerb()
                )[start] + " AND conjugate_verbs.pronouns_idpronouns=pronouns.idpronouns AND tense_idtense=" + i + " ORDER BY pronouns.idpronouns")
            while (cursor.moveToNext()) {
                when (i) {
                    8 -> aMadi.add(cursor.getString(0) + "\t" + cursor.getString(1))
                    9 -> aMudhariRf.add(cursor.getString(0) + "\t" + cursor.getString(1))
                    10 -> aMudhariJz.add(cursor.getString(0) + "\t" + cursor.getString(1))
                    11 -> aMudhariNs.add(cursor.getString(0) + "\t" + cursor.getString(1))
                    12 -> aMudhariMuakkad.add(cursor.getString(0) + "\t" + cursor.getString(1))
                }
            }
            cursor.close()
        }
        data["> الماضي المجهول"] = aMadi
        data["> المضارع المرفوع المجهول"] = aMudhariRf
        data["> المضارع المنصوب المجهول"] = aMudhariNs
        data["> المضارع المجزوم المجهول"] = aMudhariJz
        data["> المضارع المؤكد المجهول"] = aMudhariMuakkad
        return data
    }
}
