package aa;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for the camera to write a new photo into: in the app's own pictures folder (its files
 * folder when there is no external storage), which the app's FileProvider shares.
 */
public enum PhotoFiles {
    INSTANCE;

    /**
     * A new empty file such as IMG_20240131_142501_8251.jpg (the time, then a unique number);
     * null when it cannot be created.
     */
    public File getNewEmptyPhotoFile(Context context) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        final String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            if (!folder.isDirectory() && !folder.mkdirs()) {
                return null;
            }
            return File.createTempFile(name + "_", ".jpg", folder);
        } catch (IOException e) {
            return null;
        }
    }
}
