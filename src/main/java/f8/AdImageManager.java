package f8;

import android.content.Context;
import android.net.Uri;

import i9.AppLocale;

import images.ImageSize;
import images.ImageUrlBuilder;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.bratato.api.ApiWrapper;
import se.bratato.api.models.response.Images;
import se.bratato.models.AdImage;

/**
 * The photos and creatives of one ad being posted or edited, kept per key (the ad's id, or a
 * random one for a new ad) so that they outlive the screen. Every change is announced on
 * changes(); uploadAll() uploads the pictures not on the server yet (POST /images).
 */
public class AdImageManager {

    private static final Map<String, AdImageManager> INSTANCES = new HashMap<>();

    private final List<AdImage> images = new ArrayList<>();
    private final List<AdImage> creatives = new ArrayList<>();
    private final PublishSubject<Object> changes = PublishSubject.create();

    /**
     * The manager kept for the key; with create, a new one when there is none yet (else null).
     */
    public static synchronized AdImageManager getInstance(String key, boolean create) {
        AdImageManager manager = INSTANCES.get(key);
        if (manager == null && create) {
            manager = new AdImageManager();
            INSTANCES.put(key, manager);
        }
        return manager;
    }

    /**
     * Emits (no value of interest) after each change, never on subscribing.
     */
    public Observable<Object> changes() {
        return changes;
    }

    public List<AdImage> getImages() {
        return images;
    }

    public List<AdImage> getCreatives() {
        return creatives;
    }

    public boolean hasImages() {
        return !images.isEmpty();
    }

    public boolean hasCreatives() {
        return !creatives.isEmpty();
    }

    /**
     * Goes to the creatives or the photos by its creative flag.
     */
    public void add(AdImage image) {
        (image.isCreativeImage() ? creatives : images).add(image);
        changes.onNext(image);
    }

    public void remove(AdImage image) {
        images.remove(image);
        creatives.remove(image);
        changes.onNext(image);
    }

    /**
     * The ad's photos on the server replace the photos.
     */
    public void setImages(Images serverImages) {
        fill(images, serverImages, false);
    }

    public void setCreatives(Images serverImages) {
        fill(creatives, serverImages, true);
    }

    private void fill(List<AdImage> list, Images serverImages, boolean creative) {
        list.clear();
        for (String id : serverImages.getIds()) {
            final AdImage image = new AdImage(ImageUrlBuilder.of(serverImages.getBaseUri(), id).size(ImageSize.LIST).toString(), id);
            list.add(creative ? image.setCreativeImage() : image);
        }
        changes.onNext(list);
    }

    /**
     * Uploads, one after the other, the photos and then the creatives that have no server id yet,
     * and emits them all, photos first, once every one has its id.
     */
    public Observable<List<AdImage>> uploadAll() {
        final List<AdImage> all = new ArrayList<>(images);
        all.addAll(creatives);
        return Observable.fromIterable(all)
                .concatMap(image -> image.isUploaded() ? Observable.just(image) : upload(image))
                .toList()
                .toObservable();
    }

    private static Observable<AdImage> upload(final AdImage image) {
        final String uri = image.getUri();
        final String name = uri.substring(uri.lastIndexOf('/') + 1);
        return Observable.fromCallable(() -> read(uri))
                .subscribeOn(Schedulers.io())
                .concatMap(bytes -> ApiWrapper.uploadImage(bytes, name, "image/jpeg"))
                .map(uploaded -> {
                    image.setUploaded(uploaded.getImage().getId(), uploaded.getImage().getWidth(), uploaded.getImage().getHeight());
                    return image;
                });
    }

    /**
     * A file path (from the gallery) or a content URI (from the camera).
     */
    private static byte[] read(String uri) throws IOException {
        final Context context = AppLocale.INSTANCE.getContext();
        try (InputStream in = uri.startsWith("/") ? new FileInputStream(uri) : context.getContentResolver().openInputStream(Uri.parse(uri))) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}
