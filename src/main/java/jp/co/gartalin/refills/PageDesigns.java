/*
 * Reads a theme's settings XML into one object tree of designs for the day, week, month and task
 * views and an optional detail screen, then rescales their pixel geometry to a target display
 * size. loadDesigns is the entry point: it returns a cached instance for the same theme, size and
 * route values, or builds one by choosing the XML from a built-in theme or from another installed
 * package (falling back to built-in theme 0), calling loadSettings and then scale. loadSettings
 * walks the document and hands each view tag to the matching nested class's parseAttributes. That
 * method reads the tag's attributes, then consumes child tags up to its own END_TAG, passing label
 * tags to LabelDesign. The nested classes are inner classes, so they share this instance's
 * packageName for drawable lookups and typeHolder for loaded fonts.
 */
package jp.co.gartalin.refills;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Instances come from loadDesigns; every field is public and is changed in place by parsing and by
 * scale, so callers read the designs directly after loading.
 */
public final class PageDesigns {
    public DayDesign dayDesign = new DayDesign();

    public WeekDesign weekDesign = new WeekDesign();

    public MonthDesign monthDesign = new MonthDesign();

    public TaskDesign taskDesign = new TaskDesign();

    /**
     * Stays null unless the XML contains a detail tag, so readers must null-check it; scale and
     * toString already do.
     */
    public DetailDesign detailDesign = null;

    /**
     * Per-instance font table filled by parseTypeface, so each loaded PageDesigns reads a font
     * asset at most once per name on success.
     */
    private TypeHolder typeHolder = new TypeHolder();

    /**
     * Set by loadDesigns to the theme id the designs were loaded for; loadSettings never changes
     * it.
     */
    public int catalogId = 0;
    /**
     * Overwritten by loadSettings with the package of the context it is given, and used by every
     * getIdentifier call in the nested parsers to resolve drawable names.
     */
    public String packageName = null;
    public String locale = null;
    public String title = null;
    public String density = null;
    /**
     * Reference size read from the designs tag; loadDesigns passes these as the original display
     * size when scaling, and they stay 0 if the tag omits them.
     */
    public int width = 0;
    public int height = 0;

    /**
     * Read from the rect_add_button attribute through parseRect and scaled with the other geometry
     * by scale.
     */
    public Rect rectAddButton = new Rect();

    /** リソースID (preview thmbnail) */
    public int thumbnail = 0;

    /** リソースID (widget) 2x1 */
    public int widget2x1 = 0;

    /** リソースID (widget) 2x2 */
    public int widget2x2 = 0;

    /** リソースID (widget) 4x1 */
    public int widget4x1 = 0;

    /** リソースID (widget) 4x4 */
    public int widget4x4 = 0;

    /**
     * Design of the dayview screen; parseAttributes restores its plain fields to their defaults,
     * while each LabelDesign child is reset only when its own tag appears.
     */
    public final class DayDesign {
        public LabelDesign year = new LabelDesign();

        public LabelDesign month = new LabelDesign();

        public LabelDesign monthname = new LabelDesign();

        public LabelDesign day = new LabelDesign();

        public LabelDesign weekday = new LabelDesign();

        public LabelDesign holiday = new LabelDesign();

        /**
         * satcolor and suncolor start as Color.BLUE and Color.RED, and parseAttributes restores
         * these values before reading attributes.
         */
        public int satcolor = Color.BLUE;

        public int suncolor = Color.RED;

        /**
         * Drawable resource id, 0 when the attribute is absent or getIdentifier finds no drawable
         * of that name.
         */
        public int background = 0;

        public int separator = 0;

        public String[] monthnamestr = null;

        public String[] weekdaystr = null;

        /**
         * parseAttributes replaces this object with a new Rect from parseRect when an eventrect
         * attribute is present, so code holding the old reference would not see the update.
         */
        public Rect eventrect = null;

        public LabelDesign titlefont = new LabelDesign();

        public LabelDesign timefont = new LabelDesign();

        public LabelDesign nodurationfont = new LabelDesign();

        public DayDesign() {
            eventrect = new Rect();
            eventrect.set(0, 0, 0, 0);
        }

        /**
         * スケーリングをする
         *
         * @param scaleX X方向のスケーリング
         * @param scaleY Y方向のスケーリング
         */
        public final void scale(double scaleX, double scaleY) {
            // Scales each label and rectangle by the same factors; label font sizes change only
            // for px units, inside LabelDesign.scale.
            year.scale(scaleX, scaleY);
            month.scale(scaleX, scaleY);
            monthname.scale(scaleX, scaleY);
            day.scale(scaleX, scaleY);
            weekday.scale(scaleX, scaleY);
            holiday.scale(scaleX, scaleY);
            // Each edge is multiplied and truncated toward zero, for example left 15 at scaleX 1.5
            // becomes 22.
            eventrect.set(
                    (int) (eventrect.left * scaleX),
                    (int) (eventrect.top * scaleY),
                    (int) (eventrect.right * scaleX),
                    (int) (eventrect.bottom * scaleY)
            );
            titlefont.scale(scaleX, scaleY);
            timefont.scale(scaleX, scaleY);
            nodurationfont.scale(scaleX, scaleY);
        }

        /**
         * dayview タグの属性と子要素を読み込む
         *
         * @param context コンテキスト
         * @param parser パーサー
         */
        public final void parseAttributes(Context context, XmlPullParser parser) {
            // Resetting first makes a second dayview tag, or a reload into the same object, start
            // from defaults rather than from the previous values.
            Resources resources = context.getResources();
            satcolor = Color.BLUE;
            suncolor = Color.RED;
            background = 0;
            separator = 0;
            monthnamestr = null;
            weekdaystr = null;
            eventrect.set(0, 0, 0, 0);

            // Attribute names are matched exactly and unknown names are ignored; the separator
            // drawable is read from the attribute spelled sepalator.
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String n = parser.getAttributeName(i);
                String v = parser.getAttributeValue(i);
                if (n.equals("background")) {
                    // getIdentifier returns 0 when the theme package has no drawable of this name,
                    // which leaves the view with no background.
                    background = resources.getIdentifier(v, "drawable", packageName);
                } else if (n.equals("sepalator")) {
                    separator = resources.getIdentifier(v, "drawable", packageName);
                } else if (n.equals("satcolor")) {
                    satcolor = parseColor(v);
                } else if (n.equals("suncolor")) {
                    suncolor = parseColor(v);
                } else if (n.equals("eventrect")) {
                    eventrect = parseRect(v);
                }
            }

