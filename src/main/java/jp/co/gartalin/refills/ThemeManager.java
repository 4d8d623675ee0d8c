package jp.co.gartalin.refills;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

/**
 * The current theme: its id and package from the default preferences, and its typefaces. Theme 0
 * is built in, with its settings in res/xml/settings.xml and the default faces.
 */
public final class ThemeManager {
    /** Preference keys of the stored theme choice. */
    private static final String THEME_ID_KEY = "theme_id";
    private static final String THEME_PACKAGE_KEY = "theme_package_name";

    /** A theme that the app itself ships. */
    public static final class BuiltinTheme {
        public final int settingsResId;

        BuiltinTheme(int settingsResId) {
            this.settingsResId = settingsResId;
        }
    }

    private static final BuiltinTheme[] BUILTIN_THEMES = { new BuiltinTheme(R.xml.settings) };

    private static ThemeManager instance = null;

    private ThemeManager() {
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public static boolean isBuiltinTheme(int themeId) {
        return 0 <= themeId && themeId < BUILTIN_THEMES.length;
    }

    public static BuiltinTheme getBuiltinTheme(int themeId) {
        return BUILTIN_THEMES[themeId];
    }

    public int getThemeId(Context context) {
        return preferences(context).getInt(THEME_ID_KEY, 0);
    }

    public String getThemePackageName(Context context) {
        return preferences(context).getString(THEME_PACKAGE_KEY, context.getPackageName());
    }

    public Typeface getRegularTypeface() {
        return Typeface.DEFAULT;
    }

    public Typeface getBoldTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
