/*
 * Serves as the app-wide object graph. Each client, repository and manager is a lazy property, so
 * nothing is built until it is first read, and reading one builds whatever it depends on:
 * searchRepository opens the database first, for example. Base addresses from ServiceSettings are
 * copied into each client when that client is built, so later changes to the settings no longer
 * reach it. The view-model factory at the bottom hands these shared instances to every view model
 * it creates.
 */
package di

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.room.Room
import app.navigation.ui3.MapViewModel
import app.route.RouteOptionsFetcher
import app.route.TollAnalyzer
import app.search.SearchViewModel
import app.nav.assistant.NavigationAssistant
import app.nav.assistant.NavigationPromptBuilder
import app.nav.assistant.RouteQueryParser
import app.route.POISearchUseCase
import app.speech.LocationProvider
import app.speech.TtsManager
import app.speech.VoiceInputManager
import app.voice.VoiceViewModel
import com.google.android.gms.location.LocationServices
import app.billing.BillingRepository
import app.poi.CorridorPoiRepository
import app.poi.TollRepository
import app.remote.api.ClaudeApi
import app.remote.api.DirectionsApi
import app.remote.api.PlacesApi
import app.remote.api.RoutesApi
import com.raltadex.app.data.db.RaltadexDatabase
import com.squareup.moshi.Moshi
import data.RouteRepositoryImpl
import data.SearchRepositoryImpl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The app's container: creates each of the app's objects once, on first use, so that the
 * addresses in [ServiceSettings] are read when the first client is built.
 */
abstract class BaseApplication : Application() {
    /**
     * Kotlin's lazy synchronizes by default, so the database is opened at most once even if two
     * threads read it first at the same time.
     */
    val database: RaltadexDatabase by lazy {
        Room.databaseBuilder(this, RaltadexDatabase::class.java, "raltadex.db").build()
    }

    val moshi: Moshi by lazy { Moshi.Builder().build() }

    /**
     * This client is shared by the plain clients below and by the speech manager; the messages
     * client derives from it with newBuilder and keeps these timeouts.
     */
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    }

    /**
     * Retrofit requires the base address to end in a slash; every default in ServiceSettings does,
     * and so must any address passed to pointAllAt.
     */
    private fun retrofit(baseUrl: String, client: OkHttpClient = okHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl).client(client).addConverterFactory(MoshiConverterFactory.create(moshi)).build()

    /** The messages API wants its key and version on every request. */
    val claudeApi: ClaudeApi by lazy {
        // The header values are read inside the interceptor on each request, so a key set in
        // ServiceSettings after this client exists still applies, unlike the base address, which
        // is read once below.
        val client = okHttpClient.newBuilder().addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("x-api-key", ServiceSettings.claudeApiKey)
                    .header("anthropic-version", "2023-06-01")
                    .build()
            )
        }.build()
        retrofit(ServiceSettings.claudeBaseUrl, client).create(ClaudeApi::class.java)
    }
    val directionsApi: DirectionsApi by lazy { retrofit(ServiceSettings.mapsBaseUrl).create(DirectionsApi::class.java) }
    val routesApi: RoutesApi by lazy { retrofit(ServiceSettings.routesBaseUrl).create(RoutesApi::class.java) }
    val placesApi: PlacesApi by lazy { retrofit(ServiceSettings.placesBaseUrl).create(PlacesApi::class.java) }

    val routeRepository by lazy { RouteRepositoryImpl(directionsApi, placesApi, ServiceSettings.googleApiKey) }
    val tollRepository by lazy { TollRepository(database.tollRoadDao(), routesApi, ServiceSettings.googleApiKey) }
    /**
     * The search address is concatenated onto placesBaseUrl, so it relies on that base ending in a
     * slash: a base ending in '/' gives base plus v1/places:searchNearby.
     */
    val poiRepository by lazy {
        CorridorPoiRepository(placesApi, "${ServiceSettings.placesBaseUrl}v1/places:searchNearby", ServiceSettings.googleApiKey)
    }
    val billingRepository by lazy { BillingRepository(this) }
    val searchRepository by lazy { SearchRepositoryImpl(database.bookmarkDao(), database.searchHistoryDao()) }

    val ttsManager by lazy {
        TtsManager(this, database.preferenceDao(), okHttpClient, ServiceSettings.elevenLabsBaseUrl, ServiceSettings.elevenLabsApiKey)
    }

    val locationProvider by lazy { LocationProvider(this, LocationServices.getFusedLocationProviderClient(this)) }

    val navigationAssistant by lazy { NavigationAssistant(claudeApi, NavigationPromptBuilder) }
    val routeQueryParser by lazy { RouteQueryParser() }
    val poiSearchUseCase by lazy { POISearchUseCase(poiRepository, routeQueryParser, navigationAssistant) }
    val voiceInputManager by lazy { VoiceInputManager(this) }

    /** Makes the app's view models from the objects above (the hiltViewModel call sites use it). */
    val viewModelFactory: ViewModelProvider.Factory by lazy {
        // Each initializer runs when a view model of that class is first requested for a store.
        // MapViewModel gets new RouteOptionsFetcher and TollAnalyzer objects each time, while the
        // repositories and managers are the shared lazy instances.
        viewModelFactory {
            initializer { app.settings.SettingsViewModel(database.preferenceDao(), ttsManager) }
            initializer { SearchViewModel(routeRepository, searchRepository, locationProvider) }
            initializer { MapViewModel(this@BaseApplication, locationProvider, RouteOptionsFetcher(routeRepository), TollAnalyzer(tollRepository), tollRepository, routeRepository, database.preferenceDao()) }
            initializer { VoiceViewModel(this@BaseApplication, ttsManager, voiceInputManager, navigationAssistant, routeQueryParser, routeRepository, poiSearchUseCase) }
        }
    }
}
