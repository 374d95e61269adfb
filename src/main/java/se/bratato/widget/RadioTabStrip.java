/*
 * Supplies the tab strip that the abstract layout asks for: it inflates the radio tab strip layout
 * with this view as root, attaching it here, and returns the TabStrip found among the new
 * children.
 */
package se.bratato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.drarato.R;

import ga.AbstractTabStripLayout;

public class RadioTabStrip extends AbstractTabStripLayout {

    public RadioTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TabStrip inflateTabStrip() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.radio_tab_strip_widget, this);
        return (TabStrip) view.findViewById(R.id.radio_tab_strip);
    }

}
