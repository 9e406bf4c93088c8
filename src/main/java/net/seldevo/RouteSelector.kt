package net.seldevo

import java.net.Proxy
import okhttp3.Address
import okhttp3.EventListener
import com.raltadex.app.domain.model.Route
import okhttp3.internal.connection.RealCall
import okhttp3.internal.connection.RouteDatabase
import okhttp3.internal.immutableListOf
import okhttp3.internal.toImmutableList

class RouteSelector(
  val address: Address,
  val routeDatabase: RouteDatabase,
  val call: RealCall,
  val eventListener: EventListener
) {
  /* State for negotiating the next proxy to use. */
  var proxies: List<Proxy> = emptyList()
  /**
   * Index into proxies of the next one to try; hasNextProxy compares it with the list size.
   */
  var nextProxyIndex: Int = 0

  var socketAddresses: List<Any> = emptyList()

  /* State for negotiating failed routes */
  val postponedRoutes: MutableList<Route> = mutableListOf()

  /**
   * True while proxies remain untried or failed routes are waiting for another attempt.
   */
  operator fun hasNext(): Boolean {
    return hasNextProxy() || postponedRoutes.isNotEmpty()
  }

  init {
    val uri = address.url.toUri()
    proxies = address.proxy?.let { listOf(it) } ?:
      if (uri.host == null) {
        immutableListOf(Proxy.NO_PROXY)
      } else {
        // Use the proxy selector's choices, or a direct connection if it offers none.
        address.proxySelector.select(uri)?.takeIf { it.isNotEmpty() }
          ?.toImmutableList()
          ?: immutableListOf(Proxy.NO_PROXY)
      }
    nextProxyIndex = 0
  }

  private fun hasNextProxy(): Boolean = nextProxyIndex < proxies.size
}
