package se.bratato.api.models.response;

/**
 * Response of POST /files: the stored file's id.
 */
public class UploadFile {

    private File file;

    public File getFile() {
        return file;
    }

    public static class File {

        private String id;

        public String getId() {
            return id;
        }
    }
}
