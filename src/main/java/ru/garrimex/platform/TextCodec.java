/*
 * Encodes bytes to a string and normalizes text; decode3 turns a string into bytes.
 */
package ru.garrimex.platform;

public interface TextCodec {
    String encode(byte[] bytes);
    String normalize(String text);
    byte[] decode3(String encoded) ;
}
