// Stand-in for the Mapbox SDK's Buffer (not served by any reachable registry): wraps a DataRef.
package com.mapbox.common

import com.mapbox.bindgen.DataRef

class Buffer(val data: DataRef)
