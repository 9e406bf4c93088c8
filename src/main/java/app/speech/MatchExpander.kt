/*
 * Turns regex matches into spoken text for speech synthesis. Each enum constant reads particular
 * capture groups of a MatchResult, and expand picks the wording by constant. The caller must pair
 * each constant with a pattern whose groups match the indexes read here, because an index past the
 * pattern's groups throws. Exit numbers from 1 to 99 are spelled out through numberToWords. Route
 * and state abbreviations are looked up in TtsManager's name maps.
 */
package app.speech

import kotlin.text.MatchResult

// Expands regex matches (money, distances, routes, exits) into spoken text for TTS
enum class MatchExpander {
    DOLLARS_AND_CENTS,
    DOLLARS,
    MILES,
    FEET,
    DECIMAL_MILES,
    POINT_MILES,
    INTERSTATE,
    US_ROUTE,
    STATE_ROUTE,
    ABBREVIATED_PREFIX,
    ABBREVIATED_SUFFIX,
    TRAILING_SPACE,
    COMPASS_DIRECTION,
    EXIT_NUMBER,
    CENTS;

    fun expand(m: MatchResult): String = when (this) {
        DOLLARS_AND_CENTS -> {
            // Digits that are empty or unparseable count as 0. For example, groups "1" and "05"
            // give "1 dollar and 5 cents", and a cents value of 0 drops the cents part.
            val dollars = m.groupValues[1].toIntOrNull() ?: 0
            val cents   = m.groupValues[2].toIntOrNull() ?: 0
            val dw = if (dollars == 1) "dollar" else "dollars"
            if (cents == 0) "$dollars $dw" else "$dollars $dw and $cents cents"
        }
        DOLLARS -> {
            val dollars = m.groupValues[1].toIntOrNull() ?: 0
            "$dollars ${if (dollars == 1) "dollar" else "dollars"}"
        }
        MILES        -> "${m.groupValues[1]} miles"
        FEET         -> "${m.groupValues[1]} feet"
        DECIMAL_MILES -> {
            val v = m.groupValues[1].toDoubleOrNull()
            // A group that is not a number returns the matched text unchanged. Otherwise one
            // decimal place is kept, so "3.14" gives "3.1 miles", with the separator taken from
            // the default locale.
            v?.let { "%.1f miles".format(it) } ?: m.value
        }
        POINT_MILES        -> "point ${m.groupValues[1]} miles"
        INTERSTATE         -> "Interstate ${m.groupValues[1]}"
        US_ROUTE           -> "US Route ${m.groupValues[1]}"
        STATE_ROUTE        -> "State Route ${m.groupValues[1]}"
        // An abbreviation missing from ROUTE_PREFIX_NAMES is spoken as written, followed by the
        // second group.
        ABBREVIATED_PREFIX -> { val abbr = m.groupValues[1]; "${TtsManager.ROUTE_PREFIX_NAMES[abbr] ?: abbr} ${m.groupValues[2]}" }
        // If STATE_NAMES has no entry for the abbreviation, the whole match is returned unchanged
        // rather than partly expanded.
        ABBREVIATED_SUFFIX -> { val abbr = m.groupValues[1]; "${TtsManager.STATE_NAMES[abbr]?.let { "$it ${m.groupValues[2]}" } ?: m.value}" }
        TRAILING_SPACE     -> "${m.groupValues[1]} "
        COMPASS_DIRECTION  -> {
            // Only the single letters N, S, E and W are expanded; any other direction text passes
            // through as captured.
            val dir = when (m.groupValues[2]) { "N" -> "North"; "S" -> "South"; "E" -> "East"; "W" -> "West"; else -> m.groupValues[2] }
            "${m.groupValues[1]} $dir"
        }
        EXIT_NUMBER -> {
            // If group 1 is not an integer, the original match text is returned.
            val num = m.groupValues[1].toIntOrNull()
            if (num != null) {
                // Numbers outside 1..99 stay as digits, so 12 gives "twelve" but 120 gives "120".
                val spoken      = if (num in 1..99) numberToWords(num) else num.toString()
                // An empty letter group gives null, so no suffix is added. The letter is
                // uppercased before lookup, so "14" with "b" gives "Exit fourteen Bravo".
                val letterSpoken = m.groupValues[2].takeIf { it.isNotEmpty() }?.uppercase()?.let { letter ->
                    when (letter) { "A" -> "Alpha"; "B" -> "Bravo"; "C" -> "Charlie"; "D" -> "Delta"; "E" -> "Echo"
                        "F" -> "Foxtrot"; "G" -> "Golf"; "H" -> "Hotel"; "I" -> "India"; "J" -> "Juliet"
                        "K" -> "Kilo"; "L" -> "Lima"; "M" -> "Mike"; "N" -> "November"; "O" -> "Oscar"
                        "P" -> "Papa"; "Q" -> "Quebec"; "R" -> "Romeo"; "S" -> "Sierra"; "T" -> "Tango"
                        "U" -> "Uniform"; "V" -> "Victor"; "W" -> "Whiskey"; "X" -> "X-ray"; "Y" -> "Yankee"
                        "Z" -> "Zulu"; else -> m.groupValues[2] }
                }
                if (letterSpoken != null) "Exit $spoken $letterSpoken" else "Exit $spoken"
            } else m.value
        }
        CENTS -> {
            // Leading zeros are stripped, and an all-zero group becomes "0", so "05" gives "5
            // cents". toInt throws on text that is not digits.
            val cents = m.groupValues[1].trimStart('0').ifEmpty { "0" }.toInt()
            "$cents cents"
        }
    }

    // Spells out a number below 100 in words; non-positive values stay numeric
    private fun numberToWords(n: Int): String {
        val ones = arrayOf("", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine",
            "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen",
            "seventeen", "eighteen", "nineteen")
        val tens = arrayOf("", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty",
            "ninety")
        // ones is indexed directly for 1..19 and tens by the tens digit. For example, 47 gives
        // "forty" plus "seven" as "forty-seven", and 30 gives "thirty". Values of 100 or more
        // would index past tens, and EXIT_NUMBER only passes 1..99.
        return when {
            n <= 0 -> n.toString()
            n < 20 -> ones[n]
            n % 10 == 0 -> tens[n / 10]
            else -> "${tens[n / 10]}-${ones[n % 10]}"
        }
    }
}
