package app.navigation.ui3

// ── Live location ─────────────────────────────────────────────────────────

/** Refreshes the user's location in the UI state when the tracker has one. */
internal suspend fun MapViewModel.currentLocationUpdate() {
    // With no known fix, the timestamp and isLocating are left unchanged.
    locationProvider.getLastLatLng()?.let { loc ->
        lastUpdateTimeMillis = System.currentTimeMillis()
        mutableState.value = mutableState.value.copy(
            userLocation = loc,
            isLocating = false,
        )
    }
}
