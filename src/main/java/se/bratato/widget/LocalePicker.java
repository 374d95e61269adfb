/*
 * Shows one or two locale choices as inflated rows, and each row reports its locale key to the
 * listener when clicked. setLocales clears the children and inflates a layout for the given count;
 * any other size leaves the picker empty.
 */
package se.bratato.widget;

import util.ViewUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarato.R;

import java.util.Map;

public class LocalePicker extends LinearLayout {
	public interface OnLocaleSelectedListener {
		void onLocaleSelected(String locale);
	}

	public LocalePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void bindLocales(Map<String, CharSequence> locales, final OnLocaleSelectedListener listener) {
		int index = 0;
		for (final Map.Entry<String, CharSequence> entry : locales.entrySet()) {
			// The n-th map entry in iteration order binds to the n-th child, which must be a
			// ViewGroup whose first child is the TextView. An unordered map can therefore swap the
			// left and right entries.
			ViewGroup group = (ViewGroup) getChildAt(index);
			TextView text = (TextView) group.getChildAt(0);
			text.setText(entry.getValue());
			group.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onLocaleSelected(entry.getKey());
				}
			});
			index++;
		}
	}

	public void setLocales(Map<String, CharSequence> locales, OnLocaleSelectedListener listener) {
		removeAllViewsInLayout();

		switch (locales.size()) {
			case 1:
				LinearLayout.inflate(getContext(), R.layout.locale_picker_single, this);
				bindLocales(locales, listener);
				break;
			case 2:
				LinearLayout.inflate(getContext(), R.layout.locale_picker_left, this);
				LinearLayout.inflate(getContext(), R.layout.locale_picker_right, this);
				bindLocales(locales, listener);
				break;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The layout and, through ViewUtils.setEnabledCompat, every view below it take the
		// requested state.
		super.setEnabled(enabled);
		ViewUtils.setEnabledCompat(this, enabled);
	}
}
