/*
 * Base for frame-layout views tied to an activity. It carries a position, row and parent ids and a
 * millisecond time range for subclasses to set, plus the theme and its two typefaces, which are
 * read once at construction.
 */
package jp.co.gartalin.refills;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.FrameLayout;

public abstract class BaseView extends FrameLayout {
    public ThemeManager theme       = null;
    public Activity     activity    = null;
    public int          position    = 0;
    public long         rowId       = 0;
    public long         parentId    = 0;
    public long         startMillis = 0;
    public long         endMillis   = 0;
    
    protected Typeface  regularTypeface = null;
    protected Typeface  boldTypeface    = null;

    public BaseView(Activity activity) {
        super(activity);

        this.activity    = activity;
        // These five values are reset to -1 after the field initializers set them to 0, so a fresh
        // view reports -1 until a subclass assigns them.
        this.position    = -1;
        this.rowId       = -1;
        this.parentId    = -1;
        this.startMillis = -1;
        this.endMillis   = -1;
        
        this.theme = ThemeManager.getInstance(activity);

        this.regularTypeface = this.theme.getRegularTypeface();
        this.boldTypeface    = this.theme.getBoldTypeface();
    }
    
    /**
     * Does nothing by default; subclasses may override it to handle activity results.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        
    }

}
