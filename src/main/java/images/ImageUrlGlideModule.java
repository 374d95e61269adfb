/*
 * Registers a Glide loader so that an ImageUrlBuilder can be given to Glide directly as the thing
 * to load. The loader turns the builder into a GlideUrl from its toString and hands that to
 * Glide's own GlideUrl-to-InputStream loader, so fetching and decoding follow the normal URL path.
 */
package images;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Lets Glide load an ImageUrlBuilder as the address it builds (at the size last set), the way it
 * loads a URL. Named in the manifest's meta-data, where Glide finds it.
 */
public class ImageUrlGlideModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.append(ImageUrlBuilder.class, InputStream.class, new ModelLoaderFactory<ImageUrlBuilder, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<ImageUrlBuilder, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
                // Looked up once for each factory build and reused by every load this loader
                // serves.
                final ModelLoader<GlideUrl, InputStream> urls = factory.build(GlideUrl.class, InputStream.class);
                return new ModelLoader<ImageUrlBuilder, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(@NonNull ImageUrlBuilder model, int width, int height,
                                                               @NonNull Options options) {
                        // The target's width and height are passed on but do not change the
                        // address. For example, a builder left at LIST yields
                        // {baseUri}/{id}/320/240/cropped.jpg.
                        return urls.buildLoadData(new GlideUrl(model.toString()), width, height, options);
                    }

                    @Override
                    public boolean handles(@NonNull ImageUrlBuilder model) {
                        // Any builder can produce an address, so every model is accepted.
                        return true;
                    }
                };
            }

            // The factory holds nothing that needs releasing.
            @Override
            public void teardown() {
            }
        });
    }
}