            try {
                // The first event is the dayview START_TAG itself, which matches none of the child
                // names. Each child parser leaves the parser on that child's END_TAG, and
                // parser.next() then steps past it, so the loop ends only at dayview's own
                // END_TAG. Only the listed child tags are consumed through their own parsers; the
                // END_TAG of any other child would also end this loop.
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG; eventType = parser.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        final String tagname = parser.getName();
                        if (tagname.equals("year")) {
                            year.parseAttributes(context, parser);
                        } else if (tagname.equals("month")) {
                            month.parseAttributes(context, parser);
                        } else if (tagname.equals("monthname")) {
                            monthname.parseAttributes(context, parser);
                        } else if (tagname.equals("day")) {
                            day.parseAttributes(context, parser);
                        } else if (tagname.equals("weekday")) {
                            weekday.parseAttributes(context, parser);
                        } else if (tagname.equals("holiday")) {
                            holiday.parseAttributes(context, parser);
                        } else if (tagname.equals("titlefont")) {
                            titlefont.parseAttributes(context, parser);
                        } else if (tagname.equals("timefont")) {
                            timefont.parseAttributes(context, parser);
                        } else if (tagname.equals("nodurationfont")) {
                            nodurationfont.parseAttributes(context, parser);
                        } else if (tagname.equals("labels_monthname")) {
                            // labels_monthname and labels_weekday replace the whole string array,
                            // or set it to null when the tag has no label attribute.
                            monthnamestr = parseLabels(parser);
                        } else if (tagname.equals("labels_weekday")) {
                            weekdaystr = parseLabels(parser);
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                // A parse error stops reading here; fields read before it keep their values and
                // the exception is only printed.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "DayDesign [year=" + year + ", month=" + month + ", monthname=" + monthname + ", day=" + day
                    + ", weekday=" + weekday + ", holiday=" + holiday + ", satcolor=" + satcolor + ", suncolor="
                    + suncolor + ", background=" + background + ", sepalator=" + separator + ", monthnamestr="
                    + Arrays.toString(monthnamestr) + ", weekdaystr=" + Arrays.toString(weekdaystr) + ", eventrect="
                    + eventrect + ", titlefont=" + titlefont + ", timefont=" + timefont + ", nodurationfont="
                    + nodurationfont + "]";
        }
    }

    /**
     * Design of the weekview screen, with one DayCellDesign per weekday slot and a table mapping
     * column positions to weekdays.
     */
    public final class WeekDesign {
        public LabelDesign year = new LabelDesign();

        public LabelDesign month = new LabelDesign();

        public LabelDesign monthname = new LabelDesign();

        public LabelDesign slash = new LabelDesign();

        public LabelDesign month2 = new LabelDesign();

        public LabelDesign monthname2 = new LabelDesign();

        /**
         * Indexed by the weekday attribute of each days tag, 0 through 6; a slot stays null until
         * a days tag with that number is parsed.
         */
        public DayCellDesign[] days = new DayCellDesign[7];

        public int topofweek = 0;

        /**
         * weekdayAt[i] holds the weekday shown in column i, derived from topofweek by
         * computeWeekdays.
         */
        public int[] weekdayAt = new int[7];

        public int satcolor = Color.BLUE;

        public int suncolor = Color.RED;

        public int background = 0;

        public String[] monthnamestr = null;

        public String[] weekdaystr = null;

        /**
         * Fills weekdayAt with the identity order 0..6, because topofweek is 0 when the
         * constructor runs.
         */
        public WeekDesign() {
            for (int i = 0; i < 7; i++) {
                days[i] = null;
            }
            computeWeekdays();
            background = 0;
            monthnamestr = null;
            weekdaystr = null;
        }

        /**
         * Rotates the week to start at topofweek: for topofweek 1 the result is 1, 2, 3, 4, 5, 6,
         * 0, since (n % 7) wraps 7 back to 0.
         */
        final void computeWeekdays() {
            int i = 0;
            int n = topofweek;
            while ( i < 7 ) {
                weekdayAt[i] = n % 7;
                i++;
                n++;
            }
        }

        /**
         * スケーリングをする
         *
         * @param scaleX X方向のスケーリング
         * @param scaleY Y方向のスケーリング
         */
        public final void scale(double scaleX, double scaleY) {
            // Scales the header labels and then every day cell, delegating to DayCellDesign.scale
            // for their rectangles and px font sizes.
            year.scale(scaleX, scaleY);
            month.scale(scaleX, scaleY);
            monthname.scale(scaleX, scaleY);
            slash.scale(scaleX, scaleY);
            month2.scale(scaleX, scaleY);
            monthname2.scale(scaleX, scaleY);
            for (int i = 0; i < 7; i++) {
                days[i].scale(scaleX, scaleY);
            }
        }

        /**
         * weekview タグの属性と子要素を読み込む
         *
         * @param context コンテキスト
         * @param parser パーサー
         */
        public final void parseAttributes(Context context, XmlPullParser parser) {
            // Restores defaults and a fresh weekday table, so a weekview without a topofweek
            // attribute gets the 0..6 order again.
            Resources resources = context.getResources();
            satcolor = Color.BLUE;
            suncolor = Color.RED;
            topofweek = 0;
            weekdayAt = new int[7];
            computeWeekdays();
            background = 0;
            monthnamestr = null;
            weekdaystr = null;

            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String n = parser.getAttributeName(i);
                String v = parser.getAttributeValue(i);
                if (n.equals("background")) {
                    background = resources.getIdentifier(v, "drawable", packageName);
                } else if (n.equals("satcolor")) {
                    satcolor = parseColor(v);
                } else if (n.equals("suncolor")) {
                    suncolor = parseColor(v);
                } else if (n.equals("topofweek")) {
                    // Integer.parseInt throws NumberFormatException for non-numeric text, and
                    // nothing in this method catches it. The table is recomputed at once so
                    // weekdayAt always matches the new topofweek.
                    topofweek = Integer.parseInt(v);
                    computeWeekdays();
                }
            }

            try {
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG; eventType = parser.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        final String tagname = parser.getName();
                        if (tagname.equals("year")) {
                            year.parseAttributes(context, parser);
                        } else if (tagname.equals("month")) {
                            month.parseAttributes(context, parser);
                        } else if (tagname.equals("monthname")) {
                            monthname.parseAttributes(context, parser);
                        } else if (tagname.equals("slash")) {
                            slash.parseAttributes(context, parser);
                        } else if (tagname.equals("month2")) {
                            month2.parseAttributes(context, parser);
                        } else if (tagname.equals("monthname2")) {
                            monthname2.parseAttributes(context, parser);
                        } else if (tagname.equals("days")) {
                            // A new cell per days tag, so each weekday slot gets its own object
                            // rather than a shared one.
                            DayCellDesign cell = new DayCellDesign();
                            cell.parseAttributes(context, parser);
                            // 曜日が範囲内のものだけ登録する
                            if (cell.dayOfWeek >= 0 && cell.dayOfWeek <= 6) {
                                // Cells whose weekday lies outside 0..6 are dropped; a later days
                                // tag with the same weekday replaces the earlier cell.
                                days[cell.dayOfWeek] = cell;
                            }
                        } else if (tagname.equals("labels_monthname")) {
                            monthnamestr = parseLabels(parser);
                        } else if (tagname.equals("labels_weekday")) {
                            weekdaystr = parseLabels(parser);
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "WeekDesign [year=" + year + ", month=" + month + ", monthname=" + monthname + ", slash=" + slash
                    + ", month2=" + month2 + ", monthname2=" + monthname2 + ", days=" + Arrays.toString(days)
                    + ", topofweek=" + topofweek + ", weekdayat=" + Arrays.toString(weekdayAt) + ", satcolor="
                    + satcolor + ", suncolor=" + suncolor + ", background=" + background
                    + ", monthnamestr=" + Arrays.toString(monthnamestr)
                    + ", weekdaystr=" + Arrays.toString(weekdaystr) + "]";
        }


    }

