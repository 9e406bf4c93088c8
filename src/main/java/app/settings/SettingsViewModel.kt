/*
 * Keeps the settings screen's state in step with the stored preferences. The first load and every
 * change run under one mutex. Each change re-reads the stored preferences, applies its update
 * function, publishes the mapped state and then saves, so updates apply one after another on fresh
 * data and the screen shows a result before its write finishes.
 */
package app.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.prefs.UserPreferences
import app.speech.TtsManager
import dao.PreferenceDao
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The settings screen's state. Each change is applied to the stored preferences and saved at once,
 * so routing, navigation and speech read it the next time they load them; the voice goes through
 * [manager] (VoiceSelectAction).
 */
class SettingsViewModel(
    private val preferences: PreferenceDao,
    val manager: TtsManager,
) : ViewModel() {
    private val state = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = state.asStateFlow()

    // One load-update-save at a time, so quick changes (a slider drag) don't overwrite each other.
    private val saving = Mutex()

    init {
        // Missing preferences load as the UserPreferences defaults; holding the lock keeps an
        // early change from racing this first load.
        viewModelScope.launch { saving.withLock { show(preferences.load() ?: UserPreferences()) } }
    }

    fun updateState(update: (UserPreferences) -> UserPreferences) {
        viewModelScope.launch {
            saving.withLock {
                // Loading inside the lock means a second slider change starts from what the first
                // one saved, not from a stale copy.
                val prefs = update(preferences.load() ?: UserPreferences())
                show(prefs)
                preferences.save(prefs)
            }
        }
    }

    private fun show(prefs: UserPreferences) {
        state.value = SettingsUiState(
            valuePerMinute = prefs.tollRateDollars,
            maxTollCost = prefs.maxTollCost,
            hasTollTag = prefs.useTollTag,
            tollAvoidance = prefs.avoidanceMode,
            mpg = prefs.mpg,
            culturalTidbitsEnabled = prefs.tidbitsEnabled,
            verbosity = prefs.verbosity,
        )
    }
}
