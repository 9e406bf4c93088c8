package app.navigation.ui3

/** The map destination's view model is the map's. */
typealias RouteMapViewModel = MapViewModel
