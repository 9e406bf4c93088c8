/*
 * Parses hand-written JSON through Moshi adapters for the route and message models. The tests
 * check derived values, defaults for absent fields, and the error raised when a required field is
 * missing.
 */
package com.raltadex.app.data.model

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelAdaptersTest {
    private val moshi = Moshi.Builder().build()

    @Test
    fun computeRoutesResponseParsesTollsLegsAndTraffic() {
        val json = """{"routes":[{"description":"SH 130","duration":"1650s","distanceMeters":41000,
            "polyline":{"encodedPolyline":"_p~iF~ps|U"},"legs":[{"distanceMeters":41000,"duration":"1650s"}],
            "travelAdvisory":{"tollInfo":{"estimatedPrice":[{"currencyCode":"USD","units":"4","nanos":250000000}]},
            "speedReadingIntervals":[{"endPolylinePointIndex":3,"speed":"NORMAL"},
            {"startPolylinePointIndex":3,"endPolylinePointIndex":9,"speed":"TRAFFIC_JAM"}]}},
            {"description":"I-35","duration":"2100s","distanceMeters":39000}]}"""
        val routes = moshi.adapter(ComputeRoutesResponse::class.java).fromJson(json)!!.routes

        assertEquals(2, routes.size)
        // "1650s" is read as a number of seconds, giving 1650.
        assertEquals(1650, routes[0].durationSeconds)
        // units "4" plus nanos 250000000, which is 0.25, gives 4.25.
        assertEquals(4.25, routes[0].tollCostUsd!!, 1e-9)
        assertEquals(41000, routes[0].legs.single().distanceMeters)
        val intervals = routes[0].travelAdvisory!!.speedReadingIntervals
        // The first interval has no startPolylinePointIndex, so it defaults to 0, giving [0, 3].
        assertEquals(listOf(0, 3), intervals.map { it.startPolylinePointIndex })
        assertEquals("TRAFFIC_JAM", intervals[1].speed)
        // The second route has no travelAdvisory, so its toll cost is null.
        assertEquals(null, routes[1].tollCostUsd)
    }

    @Test
    fun messagesResponseGivesTheFirstTextBlock() {
        val json = """{"id":"msg_1","type":"message","role":"assistant","model":"m","stop_reason":"end_turn",
            "content":[{"type":"tool_use"},{"type":"text","text":"Take the toll road."}],
            "usage":{"input_tokens":12,"output_tokens":5}}"""
        val response = moshi.adapter(ClaudeResponse::class.java).fromJson(json)!!

        // The tool_use block comes first and has no text; the text is taken from the first text
        // block.
        assertEquals("Take the toll road.", response.text)
        // output_tokens maps to outputTokens.
        assertEquals(5, response.usage.outputTokens)
    }

    @Test
    fun missingRequiredFieldFailsWithMoshisError() {
        val noUsage = """{"id":"msg_1","type":"message","role":"assistant","model":"m","stop_reason":null,"content":[]}"""
        val error = assertThrows(JsonDataException::class.java) {
            moshi.adapter(ClaudeResponse::class.java).fromJson(noUsage)
        }
        // The error message names the missing field.
        assertTrue(error.message!!.contains("usage"))

        val waypointWithoutLocation = """{"origin":{},"destination":{"location":{"latLng":{"latitude":1.0,"longitude":2.0}}}}"""
        assertThrows(JsonDataException::class.java) {
            // origin is present but empty, and that fails the same way.
            moshi.adapter(ComputeRoutesRequest::class.java).fromJson(waypointWithoutLocation)
        }
    }
}
