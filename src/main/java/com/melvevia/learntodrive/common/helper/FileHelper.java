/*
 * Copies a bundled asset, or any input stream, into a file path. Each method reports success as a
 * boolean and logs I/O errors instead of throwing them.
 */
package com.melvevia.learntodrive.common.helper;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    public static boolean copyAssets(Context context, String srcPath, String dstPath) {
        boolean ret = false;
        try {
            InputStream in = context.getAssets().open(srcPath);
            // copyStream leaves the input open, so it is closed here once the copy returns.
            ret = copyStream(in, dstPath);
            in.close();
        } catch (IOException e) {
            LogHelper.log("copyAssets: " + e.getMessage());
        }
        return ret;
    }

    public static boolean copyStream(InputStream inStream, String dstPath) {
        boolean ret = false;
        // try-with-resources closes the output even when a read or write fails; opening the path
        // truncates any existing file there.
        try (OutputStream out = new FileOutputStream(dstPath)) {
            byte[] buffer = new byte[1024];
            int sz;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((sz = inStream.read(buffer)) > 0) {
                out.write(buffer, 0, sz);
            }
            out.flush();
            out.close();
            ret = true;
        } catch (IOException e) {
            LogHelper.log("copyStream: " + e.getMessage());
        }
        return ret;
    }
}
