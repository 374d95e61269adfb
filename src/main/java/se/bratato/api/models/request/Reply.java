package se.bratato.api.models.request;

import java.util.Set;

/**
 * A reply to an ad (a job application): the sender, the message and the uploaded files.
 */
public class Reply {

    private final String name;
    private final String message;
    private final String email;
    private final String phone;
    private final Set<File> files;

    public Reply(String name, String message, String email, String phone, Set<File> files) {
        this.name = name;
        this.message = message;
        this.email = email;
        this.phone = phone;
        this.files = files;
    }

    /**
     * A file uploaded through POST /files, by its id, with the name it is shown under.
     */
    public static class File {

        private final String id;
        private final String name;

        public File(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
