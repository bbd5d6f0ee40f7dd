/*
 * Static helpers that read, write, delete and copy whole files as byte arrays, either under the
 * app's internal files directory or on external storage. Each of the six storage-specific wrappers
 * builds a directory path from a root plus an optional subdirectory. It then hands that path to
 * the shared path-based read, write or delete. The external wrappers first require storage to be
 * mounted writable and otherwise return null or false without touching the disk. No state is kept
 * between calls, so the methods can be called in any order.
 */
package com.alvolor.sharedlibs.utils;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileManager {

    /**
     * Only consulted for external storage: Private selects the app-specific external files
     * directory and Public selects the shared external storage root.
     */
    public enum FilePermission {
        Private,
        Public
    }

    public enum FileStorage {
        Internal,
        External
    }

    /**
     * True for both read-write and read-only mounts, whereas readFromExternal checks
     * isExternalStorageWritable instead.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static String getInternalRootDir(Context context) {
        return context.getFilesDir().toString();
    }

    /**
     * Returns null when storage is not writable, when the app-specific directory is unavailable,
     * or when the permission is null.
     */
    public static String getExternalRootDir(Context context, FilePermission filePermission) {
        if (!isExternalStorageWritable()) {
            return null;
        }

        if (filePermission == FilePermission.Private) {
            File dir = context.getExternalFilesDir(null);
            return dir == null ? null : dir.toString();
        }
        else if (filePermission == FilePermission.Public) {
            return Environment.getExternalStorageDirectory().toString();
        }

        return null;
    }

    /**
     * Never returns null from its own branches. It falls back to context.getFilesDir() whenever
     * storage is not writable, the private external directory is null, or the permission is null;
     * for example, Private with no mounted storage yields the internal files directory.
     */
    public static File getAvailableStorageDir(Context context, FilePermission filePermission) {
        if (isExternalStorageWritable()) {
            if (filePermission == FilePermission.Private) {
                if (context.getExternalFilesDir(null) != null) {
                    return context.getExternalFilesDir(null);
                }
            }
            else if (filePermission == FilePermission.Public) {
                return Environment.getExternalStorageDirectory();
            }
        }

        return context.getFilesDir();
    }

    /**
     * Sizes the array from file.length() cast to int and fills it in one call. Null is returned
     * only when the file does not exist, and other failures are printed rather than thrown.
     */
    public static byte[] read(String path, String fileName) {
        byte[] ret = null;

        File file = new File(path, fileName);
        if (!file.exists()) {
            return ret;
        }

        try {
            ret = new byte[(int) file.length()];

            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // readFully keeps reading until the array is full and throws EOFException if the
                // file turned out shorter than its earlier length.
                in.readFully(ret);
            }
            finally {
                in.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reports failure for a null path or name and when missing directories cannot be created.
     * Otherwise it replaces the file and returns true only if both the write and the close
     * finished without an exception.
     */
    public static boolean write(byte[] data, String path, String fileName) {
        if (path == null || fileName == null) {
            return false;
        }
        File dir = new File(path);

        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return false;
            }
        }

        File file = new File(dir, fileName);
        // The result of delete is not checked; opening the stream below replaces the contents
        // either way.
        if (file.exists()) {
            file.delete();
        }

        Exception exception = null;
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            fout.write(data);
        } catch (Exception e) {
            exception = e;
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                }
                catch (Exception e) {
                    // a failed close also counts as a failed write
                    exception = e;
                }
            }
        }

        return exception == null;
    }

    /**
     * Gives false both when the file is absent and when deletion fails, so callers cannot tell
     * these cases apart.
     */
    public static boolean delete(String path, String fileName) {
        File file = new File(path, fileName);
        if (file.exists()) {
            return file.delete();
        }

        return false;
    }

    /**
     * The path is the root, File.separator and storageDir, so storageDir "cache" with name "a.bin"
     * reads root/cache/a.bin. A null storageDir reads straight from the root.
     */
    public static byte[] readFromExternal(Context context, String storageDir, FilePermission filePermission, String fileName) {
        if (!isExternalStorageWritable()) {
            return null;
        }

        String rootDir = getExternalRootDir(context, filePermission);
        String path = storageDir == null ? rootDir : rootDir + File.separator + storageDir;
        return read(path, fileName);
    }

    public static byte[] readFromInternal(Context context, String storageDir, String fileName) {
        String rootDir = getInternalRootDir(context);
        String path = storageDir == null ? rootDir : rootDir + File.separator + storageDir;

        return read(path, fileName);
    }

    public static boolean writeOnExternal(Context context, byte[] data, String storageDir, FilePermission filePermission, String fileName) {
        if (!isExternalStorageWritable()) {
            return false;
        }

        String rootDir = getExternalRootDir(context, filePermission);
        String path = storageDir == null ? rootDir : rootDir + File.separator + storageDir;
        return write(data, path, fileName);
    }

    /**
     * Unlike writeOnExternal, there is no storage-state check because the internal files directory
     * is always present.
     */
    public static boolean writeOnInternal(Context context, byte[] data, String storageDir, String fileName) {
        File rootFile = context.getFilesDir();
        String rootDir = rootFile.toString();
        String path = storageDir == null ? rootDir : rootFile.toString() + File.separator + storageDir;

        return write(data, path, fileName);
    }

    public static boolean deleteFromExternal(Context context, String storageDir, FilePermission filePermission, String fileName) {
        if (!isExternalStorageWritable()) {
            return false;
        }

        String rootDir = getExternalRootDir(context, filePermission);
        String path = storageDir == null ? rootDir : rootDir + File.separator + storageDir;
        return delete(path, fileName);
    }

    public static boolean deleteFromInternal(Context context, String storageDir, String fileName) {
        String rootDir = getInternalRootDir(context);
        String path = storageDir == null ? rootDir : rootDir + File.separator + storageDir;
        return delete(path, fileName);
    }

    /**
     * Copies the bytes of sourceFile into destFile with FileChannel.transferTo from offset zero,
     * creating or truncating destFile. The source file is not deleted here. The nested finally
     * blocks close the destination and then the source even if the transfer throws.
     */
    public static void move(File sourceFile, File destFile) throws IOException {
        FileInputStream source = new FileInputStream(sourceFile);
        try {
            FileOutputStream destination = new FileOutputStream(destFile);
            try {
                FileChannel inFileChannel = source.getChannel();
                FileChannel outFileChannel = destination.getChannel();
                inFileChannel.transferTo(0, inFileChannel.size(), outFileChannel);
                inFileChannel.close();
                outFileChannel.close();
            }
            finally {
                destination.close();
            }
        }
        finally {
            source.close();
        }
    }
	
	/**
	 * Creates missing parent directories without checking the result, or deletes an existing file,
	 * and then writes the data. Any exception, including one from close, is logged and gives
	 * false.
	 */
	public static boolean write(byte[] data, File file) {
		if (file.getParentFile().exists()) {
			if (file.exists()) {
				file.delete();
			}
		}
		else
		{
			file.getParentFile().mkdirs();
		}
		
		try {
			OutputStream outputStream = new FileOutputStream(file);
			try {
				outputStream.write(data);
			} finally {
				outputStream.close();
			}
		} catch (Exception error) {
			Log.v("kaFileManager", "Error writing file", error);
			return false;
		}
		
		return true;
	}

}
