/*
 * Empty abstract base class with no members.
 */
package ru.garrimex.io;

public abstract class FileEntryBase {
}
