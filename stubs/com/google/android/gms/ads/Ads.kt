// Stand-in for the mobile ads SDK, which is not served here: an ad service is not rebuilt. It holds the
// members that MainActivity calls; the banner is a plain view sized from its AdSize and shows no ad.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

open class AdError(val message: String)

class LoadAdError(message: String) : AdError(message)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class RequestConfiguration private constructor() {
    class Builder {
        fun build() = RequestConfiguration()
    }
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete()
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) = listener.onInitializationComplete()

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
    }
}

/** A banner size in dp. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        private const val BANNER_HEIGHT = 50

        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, BANNER_HEIGHT)
    }
}

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

class AdView(context: Context) : View(context) {
    var adUnitId: String = ""
    private var adSize: AdSize? = null

    fun setAdSize(size: AdSize) {
        adSize = size
        requestLayout()
    }

    fun loadAd(request: AdRequest) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        val size = adSize ?: return setMeasuredDimension(0, 0)
        setMeasuredDimension((size.width * density).toInt(), (size.height * density).toInt())
    }
}
