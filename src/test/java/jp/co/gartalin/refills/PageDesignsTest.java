/*
 * Checks PageDesigns, which reads a theme's page layout into nested design objects of rects,
 * fonts, colours and weekday data. The first test reads the built-in theme through getInstance.
 * The second shows loadDesigns scaling layouts to a given display size through RefillsDisplayInfo,
 * caching a result per argument set and making the latest load the one getInstance returns.
 * Further tests cover the fallback to the built-in theme when a theme package is missing, and the
 * static parsers and attribute reader.
 */
package jp.co.gartalin.refills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class PageDesignsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getInstanceReadsTheBuiltInTheme() {
        // Scaled or not, as the last loadDesigns left it: these values do not scale.
        PageDesigns designs = PageDesigns.getInstance(app);
        // The built-in theme declares a 480 by 800 page; these are the reference sizes that
        // loadDesigns scales from.
        assertEquals("Refills Plain", designs.title);
        assertEquals(480, designs.width);
        assertEquals(800, designs.height);
        assertEquals(app.getPackageName(), designs.packageName);

        PageDesigns.LabelDesign day = designs.dayDesign.day;
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, day.align);
        assertEquals(TypedValue.COMPLEX_UNIT_PX, day.fontSizeUnit);
        assertEquals(Typeface.SERIF, day.typeface);
        assertEquals(Typeface.BOLD, day.typeStyle);
        assertEquals(Color.parseColor("#212121"), day.color);
        assertEquals(7, designs.dayDesign.weekdaystr.length);
        assertEquals(Color.parseColor("#C62828"), designs.dayDesign.suncolor);
        for (int weekday = 0; weekday < 7; weekday++) {
            // Each weekday slot carries its own index as its day of week, 0 through 6.
            assertEquals(weekday, designs.weekDesign.days[weekday].dayOfWeek);
        }
        assertEquals(12, designs.monthDesign.monthnamestr.length);
        assertEquals(Typeface.MONOSPACE, designs.monthDesign.day.typeface);
        assertEquals(Typeface.BOLD, designs.taskDesign.title.typeStyle);
        assertNotNull(designs.detailDesign.headerTitleFont);
    }

    @Test
    public void loadDesignsScalesToTheDisplayAndCachesPerKey() {
        // Display 960 by 1200 against the theme's 480 by 800 gives 2.0 across and 1.5 down.
        PageDesigns scaled = PageDesigns.loadDesigns(app, 0, app.getPackageName(), 960, 1200, 0, 0);
        assertEquals(2.0, RefillsDisplayInfo.getInstance().getScaleX(), 0);
        assertEquals(1.5, RefillsDisplayInfo.getInstance().getScaleY(), 0);
        // Rect(20, 60, 139, 139) scaled by 2 and 1.5; px sizes by the smaller factor, sp ones not.
        assertEquals(new Rect(40, 90, 278, 208), scaled.dayDesign.day.rect);
        assertEquals(72f, scaled.dayDesign.day.fontSize, 0);
        assertEquals(18f, scaled.dayDesign.year.fontSize, 0);
        assertEquals(new Rect(20, 135, 478, 388), scaled.weekDesign.days[0].focus);
        // The scaled result becomes the instance that getInstance returns from then on.
        assertSame(scaled, PageDesigns.getInstance(app));

        // The same arguments give back the cached object; changing the sixth argument builds a new
        // one with the same layout.
        assertSame(scaled, PageDesigns.loadDesigns(app, 0, app.getPackageName(), 960, 1200, 0, 0));
        PageDesigns other = PageDesigns.loadDesigns(app, 0, app.getPackageName(), 960, 1200, 1, 0);
        assertNotSame(scaled, other);
        assertEquals(scaled.dayDesign.day.rect, other.dayDesign.day.rect);
        // Without a display size the design keeps its own.
        PageDesigns unscaled = PageDesigns.loadDesigns(app, 0, app.getPackageName(), 0, 0, 2, 0);
        assertEquals(new Rect(20, 60, 139, 139), unscaled.dayDesign.day.rect);
    }

    @Test
    public void aThemePackageThatIsNotInstalledFallsBackToTheme0() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("theme_id", 7).putString("theme_package_name", "jp.example.missing.theme").commit();
        ThemeManager themes = ThemeManager.getInstance(app);
        PageDesigns designs = PageDesigns.loadDesigns(app, themes.getThemeId(app),
                themes.getThemePackageName(app), 0, 0, 0, 0);
        // The catalog id from preferences is kept, while title and package come from the
        // application's own theme.
        assertEquals(7, designs.catalogId);
        assertEquals("Refills Plain", designs.title);
        assertEquals(app.getPackageName(), designs.packageName);
    }

    @Test
    public void parsesAttributeValues() throws Exception {
        // Width and height become inclusive right and bottom edges; any other count gives zeros.
        assertEquals(new Rect(10, 20, 109, 69), PageDesigns.parseRect("10,20,100,50"));
        assertEquals(new Rect(), PageDesigns.parseRect("10,20,100"));
        assertEquals(new Rect(), PageDesigns.parseRect(""));
        // An unparsable colour gives 0, while named colours such as "red" are accepted.
        assertEquals(0, PageDesigns.parseColor("no such colour"));
        assertEquals(Color.RED, PageDesigns.parseColor("red"));
        assertEquals(TypedValue.COMPLEX_UNIT_DIP, PageDesigns.parseFontSizeUnit("dp"));
        // With no unit given, the size is taken as scaled pixels.
        assertEquals(TypedValue.COMPLEX_UNIT_SP, PageDesigns.parseFontSizeUnit(null));
        assertEquals(Typeface.BOLD_ITALIC, PageDesigns.parseTypeStyle("BOLDITALIC"));
        // Style names match only in upper case, so "bold" falls back to NORMAL.
        assertEquals(Typeface.NORMAL, PageDesigns.parseTypeStyle("bold"));

        PageDesigns.WeekDesign week = new PageDesigns().weekDesign;
        week.topofweek = 1;
        week.computeWeekdays();
        // With the week starting on 1, each slot holds (1 + index) mod 7, so the last slot wraps
        // to 0.
        assertEquals(Arrays.toString(new int[] { 1, 2, 3, 4, 5, 6, 0 }), Arrays.toString(week.weekdayAt));

        // A font file that the theme's assets lack falls back to the default face.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<year typeface=\"NoSuchFont\" />"));
        // Moves the parser onto the start tag so that parseAttributes can read its attributes.
        parser.next();
        PageDesigns.LabelDesign label = new PageDesigns().new LabelDesign();
        label.parseAttributes(app, parser);
        assertSame(Typeface.DEFAULT, label.typeface);
    }
}
