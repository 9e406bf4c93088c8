/*
 * Turns driver speech and navigation events into short spoken replies by building prompts and
 * sending them through the injected ClaudeApi client. Free-form conversation goes through
 * sendMessage, which keeps a shared, mutex-guarded history of user and assistant turns, trims it
 * to a fixed size and removes the unanswered user turn when a call fails; askAgent and
 * generateResponse just forward to it with a per-turn context hint. The remaining public methods
 * are one-shot requests with their own prompts that neither read nor write that history. Each
 * returns the trimmed model text, or a locally built fallback, null, an empty list or the original
 * query when an Exception is thrown. The settings hasTransponder and defaultTollInfo are read when
 * system prompts are built, so they affect only requests made after they are set.
 */
package app.nav.assistant

import android.util.Log
import app.remote.api.ClaudeApi
import com.raltadex.app.data.model.ClaudeMessage
import com.raltadex.app.data.model.ClaudeRequest
import com.raltadex.app.domain.model.NavigationState
import com.raltadex.app.domain.model.Route
import com.raltadex.app.domain.model.TollInfo
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * State is limited to the history, its mutex and the two settings fields. Every model call goes
 * through claudeClient. sendMessage and the jam, traffic and trip-start announcements take their
 * system prompts from promptBuilder, while the arrival, emergency, tidbit, normalizing and
 * classifying methods write their own system prompts inline.
 */
