/*
 * Builds the start screen: it reads the current theme's page design for the screen size to set the
 * bold title, and wires the date button to a DatePickerDialog whose choice comes back through
 * selectDate.
 */
package jp.co.gartalin.refills;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.JulianFields;
import java.util.Calendar;

/**
 * The app's start: shows the current theme's title and lets the user pick a day.
 */
public final class RefillsActivity extends BaseActivity implements DateSelectionHandler {
    private Button dateButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refills);
        titleView = (TextView) findViewById(R.id.title);
        dateButton = (Button) findViewById(R.id.date_button);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        PageDesigns designs = PageDesigns.loadDesigns(this,
                themeManager.getThemeId(this), themeManager.getThemePackageName(this),
                metrics.widthPixels, metrics.heightPixels, 0, 0);
        title = designs.title;
        titleView.setText(title);
        titleView.setTypeface(boldTypeface);

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar today = Calendar.getInstance();
                // The dialog opens on today; Calendar.MONTH is 0-based, as DatePicker expects.
                new DatePickerDialog(RefillsActivity.this,
                        new DatePickerListeners.DateSetListener(RefillsActivity.this),
                        today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                        today.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    public void selectDate(long julianDay, boolean animate) {
        // The selected id kept by the base activity is the Julian day itself.
        selectedId = julianDay;
        // Converts the Julian day back to a LocalDate by setting JULIAN_DAY on any date, then
        // shows it as year-month-day.
        dateButton.setText(LocalDate.ofEpochDay(0).with(JulianFields.JULIAN_DAY, julianDay).toString());
    }
}
