/*
 * Wraps one file, read from disk or held in memory, as a single-part multipart form body that
 * HttpRequest.post sends, naming the part after the file type.
 */
package se.bratato.api.http;

import okhttp3.RequestBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpFileBody {

    public enum FileType {
        FILE, IMAGE;
    }

    /**
     * Package-private so HttpRequest can pass it straight to OkHttp.
     */
    final RequestBody requestBody;

    public HttpFileBody(File file, FileType type, String mediaType) {
        // The part name is the enum name in lower case plus "[file]", so IMAGE gives image[file].
        // The file name is URL-encoded, so "my photo.jpg" becomes "my+photo.jpg".
        String disposition = "form-data; name=\"" + type.name().toLowerCase() + "[file]\"; filename=\"" + encodeFileName(file.getName()) + "\"";
        requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(Headers.of("Content-Disposition", disposition),
                        RequestBody.create(MediaType.parse(mediaType), file))
                .build();
    }

    public HttpFileBody(byte[] bytes, FileType type, String filename, String mediaType) {
        String disposition = "form-data; name=\"" + type.name().toLowerCase() + "[file]\"; filename=\"" + encodeFileName(filename) + "\"";
        requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(Headers.of("Content-Disposition", disposition),
                        RequestBody.create(MediaType.parse(mediaType), bytes))
                .build();
    }

    /**
     * If UTF-8 is unavailable the name is returned unencoded rather than failing the upload.
     */
    private String encodeFileName(String filename) {
        try {
            filename = URLEncoder.encode(filename, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Ignore
        }

        return filename;
    }

}