    /**
     * One weekday cell of the week view: its labels, focus and scroll rectangles, key actions and
     * its own font settings, separate from those of its labels.
     */
    public final class DayCellDesign {
        public int dayOfWeek = 0;

        public LabelDesign day = new LabelDesign();

        public LabelDesign weekday = new LabelDesign();

        public LabelDesign holiday = new LabelDesign();

        public Rect focus = new Rect();

        public Rect scroll = new Rect();

        /**
         * Key actions hold the codes from parseKeyAction, 0 to 3, and default to 0, the same code
         * as NONE.
         */
        public int upKeyAction = 0;

        public int downKeyAction = 0;

        public int leftKeyAction = 0;

        public int rightKeyAction = 0;

        public Typeface typeface = Typeface.DEFAULT;

        public int typeStyle = 0;

        public float fontSize = 10;

        public int fontSizeUnit = TypedValue.COMPLEX_UNIT_SP;

        public int fontColor = Color.BLACK;

        public DayCellDesign() {
            focus.set(0, 0, 0, 0);
            scroll.set(0, 0, 0, 0);
        }

        /**
         * スケーリングをする
         *
         * @param scaleX X方向のスケーリング
         * @param scaleY Y方向のスケーリング
         */
        public final void scale(double scaleX, double scaleY) {
            // Scales the three labels and both rectangles, truncating each edge toward zero.
            day.scale(scaleX, scaleY);
            weekday.scale(scaleX, scaleY);
            holiday.scale(scaleX, scaleY);
            scroll.set(
                    (int) (scroll.left * scaleX),
                    (int) (scroll.top * scaleY),
                    (int) (scroll.right * scaleX),
                    (int) (scroll.bottom * scaleY)
            );
            focus.set(
                    (int) (focus.left * scaleX),
                    (int) (focus.top * scaleY),
                    (int) (focus.right * scaleX),
                    (int) (focus.bottom * scaleY)
            );
            // Only a px font size is scaled, by the smaller factor so text fits both directions:
            // 10px at scales 1.5 and 2.0 becomes 15px; sp, dp and pt sizes stay as read.
            if (fontSizeUnit == TypedValue.COMPLEX_UNIT_PX) {
                fontSize = (float) (fontSize * Math.min(scaleX, scaleY));
            }
        }

        /**
         * days タグの属性と子要素を読み込む
         *
         * @param context コンテキスト
         * @param parser パーサー
         */
        public final void parseAttributes(Context context, XmlPullParser parser) {
            // Resets every field so attributes missing from this days tag fall back to defaults;
            // dayOfWeek 0 places a tag without a weekday attribute in slot 0.
            dayOfWeek = 0;
            scroll.set(0, 0, 0, 0);
            focus.set(0, 0, 0, 0);
            typeface = Typeface.DEFAULT;
            typeStyle = 0;
            fontSize = 10;
            fontSizeUnit = TypedValue.COMPLEX_UNIT_SP;
            fontColor = Color.BLACK;
            upKeyAction = 0;
            downKeyAction = 0;
            leftKeyAction = 0;
            rightKeyAction = 0;

            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String n = parser.getAttributeName(i);
                String v = parser.getAttributeValue(i);
                if (n.equals("focus")) {
                    focus = parseRect(v);
                } else if (n.equals("scroll")) {
                    scroll = parseRect(v);
                } else if (n.equals("typeface")) {
                    typeface = parseTypeface(context, v);
                } else if (n.equals("typestyle")) {
                    typeStyle = parseTypeStyle(v);
                } else if (n.equals("fontsize")) {
                    fontSize = Float.parseFloat(v);
                } else if (n.equals("fontsizeunit")) {
                    fontSizeUnit = parseFontSizeUnit(v);
                } else if (n.equals("fontcolor")) {
                    fontColor = parseColor(v);
                } else if (n.equals("weekday")) {
                    // Selects the slot in WeekDesign.days; parseInt throws on non-numeric text.
                    dayOfWeek = Integer.parseInt(v);
                } else if (n.equals("upkey")) {
                    upKeyAction = parseKeyAction(v);
                } else if (n.equals("downkey")) {
                    downKeyAction = parseKeyAction(v);
                } else if (n.equals("leftkey")) {
                    leftKeyAction = parseKeyAction(v);
                } else if (n.equals("rightkey")) {
                    rightKeyAction = parseKeyAction(v);
                }
            }

            try {
                // Same loop as in the other containers: it starts on the days tag and ends at its
                // END_TAG. The parser is left there, so WeekDesign's loop steps past it with
                // parser.next().
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG; eventType = parser.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        final String tagname = parser.getName();
                        if (tagname.equals("day")) {
                            day.parseAttributes(context, parser);
                        } else if (tagname.equals("weekday")) {
                            weekday.parseAttributes(context, parser);
                        } else if (tagname.equals("holiday")) {
                            holiday.parseAttributes(context, parser);
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "DayCellDesign [dayofweek=" + dayOfWeek + ", day=" + day + ", weekday=" + weekday + ", holiday="
                    + holiday + ", focus=" + focus + ", upkeyaction=" + upKeyAction + ", downkeyaction=" + downKeyAction
                    + ", leftkeyaction=" + leftKeyAction + ", rightkeyaction=" + rightKeyAction + ", scroll=" + scroll
                    + ", typeface=" + typeface + ", typestyle=" + typeStyle + ", fontsize=" + fontSize
                    + ", fontsizeunit=" + fontSizeUnit + ", fontcolor=" + fontColor + "]";
        }


    }

    /**
     * Design of the monthview screen; its seven weekday labels are separate LabelDesign objects
     * taken from repeated weekday tags.
     */
    public final class MonthDesign {
        public LabelDesign year = new LabelDesign();

        public LabelDesign month = new LabelDesign();

        public LabelDesign monthname = new LabelDesign();

        /**
         * Slots are null until filled, in document order, by weekday tags; MonthDesign.scale skips
         * null slots.
         */
        public LabelDesign[] weekday = new LabelDesign[7];

        public LabelDesign day = new LabelDesign();

        public LabelDesign holiday = new LabelDesign();

        public int satcolor = Color.BLUE;

        public int suncolor = Color.RED;

