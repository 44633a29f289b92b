package com.mapbox.common.module.cronet

import com.mapbox.bindgen.DataRef
import com.mapbox.common.Buffer
import com.mapbox.common.ReadStream
import java.io.IOException
import java.nio.ByteBuffer
import okio.Buffer as OkioBuffer

/**
 * Drains this stream into an unbounded okio Buffer, reading through a 4096-byte direct
 * [ByteBuffer] wrapped in a Mapbox [Buffer] ([scratch]).
 */
internal fun ReadStream.toOkioBuffer(): OkioBuffer {
    // The whole stream is buffered in memory with no size cap.
    val okioBuffer = OkioBuffer()
    val byteBuffer = ByteBuffer.allocateDirect(4096)
    val scratch = Buffer(DataRef(byteBuffer))
    while (!isExhausted) {
        // Resets position and limit so each read sees the full 4096 bytes.
        byteBuffer.clear()
        val result = read(scratch)
        if (result.isValue) {
            // Caps the buffer at the count just read, so write copies only fresh bytes.
            byteBuffer.limit(result.value!!.toInt())
            okioBuffer.write(byteBuffer)
        } else {
            throw IOException(result.error!!)
        }
    }
    return okioBuffer
}
