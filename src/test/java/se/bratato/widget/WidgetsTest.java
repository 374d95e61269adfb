/*
 * Checks the shared widgets one by one, each built on a bare AppCompatActivity themed with
 * AppTheme and driven through its public methods. Views are measured and laid out at fixed widths
 * with layout, or drawn onto bitmaps, and then checked for what they show. NATIVE graphics mode
 * makes measuring and drawing real, so text-size and icon-bounds results follow actual font
 * metrics. StandInTest's api supplies the ad JSON used for the ad rows.
 */
package se.bratato.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.drarato.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;
import se.bratato.widget.multiview.MultiView;
import se.bratato.widget.seekbar.IndicatorSeekBar;
import se.bratato.widget.slidingstack.SlidingStack;
import slidingrow.SlidingRow;
import spans.IconSpan;
import start.StandInTest;

/**
 * The shared widgets on a plain screen in the app's theme, for what no screen's test reaches: the
 * check-box dialog of a MultiView, its items replaced, the seek bar's listener, a stack's new tree,
 * reused ad rows, auto-shrink and icon text, two opening-hours tables, a helper line fading out.
 * Native graphics, so text is measured at its size.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest extends StandInTest {

    /**
     * The theme is set before setup, so views built afterwards resolve AppTheme attributes.
     */
    private static Activity screen() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class);
        screen.get().setTheme(R.style.AppTheme);
        return screen.setup().get();
    }

    /** The text the closed picker shows. */
    private static String label(MultiView view) {
        // The Spinner is the MultiView's first child, and its adapter's view at position 0 is the
        // text shown while closed.
        Spinner spinner = (Spinner) view.getChildAt(0);
        return ((TextView) spinner.getAdapter().getView(0, null, spinner)).getText().toString();
    }

    /** Opens the picker's dialog and ticks the entry; the dialog. */
    private static AlertDialog tick(MultiView view, int entry) {
        view.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(null, entry, entry);
        return dialog;
    }

    @Test
    public void checkBoxDialogKeepsTheChoiceAndItsLabelWhenLeftWithoutOk() {
        MultiView view = new MultiView(screen(), false);
        view.setRequiredSelection(true);
        view.setHint("Colour");
        view.addItem("r", "Red");
        view.addItem("g", "Green");
        view.setSelected(0);

        // Green is ticked and then dismissed with the negative button. The label must stay "Red",
        // even though selection is required.
        tick(view, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs any updates the dismissal posted before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Red", label(view));

        // Cancelling the dialog instead of pressing a button must also leave only "r" selected.
        tick(view, 1).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("r"), view.getSelectedKeys());
        assertEquals("Red", label(view));
    }

    @Test
    public void pickerShowsOnlyItsNewItemsAndKeepsThemWithAllIfEmpty() {
        MultiView view = new MultiView(screen(), true);
        view.addItem("a", "A");
        view.addItem("b", "B");
        view.clearItems();
        view.addItem("c", "C");
        view.addItem("d", "D");
        view.setAllIfEmpty(true);
        // After clearItems, index 1 refers to D, the second new item.
        view.setSelected(1);

        // A count of 2 shows that the cleared items A and B are gone.
        assertEquals(2, view.getCount());
        assertEquals("D", view.getSelectedValue());
        assertEquals(Set.of("d"), view.getSelectedKeys());
    }

    @Test
    public void seekBarTellsOnlyTheIndicatorItStopsAtAndTakesOneEntry() {
        IndicatorSeekBar bar = new IndicatorSeekBar(screen(), null);
        List<Integer> told = new ArrayList<>();
        bar.setOnItemClickListener((parent, view, position, id) -> told.add(position));
        bar.setAdapter(List.of("1", "2", "3"));
        bar.setProgress(2);
        // The bar is drawn twice, but the listener must hear position 2 only once.
        bar.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        bar.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));

        assertEquals(List.of(2), told);
        // A one-entry adapter must be accepted without throwing.
        bar.setAdapter(List.of("1"));
    }

    /** The titles of the rows the stack shows, column by column. */
    private static List<String> rows(SlidingStack stack) {
        // Reads each column's rows from first to last, so the list is ordered left to right, top
        // to bottom.
        List<String> titles = new ArrayList<>();
        for (int column = 0; column < stack.getChildCount(); column++) {
            ViewGroup rows = (ViewGroup) stack.getChildAt(column);
            for (int row = 0; row < rows.getChildCount(); row++) {
                titles.add(((TextView) rows.getChildAt(row)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void newTreeReplacesTheOneShown() {
        SlidingStack stack = new SlidingStack(screen(), null);
        SlidingRow cars = stack.createRoot(0, "All", false).addChild(1, "Cars");
        cars.addChild(2, "Vans");
        stack.setSelected(cars);
        // A second createRoot after selecting Cars must drop the old tree entirely, Vans included.
        stack.createRoot(10, "Everything", false).addChild(11, "Boats");

        assertEquals(List.of("Everything", "Boats"), rows(stack));
    }

    private static void layout(View view, int width) {
        // The width is exact and the height unspecified, so the view picks its own height; it is
        // then placed at that size.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    private static SimpleAd ad(JsonObject json) {
        return JsonMapper.fromJson(json.toString(), SimpleAd.class);
    }

    @Test
    public void aReusedAdRowShowsTheVerifiedAndFreeDeliveryLabelsOfEachAd() {
        AdItemView row = new AdItemView(screen());
        JsonObject plain = api.ad("a1002");
        plain.remove("buy_now_options");
        JsonObject labelled = api.ad("a1002");
        labelled.add("account", JsonParser.parseString("{\"id\":\"u1\",\"traits\":{\"verified\":true}}"));
        labelled.add("buy_now_options", JsonParser.parseString("{\"free_delivery\":true}"));

        // Binding plain, then labelled, then plain again on the same row checks that a reused row
        // resets its labels.
        row.bind(ad(plain), false, true, true, true, false);
        row.bind(ad(labelled), false, true, true, true, false);
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_verified).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_free_delivery).getVisibility());
        row.bind(ad(plain), false, true, true, true, false);
        // Only the free-delivery label is checked after the second plain bind.
        assertEquals(View.GONE, row.findViewById(R.id.list_item_free_delivery).getVisibility());
    }

    @Test
    public void anAutoShrinkTextFitsItsWidthInItsHeightAndGrowsBackForShorterText() {
        Activity activity = screen();
        BetterTextView fixed = new BetterTextView(activity);
        BetterTextView shrinking = new BetterTextView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.autoShrink, "true").build());
        fixed.setText("A title far too long for one narrow row");
        shrinking.setText("A title far too long for one narrow row");
        shrinking.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The size is read before any layout, as the starting point for the shrink and the
        // grow-back.
        float full = shrinking.getTextSize();

        layout(fixed, 150);
        layout(shrinking, 150);
        assertTrue(shrinking.getTextSize() < full);
        // The shrunk text must take less height than the same text in a view without auto-shrink
        // at the same width.
        assertTrue(shrinking.getMeasuredHeight() < fixed.getMeasuredHeight());
        shrinking.setText("Short");
        layout(shrinking, 150);
        // A delta of 0 requires the exact starting size to return.
        assertEquals(full, shrinking.getTextSize(), 0f);
    }

    @Test
    public void aCentredIconStaysCentredWhenTheViewIsLaidOutAgain() {
        CenteredIconBetterTextView button = new CenteredIconBetterTextView(screen(), null);
        ColorDrawable icon = new ColorDrawable(Color.BLUE);
        icon.setBounds(0, 0, 24, 24);
        button.setCompoundDrawables(icon, null, null, null);
        button.setText("Call");

        layout(button, 400);
        // Bounds are taken after the first layout at 400. Laying out at 300 and then at 400 again
        // must give the same bounds, so no offset may add up across layouts.
        Rect centred = icon.copyBounds();
        layout(button, 300);
        layout(button, 400);
        assertEquals(centred, icon.copyBounds());
    }

    @Test
    public void anAllCapsIconOnTheRightKeepsItsGlyphAndIconFont() {
        IconicTextView more = new IconicTextView(screen(), Robolectric.buildAttributeSet().addAttribute(R.attr.iconGlyph, "i")
                .addAttribute(R.attr.iconPosition, "1").addAttribute(android.R.attr.text, "details").build());
        more.setAllCaps(true);

        layout(more, 400);
        CharSequence shown = more.getLayout().getText();
        // All caps turns "details" into "DETAILS" but leaves the glyph "i" as it is. The 8
        // characters "DETAILS " put the glyph at index 8, where exactly one IconSpan must lie.
        assertEquals("DETAILS i", shown.toString());
        assertEquals(1, ((Spanned) shown).getSpans(8, 9, IconSpan.class).length);
    }

    @Test
    public void eachOfTwoOpeningHoursTablesFillsItsOwnRows() {
        Activity activity = screen();
        OpeningHours first = new OpeningHours(activity, null);
        // The second table is built and never used; the first must still fill its own rows.
        new OpeningHours(activity, null);

        first.setHours(OpeningHours.Day.MONDAY, "9:00 AM", "5:00 PM", true);
        ViewGroup hours = first.findViewById(R.id.opening_hours_hours);
        assertEquals("9:00 AM", ((TextView) hours.getChildAt(0).findViewById(R.id.opening_hour_from)).getText().toString());
    }

    @Test
    public void aHelperLineClearedAsTheFieldLosesFocusFadesOut() {
        Activity activity = screen();
        LinearLayout form = new LinearLayout(activity);
        HelperTextInputLayout category = new HelperTextInputLayout(activity, null);
        TextInputEditText field = new TextInputEditText(activity);
        TextInputEditText next = new TextInputEditText(activity);
        category.addView(field);
        form.addView(category);
        form.addView(next);
        activity.setContentView(form);
        field.requestFocus();
        category.setHelperText("Pick the closest category");
        // After setHelperText, the helper line is the layout's last child.
        TextView helper = (TextView) category.getChildAt(category.getChildCount() - 1);

        category.setHelperText(null);
        next.requestFocus();
        // Advancing the clock 300 ms lets the fade run to its end, after which the line is
        // invisible and empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.INVISIBLE, helper.getVisibility());
        assertEquals("", helper.getText().toString());
    }
}
