package cache;

import i9.AppLocale;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Raw API data kept between launches (the memberships list), one file per key in the app's cache
 * folder, with the entries read so far held in memory. The splash screen loads it in the
 * background and clears it when the app version changes, because a new version may read the
 * stored data differently.
 */
public final class CacheRepository {
    public static final CacheRepository INSTANCE = new CacheRepository();

    private final Map<String, String> entries = new CacheMap<>();
    private boolean loaded;

    private CacheRepository() {
    }

    private File folder() {
        return new File(AppLocale.INSTANCE.getContext().getCacheDir(), "repository");
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    /** Reads every stored entry into memory, then emits TRUE. */
    public Observable<Boolean> load() {
        return Observable.fromCallable(() -> {
            File[] files = folder().listFiles();
            synchronized (this) {
                for (int i = 0; files != null && i < files.length; i++) {
                    entries.put(files[i].getName(), read(files[i]));
                }
                loaded = true;
            }
            return Boolean.TRUE;
        });
    }

    /** The stored value, or null when there is none. */
    public synchronized String get(String key) {
        if (!entries.containsKey(key)) {
            entries.put(key, read(new File(folder(), key)));
        }
        return entries.get(key);
    }

    public synchronized void put(String key, String value) {
        entries.put(key, value);
        File folder = folder();
        folder.mkdirs();
        try {
            Files.write(new File(folder, key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Then it is kept in memory only and fetched again on the next launch.
            e.printStackTrace();
        }
    }

    public synchronized void clear() {
        entries.clear();
        File[] files = folder().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        loaded = false;
    }

    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
