package com.galvebex.forecastpoint.ui.screens

import androidx.compose.foundation.pager.PagerState

/** Animates the day pager to the given page. */
internal suspend fun scrollToDayPage(dayPagerState: PagerState, index: Int) {
    // Suspends until the animation ends. If the calling coroutine is cancelled, the animation
    // stops partway.
    dayPagerState.animateScrollToPage(index)
}
