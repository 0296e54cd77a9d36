/*
 * Holds the shared file helpers: the callback type for a saved path, unzipping an asset into a
 * folder, a path under external storage, and the stream copy that both upZipFile and SaveFileTask
 * use.
 */
package com.dratara.gpsmapcamera.geotagphotos.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    public interface FileSavedCallback {
        void onFileSaved(String file);
    }

    /** Unzips the asset into outDir; throws when the asset can't be read or a file can't be written. */
    public static void upZipFile(Context context, String assetName, String outDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetName))) {
            // Each entry name is taken as a path relative to outDir, so nested names recreate the
            // zip's folders.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Needed when the zip lists a file without a separate entry for its folder.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // ZipInputStream reads only to the end of the current entry, so copy writes
                    // just this entry and the zip stays open for the next one.
                    copy(zip, os);
                }
            }
        }
    }

    /** The path under the external storage root. */
    public static File getFileOnSDCard(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Copies in 8 KB chunks until read returns -1 at the end of the stream. Neither stream is
     * flushed or closed here; the caller owns both.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