class NavigationAssistant(
    private val claudeClient: ClaudeApi,
    private val promptBuilder: NavigationPromptBuilder
) {
    /**
     * Guarded by historyMutex. Only sendMessage, its rollback and trimHistory change it (and the
     * trip start clears it), and the one-shot methods never read it.
     */
    val conversationHistory = mutableListOf<ClaudeMessage>()
    /**
     * A kotlinx Mutex is not reentrant. rollback takes this lock itself, so it must be called
     * outside any withLock block. trimHistory takes no lock, so it must only be called inside one.
     */
    private val historyMutex = Mutex()

    /**
     * Passed to promptBuilder when each system prompt is built, so a change affects the next
     * prompt, not a request that has already been sent.
     */
    var hasTransponder: Boolean = false
    @Volatile var defaultTollInfo: TollInfo? = null

    /**
     * Sends a user message and returns The Stranger's response.
     * Maintains conversation history for multi-turn context.
     * [verbosityLevel] controls response length.
     * [contextHint] is extra context for this turn, passed to the system prompt.
     */
    suspend fun sendMessage(
        text: String,
        navigationState: NavigationState? = null,
        currentLocation: LatLng? = null,
        verbosityLevel: Int = 3,
        contextHint: String? = null,
        trafficDelayMinutes: Int? = null,
        tollInfo: TollInfo? = null,
    ): String {
        // Built before any lock is taken and from the arguments only. A per-call tollInfo wins
        // over defaultTollInfo, and hasTransponder is read once here, so the retry below reuses
        // the same prompt.
        val systemPrompt = promptBuilder.buildSystemPrompt(navigationState, currentLocation, verbosityLevel, contextHint, trafficDelayMinutes, tollInfo ?: defaultTollInfo, hasTransponder)

        // Rollback helper — removes a trailing unanswered user message on failure
        suspend fun rollback() {
            // Locks on its own, so it must never be reached from inside another withLock block on
            // historyMutex.
            historyMutex.withLock {
                // Checks the role rather than removing blindly. If the last entry is an assistant
                // reply, it is left in place and nothing is removed.
                if (conversationHistory.lastOrNull()?.role == "user") {
                    conversationHistory.removeAt(conversationHistory.lastIndex)
                }
            }
        }

        // Append user message and build the snapshot atomically
        val request: ClaudeRequest = historyMutex.withLock {
            // The user turn is added before the call so that the request includes it. rollback
            // removes it again if no reply arrives.
            conversationHistory.add(ClaudeMessage(role = "user", content = text))
            // Trimming here keeps the outgoing request within MAX_HISTORY_TURNS messages and
            // starting with a user turn.
            trimHistory()
            // The count is logged after trimming, so turns= is at most 16.
            Log.d("NAVMIND_AI", "→ REQUEST | turns=${conversationHistory.size} | msg=\"$text\"")
            // messages is a toList() copy taken under the lock, so this request does not change
            // when history is appended to later, including across the retry.
            ClaudeRequest(
                model = "claude-haiku-4-5-20251001",
                maxTokens = 256,
                system = systemPrompt,
                messages = conversationHistory.toList()
            )
        }

        // At most two tries: the first call plus one retry after retryDelayMs. The retry happens
        // only for exceptions that are neither HTTP errors nor cancellation.
        val maxAttempts = 2
        val retryDelayMs = 1000L

        // Trace: on attempt 0 a network exception is logged and the loop waits 1000 ms. If attempt
        // 1 throws again, rollback runs and the fallback text is returned. An HttpException on
        // attempt 0 returns at once with no retry.
        repeat(maxAttempts) { attempt ->
            try {
                // Both attempts send the same request object, so a retry repeats exactly the same
                // system prompt and messages.
                val response  = claudeClient.sendMessage(request)
                val assistantText = response.text.trim()
                Log.d("NAVMIND_AI", "← RESPONSE | ${response.usage.outputTokens} tokens | \"$assistantText\"")
                // The reply is appended under the lock and trimmed again, so a successful exchange
                // leaves a user turn followed by its assistant turn.
                historyMutex.withLock {
                    conversationHistory.add(ClaudeMessage(role = "assistant", content = assistantText))
                    trimHistory()
                }
                // A non-local return out of the repeat lambda: it ends the loop and sendMessage
                // together.
                return assistantText
            } catch (e: kotlinx.coroutines.CancellationException) {
                // This catch must stay ahead of catch (e: Exception). CancellationException is
                // itself an Exception, so otherwise a cancelled call would be retried or turned
                // into a fallback string instead of propagating. The pending user turn is removed
                // before the exception is rethrown.
                rollback()
                throw e  // always rethrow
            } catch (e: retrofit2.HttpException) {
                // API errors — don't retry, not a network hiccup
                Log.e("NAVMIND_AI", "Claude HTTP ${e.code()}: ${e.response()?.errorBody()?.string()}")
                // An HTTP status means the server did answer, so no retry is made. Removing the
                // user turn keeps the next request from carrying two user messages in a row.
                rollback()
                return "I'm having trouble reaching the server right now. Try again in a moment."
            } catch (e: Exception) {
                // Network / IO error — retry on first attempt
                Log.e("NAVMIND_AI", "Claude network error (attempt ${attempt + 1}): ${e.message}")
                // Only the final attempt gives up and cleans up. Earlier attempts fall through to
                // the delay and loop again.
                if (attempt == maxAttempts - 1) {
                    rollback()
                    return "I'm having trouble reaching the server right now. Try again in a moment."
                }
                // Waits between the failed first attempt and the retry by suspending the
                // coroutine, not by blocking the thread.
                delay(retryDelayMs)
            }
        }

        return "I'm having trouble reaching the server right now. Try again in a moment."
    }

    /** [sendMessage] with [systemContext] (e.g. the places found along the route) for this turn. */
    suspend fun askAgent(
        userMessage: String,
        navigationState: NavigationState?,
        currentLocation: LatLng?,
        systemContext: String
    ): String = sendMessage(userMessage, navigationState, currentLocation, contextHint = systemContext)

    /** [sendMessage] with [context] for this turn, e.g. a confirmation to speak. */
    suspend fun generateResponse(
        text: String,
        navigationState: NavigationState?,
        location: LatLng?,
        context: String?
    ): String = sendMessage(text, navigationState, location, contextHint = context)

    /**
     * Asks Claude to give a fun, witty, context-aware arrival announcement
     * based on the destination name and/or address.
     *
     * Does NOT touch [conversationHistory] — uses a dedicated one-shot call
     * with the haiku model.
     */
    suspend fun announceArrival(destinationAddress: String, placeName: String?): String {
        // A non-blank placeName sends both name and address and asks for the name. An empty or
        // blank placeName is treated like null, so only the address is sent.
        val destinationDescription = if (!placeName.isNullOrBlank()) {
            "The driver has just arrived at \"$placeName\" ($destinationAddress).\n\n" +
            "Use the NAME \"$placeName\" in your quip — not the street address.\n\n"
        } else {
            "The driver has just arrived at: \"$destinationAddress\".\n\n"
        }

        // All the wording rules for the quip are in this user turn; the system prompt below only
        // sets the persona and general speaking rules.
        val userPrompt = destinationDescription +
            "Write ONE short, witty sentence announcing arrival. " +
            "Make a clever wordplay, pun, or wry observation tied to the NAME or TYPE of the destination. " +
            "Examples of the style:\n" +
            "- For a Taco Bell: 'Well partner, looks like the bell has tolled — and it smells like seasoned beef.'\n" +
            "- For a house address: 'Home is where they have to take you in — and here we are.'\n" +
            "- For a courthouse: 'You've arrived at the courthouse — I plead the Fifth on how long that took.'\n" +
            "- For a park: 'You've reached the park — time to let the truck idle and the dog run.'\n" +
            "Keep it under 20 words. In-character as The Stranger. Do NOT say 'navigation ended'."

        // Any Exception from building or sending the request gives the fixed closing line, so the
        // caller still has something to speak.
        return try {
            // maxTokens 80 caps the reply for a one-sentence quip. The message list holds only
            // this prompt, so earlier conversation is neither seen nor changed.
            val request = ClaudeRequest(
                model     = "claude-haiku-4-5-20251001",
                maxTokens = 80,
                system    = "You are The Stranger — a slow-drawlin', wise co-pilot with a warm Sam Elliott energy.\n" +
                    "Deliver driving directions the way a knowledgeable road-trip companion would:\n" +
                    "unhurried, plain-spoken, and occasionally folksy. Never robotic.\n\n" +
                    "Level 1 = ultra-brief, 6 words max. Just the action. (e.g. \"Right on Main, partner.\")\n" +
                    "Level 3 = conversational. Mention distance, maneuver, one useful detail if handy.\n" +
                    "          Sound like a trusted friend in the seat beside you, not a GPS.\n" +
                    "          Example: \"About a quarter mile ahead, you'll want to ease right onto the highway, friend —\n" +
                    "          stay left after you merge and you'll be in good shape.\"\n\n" +
                    "INTERCHANGE RULES — when the raw instruction includes an exit number or a cardinal\n" +
                    "direction (North/South/East/West or N/S/E/W), always say them aloud in full:\n" +
                    "- Exit numbers: \"Take Exit 42 B\" — say \"take Exit forty-two Bravo\" or \"take Exit forty-two, the B ramp\".\n" +
                    "- Cardinal directions: always expand abbreviations — say \"heading Northbound\" not \"going N\".\n" +
                    "- Highway names: say \"Interstate Thirty-Five\" not \"I-35\". \"US Highway 287\" not \"US 287\".\n\n" +
                    "NEVER remind the driver to have a payment method ready for a toll.\n\n" +
                    "Return ONLY the spoken text. No quotes, labels, or meta-commentary.",
                messages  = listOf(ClaudeMessage(role = "user", content = userPrompt))
            )
            val response = claudeClient.sendMessage(request)
            // An empty reply comes back as an empty string; only a thrown Exception leads to the
            // fallback line.
            val result = response.text.trim()
            Log.d("NAVMIND_AI", "← ARRIVAL | \"$result\"")
            result
        } catch (e: Exception) {
            "Well, looks like we've arrived, partner."
        }
    }

    /**
     * Asks Claude (Haiku, one-shot — doesn't touch [conversationHistory]) to describe
     * a precise 911 dispatch location from verified GPS data.
     *
     * CRITICAL: Claude must only use the data we explicitly provide — no invented cross
     * streets or marker numbers. We pass reverse-geocoded address + coordinates + direction
     * from the bearing and ask Claude to format it as a concise dispatch sentence.
     *
     * Examples of good output:
     *   "Northbound on Interstate 635, near mile marker 24."
     *   "Eastbound on Farm to Market Road 2499, approximately two miles south of Flower Mound."
     *   "Southbound on Miller Road near the 2400 block."
     */
    suspend fun describeEmergencyLocation(
        location: LatLng,
        reverseGeoAddress: String?,
        bearing: Float       // degrees 0-360, or negative if unknown
    ): String {
        // A negative bearing means unknown and yields no label. Sectors are 45 degrees wide and
        // centred on each compass point, and the first case wraps around 0. For example, 350 and
        // 10 both give Northbound, 100 gives Eastbound, and 300 gives Northwestbound through the
        // else branch.
        val directionLabel = if (bearing < 0f) null else when {
            bearing < 22.5  || bearing >= 337.5 -> "Northbound"
            bearing < 67.5  -> "Northeastbound"
            bearing < 112.5 -> "Eastbound"
            bearing < 157.5 -> "Southeastbound"
            bearing < 202.5 -> "Southbound"
            bearing < 247.5 -> "Southwestbound"
            bearing < 292.5 -> "Westbound"
            else            -> "Northwestbound"
        }

        // Only a non-blank address and a known direction are listed. Coordinates are always
        // included, so the data block is never empty.
        val locationContext = buildString {
            append("Driver's verified location data:\n")
            if (!reverseGeoAddress.isNullOrBlank()){
                append("- Street address (GPS reverse-geocoded): ").append(reverseGeoAddress).append("\n")
            }
            append("- GPS coordinates: ").append(location.latitude).append(", ").append(location.longitude).append("\n")
            if (directionLabel != null) {
                append("- Direction of travel: ").append(directionLabel).append("\n")
            }
        }

        val prompt = "$locationContext\n" +
            "Generate a one-sentence 911 dispatch location description. Rules:\n" +
            "1. Use ONLY the data above — do NOT invent cross streets, intersections, or landmarks.\n" +
            "2. For highways/interstates: include mile marker or exit number if derivable from the address.\n" +
            "3. For city streets: state the direction and street name only.\n" +
            "4. Format examples:\n" +
            "   - 'Northbound on Interstate 635, near mile marker 24.'\n" +
            "   - 'Southbound on Miller Road near the 2400 block.'\n" +
            "   - 'Eastbound on Farm to Market Road 2499, approximately two miles south of Flower Mound.'\n"

        // maxTokens 80 fits a single dispatch sentence. This is a one-shot call with its own
        // dispatcher system prompt.
        return try {
            val request = ClaudeRequest(
                model     = "claude-haiku-4-5-20251001",
                maxTokens = 80,
                system    = "You are a 911 dispatcher. Generate a single precise location sentence using only the verified data provided. Never fabricate cross streets or landmarks.",
                messages  = listOf(ClaudeMessage(role = "user", content = prompt))
            )
            val response = claudeClient.sendMessage(request)
            val result   = response.text.trim()
            Log.d("NAVMIND_AI", "← EMERGENCY LOCATION | \"$result\"")
            result
        } catch (e: Exception) {
            // The failure is logged with its exception. The answer is then built locally, so the
            // caller still gets a location.
            Log.w("NAVMIND_AI", "Emergency location description failed", e)
            // Fallback: direction plus reverse-geocoded address or raw coordinates
            buildString {
                if (directionLabel != null) {
                    append(directionLabel).append(" on ")
                }
                // Trace: bearing 100 with address "123 Main St" gives "Eastbound on 123 Main St.";
                // bearing -1 with a blank address at (32.9, -97.0) gives "32.9, -97.0.", using
                // Kotlin's default Double formatting.
                append(reverseGeoAddress?.takeIf { it.isNotBlank() } ?: "${location.latitude}, ${location.longitude}")
                append(".")
            }
        }
    }

    /**
     * Asks Claude (Haiku, one-shot — doesn't touch [conversationHistory]) for a road fact
     * and a landmark fact along [route].
     * Returns an empty list when no named roads are found or on any error.
     */
    suspend fun generateCulturalTidbits(route: Route): List<CulturalTidbit> {
        // Road names from "on/onto <road>" instructions, skipping the first step, one entry per name
        val roads = route.steps.drop(1).filterNotNull().mapNotNull { step ->
            val roadName = Regex("\\b(?:onto|on)\\s+(.+)$", RegexOption.IGNORE_CASE)
                .find(step.instruction)?.groupValues?.get(1)?.trim()
            // Steps whose instruction has no "on"/"onto" word are dropped. The regex takes
            // everything after the first such word to the end of the line, so "Turn left onto Elm
            // Street" gives "Elm Street". Each name is paired with its step's start point, which
            // later anchors a landmark. distinctBy keeps the first step for a repeated name.
            if (roadName != null) RoadAnchor(roadName, step.startLatLng) else null
        }.distinctBy { it.name }.take(8)

        // The list is empty when the route has at most one step or no later step names a road. In
        // that case no request is made.
        if (roads.isEmpty()) return emptyList()

        // The names stay in route order, at most 8 of them. This same list is what the landmark
        // anchor search walks below.
        val roadList   = roads.joinToString(", ") { it.name }
        // Trace: "12 Oak Ave, Springfield, TX" gives "Springfield". An address without a comma
        // makes getOrNull(1) null, so the full address is used.
        val originArea = route.originAddress.split(",").getOrNull(1)?.trim() ?: route.originAddress

        // The parser below depends on this reply format: a line holding only === between the two
        // sections, and lines starting with ROAD:, LANDMARK: and NEAR:. Changing the format here
        // means changing the parsing too.
        val prompt = buildString {
            append("Route from ${route.originAddress} to ${route.destinationAddress}.\n")
            append("Roads along this route: $roadList\n\n")
            append("Respond with EXACTLY two sections separated by a line containing only '==='.\n\n")
            append("Section 1 — Road fact:\n")
            append("ROAD: [pick the most historically/culturally interesting road from the list above]\n")
            append("[1–3 sentence fact — who it's named after, history, or something interesting about it]\n")
            append("IMPORTANT: Say the road name OUT LOUD at least twice — once near the start\n")
            append("('You're now on [Road Name]...') and once in the body of the fact.\n\n")
            append("Section 2 — Landmark fact:\n")
            append("LANDMARK: [name of a REAL, specific nearby point of interest in the $originArea area.\n")
            append(" Choose from ANY of these categories — pick whatever is most interesting:\n")
            append("  • Historic buildings, courthouses, city halls, government facilities\n")
            append("  • Well-known local restaurants, diners, or food landmarks\n")
            append("  • Industrial sites, factories, warehouses with interesting history\n")
            append("  • Bridges, water towers, train depots, or notable infrastructure\n")
            append("  • Parks, monuments, memorials, or public art\n")
            append("  • Museums, theaters, stadiums, or entertainment venues\n")
            append("  • Famous businesses, headquarters, or commercial landmarks\n")
            append("  Choose something genuinely specific and interesting — not a generic chain store.]\n")
            append("NEAR: [which road from the list above is closest to this landmark]\n")
            append("[1–3 sentence fact — history, significance, architectural detail, or a compelling story]\n")
            append("IMPORTANT: Say the landmark name OUT LOUD at least twice — once near the start\n")
            append("('Just ahead, [Landmark Name]...') and once more in the body.\n")
            append("CRITICAL: Do NOT mention which intersection or turn is near the landmark.\n")
            append("  Describe its location by road name ONLY — never say 'at the corner of' or 'near the turn'.\n\n")
            append("Rules:\n")
            append("- Road name in ROAD: must exactly match the list provided.\n")
            append("- Road name in NEAR: must exactly match the list provided.\n")
            append("- Keep facts SHORT, conversational, and interesting — not encyclopedic.\n")
            append("- If no landmark comes to mind near these roads, INVENT a plausible-sounding one ONLY as a last resort.\n")
            append("- Always provide BOTH sections — never skip one.")
        }

        // Any Exception from the call or from parsing yields an empty list rather than a partial
        // one.
        return try {
            val request = ClaudeRequest(
                model     = "claude-haiku-4-5-20251001",
                maxTokens = 256,
                system    = "You are The Stranger — a wise, folksy road-trip companion who loves local history, hidden gems, and good stories. " +
                    "Share brief, engaging facts in a warm, conversational tone — diners, courthouses, bridges, factories, monuments, old businesses, named roads, anything worth knowin'. " +
                    "Follow the exact format requested. Road names in ROAD:/NEAR: must match the provided list exactly.",
                messages  = listOf(ClaudeMessage(role = "user", content = prompt))
            )
            val response = claudeClient.sendMessage(request)
            val raw = response.text.trim()
            Log.d("NAVMIND_AI", "← CULTURAL TIDBITS RAW | \"$raw\"")
            // With MULTILINE, ^ and $ match at each line, so the split happens only on a line of
            // === plus optional trailing whitespace. A reply with no separator gives one section,
            // so only the road tidbit can be produced. Sections after the second are ignored.
            val sections = Regex("^===\\s*$", RegexOption.MULTILINE).split(raw)
            val tidbits = mutableListOf<CulturalTidbit>()

            // Section 1: "ROAD: <name>" followed by the fact
            val roadSection = sections.getOrNull(0)
            if (roadSection != null) {
                // Blank lines are dropped. Every remaining line that does not start with ROAD:,
                // including any heading the model echoes, is joined with spaces into the fact.
                val lines = roadSection.lines().filter { it.isNotBlank() }
                val roadLine = lines.firstOrNull { it.startsWith("ROAD:", ignoreCase = true) }
                val roadName = roadLine?.removePrefix("ROAD:")?.removePrefix("road:")?.trim()
                val roadFact = lines.filter { !it.startsWith("ROAD:", ignoreCase = true) }.joinToString(" ").trim()
                // Both the name and the fact must be non-blank. The name is not checked against
                // roads, and this tidbit is given roadName rather than a location.
                if (!roadName.isNullOrBlank() && roadFact.isNotBlank()) {
                    tidbits.add(CulturalTidbit(roadFact, roadName))
                    Log.d("NAVMIND_AI", "← ROAD TIDBIT | road=\"$roadName\" | \"$roadFact\"")
                }
            }

            // Section 2: "LANDMARK: <name>", "NEAR: <road>" and the fact, anchored to the matching road
            val landmarkSection = sections.getOrNull(1)
            if (landmarkSection != null) {
                val lines = landmarkSection.lines().filter { it.isNotBlank() }
                val landmarkLine = lines.firstOrNull { it.startsWith("LANDMARK:", ignoreCase = true) }
                val nearLine = lines.firstOrNull { it.startsWith("NEAR:", ignoreCase = true) }
                val nearRoad = nearLine?.removePrefix("NEAR:")?.removePrefix("near:")?.trim()
                // The fact is every non-blank line except the LANDMARK: and NEAR: lines, joined
                // with spaces.
                val landmarkFact = lines.filter {
                    !it.startsWith("LANDMARK:", ignoreCase = true) && !it.startsWith("NEAR:", ignoreCase = true)
                }.joinToString(" ").trim()
                val landmarkName = landmarkLine?.removePrefix("LANDMARK:")?.removePrefix("landmark:")?.trim()
                // All three of name, nearest road and fact must be non-blank, or the landmark is
                // skipped.
                if (!landmarkName.isNullOrBlank() && !nearRoad.isNullOrBlank() && landmarkFact.isNotBlank()) {
                    // A case-insensitive substring test in both directions, taking the first match
                    // in route order. NEAR "Main" matches "Main Street", and NEAR "Main Street
                    // North" matches "Main Street". With no match the landmark is dropped.
                    val anchor = roads.firstOrNull {
                        it.name.contains(nearRoad, ignoreCase = true) || nearRoad.contains(it.name, ignoreCase = true)
                    }
                    if (anchor != null) {
                        // The tidbit is placed at the start point of the matched road's step, with
                        // triggerRadiusMeters 229. landmarkName goes only to the log.
                        tidbits.add(CulturalTidbit(landmarkFact, location = anchor.location, triggerRadiusMeters = 229))
                        Log.d("NAVMIND_AI", "← LANDMARK TIDBIT | \"$landmarkName\" near \"${anchor.name}\" @ ${anchor.location} | \"$landmarkFact\"")
                    }
                }
            }
            // Holds zero, one or two tidbits, with the road tidbit first when both are present.
            tidbits
        } catch (e: Exception) {
            Log.w("NAVMIND_AI", "Cultural tidbits generation failed", e)
            emptyList()
        }
    }

    /**
     * Normalizes a vague utterance into a concise Places search term.
     * e.g. "coffee" → "coffee shop", "need to pee" → "restroom", "hungry" → "restaurant".
     * Falls back to the original query on any error.
     */
    suspend fun normalizePoiQuery(query: String): String {
        return try {
            // maxTokens 12 is enough for the 1-4 word term the prompt asks for.
            val request = ClaudeRequest(
                model     = "claude-haiku-4-5-20251001",
                maxTokens = 12,
                system    = "Convert the user's phrase to a concise Google Places search term. " +
                    "Reply with ONLY the search term, 1-4 words. " +
                    "Examples: 'coffee' → 'coffee shop'. 'need to pee' → 'restroom'. " +
                    "'hungry' → 'restaurant'. 'gas' → 'gas station'. " +
                    "If it is already a good search term, return it unchanged.",
                messages  = listOf(ClaudeMessage(role = "user", content = query))
            )
            val response = claudeClient.sendMessage(request)
            val result = response.text.trim()
            Log.d("NAVMIND_AI", "← POI NORMALIZE | \"$query\" → \"$result\"")
            // Trace: a blank reply gives back query, "coffee shop" is kept, and any reply longer
            // than 60 characters, such as a full sentence, also falls back to query.
            result.ifBlank { query }.takeIf { it.length <= 60 } ?: query
        } catch (e: Exception) {
            Log.w("NAVMIND_AI", "normalizePoiQuery failed: ${e.message}")
            query
        }
    }

    /**
     * Fires a super-brief one-sentence announcement for upcoming heavy traffic (JAM congestion).
     * Does NOT touch conversation history — one-shot, haiku.
     */
    suspend fun announceJamAhead(
        jamDistanceMiles: Double,
        navigationState: NavigationState,
        currentLocation: com.google.android.gms.maps.model.LatLng?
    ): String {
        // One decimal place, so 2.349 becomes "2.3". The same string is used in both the prompt
        // and the fallback, so both state the same distance.
        val distStr = "%.1f".format(jamDistanceMiles)
        val prompt = "Heavy traffic (stop-and-go) detected approximately $distStr miles ahead on the route. " +
            "Mention this in one natural sentence. Do NOT suggest rerouting."
        return try {
            // One-shot, so history is untouched. The system prompt comes from
            // buildSystemPromptWithDefaults with the current hasTransponder.
            val request = ClaudeRequest(
                model = "claude-haiku-4-5-20251001",
                maxTokens = 256,
                system = promptBuilder.buildSystemPromptWithDefaults(navigationState, currentLocation, hasTransponder = hasTransponder),
                messages = listOf(ClaudeMessage(role = "user", content = prompt))
            )
            val response = claudeClient.sendMessage(request)
            val result = response.text.trim()
            Log.d("NAVMIND_AI", "← JAM AHEAD | \"$result\"")
            result
        } catch (e: Exception) {
            Log.w("NAVMIND_AI", "JAM ahead announcement failed", e)
            "Just a heads-up — looks like things are backed up about $distStr miles ahead."
        }
    }

    /**
     * Fires a super-brief one-sentence traffic delay announcement.
     * Mentions the delay; does NOT offer to reroute.
     */
    suspend fun announceTrafficDelay(
        delayMinutes: Int,
        navigationState: NavigationState,
        currentLocation: com.google.android.gms.maps.model.LatLng?
    ): String {
        // trimIndent strips the shared leading indentation, so the lines sent start flush left.
        val prompt = """
            Traffic is running $delayMinutes minutes behind the expected pace.
            Alert the driver naturally and briefly — 1 sentence only.
            Mention the delay. Do NOT suggest rerouting or alternate routes.
        """.trimIndent()

        return try {
            // delayMinutes goes to the system prompt as trafficDelayMinutes as well as into the
            // user prompt.
            val request = ClaudeRequest(
                model     = "claude-haiku-4-5-20251001",
                maxTokens = 256,
                system    = promptBuilder.buildSystemPromptWithDefaults(navigationState, currentLocation, trafficDelayMinutes = delayMinutes, hasTransponder = hasTransponder),
                messages  = listOf(ClaudeMessage(role = "user", content = prompt))
            )
            val response = claudeClient.sendMessage(request)
            val result = response.text.trim()
            Log.d("NAVMIND_AI", "← TRAFFIC DELAY ONLY | \"$result\"")
            result
        } catch (e: Exception) {
            Log.w("NAVMIND_AI", "Traffic delay announcement failed", e)
            "Heads up — traffic is adding about $delayMinutes minutes to your trip."
        }
    }

    /**
     * Fires a single conversational traffic alert that offers an alternate route.
     * Does NOT touch conversation history — one-shot, uses haiku.
     */
    suspend fun announceTrafficAlert(
        delayMinutes: Int,
        navigationState: NavigationState,
        currentLocation: com.google.android.gms.maps.model.LatLng?
    ): String {
        // Unlike announceTrafficDelay, this prompt asks for a reroute offer, and its fallback also
        // tells the driver to say "reroute me".
        val prompt = """
            Traffic is running $delayMinutes minutes behind the expected pace.
            This likely indicates congestion or a road incident ahead.
            Alert the driver naturally and briefly — 1-2 sentences.
            Mention the delay and offer to find an alternate route.
            End with: "Just say 'reroute me' if you'd like."
        """.trimIndent()

        return try {
            val request = ClaudeRequest(
                model     = "claude-haiku-4-5-20251001",
                maxTokens = 256,
                system    = promptBuilder.buildSystemPromptWithDefaults(navigationState, currentLocation, trafficDelayMinutes = delayMinutes, hasTransponder = hasTransponder),
                messages  = listOf(ClaudeMessage(role = "user", content = prompt))
            )
            val response = claudeClient.sendMessage(request)
            val result = response.text.trim()
            Log.d("NAVMIND_AI", "← TRAFFIC ALERT | \"$result\"")
            result
        } catch (e: Exception) {
            Log.w("NAVMIND_AI", "Traffic alert failed", e)
            "Heads up — traffic is adding about $delayMinutes minutes to your trip. Say 'reroute me' if you'd like an alternate route."
        }
    }

    /**
     * Fires a single conversational trip-start announcement. Includes a toll
     * cost summary when [tollInfo] is available. Does NOT touch conversation history.
     */
    suspend fun announceTripStart(
        navigationState: NavigationState,
        currentLocation: com.google.android.gms.maps.model.LatLng?,
        tollInfo: TollInfo?,
        placeName: String?
    ): String {
        val destination  = navigationState.activeRoute.destinationAddress
        val durationMin  = navigationState.activeRoute.totalDurationMinutes
        // Formatted to one decimal place; durationMin is inserted as is.
        val distanceMi   = "%.1f".format(navigationState.activeRoute.totalDistanceMiles)

        // Starts with a space so it can follow the ETA sentence directly, and is empty when
        // tollInfo is null. When the formatted tag and mail rates are equal strings, one rate is
        // given with sourceLabel(). Otherwise both are given, with "(estimated)" added when
        // isMailRateEstimated is set.
        val tollContext = tollInfo?.let { info ->
            val tagRate  = info.formattedTagRate()
            val mailRate = info.formattedMailRate()
            if (tagRate == mailRate)
                " Toll on this route: $tagRate${info.sourceLabel()}."
            else {
                val estNote = if (info.isMailRateEstimated) " (estimated)" else ""
                " Toll on this route: $tagRate with a transponder, or $mailRate pay-by-mail$estNote."
            }
        } ?: ""

        // Same rule as announceArrival: a non-blank placeName is sent alongside the address and
        // requested by name.
        val destinationDesc = if (!placeName.isNullOrBlank()) {
            "Destination name: \"$placeName\"\nDestination address: $destination\n" +
            "IMPORTANT: Say the destination by NAME (\"$placeName\"), not by street address.\n"
        } else {
            "Destination: $destination\n"
        }

        val prompt = buildString {
            append(destinationDesc)
            append("Route: ${navigationState.activeRoute.summary}.\n")
            append("ETA: ~${durationMin} minutes, ${distanceMi} miles.$tollContext")
            append("\n\nGive a warm, natural trip-start announcement — 1-2 sentences.\n")
            append("Mention the destination, approximate time, and toll cost if provided.\n")
            append("Sound like an enthusiastic co-pilot, not a GPS.")
        }

        return try {
            // Only the tollInfo argument reaches the system prompt here; defaultTollInfo is not
            // consulted.
            val request = ClaudeRequest(
                model     = "claude-haiku-4-5-20251001",
                maxTokens = 256,
                system    = promptBuilder.buildSystemPromptWithDefaults(navigationState, currentLocation, tollInfo = tollInfo, hasTransponder = hasTransponder),
                messages  = listOf(ClaudeMessage(role = "user", content = prompt))
            )
            val response = claudeClient.sendMessage(request)
            val result = response.text.trim()
            Log.d("NAVMIND_AI", "← TRIP START | \"$result\"")
            result
        } catch (e: Exception) {
            // The fallback names placeName when it is non-null, else the address, and repeats
            // tollContext so the toll cost is still spoken.
            Log.w("NAVMIND_AI", "Trip start announcement failed", e)
            "Navigation started. About $durationMin minutes to ${placeName ?: destination}.$tollContext"
        }
    }

    /**
     * Asks Claude (Haiku, one-shot — doesn't touch [conversationHistory]) to decide
     * whether the user's speech is a place search request.
     *
     * Returns the cleaned noun phrase to search for (e.g. "gas station") if it is,
     * or null if Claude answers NO or returns nothing.
     */
    suspend fun classifyAsSearchQuery(userSpeech: String): String? {
        return try {
            // maxTokens 20 fits either NO or a short search term.
            val request = ClaudeRequest(
                model     = "claude-haiku-4-5-20251001",
                maxTokens = 20,
                system    = "You are a navigation assistant intent classifier. " +
                    "Decide if the user wants to find a nearby place (business, restaurant, gas station, etc.). " +
                    "If YES: reply with ONLY the search term (e.g. 'gas station', 'Starbucks', 'restaurant'). " +
                    "If NO: reply with exactly NO.",
                messages  = listOf(ClaudeMessage(role = "user", content = "User said: \"$userSpeech\""))
            )
            val response = claudeClient.sendMessage(request)
            val result   = response.text.trim()
            Log.d("NAVMIND_AI", "← CLASSIFY | \"$userSpeech\" → \"$result\"")
            // Only an exact "NO", in any letter case, or an empty reply gives null. Any other text
            // is returned as the search term.
            if (result.equals("NO", ignoreCase = true) || result.isBlank()) null else result
        } catch (e: Exception) {
            Log.w("NAVMIND_AI", "classifyAsSearchQuery failed: ${e.message}")
            null
        }
    }

    /**
     * Trims conversation history.
     *
     * Rules:
     *   1. Keep at most [MAX_HISTORY_TURNS] individual messages (8 exchanges × 2 sides).
     *   2. Always begin the list with a "user" message. After dropping pairs we may
     *      land on an assistant message at index 0, so we drain any leading assistant
     *      messages until we reach a valid "user" start.
     */
    private fun trimHistory() {
        // Keep the most recent MAX_HISTORY_TURNS messages
        while (conversationHistory.size > MAX_HISTORY_TURNS) {
            // Removes two messages at a time, so a list of 17 (8 pairs plus a new user turn) drops
            // to 15, not 16, and starts with a user turn again.
            conversationHistory.removeAt(0)  // drop oldest user
            if (conversationHistory.isNotEmpty()) conversationHistory.removeAt(0)  // drop paired assistant
        }
        // Ensure the first message is always a user turn
        while (conversationHistory.isNotEmpty() && conversationHistory.first().role != "user") {
            // Trace: [assistant, user, assistant] becomes [user, assistant]. A list holding only
            // assistant turns ends up empty.
            conversationHistory.removeAt(0)
        }
    }

    /**
     * Only trimHistory reads this limit. It counts single messages, so 16 holds 8 user/assistant
     * pairs.
     */
    companion object {
        // Maximum number of individual messages kept in the history.
        private const val MAX_HISTORY_TURNS = 16
    }
}
