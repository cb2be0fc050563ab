/*
 * Measurement that also reports an integer count and a long timestamp.
 */
package unnamed

interface TimestampedCounter : Measurement {
  fun count(): Int
  fun timestamp(): Long
}
