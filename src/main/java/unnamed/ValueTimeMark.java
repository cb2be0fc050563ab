/*
 * Wraps one raw monotonic-clock reading as a time mark; elapsedNow and compareTo both treat two
 * reserved readings as infinite before falling back to a saturating difference.
 */
package unnamed;

public final class ValueTimeMark implements TimeMark {
  public final long rawReading;

  public ValueTimeMark(long rawReading) {
    this.rawReading = rawReading;
  }
  
  // (reading - 1 | 1) == Long.MAX_VALUE marks an infinite reading
  public final long elapsedNow() {
    long currentRawReading = MonotonicClock.read();
    // The test matches exactly Long.MAX_VALUE and Long.MIN_VALUE, since MIN_VALUE - 1 wraps to
    // MAX_VALUE; for those, elapsed time is the negated infinity.
    return (rawReading - 1L | 1L) == Long.MAX_VALUE ?
        DurationOps.negate(StateMachineRunner.infinityOf(rawReading)) :
            StateMachineRunner.saturatingDiff(currentRawReading, rawReading);
  }
  
  public final int compareTo(Object otherTimeMark) {
    TimeMark otherMark = (TimeMark) otherTimeMark;
    // Only another ValueTimeMark shares this clock, so any other TimeMark is rejected.
    if (!(otherMark instanceof ValueTimeMark)) {
        throw new IllegalArgumentException("Subtracting or comparing time marks from different time sources is not possible: "
              + this + " and " + otherTimeMark);
    }    
    
    long otherRawReading = ((ValueTimeMark) otherMark).rawReading;
    long duration;
    if ((otherRawReading - 1L | 1L) == Long.MAX_VALUE) {
      // An infinite other mark equals only an identical reading; otherwise the result is the
      // negation of the other's infinity.
      duration = rawReading == otherRawReading ? 0L : DurationOps.negate(StateMachineRunner.infinityOf(otherRawReading));
    } else {
      duration = (rawReading - 1L | 1L) == Long.MAX_VALUE ? StateMachineRunner.infinityOf(rawReading) : StateMachineRunner.saturatingDiff(rawReading, otherRawReading);
    }
    return DurationOps.compare(duration, 0L);
  }

  public final int hashCode() {
    return (int) (rawReading ^ (rawReading >>> 32));
  }

  public final boolean equals(Object other) {
    return other instanceof ValueTimeMark
        && rawReading == ((ValueTimeMark) other).rawReading;
  }

  public final String toString() {
    return "ValueTimeMark(reading=" + rawReading + ")";
  }
}
