// Stand-in for the Mapbox SDK's ReadStream (not served by any reachable registry): a stream that
// fills a Buffer from index 0 and gives the byte count, or an error.
package com.mapbox.common

import com.mapbox.bindgen.Expected

interface ReadStream {
  val isExhausted: Boolean

  fun read(buffer: Buffer): Expected<String, Long>
}
