package app.voice

import android.content.Context
import android.speech.SpeechRecognizer
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.nav.assistant.NavigationAssistant
import app.nav.assistant.RouteQueryParser
import repository.RouteRepository
import app.route.POISearchUseCase
import app.speech.Error
import app.speech.Final
import app.speech.Partial
import app.speech.SpeechControlTask
import app.speech.TtsManager
import app.speech.VoiceEvent
import app.speech.VoiceInputManager
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.POI
import com.raltadex.app.domain.model.POISearchResult
import com.raltadex.app.domain.model.PlaceResult
import com.raltadex.app.domain.model.Route
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the voice UI state and routes voice or typed requests to place lookup, POI search or the
 * agent. The callbacks passed in do the navigation work.
 */
class VoiceViewModel(
    val context: Context,
    val ttsManager: TtsManager,
    val voiceInputManager: VoiceInputManager,
    val navigationAssistant: NavigationAssistant,
    val intentParser: RouteQueryParser,
    private val routeRepository: RouteRepository,
    private val poiSearcher: POISearchUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow<VoiceState>(VoiceState.Idle)
    val uiStateFlow: StateFlow<VoiceState> = _uiState.asStateFlow()

    private val _inputText = MutableStateFlow("")
    val inputTextFlow: StateFlow<String> = _inputText.asStateFlow()

    private val _selectedPoi = MutableStateFlow<POISearchResult?>(null)
    val selectedPoiFlow: StateFlow<POISearchResult?> = _selectedPoi.asStateFlow()

    /** The flows above, as the overlay and the map read and write them. */
    val uiState get() = _uiState
    val inputText get() = _inputText
    val selectedPoi get() = _selectedPoi

    private val _questionPending = MutableStateFlow(false)
    val questionPendingFlow: StateFlow<Boolean> = _questionPending.asStateFlow()

    /** Whether the recognizer is listening. */
    val listening: MutableStateFlow<Boolean> get() = voiceInputManager.listening

    // ── Event collection ──────────────────────────────────────────────────
    // Two coroutines are launched in `init`:
    //   1. A speaking-state watcher (observeSpeakingState).
    //   2. An event collector (collectEvents), whose Job is kept in eventJob
    //      so onCleared() can cancel it.

    private val eventJob: Job?

    init {
        observeSpeakingState()

        eventJob = viewModelScope.launch {
            collectEvents()
        }
    }

    // ── Suspend helpers ───────────────────────────────────────────────────

    /**
     * Routes from the current location to a named place.
     * Shows a "Routing to X…" status, looks up the destination, then calls
     * [onResult] with the resolved [PlaceResult] so the caller can navigate.
     * Errors are spoken via TTS and reset the UI state.
     */
    suspend fun navigateToPlace(
        destination: String,
        currentState: NavigationState?,
        currentLocation: LatLng?,
        onResult: (PlaceResult) -> Unit
    ) {
        _uiState.value = VoiceState.Routing(destination)
        val announceJob = viewModelScope.launch {
            kotlinx.coroutines.delay(1500)
            // The 1.5 s delay keeps quick lookups from announcing anything. The Routing check
            // keeps it silent once the state has moved on.
            if (_uiState.value is VoiceState.Routing) ttsManager.enqueue("Routing to $destination", false)
        }
        // The return inside getOrElse leaves navigateToPlace itself, so nothing below runs after a
        // failed autocomplete.
        val predictions = routeRepository.getPredictions(destination, currentLocation).getOrElse {
            // Cancelled before the error is spoken, so a late "Routing to" cannot follow the error
            // message.
            announceJob.cancel()
            ttsManager.enqueue("I couldn't find \"$destination\". Try again.", flush = true)
            _uiState.value = VoiceState.Idle
            return
        }
        // Only the first prediction is used. An empty list is reported instead of being treated as
        // a failure.
        val prediction = predictions.firstOrNull()
        if (prediction == null) {
            announceJob.cancel()
            ttsManager.enqueue("I couldn't find \"$destination\". Try being more specific.", flush = true)
            _uiState.value = VoiceState.Idle
            return
        }
        // On success the state goes to Idle, so a still-pending announcement sees no Routing state
        // and stays silent.
        routeRepository.getPlaceDetails(prediction.placeId).fold(
            onSuccess = { place ->
                onResult(place)
                _uiState.value = VoiceState.Idle
            },
            onFailure = {
                announceJob.cancel()
                ttsManager.enqueue("Couldn't load details for that location.", flush = true)
                _uiState.value = VoiceState.Idle
            }
        )
    }

    /**
     * Stops navigation, generates a confirmation line via the agent orchestrator,
     * speaks it, invokes [onStop], and returns the UI to Idle.
     */
    suspend fun stopNavigation(onStop: () -> Unit = {}) {
        val confirmationText = navigationAssistant.sendMessage(
            text = "Stop navigation",
            contextHint = "User asked to stop navigation. Briefly confirm. One sentence."
        )
        // With flush = false the confirmation queues behind any speech already playing.
        ttsManager.enqueue(confirmationText, flush = false)
        onStop()
        _selectedPoi.value = null
        _uiState.value = VoiceState.Idle
    }

    /**
     * POI-pipeline entry point: runs the route-POI search and speaks its
     * narrated result. Without an active route the request goes to
     * [processQuery] instead.
     *
     * No navigation happens here.
     */
    suspend fun searchPoi(
        currentState: NavigationState?,
        currentRoute: Route?,
        currentLocation: LatLng?,
        tag: String
    ) {
        _uiState.value = VoiceState.Routing(tag)
        // processQuery is called without a route, so it never hands back to searchPoi and the two
        // cannot loop.
        if (currentRoute == null) {
            processQuery(currentState, currentLocation = currentLocation, query = "Find $tag near me", contextHint = "User asked to find '$tag' but there's no active navigation route. Suggest they start navigation first, or offer to search anyway.")
            return
        }
        val result = poiSearcher.searchPois(tag, currentState, currentLocation, currentRoute)
        if (result.isSuccess) {
            val searchResult = result.getOrThrow()
            _selectedPoi.value = searchResult
            // The narration goes into Speaking and into TTS, and the selected POI is kept for
            // later reads.
            _uiState.value = VoiceState.Speaking(searchResult.claudeNarration)
            ttsManager.enqueue(searchResult.claudeNarration, flush = false)
            // Speaking stays visible for 200 ms before Idle.
            delay(200)
            _uiState.value = VoiceState.Idle
        } else {
            android.util.Log.e("VoiceViewModel", "POI search failed", result.exceptionOrNull())
            ttsManager.enqueue("I had trouble searching your route. Try again in a moment.", flush = false)
            _uiState.value = VoiceState.Idle
        }
    }

    /**
     * Voice-agent entry point: sets state to Processing. With an active route,
     * a query classified as a place search goes to [searchPoi]; otherwise the
     * query is sent to the agent and its reply is spoken.
     */
    suspend fun processQuery(
        currentState: NavigationState?,
        currentRoute: Route? = null,
        currentLocation: LatLng?,
        query: String,
        contextHint: String? = null,
        onPOISelected: (POI) -> Unit = {}
    ) {
        _uiState.value = VoiceState.Processing(query)
        if (currentRoute != null) {
            val poiQuery = navigationAssistant.classifyAsSearchQuery(query)
            if (poiQuery != null) {
                intentParser.findPlaceType(poiQuery)
                searchPoi(currentState, currentRoute, currentLocation, poiQuery)
                return
            }
        }
        // A query reaches the agent when there is no route or when it was not classified as a
        // place search.
        val responseText = navigationAssistant.sendMessage(query, currentState, currentLocation, contextHint = contextHint)
        _uiState.value = VoiceState.Speaking(responseText)
        ttsManager.enqueue(responseText, flush = false)
        // If the response ends with a question, flag it as pending
        if (responseText.trimEnd().endsWith("?")) {
            _questionPending.value = true
        }
        delay(200)
        _uiState.value = VoiceState.Idle
    }

    /**
     * Entry point for raw voice transcripts from VoiceInputManager.
     *
     * The command is resolved and handled in a coroutine on [viewModelScope],
     * using the given callbacks.
     */
    fun processCommand(
        text: String,
        currentState: NavigationState?,
        currentLocation: LatLng?,
        currentRoute: Route?,
        onNavigateTo: (PlaceResult) -> Unit,
        onStopNavigation: () -> Unit,
        onPOISelected: (POI) -> Unit,
        onCheckTollOption: () -> Unit,
        onSwitchToTollRoute: () -> Unit
    ) {
        Log.d("VoiceViewModel", "Processing: \"$text\"")
        // Launched on viewModelScope, so the work is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            VoiceCommandResolver(
                this@VoiceViewModel,
                text, onPOISelected, currentState, currentLocation,
                onNavigateTo, currentRoute, onStopNavigation,
                onCheckTollOption, onSwitchToTollRoute
            ).resolve()
        }
    }

    fun onTextChanged(text: String) {
        _inputText.value = text
    }

    /** When a reply that ends in a question has been spoken, listens for the answer. */
    private fun observeSpeakingState() {
        viewModelScope.launch {
            ttsManager.speakingFlow.collect { speaking ->
                if (!speaking && _questionPending.value) {
                    _questionPending.value = false
                    toggleListening()
                }
            }
        }
    }

    /**
     * Shows what the recognizer reports: partial words while listening, then the final text as
     * Processing; an error shows until ClearStatusAfterDelay clears it.
     */
    private suspend fun collectEvents() {
        voiceInputManager.events.collect { event ->
            when (event) {
                is Partial -> if (_uiState.value is VoiceState.Listening) _uiState.value = VoiceState.Listening(event.text)
                VoiceEvent.SpeechEnded -> if (_uiState.value is VoiceState.Listening) _uiState.value = VoiceState.Recognizing
                is Final -> _uiState.value = VoiceState.Processing(event.text)
                is Error -> {
                    _uiState.value = VoiceState.Error(event.message)
                    viewModelScope.launch { ClearStatusAfterDelay(this@VoiceViewModel).run() }
                    // Taken off the flow, so the same error next time is shown again.
                    voiceInputManager.events.value = null
                }
                else -> {}
            }
        }
    }

    fun toggleListening() {
        if (_uiState.value is VoiceState.Listening) {
            // Posted to the input manager's handler, so the recognizer is driven on that handler's
            // thread.
            voiceInputManager.handler.post(SpeechControlTask(voiceInputManager, 0))
            _uiState.value = VoiceState.Idle
        } else {
            // Playback stops first, so speech does not overlap listening.
            ttsManager.stopPlayback()
            _uiState.value = VoiceState.Listening()
            if (!SpeechRecognizer.isRecognitionAvailable(voiceInputManager.context)) {
                // Recognition is unavailable, so the error is published on the manager's
                // events.
                voiceInputManager.events.value = Error(-1, "Speech recognition not available on this device")
            } else {
                voiceInputManager.handler.post(SpeechControlTask(voiceInputManager, 1))
            }
        }
    }

    override fun onCleared() {
        eventJob?.cancel()
        // Recognizer teardown goes through the same handler as start and stop.
        voiceInputManager.handler.post(SpeechControlTask(voiceInputManager, 2))
        ttsManager.stopPlayback()
        ttsManager.textToSpeech?.stop()
        // The engine is shut down and the reference cleared, so the released engine is not used
        // again.
        ttsManager.textToSpeech?.shutdown()
        ttsManager.textToSpeech = null
    }
}
