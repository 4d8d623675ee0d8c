/*
 * Holds state shared by the app's activity screens: an id generator, the current event id and
 * selection, a dirty flag, a text length limit, and a title view, a radio group with four radio
 * buttons and positive and negative buttons, all of which start null here. On creation it fetches
 * the theme manager for the activity and caches its regular and bold typefaces, so subclasses can
 * use them without asking the theme again.
 */
package jp.co.gartalin.refills;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class BaseActivity extends Activity {
    protected IdGenerator idGenerator = new IdGenerator();
    protected long eventId = -1;
    protected long selectedId = -1;
    protected boolean dirty = false;
    protected int maxLength = 100;
    protected String title = null;
    protected ThemeManager themeManager = null;
    protected TextView titleView = null;
    protected RadioGroup radioGroup = null;
    protected RadioButton radioFirst = null;
    protected RadioButton radioSecond = null;
    protected RadioButton radioThird = null;
    protected RadioButton radioFourth = null;
    protected Button positiveButton = null;
    protected Button negativeButton = null;
    protected Typeface regularTypeface = null;
    protected Typeface boldTypeface    = null;

    /**
     * Delegates to this activity's own IdGenerator instance, so each activity draws ids from a
     * separate generator.
     */
    public final long getNextId() {
        return this.idGenerator.nextId();
    }

    public final long getEventId() {
        return this.eventId;
    }
    
    public final int getMaxLength() {
        return this.maxLength;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before the theme lookup. Subclasses must call this method before
        // reading regularTypeface or boldTypeface, which stay null until then.
        super.onCreate(savedInstanceState);
        
        this.themeManager = ThemeManager.getInstance(this);
        this.regularTypeface = this.themeManager.getRegularTypeface();
        this.boldTypeface    = this.themeManager.getBoldTypeface();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