        public Rect eventrect = null;

        public LabelDesign title = new LabelDesign();

        /** 週の先頭の曜日 */
        public int topofweek = 0;

        public int background = 0;

        public String[] monthnamestr = null;

        public String[] weekdaystr = null;

        public MonthDesign() {
            for (int i = 0; i < 7; i++) {
                weekday[i] = null;
            }
            eventrect = new Rect();
            eventrect.set(0, 0, 0, 0);
            topofweek = 0;
            background = 0;
            monthnamestr = null;
            weekdaystr = null;
        }

        /**
         * スケーリングをする
         *
         * @param scaleX X方向のスケーリング
         * @param scaleY Y方向のスケーリング
         */
        public final void scale(double scaleX, double scaleY) {
            // The null check lets a monthview with fewer than seven weekday tags be scaled.
            year.scale(scaleX, scaleY);
            month.scale(scaleX, scaleY);
            monthname.scale(scaleX, scaleY);
            for (int i = 0; i < 7; i++) {
                if (weekday[i] != null) {
                    weekday[i].scale(scaleX, scaleY);
                }
            }
            day.scale(scaleX, scaleY);
            holiday.scale(scaleX, scaleY);
            title.scale(scaleX, scaleY);
            eventrect.set(
                    (int) (eventrect.left * scaleX),
                    (int) (eventrect.top * scaleY),
                    (int) (eventrect.right * scaleX),
                    (int) (eventrect.bottom * scaleY)
            );
        }

        /**
         * monthview タグの属性と子要素を読み込む
         *
         * @param context コンテキスト
         * @param parser パーサー
         */
        public final void parseAttributes(Context context, XmlPullParser parser) {
            // The weekday slots are not cleared here, and weekdayCount restarts at 0, so new tags
            // overwrite slots from the front.
            Resources resources = context.getResources();
            satcolor = Color.BLUE;
            suncolor = Color.RED;
            eventrect.set(0, 0, 0, 0);
            topofweek = 0;
            background = 0;
            monthnamestr = null;
            weekdaystr = null;

            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String n = parser.getAttributeName(i);
                String v = parser.getAttributeValue(i);
                if (n.equals("background")) {
                    background = resources.getIdentifier(v, "drawable", packageName);
                } else if (n.equals("satcolor")) {
                    satcolor = parseColor(v);
                } else if (n.equals("suncolor")) {
                    suncolor = parseColor(v);
                } else if (n.equals("eventrect")) {
                    eventrect = parseRect(v);
                } else if (n.equals("topofweek")) {
                    // Stored as given; unlike WeekDesign, no weekday table is derived from it.
                    topofweek = Integer.parseInt(v);
                }
            }

