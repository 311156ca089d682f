package ru.garrimex.io;

public abstract class ByteReaderDefaults {
    // Applies default arguments: bit 2 of mask defaults off to 0, bit 4 defaults len to bytes.length
    public static int read(ByteReader reader, byte[] bytes, int off, int len, int mask, Object marker) {
        // A non-null marker means a super call, which cannot carry default arguments, so this
        // throws.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: read");
        }
        return reader.read(bytes, (mask & 2) != 0 ? 0 : off, (mask & 4) != 0 ? bytes.length : len);
    }
}
