/*
 * Lists location search results in the same row layout and ViewHolder as the category search, and
 * reuses its highlight for the matched text. Each row shows the name of the region above it only
 * when that region is not at the top of the tree. A tap passes the location's id to the listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarato.R;

import java.util.List;

import location.LocationItem;

/**
 * The locations found by a name search: each row shows the name, with the searched text in bold,
 * above the name of its region. Tapping a row reports its id.
 */
public class LocationAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    public interface OnLocationChosenListener {
        void onLocationChosen(int locationId);
    }

    private final Context context;
    private final List<LocationItem.LocationNode> locations;
    private final OnLocationChosenListener listener;
    /**
     * Empty until set, so no text is bold. Rows already bound keep their old highlight until the
     * adapter rebinds them.
     */
    private String searchQuery = "";

    public LocationAdapter(Context context, List<LocationItem.LocationNode> locations, OnLocationChosenListener listener) {
        this.context = context;
        this.locations = locations;
        this.listener = listener;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_filter_search, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.ViewHolder holder, int position) {
        final LocationItem.LocationNode location = locations.get(position);
        holder.name.setText(CategoryAdapter.highlight(location.getName(), searchQuery));
        LocationItem.LocationNode parent = location.getParent();
        // For a location directly under a top-level region, the second line stays empty. The blank
        // is set explicitly so a recycled row does not keep an old region name.
        holder.parent.setText(parent != null && parent.getParent() != null ? parent.getName() : "");
        holder.itemView.setOnClickListener(v -> listener.onLocationChosen(location.getId()));
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }
}
