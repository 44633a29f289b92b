// Stand-in for the Mapbox SDK's Expected (not served by any reachable registry): a value or an
// error.
package com.mapbox.bindgen

class Expected<E, V>(val error: E?, val value: V?) {
  val isValue: Boolean
    get() = error == null
}
