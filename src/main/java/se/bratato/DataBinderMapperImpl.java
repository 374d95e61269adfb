/*
 * Maps data-binding layout ids to generated binding classes for this module. The one known layout,
 * classic_shops_list_item, has its root view tag checked before ClassicShopsListItemBinding is
 * built. Other layouts are left to the library mapper returned by collectDependencies.
 */
package se.bratato;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.drarato.R;

import java.util.ArrayList;
import java.util.List;

import s8.ClassicShopsListItemBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a layout resource id to a local index; SparseIntArray.get returns 0 for unknown ids,
     * which the > 0 checks treat as not handled here.
     */
    private static final SparseIntArray layoutTypes = new SparseIntArray(1);

    static {
        layoutTypes.put(R.layout.classic_shops_list_item, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutTypes.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1: {
                    // The root view tag must match the variant recorded for this layout; any other
                    // tag fails with an error that names the tag received.
                    if ("layout/classic_shops_list_item_0".equals(tag)) {
                        return new ClassicShopsListItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for classic_shops_list_item is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // For view arrays, null or empty input gives null. For the known layout the first view
        // must carry a tag, and null is returned either way.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutTypes.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // The reverse of the tag check in getDataBinder; 0 for any other tag.
        return "layout/classic_shops_list_item_0".equals(tag) ? R.layout.classic_shops_list_item : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // BR._all (0) is the only binding id known here.
        return localId == 0 ? "_all" : null;
    }
}
