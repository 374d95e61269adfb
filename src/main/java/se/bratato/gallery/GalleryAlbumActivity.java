/*
 * Loads every image path from MediaStore once, newest first, into a grid, and keeps the chosen
 * paths in a list capped at maxCount. Each tap toggles a path, refreshes the grid so chosen cells
 * dim, and updates the title count and the done button. Done returns the chosen list in tap order.
 */
package se.bratato.gallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drarato.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import localization.LocalizedText;

import se.bratato.activity.BaseActivity;

import util.ViewUtils;

/**
 * Picks up to a given number of the device's photos, newest first; a tap chooses or unchooses a
 * photo. Returns RESULT_OK with the chosen photos' file paths under "imagesPath".
 */
public class GalleryAlbumActivity extends BaseActivity {

    private final List<String> photos = new ArrayList<>();
    /**
     * Declared as an ArrayList because putStringArrayListExtra needs one; the tap order is the
     * order returned.
     */
    private final ArrayList<String> chosen = new ArrayList<>();
    private int maxCount;
    private View doneButton;

    public static Intent createIntent(Context context, int maxCount) {
        return new Intent(context, GalleryAlbumActivity.class).putExtra("maxCount", maxCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_album);
        // Without the extra, one photo may be chosen.
        maxCount = getIntent().getIntExtra("maxCount", 1);

        // DATA yields each image's file path, sorted by DATE_ADDED descending. try-with-resources
        // closes the cursor, and a null cursor leaves the list empty so the empty view shows.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
        }

        final GridView grid = findViewById(R.id.gallery_album_grid);
        final PhotoAdapter adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            final String photo = photos.get(position);
            // Paths are compared by string equality. At the cap, a tap on a new photo is ignored
            // without notice: with maxCount 3 and three chosen, a fourth is not added, but tapping
            // a chosen one frees a slot.
            if (chosen.contains(photo)) {
                chosen.remove(photo);
            } else if (chosen.size() < maxCount) {
                chosen.add(photo);
            }
            adapter.notifyDataSetChanged();
            showCount();
        });
        ViewUtils.setVisible(grid, !photos.isEmpty());
        ViewUtils.setVisible(findViewById(R.id.gallery_album_empty), photos.isEmpty());

        doneButton = findViewById(R.id.gallery_album_done);
        doneButton.setOnClickListener(v -> {
            // An empty result cannot be sent, because showCount keeps this button disabled until a
            // photo is chosen.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("imagesPath", chosen));
            finish();
        });
        showCount();
    }

    private void showCount() {
        // Also runs at the end of onCreate, which must come after doneButton is assigned because
        // this method uses it.
        setTitle(LocalizedText.format(R.string.gallery_album_title, "count", chosen.size(), "max", maxCount));
        doneButton.setEnabled(!chosen.isEmpty());
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public String getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ImageView view = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
            // Square cells, a third of the grid's width each.
            final int size = parent.getWidth() / 3;
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            // Chosen photos are dimmed.
            view.setAlpha(chosen.contains(getItem(position)) ? 0.4f : 1f);
            // Loads the file at the path and centre-crops it into the square cell. Glide cancels
            // any earlier load on a reused view before starting this one.
            Glide.with(view).load(new File(getItem(position))).apply(new RequestOptions().centerCrop()).into(view);
            return view;
        }
    }
}
