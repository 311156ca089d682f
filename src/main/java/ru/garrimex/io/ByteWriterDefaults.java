package ru.garrimex.io;

public abstract class ByteWriterDefaults {
    // Applies default arguments: bit 2 of mask defaults off to 0, bit 4 defaults len to bytes.length
    public static int write(ByteWriter writer, byte[] bytes, int off, int len, int mask, Object marker) {
        // A non-null marker means a super call; defaults cannot be applied there, so this throws.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: write");
        }
        return writer.write(bytes, (mask & 2) != 0 ? 0 : off, (mask & 4) != 0 ? bytes.length : len);
    }
}
