/*
 * A week table with a label column and an hours column, listed from Monday through Sunday.
 * setLocale rebuilds both columns and stores each day's row ids on the Day constants. setHours
 * finds a day's rows by those ids, so setLocale must run first, as init does. A highlighted day
 * gets bold primary_dark text on its label, times and dash; any other day gets default weight in
 * primary_grey.
 */
package se.bratato.widget;

import util.ViewUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarato.R;

import java.util.Locale;

import androidx.core.content.ContextCompat;

public class OpeningHours extends LinearLayout {

	public enum Day {
		SUNDAY(R.string.sunday_short),
		MONDAY(R.string.monday_short),
		TUESDAY(R.string.tuesday_short),
		WEDNESDAY(R.string.wednesday_short),
		THURSDAY(R.string.thursday_short),
		FRIDAY(R.string.friday_short),
		SATURDAY(R.string.saturday_short);

		/**
		 * String resource for the day's short label.
		 */
		private final int labelRes;
		/**
		 * Enum constants are shared process-wide, so these ids are generated once and every
		 * OpeningHours view gives the day's rows the same ids.
		 */
		private int labelViewId;
		private int hoursViewId;

		Day(int labelRes) {
			this.labelRes = labelRes;
		}
	}

	public OpeningHours(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.opening_hours, this, true);
		setLocale(Locale.ENGLISH);

		if (isInEditMode()) {
			// Preview sample; Wednesday and Sunday keep their rows as inflated.
			setHours(Day.MONDAY, "8:00 am", "11:30 pm", false);
			setHours(Day.TUESDAY, "9:00 am", "7:00 pm", true); // highlighted
			setHours(Day.THURSDAY, "9:00 am", "11:30 pm", false);
			setHours(Day.FRIDAY, "10:00 am", "11:30 pm", false);
			setHours(Day.SATURDAY, "11:45 am", "11:30 pm", false);
		}
	}

	public void setHours(Day day, String from, String to, boolean highlighted) {
		// The search covers only this view, so a shared id still finds this instance's row. Each
		// hours row holds the from, dash and to views.
		View hoursView = findViewById(day.hoursViewId);
		TextView fromTextView = (TextView) hoursView.findViewById(R.id.opening_hour_from);
		TextView toTextView = (TextView) hoursView.findViewById(R.id.opening_hour_to);
		TextView dashTextView = (TextView) hoursView.findViewById(R.id.opening_hour_middle);

		fromTextView.setText(from);
		toTextView.setText(to);
		// The dash is written only here, so rows never passed to setHours show whatever the layout
		// gives them.
		dashTextView.setText("-");

		TextView labelTextView = (TextView) findViewById(day.labelViewId);
		if (highlighted) {
			setTypefaceFor(Typeface.DEFAULT_BOLD, labelTextView, fromTextView, toTextView, dashTextView);
			setTextColorRes(R.color.primary_dark, labelTextView, fromTextView, toTextView, dashTextView);
		} else {
			setTypefaceFor(Typeface.DEFAULT, labelTextView, fromTextView, toTextView, dashTextView);
			setTextColorRes(R.color.primary_grey, labelTextView, fromTextView, toTextView, dashTextView);
		}
	}

	private void setTextColorRes(int colorRes, TextView... tvs) {
		int color = ContextCompat.getColor(getContext(), colorRes);
		for (TextView tv : tvs) {
			tv.setTextColor(color);
		}
	}

	private void setTypefaceFor(Typeface typeface, TextView... tvs) {
		for (TextView tv : tvs) {
			tv.setTypeface(typeface);
		}
	}

	public void setLocale(Locale locale) {
		ViewGroup labelContainer = (ViewGroup) findViewById(R.id.opening_hours_labels);
		ViewGroup hoursContainer = (ViewGroup) findViewById(R.id.opening_hours_hours);

		// Clearing both columns lets the method run again without duplicating rows.
		labelContainer.removeAllViews();
		hoursContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// the week is listed starting from Monday, wrapping around to Sunday
		int offset = 1;
		// Trace: offsets 1 to 6 give Monday to Saturday; on the seventh pass the offset reaches 7,
		// resets to 0 and gives Sunday.
		for (int i = 0; i < Day.values().length; i++) {
			if (offset == Day.values().length) {
				offset = 0;
			}
			Day day = Day.values()[offset];

			TextView label = (TextView) inflater.inflate(R.layout.opening_hour_label, labelContainer, false);
			// The day's ids are generated on the first call and kept, so each view finds its own rows.
			int labelId = day.labelViewId != 0 ? day.labelViewId : ViewUtils.generateId();
			label.setId(labelId);
			label.setText(day.labelRes);
			day.labelViewId = labelId;
			labelContainer.addView(label);

			View hours = inflater.inflate(R.layout.opening_hour_hours, hoursContainer, false);
			int hoursId = day.hoursViewId != 0 ? day.hoursViewId : ViewUtils.generateId();
			hours.setId(hoursId);
			day.hoursViewId = hoursId;
			hoursContainer.addView(hours);

			offset++;
		}
	}
}
