/*
 * Builds the route settings screen as one scrolling column of sections whose rows show fields of
 * the view model's SettingsUiState and pass changes to handler objects built on that view model.
 * Reading uiState through collectAsState recomposes the screen on every published state, so the
 * controls follow the stored preferences. The voice is the exception: it lives in the speech
 * manager, so the screen keeps its own copy to mark the pick. Small private composables draw the
 * section titles, switch rows and radio rows.
 */
package app.navigation.ui3

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.di.hiltViewModel
import app.settings.EfficiencyRatingsCard
import app.settings.IntSelectAction
import app.settings.PrefUpdateAction
import app.settings.SettingsScreenContent
import app.settings.SettingsViewModel
import app.settings.SliderValueChangeHandler
import app.settings.ToggleAction
import app.settings.TollPreference
import app.settings.VoiceSelectAction
import app.speech.TtsManager
import app.speech.VoiceOption
import numeric.NumericUpdate
import kotlin.math.roundToInt

// The voices offered for guidance (ElevenLabs voice ids).
private val voiceOptions = listOf(
    VoiceOption(TtsManager.DEFAULT_VOICE_ID, "Default", ""),
    VoiceOption("21m00Tcm4TlvDq8N1wrL", "Rachel", "female"),
    VoiceOption("EXAVITQu4vr4xnSDxMaL", "Sarah", "female"),
    VoiceOption("pNInz6obpgDQGcFmaJgB", "Adam", "male"),
    VoiceOption("TxGEqnHWrfWFTfGW9XjX", "Josh", "male"),
)

// Verbosity levels 1..3, as the navigation prompt reads them.
private val verbosityLabels = listOf("Brief", "Standard", "Conversational")

/**
 * The settings screen: tolls (value of a minute saved, max toll, toll tag, toll avoidance), fuel
 * economy, narration (cultural tidbits, verbosity) and the voice. Every change is saved at once.
 */
@Composable
fun RouteSettingsScreen(onBack: () -> Unit) {
    val viewModel: SettingsViewModel = hiltViewModel()
    val state = viewModel.uiState.collectAsState()
    val settings = state.value
    // Seeded from the manager only once, as remember has no key.
    var voiceId by remember { mutableStateOf(viewModel.manager.voiceId) }

    // Scroll is applied before padding, so the 16 dp inset scrolls with the content instead of
    // framing the viewport.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { SettingsScreenContent.backIcon() }
            SettingsScreenContent.header()
        }

        sectionTitle("Tolls")
        // Two decimals, e.g. 1.0 shows as $1.00; that value puts the slider below at (1.0 - 0.25)
        // / 2.75 ≈ 0.27, three quarter steps from its left end.
        Text(text = "Value of a minute saved: \$${"%.2f".format(settings.valuePerMinute)}")
        // The slider runs 0..1 for $0.25..$3.00 in quarter steps.
        Slider(
            value = ((settings.valuePerMinute - 0.25) / 2.75).toFloat(),
            onValueChange = SliderValueChangeHandler(viewModel, 0),
            steps = 10
        )
        // A null limit reads "no limit"; otherwise the amount is rounded to whole dollars, e.g.
        // 7.6 shows as $8.
        Text(text = "Max toll per trip: " + (settings.maxTollCost?.let { "\$${it.roundToInt()}" } ?: "no limit"))
        // Runs 0 to 20 with 19 steps, giving whole-dollar stops; a null limit sits at 0, and the
        // drag value is rounded to an Int before it reaches NumericUpdate.
        Slider(
            value = (settings.maxTollCost ?: 0.0).toFloat(),
            onValueChange = { viewModel.updateState(NumericUpdate(it.roundToInt(), 0)) },
            valueRange = 0f..20f,
            steps = 19
        )
        switchRow("Toll tag", settings.hasTollTag, ToggleAction(viewModel, state, 0), SliderValueChangeHandler(viewModel, 2))
        // One radio row per TollPreference in declaration order; a row is selected when the stored
        // avoidance string equals its type, so a stored value matching no type selects none.
        TollPreference.entries.forEach { pref ->
            choiceRow(pref.label, settings.tollAvoidance == pref.type, PrefUpdateAction(viewModel, pref, 0), PrefUpdateAction(viewModel, pref, 1))
        }

        sectionTitle("Fuel")
        Text(text = "Fuel economy: ${settings.mpg.roundToInt()} mpg")
        // 10 to 60 with 49 steps gives one-mpg stops, 51 positions in all.
        Slider(
            value = settings.mpg.toFloat(),
            onValueChange = SliderValueChangeHandler(viewModel, 1),
            valueRange = 10f..60f,
            steps = 49
        )

        sectionTitle("Narration")
        switchRow("Cultural tidbits", settings.culturalTidbitsEnabled, ToggleAction(viewModel, state, 1), SliderValueChangeHandler(viewModel, 3))
        // List index i maps to verbosity level i + 1, so "Brief" is 1 and "Conversational" is 3; a
        // stored level outside 1..3 selects no row.
        verbosityLabels.forEachIndexed { i, label ->
            choiceRow(label, settings.verbosity == i + 1, IntSelectAction(viewModel, i + 1, 0), IntSelectAction(viewModel, i + 1, 1))
        }

        sectionTitle("Voice")
        voiceOptions.forEach { voice ->
            // The manager holds the voice in use; the row shows the pick at once.
            val select = { VoiceSelectAction(viewModel, voice, 0)(); voiceId = voice.voiceId }
            // Blank parts are dropped, so a voice with no gender shows its name alone; row and
            // radio clicks share select.
            choiceRow(listOf(voice.voiceName, voice.gender).filter { it.isNotEmpty() }.joinToString(", "), voiceId == voice.voiceId, select, select)
        }

        Spacer(modifier = Modifier.padding(8.dp))
        Card(modifier = Modifier.fillMaxWidth()) {
            with(EfficiencyRatingsCard) { invoke() }
        }
    }
}

@Composable
private fun sectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(0.dp, 20.dp, 0.dp, 4.dp),
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * Taps anywhere on the row call onClick; the Switch itself reports through onCheckedChange, and
 * the label's weight pushes it to the far end.
 */
@Composable
private fun switchRow(label: String, checked: Boolean, onClick: () -> Unit, onCheckedChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * The row's selectable click calls onClick; taps on the RadioButton itself call onRadioClick.
 */
@Composable
private fun choiceRow(label: String, selected: Boolean, onClick: () -> Unit, onRadioClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().selectable(selected, onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = onRadioClick)
        Text(text = label)
    }
}
