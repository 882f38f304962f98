package io.braneren.toctoc.com.network.api.wstoctoc;

/**
 * Raw bytes for the web service (an uploaded JPEG). Network sends them Base64-encoded (NO_WRAP).
 * The array is kept as given, not copied.
 */
public class VectorByte {

    private final byte[] bytes;

    public VectorByte(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * The bytes given to the constructor (null if null was given).
     */
    public byte[] toBytes() {
        return bytes;
    }
}
