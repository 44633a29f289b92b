/*
 * Tests toOkioBuffer on ReadStream with a fake stream. Every byte must come back in order, and a
 * read error must surface as an IOException that carries the error text.
 */
package com.mapbox.common.module.cronet

import com.mapbox.bindgen.Expected
import com.mapbox.common.Buffer
import com.mapbox.common.ReadStream
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** Plays Mapbox's part: a stream that writes into the buffer's memory, as native code does. */
class CronetClientDetailTest {
  /**
   * Writes with absolute put from index 0 of the backing ByteBuffer, so the buffer's position
   * never moves. Each read is capped by capacity, and a non-null error makes every read fail.
   */
  private class Stream(private val bytes: ByteArray, private val error: String? = null) : ReadStream {
    private var offset = 0
    override val isExhausted get() = offset == bytes.size

    override fun read(buffer: Buffer): Expected<String, Long> {
      if (error != null) return Expected(error, null)
      val memory = buffer.data.buffer
      val count = minOf(memory.capacity(), bytes.size - offset)
      for (i in 0 until count) memory.put(i, bytes[offset + i])
      offset += count
      return Expected(null, count.toLong())
    }
  }

  @Test
  fun drainsEveryByteInOrderOverSeveralReads() {
    // Multiplying by 31 varies the bytes, so a lost or reordered chunk changes the result.
    val bytes = ByteArray(10_000) { (it * 31).toByte() }
    assertArrayEquals(bytes, Stream(bytes).toOkioBuffer().readByteArray())
  }

  @Test
  fun errorResultThrowsIOException() {
    val e = assertThrows(IOException::class.java) { Stream(ByteArray(1), "socket closed").toOkioBuffer() }
    assertEquals("socket closed", e.message)
  }
}
