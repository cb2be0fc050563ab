/*
 * Integer ring-buffer flow: getValue returns the newest element and increment emits newest plus i,
 * both under the instance lock.
 */
package unnamed;

public final class IntRingBuffer extends RingBufferFlow implements ValueHolder {
    public IntRingBuffer(int i, int i2, int i3) {
        super(i, i2, i3);
    }

    @Override
    public final Object getValue() {
        Integer intValue;
        synchronized (this) {
            // The slot index reduces to headIndex() + bufferSize - 1, masked by length - 1; head
            // 6, size 3, length 8 gives 8 & 7 = 0.
            Object[] objArr = this.buffer;
            // Last replayed element of the circular buffer
            intValue = ((Number) objArr[(int) (this.replayIndex + (int) (headIndex() + this.bufferSize - this.replayIndex) - 1L) & objArr.length - 1]).intValue();
        }
        return intValue;
    }

    public final void increment(int i) {
        synchronized (this) {
            Object[] objArr = this.buffer;
            // One lock around read and emit keeps concurrent increments from adding to the same
            // base.
            emitValue(i + ((Number) objArr[(int) (this.replayIndex + (int) (headIndex() + this.bufferSize - this.replayIndex) - 1L) & objArr.length - 1]).intValue());
        }
    }
}
