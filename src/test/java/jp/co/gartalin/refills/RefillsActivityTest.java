/*
 * Drives RefillsActivity under Robolectric, checking the title's text and bold face, that
 * getNextId counts up from 1 on a fresh activity, and that a day chosen in the date dialog reaches
 * both selectedId and the date button's label.
 */
package jp.co.gartalin.refills;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RefillsActivityTest {

    @Test
    public void startsWithTheThemeTitleAndTakesAPickedDay() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are read.
        RefillsActivity activity = Robolectric.buildActivity(RefillsActivity.class).setup().get();
        assertEquals("Refills Plain", activity.titleView.getText().toString());
        assertEquals(Typeface.DEFAULT_BOLD, activity.titleView.getTypeface());
        assertEquals(1L, activity.getNextId());
        assertEquals(2L, activity.getNextId());

        Button dateButton = activity.findViewById(R.id.date_button);
        assertEquals("Pick a date", dateButton.getText().toString());
        dateButton.performClick();
        // getLatestDialog gives the most recently shown dialog, so it is read only after the click
        // has opened the picker.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based: 1 is February.
        dialog.updateDate(2024, 1, 29);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the positive button before the assertions
        // read its results.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2460370L, activity.selectedId);
        // The label shows the picked day as year-month-day, with the 0-based month 1 turned back
        // into 02.
        assertEquals("2024-02-29", dateButton.getText().toString());
    }
}
