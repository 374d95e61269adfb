/*
 * Wraps a user-picked content URI as an immutable value of name, MIME type, extension and bytes.
 * from() does all reading inside one Single on the IO scheduler: it queries the display name, asks
 * the resolver for the type, derives the extension, then reads the whole stream into memory, and
 * delivers the result on the main thread. An IOException thrown along the way becomes the Single's
 * error.
 */
package files;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A file the user picked (a content URI), read in the background: its name, MIME type, extension
 * (lower case, from the name or else the type) and bytes. What cannot be read is null.
 */
public class PickedFile {

    private final String name;
    private final String mimeType;
    private final String extension;
    private final byte[] bytes;

    private PickedFile(String name, String mimeType, String extension, byte[] bytes) {
        this.name = name;
        this.mimeType = mimeType;
        this.extension = extension;
        this.bytes = bytes;
    }

    /** Reads the file off the main thread and delivers it on the main thread. */
    public static Single<PickedFile> from(final Uri uri, Context context) {
        // Only the resolver and the URI are captured by the background callable, the resolver
        // taken from the application context.
        final ContentResolver resolver = context.getApplicationContext().getContentResolver();
        return Single.fromCallable(new Callable<PickedFile>() {
            @Override
            public PickedFile call() throws IOException {
                // The last path segment is the fallback when the provider gives no display name.
                String name = uri.getLastPathSegment();
                Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getString(0) != null) {
                        name = cursor.getString(0);
                    }
                    cursor.close();
                }
                String mimeType = resolver.getType(uri);
                // The dot must come after the first character: "Photo.JPG" gives "jpg", while
                // "report" or ".nomedia" fall back to the extension known for the MIME type.
                String extension = name != null && name.lastIndexOf('.') > 0
                        ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US)
                        : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                return new PickedFile(name, mimeType, extension, read(resolver, uri));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static byte[] read(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        // A provider that yields no stream leaves the bytes null rather than failing the Single.
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read() returns -1, so the whole file ends up in memory.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getExtension() {
        return extension;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public boolean isLargerThan(long size) {
        // Unread bytes (null) never count as too large.
        return bytes != null && bytes.length > size;
    }
}
