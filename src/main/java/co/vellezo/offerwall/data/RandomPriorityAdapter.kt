/*
 * Gson adapter that reads a priority number, adds a tiny random offset, and yields 0 when the
 * value isn't a number.
 */
package co.vellezo.offerwall.data

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.util.Random

class RandomPriorityAdapter : TypeAdapter<Float?>() {
  override fun read(parser: JsonReader): Float {
    var p = 0f
    try {
      // nextFloat is in [0,1), so 5 reads as 5.0 up to just under 5.001.
      p = parser.nextDouble().toFloat() + Random().nextFloat() / 1000f
    } catch (t: Exception) {
      // Consumes the token that failed to parse, so the reader can go on to the next value.
      parser.skipValue()
    }
    return p
  }

  override fun write(parser: JsonWriter?, p: Float?) {}
}
