/*
 * Adapts a list to a ViewPager: it makes a page view from an item when the pager asks for it and
 * removes that view when the pager drops the page. Subclasses supply createView. The view itself
 * serves as the page key, which isViewFromObject compares by identity.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager over a list: one view per item, made when the page is needed and dropped when it
 * leaves.
 */
public abstract class ListPagerAdapter<T> extends PagerAdapter {

    private final List<T> items;

    protected ListPagerAdapter(List<T> items) {
        // The list is copied, so later changes to the caller's list cannot change the page count
        // behind the pager's back.
        this.items = new ArrayList<>(items);
    }

    protected abstract View createView(ViewGroup container, T item, int position);

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = createView(container, items.get(position), position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
