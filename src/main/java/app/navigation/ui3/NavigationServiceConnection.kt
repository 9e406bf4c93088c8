/*
 * On each bind, the binder is cast to the service's local binder and the view model gets the
 * service and a bound flag. Three collectors are then launched in the view model's scope to feed
 * its state. Disconnection cancels those jobs and clears the service reference.
 */
package app.navigation.ui3

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.viewModelScope
import com.raltadex.app.service.NavigationService
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Binds the map to the navigation service: while connected, the service's state, navigation
 * state and events are collected into the map's UI state.
 */
internal class NavigationServiceConnection(
    private val viewModel: MapViewModel,
    private val flags: Int,
) : ServiceConnection {
    /**
     * Holds only the current connection's jobs; it is cleared on disconnect so a later connection
     * starts empty.
     */
    private val collectors = mutableListOf<Job>()

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // Throws if the binder is null or of another type.
        val service = (binder as NavigationService.LocalBinder).service
        viewModel.navigationService = service
        viewModel.isServiceBound = true
        collectors += viewModel.viewModelScope.launch { NavStateCollector(service, viewModel).run() }
        collectors += viewModel.viewModelScope.launch { NavEventCollector(service, viewModel).run() }
        collectors += viewModel.viewModelScope.launch {
            // Copies from the current state so that only navState changes.
            service.navigationStateFlow.collect { viewModel.mutableState.value = viewModel.mutableState.value.copy(navState = it) }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        collectors.forEach { it.cancel() }
        collectors.clear()
        viewModel.navigationService = null
        viewModel.isServiceBound = false
    }
}
