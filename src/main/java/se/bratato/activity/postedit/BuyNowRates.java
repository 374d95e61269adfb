/*
 * Table layout that inflates a fixed header row and lets callers append category rows, each with a
 * standard and a member rate, through addRateRow. In the layout editor it fills itself with sample
 * rows so the preview shows content.
 */
package se.bratato.activity.postedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.drarato.R;

/**
 * Table of buy now rates per category.
 */
public class BuyNowRates extends TableLayout {
  public BuyNowRates(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(final Context context) {
    final LayoutInflater layoutInflater = LayoutInflater.from(context);
    layoutInflater.inflate(R.layout.buy_now_rates_header, this);

    // isInEditMode is true only during design-time preview, so these literal rows never appear at
    // runtime.
    if (isInEditMode()) {
      addRateRow("Electronics", "5%", "2.5%");
      addRateRow("Electronics Accessories", "10%", "5%");
      addRateRow("Fashion, Health & Beauty", "15%", "10%");
      addRateRow("Home & Garden", "10%", "7.5%");
      addRateRow("Hobby, Sport & Kids", "5%", "3%");
    }
  }

  public void addRateRow(final String category, final String standardRate, final String memberRate) {
    final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
    // The row is inflated without attaching it, so it gets layout params from this table and is
    // then added exactly once by addView.
    final View rowView = layoutInflater.inflate(R.layout.buy_now_rates_row, this, false);

    final TextView labelView = rowView.findViewById(R.id.buy_now_rates_row_label);
    final TextView standardView = rowView.findViewById(R.id.buy_now_rates_row_standard);
    final TextView memberView = rowView.findViewById(R.id.buy_now_rates_row_member);

    labelView.setText(category);
    standardView.setText(standardRate);
    memberView.setText(memberRate);

    addView(rowView);
  }
}
