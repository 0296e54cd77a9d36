/*
 * Copies one file between folders with an AsyncTask. doInBackground does the copy on a worker
 * thread and returns the new path or null, and onPostExecute, on the main thread, hands a non-null
 * path to the callback. A failed copy is only logged, and the callback is not called for it.
 */
package com.dratara.gpsmapcamera.geotagphotos.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FakeThreadUtils {
    /** Copies srcFolder/fileName into desFolder off the main thread, then reports the new path on it. */
    public static class SaveFileTask extends AsyncTask<Void, Void, String> {
        private final String desFolder, fileName, srcFolder;
        private final FileUtils.FileSavedCallback callback;

        public SaveFileTask(String desFolder, String fileName, String srcFolder, FileUtils.FileSavedCallback callback) {
            this.desFolder = desFolder;
            this.fileName = fileName;
            this.srcFolder = srcFolder;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            File folder = new File(desFolder);
            // The result of mkdirs is ignored: if the folder can't be made, opening the output
            // throws and the task ends with null.
            folder.mkdirs();
            // Keeps the source's file name; an existing file of that name in desFolder is
            // overwritten.
            File out = new File(folder, fileName);
            try (InputStream in = new FileInputStream(new File(srcFolder, fileName));
                 OutputStream os = new FileOutputStream(out)) {
                FileUtils.copy(in, os);
                return out.getAbsolutePath();
            } catch (Exception e) {
                Log.e("SaveFileTask", "copy failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            if (path != null) {
                callback.onFileSaved(path);
            }
        }
    }
}
