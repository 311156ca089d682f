/*
 * Turns text into a seeded rolling-XOR byte stream stored as Base64 (decrypt), and reverses that
 * (encrypt). Both directions start the key at seed × 31 and advance it from each plain byte, so
 * both walk the same key sequence. computeChecksum reads the stored seed back.
 */
package ru.garrimex.guitarsongs.core.utils

import ru.garrimex.platform.TextCodec

/**
 * Simple XOR-based text cipher with Base64 storage.
 *
 * Encrypted data layout:
 * bytes 0..1 - key seed as a 16-bit little-endian unsigned integer
 * bytes 2..n - scrambled payload
 */
class XorTextCipher(private val base64Coder: TextCodec): Cipher{
    override fun computeChecksum(encryptedData: ByteArray): Int {
        if (encryptedData.size < 2) return -1
        return readShort(encryptedData, 0)
    }

    override fun toBase64(encryptedData: ByteArray) : String {
        // Data shorter than two bytes gives a negative array size here and throws.
        var key = computeChecksum(encryptedData) * 31
        val cs = CharArray(encryptedData.size - 2)
        for (index in 2 until encryptedData.size) {
            val encByte = scrambleByte(encryptedData[index], key)
            // Each recovered byte becomes one Char on its own and is not decoded as UTF-8.
            cs[index - 2] =  encByte.toChar()
            key = nextKey(key, encByte)
        }

        return  String(cs)
    }

    override fun encrypt(encText: String): String {
        val bytes = decodeBase64(encText)
        return toBase64(bytes)
    }


    override fun decrypt(text: String, key: Int): String {
        val textBytes = text.toByteArray()
        val encryptedBytes = ByteArray(textBytes.size + 2)
        // Only the low 16 bits of the key are written.
        writeShort(encryptedBytes, 0, key)
        var key = key*31
        for (index in textBytes.indices) {
            val plainByte = textBytes[index]
            val scrambledByte = scrambleByte(plainByte, key)
            encryptedBytes[index + 2] = scrambledByte
            key = nextKey(key, plainByte)
        }
        return encodeBase64(encryptedBytes)
    }
    private fun decodeBase64(text: String): ByteArray {
        return base64Coder.decode3(text)
    }

    private fun encodeBase64(bytes: ByteArray): String {
        return base64Coder.encode(bytes)
    }

    /**
     * XOR undoes itself, so the same call both scrambles and restores a byte. Key 12 becomes 3,
     * and key 0 uses 0xA5.
     */
    private fun scrambleByte(value: Byte, key: Int): Byte {
        if (key == 0) return value.toInt().xor(0xA5).toByte()
        // strip all factors of two from the key before XOR
        var oddKey = key
        while (oddKey % 2 == 0) oddKey /= 2
        return value.toInt().xor(oddKey).toByte()
    }

    private fun nextKey(currentKey: Int, plainValue: Byte): Int {
        // Signed byte added to the key: key 310 with 'A' (65) gives 375. A zero byte multiplies
        // the key by 7 instead.
        var next = if (plainValue.toInt() != 0) plainValue + currentKey else currentKey * 7
        // Key 4000 with byte 100 gives 4100, which becomes 215.
        if (next > 4095) next /= 19
        if (next != 0) return next
        return plainValue + 1 + currentKey
    }

    private fun readShort(bytes: ByteArray, offset: Int): Int {
        // The low byte is masked so sign extension cannot leak, which keeps the result between 0
        // and 65535.
        return (bytes[offset].toInt() and 0xFF) or ((bytes[offset + 1].toInt() shl 8) and 0xFFFF)
    }

    private fun writeShort(bytes: ByteArray, offset: Int, value: Int) {
        bytes[offset] = (value and 0xFF).toByte()
        bytes[offset + 1] = ((value shr 8) and 0xFF).toByte()
    }
}
