package com.alvolor.sharedlibs.android.lib.storagespacehelper;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Static helpers that report free space in bytes.
 */
public class StorageSpaceHelper {

    //---------------------------------------------------------------
    // Private Methods
    //---------------------------------------------------------------

    /** @return The number of available blocks that the input StatFs object can provide. */
    private static long getAvailableBlocks(StatFs statFs){
        return statFs.getAvailableBlocksLong();
    }

    /** @return The number of available bytes that the input File can store. */
    private static long getAvailableBytesIn(File file){
        final StatFs statFs = new StatFs(file.getPath());
        final long blockSizeInBytes = getBlockSize(statFs);
        final long availableBlocks = getAvailableBlocks(statFs);
        // Example: 1,000,000 available blocks of 4096 bytes gives 4,096,000,000 bytes. Using long
        // keeps results above 2 GiB from overflowing.
        return availableBlocks * blockSizeInBytes;
    }

    /** @return The block size, in bytes, that the input StatFs object can store. */
    private static long getBlockSize(StatFs statFs){
        return statFs.getBlockSizeLong();
    }

    //---------------------------------------------------------------
    // Public Methods
    //---------------------------------------------------------------

    /** @return The number of available bytes in the external storage. */
    public static long getAvailableExternalStorageBytes(){

        // Returns 0 when external storage is not mounted, so 0 can mean either no free space or no
        // storage.
        long availableBytes = 0;

        if(isExternalStorageAvailable()){
            availableBytes = getAvailableBytesIn(Environment.getExternalStorageDirectory());
        }

        return availableBytes;
    }

    /** @return The number of available bytes in the internal storage. */
    public static long getAvailableInternalStorageBytes(){
        // The data partition is always queried, with no availability check.
        return getAvailableBytesIn(Environment.getDataDirectory());
    }

    /** @return True, if external storage is available. False otherwise. */
    public static boolean isExternalStorageAvailable(){
        final String externalStorageState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount reports unavailable.
        return externalStorageState.equals(Environment.MEDIA_MOUNTED);
    }
}
