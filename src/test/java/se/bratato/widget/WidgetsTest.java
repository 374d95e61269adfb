package se.bratato.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.drarato.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import se.bratato.widget.multiview.MultiView;
import se.bratato.widget.seekbar.IndicatorSeekBar;
import se.bratato.widget.slidingstack.SlidingStack;
import slidingrow.SlidingRow;
import start.StandInTest;

/**
 * The shared pickers on a plain screen in the app's theme, for what no screen drives yet: the
 * check-box dialog of a MultiView, its items replaced, the seek bar's listener, a stack's new tree.
 */
public class WidgetsTest extends StandInTest {

    private static Activity screen() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class);
        screen.get().setTheme(R.style.AppTheme);
        return screen.setup().get();
    }

    /** The text the closed picker shows. */
    private static String label(MultiView view) {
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

        tick(view, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Red", label(view));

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
        view.setSelected(1);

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
        bar.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        bar.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));

        assertEquals(List.of(2), told);
        bar.setAdapter(List.of("1"));
    }

    /** The titles of the rows the stack shows, column by column. */
    private static List<String> rows(SlidingStack stack) {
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
        stack.createRoot(10, "Everything", false).addChild(11, "Boats");

        assertEquals(List.of("Everything", "Boats"), rows(stack));
    }
}
