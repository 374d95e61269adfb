/*
 * Shows an icon-font glyph before or after the view's text and keeps the plain text in a separate
 * field, which getText returns. A TextWatcher stores each text change in that field and calls
 * updateText. updateText builds the combined text and sets it with the watcher detached, so the
 * rebuild is not stored as new text. The icon and its side come from XML or setIcon. All-caps is
 * done by a transformation that upper-cases only the text part and leaves the glyph's characters
 * as they are.
 */
package se.bratato.widget;


import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import styleable.StyleableResolver;

import spans.IconSpan;

import styleable.StyleableAttrs;

public class IconicTextView extends TextView {

	private SpannableString icon = null;
	private CharSequence text = null;
	private boolean iconOnRight = false;
	private TextWatcher textWatcher;

	public IconicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	private void init(AttributeSet attrs, int definedStyle) {

		// Captures any text set from XML before the watcher exists.
		text = super.getText();

		// In the layout preview no icon or watcher is set up, so the text shows as given.
		if (isInEditMode()) return;

		textWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				text = s;
				updateText();
			}
		};

		String icon = null;

		if (attrs != null) {
			// Index 0 holds the icon string. An integer 1 at index 1 puts the icon on the right;
			// any other value keeps it on the left.
			TypedArray arr = getContext().obtainStyledAttributes(attrs, StyleableAttrs.ICONIC_TEXT_VIEW, 0, definedStyle);
			icon = arr.getString(0);
			if (arr.getInteger(1, 0) == 1) {
				this.iconOnRight = true;
			}
			arr.recycle();
		}

		boolean isAllCaps = false;

		// Only textAllCaps is taken from the TextAppearance attributes, and its index is resolved
		// by name.
		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, StyleableResolver.getStyleableArray("TextAppearance"), 0, definedStyle);

		if (a != null) {
			for (int i = 0, n = a.getIndexCount(); i < n; ++i) {
				int attr = a.getIndex(i);

				if (attr == StyleableResolver.getStyleableIndex("TextAppearance_textAllCaps")) {
					isAllCaps = a.getBoolean(attr, false);
				}

			}
			a.recycle();
		}

		// reset all-caps, otherwise it will uppercase the icon as well and we don't want that
		super.setAllCaps(false);

		// Goes through the override below, so the transformation that spares the icon is installed
		// instead of the built-in one.
		if (isAllCaps) {
			setAllCaps(true);
		}

		addTextChangedListener(textWatcher);
		setIcon(icon);
	}

	private void updateText() {

		// Text that already starts with the icon plus a space, or with the icon on the right ends
		// with a space plus the icon, is treated as already combined, so the icon is not added twice.
		if (text != null && icon != null && (iconOnRight ? text.toString().endsWith(" " + icon) : text.toString().startsWith(icon.toString() + " "))) {
			return;
		}

		// Without detaching, setText would fire afterTextChanged, which would store the combined
		// text as the plain text and call this method again.
		removeTextChangedListener(textWatcher);

		setText(iconOnRight ? getCombinedTextIconRight() : getCombinedTextIconLeft());

		addTextChangedListener(textWatcher);
	}

	private CharSequence getCombinedTextIconLeft() {
		// Example: a one-character icon and the text "Hi" give icon, space, "Hi", four characters
		// in all, with the sans-serif span over the last two. The space is added only when both
		// parts exist; null or empty text gives the icon alone.
		SpannableStringBuilder combined = new SpannableStringBuilder();
		if (icon != null) {
			combined.append(icon);
		}
		if (icon != null && text != null && text.length() > 0) {
			combined.append(" ");
		}
		if (text != null && text.length() > 0) {
			SpannableString textSpan = new SpannableString(text);
			textSpan.setSpan(new TypefaceSpan("sans-serif"), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			combined.append(textSpan);
		}
		return combined;
	}

	private CharSequence getCombinedTextIconRight() {
		// Mirror of the left variant: the text "Hi" and a one-character icon give "Hi", space,
		// icon.
		SpannableStringBuilder combined = new SpannableStringBuilder();
		if (text != null && text.length() > 0) {
			SpannableString textSpan = new SpannableString(text);
			textSpan.setSpan(new TypefaceSpan("sans-serif"), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			combined.append(textSpan);
		}
		if (icon != null && text != null && text.length() > 0) {
			combined.append(" ");
		}
		if (icon != null) {
			combined.append(icon);
		}
		return combined;
	}

	public IconicTextView setIcon(String icon) {
		if (!TextUtils.isEmpty(icon)) {
			SpannableString iconSpan = new SpannableString(icon);
			Typeface typeface = BetterTextView.loadTypeface(getContext(), "icon_fonts.ttf");
			iconSpan.setSpan(new IconSpan(typeface, new IconSpan.OffsetProvider() {
				@Override
				public int getOffset(TextPaint paint) {
					// ascent() is negative, so this returns a positive eighth of its size: an
					// ascent of -40 gives 5.
					return -(int) (paint.ascent() / 8);
				}
			}), 0, icon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			this.icon = iconSpan;
			updateText();
		} else {
			this.icon = null;
		}

		return this;
	}

	public CharSequence getIcon() {
		return this.icon;
	}

	/**
	 * Returns the text without the icon, not the combined text on screen.
	 */
	@Override
	public CharSequence getText() {
		return this.text;
	}

	@Override
	public void setAllCaps(boolean allCaps) {
		if (allCaps) {
			setTransformationMethod(new AllCapsTransformation(getContext()));
		} else {
			setTransformationMethod(null);
		}
		// Rebuilds so that the new transformation applies to the current text.
		updateText();
	}

	/**
	 * Uppercases everything but the icon, keeps the icon characters as they are, and copies
	 * spans from the source at the same offsets.
	 */
	private class AllCapsTransformation implements TransformationMethod {
		private final Locale locale;

		public AllCapsTransformation(Context context) {
			// The locale is read once, when the transformation is created.
			locale = context.getResources().getConfiguration().locale;
		}

		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			if (source == null) {
				return null;
			}

			String text = source.toString();

			// if a span has been applied, apply the span characters to the capitalised string
			if (icon != null && text.startsWith(icon.toString()) && source instanceof Spanned) {
				// With the icon on the left, only the part after the icon is upper-cased. Spans
				// are copied at the same offsets, which keeps the icon span over the glyph.
				SpannableString spannableText = new SpannableString(icon.toString() + text.substring(icon.length()).toUpperCase(locale));
				TextUtils.copySpansFrom((Spanned) source, 0, source.length(), null, spannableText, 0);
				return spannableText;
			} else if (icon != null && text.endsWith(icon.toString()) && source instanceof Spanned) {
				SpannableString spannableText = new SpannableString(text.substring(0, text.length() - icon.length()).toUpperCase(locale) + icon.toString());
				TextUtils.copySpansFrom((Spanned) source, 0, source.length(), null, spannableText, 0);
				return spannableText;
			} else {
				// Without a matching icon or spans, the whole string is upper-cased and returned
				// without spans.
				return text.toUpperCase(locale);
			}
		}

		@Override
		public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
			// no action
		}
	}
}
