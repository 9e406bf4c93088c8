/*
 * Exercises the app's route, toll, place and nearby-search repositories against the test server
 * that TestServer.pointApp() directs the application to before each test. Each test takes the
 * repositories from the BaseApplication that Robolectric builds, so they share its database and
 * HTTP setup. Routes fetched between the same Georgetown and Mission Plaza coordinates feed the
 * toll and corridor checks. Results come back as Kotlin Result values and are read with
 * getOrThrow, isFailure or isSuccess, so failures are held inside the Result rather than thrown.
 */
package com.raltadex.app.remote

import androidx.test.core.app.ApplicationProvider
import app.poi.TollRepository
import com.google.android.gms.maps.model.LatLng
import com.raltadex.app.TestServer
import com.raltadex.app.domain.model.TollInfo
import di.BaseApplication
import app.remote.api.RoutesApi
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteServicesTest {
    /**
     * A getter rather than a stored value, so each use asks ApplicationProvider for the
     * application of the test now running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<BaseApplication>()
    /**
     * Origin and destination are given as "latitude,longitude" strings, the form getRoutes takes;
     * the toll test repeats the same points as LatLng values.
     */
    private val georgetown = "30.64,-97.68"
    private val missionPlaza = "29.426,-98.4861"

    @Before
    fun pointAtServer() {
        // Must run before any repository call so that requests go to the test server.
        TestServer.pointApp()
    }

    @Test
    fun tollTripGivesFasterTollRouteAndTollFreeAlternative() = runBlocking {
        // With avoidTolls = false the first route is taken as the fastest, and the test expects it
        // to use SH 130.
        val fastest = app.routeRepository.getRoutes(georgetown, missionPlaza, avoidTolls = false).getOrThrow().first()
        val tollFree = app.routeRepository.getRoutes(georgetown, missionPlaza, avoidTolls = true).getOrThrow()

        assertTrue(fastest.hasTolls)
        assertTrue(fastest.steps.any { "SH 130" in it.instruction })
        assertTrue(tollFree.none { it.hasTolls })
        // Compares traffic-aware durations: the toll route must be strictly faster than the first
        // toll-free route.
        assertTrue(fastest.totalDurationInTrafficSeconds < tollFree.first().totalDurationInTrafficSeconds)
        assertTrue(fastest.polylinePoints.size > 2)
        // The decoded polyline must start within 0.05 degrees of the Georgetown origin's latitude.
        assertEquals(30.64, fastest.polylinePoints.first().latitude, 0.05)
    }

    @Test
    fun tollPriceComesFromTheApiOrElseTheLocalTable() = runBlocking {
        val route = app.routeRepository.getRoutes(georgetown, missionPlaza, avoidTolls = false).getOrThrow().first()
        val origin = LatLng(30.64, -97.68)
        val destination = LatLng(29.426, -98.4861)
        // The route's summary and step instructions are passed so the repository can match them;
        // the !! fails the test if no toll info comes back.
        val fromApi = app.tollRepository.fetchTollInfo(origin, destination, route.summary, route.steps.map { it.instruction })!!
        assertEquals(TollInfo.Source.ROUTES_API, fromApi.source)
        assertTrue(fromApi.speedSegments.isNotEmpty())

        // Fills the local toll table if it has no rows, so the offline lookup has data to match
        // against.
        app.tollRepository.seeder.seedIfEmpty()
        // Port 9 on loopback gives a RoutesApi whose every call fails, which forces the repository
        // onto its local table.
        val unreachable = Retrofit.Builder().baseUrl("http://127.0.0.1:9/")
            .addConverterFactory(MoshiConverterFactory.create()).build().create(RoutesApi::class.java)
        val offline = TollRepository(app.database.tollRoadDao(), unreachable, "")
        val local = offline.fetchTollInfo(origin, destination, "SH 130", listOf("Merge onto Texas 130 S"))!!
        assertEquals(TollInfo.Source.LOCAL_DB, local.source)
        // With the API unreachable, "SH 130" is priced from the seeded table at 8.50 dollars and
        // marked as an estimate.
        assertEquals(8.50, local.estimatedCostUsd, 0.001)
        assertTrue(local.isEstimate)
        // A route on I-35 that matches no toll road returns null rather than a zero-cost result.
        assertEquals(null, offline.fetchTollInfo(origin, destination, "I-35", listOf("Continue on I-35 S")))
    }

    @Test
    fun autocompleteFindsPartOfANameAndDetailsGiveCoordinates() = runBlocking {
        // A partial name with a bias point given; the first prediction must carry the full park
        // name and a filled-in distance.
        val predictions = app.routeRepository.getPredictions("barton spr", LatLng(30.27, -97.74)).getOrThrow()
        val barton = predictions.first()
        assertEquals("Barton Springs Park", barton.primaryText)
        assertTrue(barton.distanceMeters != null)

        // Details are looked up by the placeId the prediction carried, and the coordinates are
        // checked to within 1e-6 degrees.
        val place = app.routeRepository.getPlaceDetails(barton.placeId).getOrThrow()
        assertEquals(30.264, place.latLng.latitude, 1e-6)
        assertEquals(-97.7713, place.latLng.longitude, 1e-6)
    }

    @Test
    fun nearbySearchAlongARouteGivesPlacesOfTheAskedType() = runBlocking {
        val route = app.routeRepository.getRoutes(georgetown, missionPlaza, avoidTolls = true).getOrThrow().first()
        // The arguments in order are the route points, the search origin (the route's start), the
        // place types, null, and two distances of 8 000 and 80 000 metres.
        val pois = app.poiRepository.searchCorridor(
            route.polylinePoints, route.polylinePoints.first(), listOf("gas_station"), null, 8_000.0, 80_000.0
        ).getOrThrow()
        assertTrue(pois.isNotEmpty())
        assertTrue(pois.all { "gas_station" in it.types })
        // Results must already be sorted by distance from the route, nearest first.
        assertEquals(pois.sortedBy { it.distanceFromRouteMeters }, pois)
    }

    @Test
    fun httpErrorIsAFailedResult() = runBlocking {
        val missing = app.routeRepository.getPlaceDetails("p-no-such-place")
        assertTrue(missing.isFailure)
        // A 404 from the server becomes a failed Result whose exception is Retrofit's
        // HttpException carrying that code.
        assertEquals(404, (missing.exceptionOrNull() as retrofit2.HttpException).code())
        // Empty origin and destination strings must not produce a successful Result.
        assertFalse(app.routeRepository.getRoutes("", "", avoidTolls = false).isSuccess)
    }
}
