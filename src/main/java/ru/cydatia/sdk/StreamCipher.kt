/*
 * One instance holds the 16-word state and a 64-byte block of key stream; encrypt draws bytes from
 * that block and builds a new one, advancing the block counter, whenever the block is used up, so
 * successive calls continue one stream.
 */
package ru.cydatia.sdk

/**
 * ChaCha20 stream cipher (RFC 8439): 32-byte key, 12-byte nonce, 32-bit initial block counter.
 * Encryption and decryption are the same operation; the key stream goes on across calls.
 */
class StreamCipher(key: ByteArray, nonce: ByteArray, counter: Int) {
    private val state = IntArray(16)
    private val keyStream = ByteArray(64)
    /**
     * Starting at 64 makes the first byte ever encrypted generate the block for the initial
     * counter.
     */
    private var position = 64

    init {
        require(key.size == 32 && nonce.size == 12)
        // The first four words are the cipher's fixed constants; words 4 to 11 hold the key, word
        // 12 the counter and words 13 to 15 the nonce.
        state[0] = 0x61707865
        state[1] = 0x3320646e
        state[2] = 0x79622d32
        state[3] = 0x6b206574
        for (i in 0 until 8) state[4 + i] = littleEndian(key, i * 4)
        state[12] = counter
        for (i in 0 until 3) state[13 + i] = littleEndian(nonce, i * 4)
    }

    /** XORs [length] bytes of [input] with the key stream into [output]. */
    fun encrypt(output: ByteArray, input: ByteArray, length: Int) {
        for (i in 0 until length) {
            if (position == 64) {
                nextBlock()
            }
            // Each input byte is read before its output byte is written, so input and output may
            // be the same array.
            output[i] = (input[i].toInt() xor keyStream[position++].toInt()).toByte()
        }
    }

    private fun nextBlock() {
        val x = state.copyOf()
        // Ten passes of four column and four diagonal quarter rounds make the cipher's twenty
        // rounds.
        repeat(10) {
            quarterRound(x, 0, 4, 8, 12)
            quarterRound(x, 1, 5, 9, 13)
            quarterRound(x, 2, 6, 10, 14)
            quarterRound(x, 3, 7, 11, 15)
            quarterRound(x, 0, 5, 10, 15)
            quarterRound(x, 1, 6, 11, 12)
            quarterRound(x, 2, 7, 8, 13)
            quarterRound(x, 3, 4, 9, 14)
        }
        for (i in 0 until 16) {
            // The original state is added back to the mixed words, and each sum is written low
            // byte first.
            val v = x[i] + state[i]
            for (b in 0 until 4) keyStream[i * 4 + b] = (v ushr (8 * b)).toByte()
        }
        state[12]++
        position = 0
    }

    private fun quarterRound(x: IntArray, a: Int, b: Int, c: Int, d: Int) {
        x[a] += x[b]; x[d] = (x[d] xor x[a]).rotateLeft(16)
        x[c] += x[d]; x[b] = (x[b] xor x[c]).rotateLeft(12)
        x[a] += x[b]; x[d] = (x[d] xor x[a]).rotateLeft(8)
        x[c] += x[d]; x[b] = (x[b] xor x[c]).rotateLeft(7)
    }

    /**
     * Masking with 0xff stops sign extension, since byte 0x80 would otherwise become 0xffffff80;
     * bytes 01 02 03 04 give 0x04030201.
     */
    private fun littleEndian(bytes: ByteArray, offset: Int) =
        (bytes[offset].toInt() and 0xff) or ((bytes[offset + 1].toInt() and 0xff) shl 8) or
            ((bytes[offset + 2].toInt() and 0xff) shl 16) or ((bytes[offset + 3].toInt() and 0xff) shl 24)
}
