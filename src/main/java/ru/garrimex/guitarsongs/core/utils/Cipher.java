/*
 * Declares a checksum over bytes, text encryption, keyed decryption and Base64 encoding of bytes.
 */
package ru.garrimex.guitarsongs.core.utils;

import org.jetbrains.annotations.NotNull;

public interface Cipher {
   int computeChecksum(@NotNull byte[] data);

   @NotNull
   String encrypt(@NotNull String text);

   @NotNull
   String decrypt(@NotNull String text, int key);

   @NotNull
   String toBase64(@NotNull byte[] data);
}
