/*
 * Shows a Google Ad Manager banner centred in a fixed-height slot that is 80% of the available
 * width, with an animated shimmer placeholder until the ad loads or fails. The ad view is built
 * through AndroidView from a factory remembered per ad unit id. Its listener sets a remembered
 * flag that hides the placeholder, and the view is destroyed when it leaves composition. Changing
 * the ad unit id resets the flag and builds a new view.
 */
package com.galneria.content.ads

import android.content.Context
import android.util.Log
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

private val AD_HEIGHT = 50.dp

@Composable
fun AdBanner1Composable(adUnitId: String) {
    // Keyed on adUnitId, so switching units starts again at false and brings the shimmer back.
    val adLoaded = remember(adUnitId) { mutableStateOf(false) }

    BoxWithConstraints(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // For example, a maxWidth of 400dp gives a 320dp slot; the fixed-size BANNER view is
        // centred inside it.
        val slotWidth = maxWidth * 0.80f

        Box(
            modifier = Modifier
                .width(slotWidth)
                .height(AD_HEIGHT),
            contentAlignment = Alignment.Center
        ) {
            // Placeholder shown until the ad either loads or fails
            if (!adLoaded.value) {
                AdShimmer(Modifier.width(slotWidth).height(AD_HEIGHT))
            }

            // The load request is issued inside the factory, so it runs once per created view and
            // not on every recomposition.
            val adManagerAdView = remember(adUnitId) {
                { context: Context ->
                    AdManagerAdView(context).apply {
                        this.adUnitId = adUnitId
                        setAdSize(AdSize.BANNER)
                        adListener = object : AdListener() {
                            override fun onAdLoaded() {
                                // Prints -1 for both dimensions when the view has no ad size.
                                Log.d("AdBanner", "Ad loaded — size: ${adSize?.width ?: -1}x${adSize?.height ?: -1}dp")
                                adLoaded.value = true
                            }
                            override fun onAdFailedToLoad(error: LoadAdError) {
                                Log.e("AdBanner", "Ad failed: ${error.message}")
                                // The flag is set on failure too, so the shimmer is removed either
                                // way and the empty slot keeps its size.
                                adLoaded.value = true
                            }
                        }
                        loadAd(AdManagerAdRequest.Builder().build())
                    }
                }
            }

            // AndroidView calls its factory only when it enters composition; keying on the id
            // drops the old view (onRelease destroys it) and builds a fresh one for the new unit.
            key(adUnitId) {
                AndroidView(
                    factory = adManagerAdView,
                    modifier = Modifier.width(slotWidth).height(AD_HEIGHT),
                    onRelease = { it.destroy() }
                )
            }
        }
    }
}

@Composable
private fun AdShimmer(modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "shimmer")
    // offsetX runs linearly from -1 to 2 over 1000 ms and then restarts, so the 600px highlight
    // band sweeps from x = -1000 to x = 2000.
    val offsetX by transition.animateFloat(
        initialValue = -1f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(
            animation = tween(1_000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmerX"
    )

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color(0xFFE0E0E0),
                        Color(0xFFF5F5F5),
                        Color(0xFFE0E0E0)
                    ),
                    start = Offset(offsetX * 1000f, 0f),
                    end = Offset(offsetX * 1000f + 600f, 0f)
                )
            )
    )
}

/**
 * Renders the banner with a fixed ad unit id.
 */
@Preview(showBackground = true)
@Composable
fun AdBanner1ComposablePreview() {
    AdBanner1Composable(
        adUnitId = "/00000000/example-ad-unit",
    )
}
