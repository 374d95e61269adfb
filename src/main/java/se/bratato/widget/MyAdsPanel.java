/*
 * A panel with a title, a body and a counter badge, built from the my_ads_panel layout. Setters
 * return the panel for chaining. setCount shows the number and keeps it for getCount. setStyle
 * pairs a badge background with a text color, and NINETIES_RED is applied at creation.
 */
package se.bratato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarato.R;

import i9.AppLocale;

public class MyAdsPanel extends LinearLayout {

	/**
	 * Each style pairs a background drawable and a text color resource for the counter badge.
	 */
	public enum CounterStyle {
		NINETIES_RED(R.drawable.background_counter_nineties_red, R.color.pure_white),
		SNOW_SLUSH(R.drawable.background_counter_snow_slush, R.color.primary_grey);

		private final int backgroundRes;
		private final int colorRes;

		CounterStyle(int backgroundRes, int colorRes) {
			this.backgroundRes = backgroundRes;
			this.colorRes = colorRes;
		}
	}

	private TextView titleView;
	private TextView bodyView;
	private TextView counterView;

	private int count;

	public MyAdsPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.my_ads_panel, this, true);

		this.setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.background_panel);

		titleView = findViewById(R.id.my_ads_panel_title);
		bodyView = findViewById(R.id.my_ads_panel_text);
		counterView = findViewById(R.id.my_ads_panel_counter);

		setStyle(CounterStyle.NINETIES_RED);
	}

	public MyAdsPanel setCount(int count) {
		this.count = count;
		// %d with the app's locale prints that locale's digits; with Latin digits, 12 prints as
		// "12".
		counterView.setText(String.format(AppLocale.INSTANCE.getLocale(), "%d", count));
		return this;
	}

	public MyAdsPanel setStyle(CounterStyle style) {
		counterView.setBackgroundResource(style.backgroundRes);
		counterView.setTextColor(getResources().getColor(style.colorRes));
		return this;
	}

	public MyAdsPanel setDanger(boolean dangerous) {
		if (dangerous) {
			// The danger icon goes in the title's left slot; false clears all four slots.
			titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_danger_danger, 0, 0, 0);
		} else {
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		return this;
	}

	public MyAdsPanel setOnPanelClickListener(View.OnClickListener onPanelClickListener) {
		setOnClickListener(onPanelClickListener);
		return this;
	}

	public MyAdsPanel setBodyResource(int resId) {
		bodyView.setText(resId);
		return this;
	}

	public MyAdsPanel setTitleResource(int resId) {
		titleView.setText(resId);
		return this;
	}

	public int getCount() {
		return count;
	}
}
