package app.buffer;

import java.nio.ByteBuffer;

/**
 * offset and length bound the readable window inside buffer; readShort takes indexes relative to
 * offset, not absolute buffer positions.
 */
public class BufferSlice {
    public ByteBuffer buffer;

    public int offset;
    public int length;
    public int count;

    public BufferSlice() {
        // Make sure the shared default instance exists before any slice is used.
        androidx.emoji2.text.flatbuffer.Utf8.getDefault();
    }

    // Reads the short at the given index, or 0 when the index lies past the end.
    public final int readShort(int index) {
        return index < this.length ? (int) buffer.getShort(this.offset + index) : 0;
    }
}
