package com.talravio.android.dictionary.storage;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's files on external storage, such as images attached to articles.
 */
public class StorageManager {
    private static final String TAG = StorageManager.class.getSimpleName();
    private static final String IMAGES_FOLDER = "attached_images";

    private final Context context;

    public StorageManager(Context context) {
        this.context = context;
    }

    /**
     * The app's external folder of that name (internal storage when no external one is mounted),
     * created if missing.
     */
    public File getWriteableStorage(String folder) {
        File dir = context.getExternalFilesDir(folder);
        if (dir == null)
            dir = new File(context.getFilesDir(), folder);
        dir.mkdirs();
        return dir;
    }

    /**
     * Copies the image into the attached images folder.
     *
     * @return the new file's name in that folder, or null when the copy failed
     */
    public String storeImageInExternal(Uri uri) {
        String name = "image_" + System.currentTimeMillis() + ".jpg";
        File file = new File(getWriteableStorage(IMAGES_FOLDER), name);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null)
                return null;
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            } finally {
                in.close();
                out.close();
            }
            return name;
        } catch (IOException e) {
            Log.e(TAG, "Could not store image " + uri, e);
            file.delete();
            return null;
        }
    }

    public void deleteImageFromExternal(String filename) {
        new File(getWriteableStorage(IMAGES_FOLDER), filename).delete();
    }
}
