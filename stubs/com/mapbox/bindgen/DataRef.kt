// Stand-in for the Mapbox SDK's DataRef (not served by any reachable registry): memory a native
// stream reads into.
package com.mapbox.bindgen

import java.nio.ByteBuffer

class DataRef(val buffer: ByteBuffer)
