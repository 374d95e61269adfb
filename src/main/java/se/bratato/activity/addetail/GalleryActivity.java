/*
 * Full-screen image pager with a "current / total" counter that hands the last shown page back to
 * the caller as the "position" result extra. newIntent stores the gallery as a bundle and the
 * start page. onCreate restores both and attaches a GalleryPagerAdapter to a ViewPager. The scroll
 * and select callbacks then all go through showPage, which updates the counter and the result.
 */
package se.bratato.activity.addetail;

import util.ImageGallery;
import adapter.ListPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.drarato.R;

import tracking.Analytics;
import tracking.EventTracker;
import se.bratato.activity.BaseActivity;
import se.bratato.json.JsonMapper;

public class GalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private TextView pageCounter;
    private Intent resultIntent;
    /**
     * Decoded from the intent bundle on first use by getGallery, then reused.
     */
    private ImageGallery gallery;
    private int pageCount;
    /**
     * Starts at -1 so the first showPage call always writes the counter.
     */
    private int currentPosition = -1;
    private int orientation;

    public static Intent newIntent(@NonNull Context context, @NonNull ImageGallery gallery, int page) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("extras", JsonMapper.toBundle(gallery));
        intent.putExtra("position", page);
        return intent;
    }

    private ImageGallery getGallery() {
        if (gallery == null) {
            gallery = JsonMapper.fromBundle(getIntent().getBundleExtra("extras"), ImageGallery.class);
        }
        return gallery;
    }

    /**
     * The counter text changes only when the page changes, but the result is set on every call, so
     * it always names the latest page. Example: position 0 of 5 images shows "1 / 5".
     */
    private void showPage(int position) {
        if (position != currentPosition) {
            pageCounter.setText(String.format("%d / %d", position + 1, pageCount));
            currentPosition = position;
        }
        setResult(Activity.RESULT_OK, resultIntent.putExtra("position", position));
    }

    private void updateOrientation(Configuration newConfig) {
        if (newConfig.orientation == orientation) {
            return;
        }

        orientation = newConfig.orientation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.image_gallery_title);
        com.bugsnag.android.Bugsnag.setContext("AdGallery");

        setContentView(R.layout.activity_ad_image_gallery);

        // Without the extra the gallery opens on the first image.
        int position = getIntent().getIntExtra("position", 0);

        gallery = getGallery();

        // Must exist before the pager is wired, since setCurrentItem can call back into showPage,
        // which writes to it.
        resultIntent = new Intent();

        // The number of image ids is the counter's denominator.
        pageCount = gallery.getImageIds().size();

        pageCounter = findViewById(R.id.txt_page);
        ((ImageView) findViewById(R.id.img_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = findViewById(R.id.viewpager);
        final ListPagerAdapter<String> adapter = new GalleryPagerAdapter(getContext(), gallery);
        adapter.notifyDataSetChanged();

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(position);

        updateOrientation(getResources().getConfiguration());
        showPage(position);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Rounding flips the counter once a swipe passes halfway: position 2 with offset 0.6
        // rounds to 3 and shows "4 / 5".
        showPage(Math.round(position + positionOffset));
    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        /* empty */
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("AdGallery");
        EventTracker.trackScreen("AdGallery");
    }

}
