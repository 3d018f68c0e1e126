/*
 * Finds whether the device reports encrypted storage by running getprop, and if so reads which
 * block devices hold it. All getprop calls happen in the constructor, so the values are fixed when
 * the object is built. The device paths are set only when the state is "encrypted" and otherwise
 * stay null.
 */
package me.belvaro.diskinfo.source;

public class EncryptionInfo implements EncryptionState {
    private boolean encrypted;
    private String cryptoBlockDevice;
    private String realBlockDevice;

    public EncryptionInfo() {
        encrypted = readEncrypted();
        if (encrypted) {
            readBlockDevice();
            readRealBlockDevice();
        }
    }

    private boolean readEncrypted() {
        final String result = CommandExecutor.execute("getprop ro.crypto.state");
        return result.trim().equals("encrypted");
    }

    private void readBlockDevice() {
        cryptoBlockDevice = CommandExecutor.execute("getprop ro.crypto.fs_crypto_blkdev").trim();
        if (cryptoBlockDevice.length() == 0) {
            // When the property is unset, "/dev/block/dm-0" is assumed.
            cryptoBlockDevice = "/dev/block/dm-0";
        }
    }
    private void readRealBlockDevice() {
        realBlockDevice = CommandExecutor.execute("getprop ro.crypto.fs_real_blkdev").trim();
    }

    @Override
    public boolean isEncrypted() {
        return encrypted;
    }

    @Override
    public String getBlockName() {
        // Strips the directory, so "/dev/block/dm-0" gives "dm-0".
        return cryptoBlockDevice.replace("/dev/block/", "");
    }

    @Override
    public String getBlockPath() {
        return cryptoBlockDevice;
    }
}