            try {
                int eventType = parser.getEventType();
                // 読み込んだ weekday タグの数
                int weekdayCount = 0;
                // eventType starts on the monthview START_TAG; weekday tags fill slots 0..6 in
                // order, and an eighth or later weekday tag is not parsed.
                for (; eventType != XmlPullParser.END_TAG; eventType = parser.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        final String tagname = parser.getName();
                        if (tagname.equals("year")) {
                            year.parseAttributes(context, parser);
                        } else if (tagname.equals("month")) {
                            month.parseAttributes(context, parser);
                        } else if (tagname.equals("monthname")) {
                            monthname.parseAttributes(context, parser);
                        } else if (tagname.equals("day")) {
                            day.parseAttributes(context, parser);
                        } else if (tagname.equals("holiday")) {
                            holiday.parseAttributes(context, parser);
                        } else if (tagname.equals("title")) {
                            title.parseAttributes(context, parser);
                        } else if (tagname.equals("labels_monthname")) {
                            monthnamestr = parseLabels(parser);
                        } else if (tagname.equals("labels_weekday")) {
                            weekdaystr = parseLabels(parser);
                        } else if (tagname.equals("weekday") && weekdayCount < 7) {
                            // A fresh LabelDesign per slot keeps the seven weekday labels
                            // independent.
                            weekday[weekdayCount] = new LabelDesign();
                            weekday[weekdayCount].parseAttributes(context, parser);
                            weekdayCount++;
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "MonthDesign [year=" + year + ", month=" + month + ", monthname=" + monthname + ", weekday="
                    + Arrays.toString(weekday) + ", day=" + day + ", holiday=" + holiday + ", satcolor=" + satcolor
                    + ", suncolor=" + suncolor + ", eventrect=" + eventrect + ", title=" + title + ", topofweek="
                    + topofweek + ", background=" + background + ", monthnamestr="
                    + Arrays.toString(monthnamestr) + ", weekdaystr=" + Arrays.toString(weekdaystr) + "]";
        }
    }

    /**
     * Design of the taskview screen: a background and two labels.
     */
    public final class TaskDesign {
        /**
         * Without an initializer the field is 0 until a taskview tag sets it.
         */
        public int background;

        public LabelDesign title = new LabelDesign();

        public LabelDesign task = new LabelDesign();

        public TaskDesign() {
        }

        /**
         * スケーリングをする
         *
         * @param scaleX X方向のスケーリング
         * @param scaleY Y方向のスケーリング
         */
        public final void scale(double scaleX, double scaleY) {
            title.scale(scaleX, scaleY);
            task.scale(scaleX, scaleY);
        }

        /**
         * taskview タグの属性と子要素を読み込む
         *
         * @param context コンテキスト
         * @param parser パーサー
         */
        public final void parseAttributes(Context context, XmlPullParser parser) {
            // Unlike the other views, nothing is reset first, so a taskview without a background
            // attribute keeps the value already held.
            Resources resources = context.getResources();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String n = parser.getAttributeName(i);
                String v = parser.getAttributeValue(i);
                if (n.equals("background")) {
                    background = resources.getIdentifier(v, "drawable", packageName);
                }
            }

            try {
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG; eventType = parser.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        final String tagname = parser.getName();
                        if (tagname.equals("title")) {
                            title.parseAttributes(context, parser);
                        } else if (tagname.equals("task")) {
                            task.parseAttributes(context, parser);
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "TaskDesign [background=" + background + ", title=" + title + ", task=" + task + "]";
        }
    }

    /**
     * Colors and fonts of the detail screen; created only when loadSettings meets a detail tag.
     */
    public final class DetailDesign {
        /** 画面背景色 */
        public int screenColor = 0;

        /** Detail画面ヘッダー背景色(開始色) */
        public int headerBackgroundColorStart = 0;

        /** Detail画面ヘッダー背景色(終了色) */
        public int headerBackgroundColorEnd = 0;

        /** ヘッダーボタン色(開始色) */
        public int headerButtonColorStart = 0;

        /** ヘッダーボタン色(終了色) */
        public int headerButtonColorEnd = 0;

        /** ヘッダーボタン線色 */
        public int headerButtonColorStroke = 0;

        /** Detail部背景色 */
        public int detailBackgroundColor = 0;

        /** 区切り線色 */
        public int separatorLineColor = 0;

        /** ヘッダーのタイトルフォント */
        public LabelDesign headerTitleFont = null;

        /** Headerボタンのフォント */
        public LabelDesign headerButtonFont = null;

        /** Footerボタンのフォント */
        public LabelDesign footerButtonFont = null;

        /** Detailタイトルのフォント */
        public LabelDesign detailTitleFont = null;

        /** Detailラベルのフォント */
        public LabelDesign detailLabelFont = null;

        /** Detailテキストのフォント */
        public LabelDesign detailTextFont = null;

        /**
         * Every color starts at 0 and every font at null, meaning not set by the XML.
         */
        public DetailDesign() {
            screenColor = 0;
            headerBackgroundColorStart = 0;
            headerBackgroundColorEnd = 0;
            headerButtonColorStart = 0;
            headerButtonColorEnd = 0;
            headerButtonColorStroke = 0;
            detailBackgroundColor = 0;
            separatorLineColor = 0;
            headerTitleFont = null;
            headerButtonFont = null;
            footerButtonFont = null;
            detailTitleFont = null;
            detailLabelFont = null;
            detailTextFont = null;
        }

        /**
         * スケーリングをする (設定されているフォントのみ)
         *
         * @param scaleX X方向のスケーリング
         * @param scaleY Y方向のスケーリング
         */
        public final void scale(double scaleX, double scaleY) {
            // Only fonts that the XML defined exist, so each one is null-checked before scaling.
            if (headerTitleFont != null) {
                headerTitleFont.scale(scaleX, scaleY);
            }
            if (headerButtonFont != null) {
                headerButtonFont.scale(scaleX, scaleY);
            }
            if (footerButtonFont != null) {
                footerButtonFont.scale(scaleX, scaleY);
            }
            if (detailTitleFont != null) {
                detailTitleFont.scale(scaleX, scaleY);
            }
            if (detailLabelFont != null) {
                detailLabelFont.scale(scaleX, scaleY);
            }
            if (detailTextFont != null) {
                detailTextFont.scale(scaleX, scaleY);
            }
        }

        /**
         * detail タグの属性と子要素を読み込む
         *
         * @param context コンテキスト
         * @param parser パーサー
         */
        public final void parseAttributes(Context context, XmlPullParser parser) {
            // Each color goes through parseColor, which yields 0 for text that Color.parseColor
            // rejects; colors not named keep their current value.
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String n = parser.getAttributeName(i);
                String v = parser.getAttributeValue(i);
                if (n.equals("screen_color")) {
                    screenColor = parseColor(v);
                } else if (n.equals("header_background_color_start")) {
                    headerBackgroundColorStart = parseColor(v);
                } else if (n.equals("header_background_color_end")) {
                    headerBackgroundColorEnd = parseColor(v);
                } else if (n.equals("header_button_color_start")) {
                    headerButtonColorStart = parseColor(v);
                } else if (n.equals("header_button_color_end")) {
                    headerButtonColorEnd = parseColor(v);
                } else if (n.equals("header_button_color_stroke")) {
                    headerButtonColorStroke = parseColor(v);
                } else if (n.equals("detail_background_color")) {
                    detailBackgroundColor = parseColor(v);
                } else if (n.equals("separator_line_color")) {
                    separatorLineColor = parseColor(v);
                }
            }

            try {
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_TAG; eventType = parser.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        final String tagname = parser.getName();
                        if (tagname.equals("header_title_font")) {
                            // Each font tag creates a fresh LabelDesign, so a font stays null
                            // unless its tag appears, and a repeated tag replaces the earlier
                            // object.
                            headerTitleFont = new LabelDesign();
                            headerTitleFont.parseAttributes(context, parser);
                        } else if (tagname.equals("header_button_font")) {
                            headerButtonFont = new LabelDesign();
                            headerButtonFont.parseAttributes(context, parser);
                        } else if (tagname.equals("footer_button_font")) {
                            footerButtonFont = new LabelDesign();
                            footerButtonFont.parseAttributes(context, parser);
                        } else if (tagname.equals("detail_title_font")) {
                            detailTitleFont = new LabelDesign();
                            detailTitleFont.parseAttributes(context, parser);
                        } else if (tagname.equals("detail_label_font")) {
                            detailLabelFont = new LabelDesign();
                            detailLabelFont.parseAttributes(context, parser);
                        } else if (tagname.equals("detail_text_font")) {
                            detailTextFont = new LabelDesign();
                            detailTextFont.parseAttributes(context, parser);
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Position, format, alignment, font and color of one text label, read from the attributes of
     * an empty tag.
     */
    public final class LabelDesign {
        /** 表示領域 */
        public Rect rect = new Rect();

        /** 書式 */
        public String format = null;

        /** 表示配置 */
        public int align = Gravity.LEFT;

        /** フォントサイズ */
        public float fontSize = 12;

        /** フォントサイズのサイズ系 */
        public int fontSizeUnit = TypedValue.COMPLEX_UNIT_SP;

        /** フォント */
        public Typeface typeface = Typeface.DEFAULT;

        /** フォントスタイル */
        public int typeStyle = 0;

        /** 色 */
        public int color = Color.BLACK;

        /**
         * Same defaults that parseAttributes restores: empty rect, no format, LEFT alignment, 12
         * sp, default typeface, normal style, black.
         */
        public LabelDesign() {
            rect.set(0, 0, 0, 0);
            format = null;
            align = Gravity.LEFT;
            fontSize = 12;
            fontSizeUnit = TypedValue.COMPLEX_UNIT_SP;
            typeface = Typeface.DEFAULT;
            typeStyle = 0;
            color = Color.BLACK;
        }

        /**
         * スケーリングをする
         *
         * @param scaleX X方向のスケーリング
         * @param scaleY Y方向のスケーリング
         */
        public final void scale(double scaleX, double scaleY) {
            // Edges are multiplied and truncated toward zero: a rect of (10, 20, 39, 59) at scales
            // 2.0 and 1.5 becomes (20, 30, 78, 88).
            rect.set(
                    (int) (rect.left * scaleX),
                    (int) (rect.top * scaleY),
                    (int) (rect.right * scaleX),
                    (int) (rect.bottom * scaleY)
            );
            // Only px sizes are scaled, by the smaller factor: 12px at scales 2.0 and 1.5 becomes
            // 18px.
            if (fontSizeUnit == TypedValue.COMPLEX_UNIT_PX) {
                final double scale = Math.min(scaleX, scaleY);
                fontSize = (float)(fontSize * scale);
            }
        }

        @Override
        public String toString() {
            return "LabelDesign [rect=" + rect + ", format=" + format + ", align=" + align + ", fontsize=" + fontSize
                    + ", fontsizeunit=" + fontSizeUnit + ", typeface=" + typeface + ", typestyle=" + typeStyle
                    + ", color=" + color + "]";
        }

        /**
         * タグの属性を読み込む
         *
         * @param context コンテキスト
         * @param parser パーサー
         */
        public final void parseAttributes(Context context, XmlPullParser parser) {
            // 一応属性を初期化しておく
            {
                // Containers reuse the same LabelDesign when a tag repeats or a reload happens, so
                // any attribute the new tag omits would otherwise keep its earlier value.
                rect.set(0, 0, 0, 0);
                format = null;
                align = Gravity.LEFT;
                fontSize = 12;
                fontSizeUnit = TypedValue.COMPLEX_UNIT_SP;
                typeface = Typeface.DEFAULT;
                typeStyle = 0;
                color = Color.BLACK;
            }

            // Unknown attributes are ignored and parse errors in numeric values are not caught;
            // rect goes through parseRect and color through parseColor.
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String n = parser.getAttributeName(i);
                String v = parser.getAttributeValue(i);
                if (n.equals("rect")) {
                    // 表示領域
                    rect = parseRect(v);
                } else if (n.equals("format")) {
                    // 書式
                    format = v;
                } else if (n.equals("align")) {
                    // 表示位置
                    String[] aligns = v.split("\\|");

                    // 左 | 下
                    int vpos = Gravity.BOTTOM;
                    // These defaults apply only when an align attribute is present, so a tag
                    // without one keeps plain Gravity.LEFT with no vertical part.
                    int hpos = Gravity.LEFT;

                    // The loop variable shadows the align field; tokens are case-sensitive, and a
                    // later token of the same axis wins, so LEFT|RIGHT gives RIGHT.
                    for (String align : aligns) {
                        if (align.equals("LEFT")) {
                            hpos = Gravity.LEFT;
                        } else if (align.equals("CENTER")) {
                            hpos = Gravity.CENTER_HORIZONTAL;
                        } else if (align.equals("RIGHT")) {
                            hpos = Gravity.RIGHT;
                        } else if (align.equals("TOP")) {
                            vpos = Gravity.TOP;
                        } else if (align.equals("MIDDLE")) {
                            vpos = Gravity.CENTER_VERTICAL;
                        } else if (align.equals("BOTTOM")) {
                            vpos = Gravity.BOTTOM;
                        }
                    }

                    // The vertical and horizontal Gravity constants use separate bits, so the sum
                    // equals a bitwise OR: RIGHT|TOP gives Gravity.TOP + Gravity.RIGHT.
                    align = vpos + hpos;

                } else if (n.equals("fontsize")) {
                    // フォントサイズ
                    fontSize = Float.parseFloat(v);
                } else if (n.equals("fontsizeunit")) {
                    // フォントサイズのサイズ系
                    if ("sp".equals(v)) {
                        // Same mapping as parseFontSizeUnit: sp, px, pt and dp, with any other
                        // text falling back to sp.
                        fontSizeUnit = TypedValue.COMPLEX_UNIT_SP;
                    } else if ("px".equals(v)) {
                        fontSizeUnit = TypedValue.COMPLEX_UNIT_PX;
                    } else if ("pt".equals(v)) {
                        fontSizeUnit = TypedValue.COMPLEX_UNIT_PT;
                    } else if ("dp".equals(v)) {
                        fontSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
                    } else {
                        fontSizeUnit = TypedValue.COMPLEX_UNIT_SP;
                    }
                } else if (n.equals("typeface")) {
                    // フォント(名前)
                    typeface = parseTypeface(context, v);

                } else if (n.equals("typestyle")) {
                    // フォントスタイル
                    if (v.equals("BOLD")) {
                        // Same mapping as parseTypeStyle; only the exact upper-case names match,
                        // and anything else is normal.
                        typeStyle = Typeface.BOLD;
                    } else if (v.equals("ITALIC")) {
                        typeStyle = Typeface.ITALIC;
                    } else if (v.equals("BOLDITALIC")) {
                        typeStyle = Typeface.BOLD_ITALIC;
                    } else {
                        typeStyle = Typeface.NORMAL;
                    }
                } else if (n.equals("color")) {
                    // 色
                    color = parseColor(v);
                }
            }

            // Moves the parser to this tag's END_TAG so the caller's loop resumes after the label.
            skipElement(parser);
        }
    }

    /**
     * スケーリングをする
     *
     * @param scaleX X方向のスケーリング
     * @param scaleY Y方向のスケーリング
     */
    public final void scale(double scaleX, double scaleY) {
        // Skipping at exactly 1.0 avoids a pointless pass; any other factor truncates coordinates,
        // so repeated scaling can lose pixels.
        if (scaleX == 1.0 && scaleY == 1.0) {
            return;
        }
        // Truncated edge by edge like every other rectangle in the tree.
        rectAddButton.set(
                (int) (rectAddButton.left * scaleX),
                (int) (rectAddButton.top * scaleY),
                (int) (rectAddButton.right * scaleX),
                (int) (rectAddButton.bottom * scaleY)
        );
        // The four view designs always exist and are scaled unconditionally; the detail design
        // only when one was parsed.
        dayDesign.scale(scaleX, scaleY);
        weekDesign.scale(scaleX, scaleY);
        monthDesign.scale(scaleX, scaleY);
        taskDesign.scale(scaleX, scaleY);
        if (detailDesign != null) {
            detailDesign.scale(scaleX, scaleY);
        }
    }

    /*************************************************************************
     * 設定XMLを読み込んで、各デザインを設定する
     *
     * @param context ：コンテキスト
     * @param resId ：設定XMLのリソースID
     *************************************************************************/
    public final void loadSettings(Context context, int resId) {

        // ResourcesからXmlPullParserをコンテキストのパッケージで取得
        this.packageName = context.getPackageName();
        // Drawable names in the designs tag are resolved through these resources against
        // packageName set just above.
        Resources resources = context.getResources();

        XmlResourceParser parser = null;
        try {
            parser = resources.getXml(resId);
        } catch (Resources.NotFoundException e) {
        }
        int eventType = -1;

        try {
            // Walks the whole document; each view tag's parser returns positioned on that view's
            // END_TAG, and parser.next() continues from there.
            for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    final String tagname = parser.getName();
                    // Tags are matched by name wherever they occur, so the order of views in the
                    // XML does not matter.
                    if (tagname.equals("weekview")) {
                        // 週
                        /*
                        <weekview background="week_background">
                            <year />
                            <month />
                            <monthname />
                            <slash />
                            <month2 />
                            <monthname2 />
                            <days>...</days>
                            (x7)
                        </weekview>
                        */
                        weekDesign.parseAttributes(context, parser);
                    } else if (tagname.equals("dayview")) {
                        // 日
                        /*
                        <dayview background="day_background">
                            <year />
                            <month />
                            <monthname />
                            <day />
                            <weekday />
                            <holiday />
                            <titlefont />
                            <timefont />
                            <nodurationfont />
                            <labels_monthname />
                            <labels_weekday />
                        </dayview>
                        */
                        dayDesign.parseAttributes(context, parser);
                    } else if (tagname.equals("monthview")) {
                        // 月
                        /*
                        <monthview background="month_background">
                            <year />
                            <month />
                            <monthname />
                            <weekday />
                            (x7)
                            <day />
                            <holiday />
                            <title />
                            <labels_monthname />
                            <labels_weekday />
                        </monthview>
                        */
                        monthDesign.parseAttributes(context, parser);
                    } else if (tagname.equals("taskview")) {
                        // タスク
                        /*
                        <taskview background="task_background">
                            <title />
                            <task />
                        </taskview>
                        */
                        taskDesign.parseAttributes(context, parser);
                    } else if (tagname.equals("detail")) {
                        // 詳細画面
                        detailDesign = new DetailDesign();
                        // A fresh DetailDesign per detail tag, so its fonts start null and only
                        // the ones named in the XML are set.
                        detailDesign.parseAttributes(context, parser);
                    } else if (tagname.equals("designs")) {
                        /*<designs locale="ja">*/
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String n = parser.getAttributeName(i);
                            String v = parser.getAttributeValue(i);
                            // designs attributes set top-level metadata; unknown names are
                            // ignored.
                            if (n.equals("locale")) {
                                locale = v;
                            } else if (n.equals("title")) {
                                title = v;
                            } else if (n.equals("density")) {
                                density = v;
                            } else if (n.equals("width")) {
                                // A non-numeric width or height throws NumberFormatException,
                                // which none of the catch clauses here handle; the finally block
                                // still closes the parser.
                                width = Integer.parseInt(v);
                            } else if (n.equals("height")) {
                                height = Integer.parseInt(v);
                            } else if (n.equals("rect_add_button")) {
                                rectAddButton = parseRect(v);
                            } else if (n.equals("thumbnail")) {
                                // Each image attribute becomes a drawable id in the loading
                                // context's package, or 0 when no drawable of that name exists.
                                thumbnail = resources.getIdentifier(v, "drawable", packageName);
                            } else if (n.equals("widget2x1")) {
                                widget2x1 = resources.getIdentifier(v, "drawable", packageName);
                            } else if (n.equals("widget2x2")) {
                                widget2x2 = resources.getIdentifier(v, "drawable", packageName);
                            } else if (n.equals("widget4x1")) {
                                widget4x1 = resources.getIdentifier(v, "drawable", packageName);
                            } else if (n.equals("widget4x4")) {
                                widget4x4 = resources.getIdentifier(v, "drawable", packageName);
                            }
                        }
                        break;
                    }
                    // Every START_TAG ends in this break, whether or not its name matched.
                    break;
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.TEXT:
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                // XmlResourceParser must be closed to release the resource; finally makes this
                // happen after errors too.
                parser.close();
            }
        }
    }

    /**
     * Holds the most recently loaded designs; loadDesigns overwrites it on every call, cached or
     * not.
     */
    private static PageDesigns instance = null;

    /**
     * 現在設定されているアプリ固有テーマ設定を取得する。
     * @param ctx コンテキスト
     * @return 現在のテーマ設定
     */
    public static PageDesigns getInstance(final Context ctx) {
        // Loads only on first use, with the theme from ThemeManager and no target size, so no
        // scaling takes place; later calls return whatever loadDesigns stored last.
        if (instance == null) {
            final ThemeManager tm = ThemeManager.getInstance(ctx);
            int id = tm.getThemeId(ctx);
            String packageName = tm.getThemePackageName(ctx);
            instance = loadDesigns(ctx, id, packageName, 0, 0, 0, 0);
        }

        return instance;
    }

    /** テーマ毎のインスタンスのキャッシュ */
    private static Map<String, SoftReference<PageDesigns>> cache = null;

    /*************************************************************************
     * リソースから全てのデザイン(DayやMonth, Week など)を読み込む
     *
     * @param context コンテキスト
     * @param themeId テーマID
     * @param packageName パッケージ名
     * @param width Width
     * @param height Height
     * @return 抽出したデザイン群
     *************************************************************************/
    public static PageDesigns loadDesigns(
            final Context context,
            final int themeId,
            final String packageName,
            final int width,
            final int height, final int routeDate, final int routeType) {
        // Created lazily on first use and shared by all loads in the process.
        if (cache == null) {
            cache = new HashMap<String, SoftReference<PageDesigns>>();
        }

        // Key joins theme id, width, height, routeDate and routeType, for example theme 3 at
        // 720x1280 with both route values 0 gives 3-720-1280-0-0.
        final String key = String.format(
                Locale.getDefault(), "%d-%d-%d-%d-%d",
                themeId, width, height, routeDate, routeType);
        PageDesigns pds = null;
        // A SoftReference can be cleared by the garbage collector, so a present key may still
        // yield null and force a rebuild below.
        synchronized (cache) {
            if (cache.containsKey(key)) {
                SoftReference<PageDesigns> reference = cache.get(key);
                if (reference != null) {
                    pds = reference.get();
                }
            }
        }

        // Builds a fresh instance on a miss or when the cached reference was cleared.
        if (pds == null) {
            ThemeManager.getInstance(context.getApplicationContext());
            pds = new PageDesigns();
            pds.catalogId = themeId;
            // loadSettings overwrites packageName with the package of the context it receives, so
            // this value lasts only until then.
            pds.packageName = packageName;
            // Built-in themes read their XML from this application's own resources.
            if (ThemeManager.isBuiltinTheme(themeId)) {
                // ビルトインテーマNoコンテキストから設定取得
                pds.loadSettings(context, ThemeManager.getBuiltinTheme(themeId).settingsResId);
            } else {
                // ビルトインテーマ以外の場合
                try {
                    // パッケージ名から設定取得
                    final Context themeContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                    // getIdentifier returns 0 when the theme package has no xml resource named
                    // settings, which selects the default-theme fallback below.
                    final int resId = themeContext.getResources().getIdentifier("settings", "xml", packageName);
                    if (resId > 0) {
                        pds.loadSettings(themeContext, resId);
                    } else {
                        // デフォルトテーマから設定取得
                        pds.loadSettings(context, ThemeManager.getBuiltinTheme(0).settingsResId);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // When the theme package cannot be opened, the designs of built-in theme 0 are
                    // loaded instead.
                    pds.loadSettings(context, ThemeManager.getBuiltinTheme(0).settingsResId);
                }
            }

            // Scaling is skipped unless both target dimensions are positive, so calls with 0, 0
            // keep the XML's own coordinates.
            if (width > 0 && height > 0) {
                final RefillsDisplayInfo info = RefillsDisplayInfo.getInstance();
                info.displayWidth = width;
                info.displayHeight = height;
                // The original size comes from the designs tag just parsed and must be set before
                // the scale factors are read.
                info.originalDisplayWidth = pds.width;
                info.originalDisplayHeight = pds.height;

                /* スケーリングする */
                {
                    double scaleX = info.getScaleX();
                    double scaleY = info.getScaleY();
                    // Both factors go to PageDesigns.scale, which does nothing when both are 1.0.
                    pds.scale(scaleX, scaleY);
                }
            }

            // The stored instance is already scaled; the key includes width and height, so each
            // target size gets its own entry.
            cache.put(key, new SoftReference<PageDesigns>(pds));
        }

        // Both cache hits and new loads update instance, so getInstance returns the designs from
        // the latest call.
        instance = pds;
        return pds;
    }

    /**
     * Advances until the next END_TAG or the end of the document and returns without moving if the
     * parser already sits on an END_TAG. It stops at the first END_TAG reached, which is the
     * current element's own end only when that element has no children.
     */
    static void skipElement(XmlPullParser parser) {
        int eventType;
        try {
            for (eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                    .next()) {
                if ( eventType == XmlPullParser.END_TAG)
                    break;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads x, y, width, height and converts them to inclusive edges; empty text or a count other
     * than four gives an all-zero Rect.
     */
    static Rect parseRect(final String rectString) {
        Rect r;
        if (TextUtils.isEmpty(rectString)) {
            r = new Rect(0, 0, 0, 0);
        } else {
            final String[] values = rectString.split(",");
            if (values.length == 4) {
                final int x = Integer.parseInt(values[0]);
                final int y = Integer.parseInt(values[1]);
                final int width = Integer.parseInt(values[2]);
                final int height = Integer.parseInt(values[3]);
                // For 10,20,30,40 the result is left 10, top 20, right 39, bottom 59; non-numeric
                // parts make parseInt throw NumberFormatException to the caller.
                r = new Rect(x, y, x + width - 1, y + height - 1);
            } else {
                r = new Rect(0, 0, 0, 0);
            }
        }

        return r;
    }

    /**
     * Accepts what Color.parseColor accepts, such as #RRGGBB or #AARRGGBB; rejected text is
     * printed and yields 0, a fully transparent color.
     */
    static int parseColor(String colorname) {
        int color = 0;
        try {
            color = Color.parseColor(colorname);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return color;
    }

    /**
     * Splits the label attribute on commas, so a,b,c gives three entries and trailing empty
     * entries are dropped; no label attribute gives null. The tag is then skipped to its END_TAG
     * for the caller's loop.
     */
    private static String[] parseLabels(final XmlPullParser parser) {
        String[] labels = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            final String n = parser.getAttributeName(i);
            final String v = parser.getAttributeValue(i);
            if (n.equals("label")) {
                labels = v.split(",");
                break;
            }
        }
        skipElement(parser);

        return labels;
    }

    /** フォントサイズの単位名を TypedValue の単位に変換する */
    static int parseFontSizeUnit(final String v) {
        int unit;
        if ("sp".equals(v)) {
            unit = TypedValue.COMPLEX_UNIT_SP;
        } else if ("px".equals(v)) {
            unit = TypedValue.COMPLEX_UNIT_PX;
        } else if ("pt".equals(v)) {
            unit = TypedValue.COMPLEX_UNIT_PT;
        } else if ("dp".equals(v)) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
        } else {
            unit = TypedValue.COMPLEX_UNIT_SP;
        }
        return unit;
    }

    /** フォントスタイル名を Typeface のスタイルに変換する */
    static int parseTypeStyle(final String v) {
        // Names must be upper-case exact matches; any other text, including lower-case bold, gives
        // NORMAL.
        if (v.equals("BOLD")) {
            return Typeface.BOLD;
        }
        if (v.equals("ITALIC")) {
            return Typeface.ITALIC;
        }
        if (v.equals("BOLDITALIC")) {
            return Typeface.BOLD_ITALIC;
        }
        return Typeface.NORMAL;
    }

    /**
     * Maps NONE to 0, MOVE to 1, PREVIOUS to 2 and NEXT to 3; unknown or null text also gives 0.
     */
    private static int parseKeyAction(final String v) {
        int action = 0;
        if ("NONE".equals(v)) {
            action = 0;
        } else if ("MOVE".equals(v)) {
            action = 1;
        } else if ("PREVIOUS".equals(v)) {
            action = 2;
        } else if ("NEXT".equals(v)) {
            action = 3;
        }
        return action;
    }

    /**
     * Wrapper around the per-instance font map used by parseTypeface.
     */
    public final class TypeHolder {
        /**
         * Typefaceのキャッシュ
         */
        Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

        @Override
        public String toString() {
            return String.format("TypeHolder [mTypefaces=%s]", typefaces);
        }

    }

    @Override
    public final String toString() {
        // Nested designs print through their own toString methods; a missing detail design prints
        // as null.
        return String.format(
                "PageDesigns [mDay=%s, mWeek=%s, mMonth=%s, mTask=%s, mDetail=%s, mHolder=%s, "
                + "catalogId=%s, locale=%s, title=%s, density=%s, width=%s, height=%s, "
                + "rectAddButton=%s]",
                dayDesign, weekDesign, monthDesign, taskDesign, detailDesign, typeHolder,
                catalogId, locale, title, this.density, width, height,
                rectAddButton);
    }

    /**
     * An instance method, so fonts go into this PageDesigns' typeHolder; the context decides whose
     * assets are read, which is the theme package's context when loadSettings was given one.
     */
    private Typeface parseTypeface(final Context context, final String currentValue) {
        Typeface typeface = Typeface.DEFAULT;
        // typeface が値の場合
        if (currentValue.equals("SERIF")) {
            // "SERIF"の場合
            typeface = Typeface.SERIF;
        } else if (currentValue.equals("SANS")) {
            // "SANS"の場合
            typeface = Typeface.SANS_SERIF;
        } else if (currentValue.equals("MONOSPACE")) {
            // "MONOSPACE"の場合
            typeface = Typeface.MONOSPACE;
        } else if (!currentValue.equals("DEFAULT") && typeHolder != null) {
            // ファイル名の場合
            // Cached per PageDesigns in typeHolder under the raw value. Only successful loads are
            // stored, so a missing font is looked up again each time it is named.
            Typeface t = typeHolder.typefaces.get(currentValue);
            if (t != null) {
                typeface = t;
            } else {
                // A value such as handwrite is loaded from fonts/handwrite.ttf in the context's
                // assets.
                String fontName = "fonts/" + currentValue + ".ttf";
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                } catch (RuntimeException e) {
                    // A font that the assets lack throws rather than returning null.
                    typeface = null;
                }
                // Both a null return and a caught exception end here and fall back to the default
                // typeface.
                if (typeface == null) {
                    // 生成に失敗＝存在しないと判定
                    typeface = Typeface.DEFAULT;
                } else {
                    // 見つかった場合は、キャッシュしておく
                    typeHolder.typefaces.put(currentValue, typeface);
                }
            }
        }

        return typeface;
    }

}
