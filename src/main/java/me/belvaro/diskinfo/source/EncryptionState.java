/*
 * Whether storage is encrypted, and its block device's name and path.
 */
package me.belvaro.diskinfo.source;

public interface EncryptionState {
    boolean isEncrypted();
    String getBlockName();
    String getBlockPath();
}
