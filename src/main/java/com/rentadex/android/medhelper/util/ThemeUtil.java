/*
 * Picks activity styles and colours from the "pref_theme" string in the default shared
 * preferences. Only the exact value "dark" selects the dark variants; anything else, including a
 * missing key, falls back to light. getColor resolves a colour attribute against a context's
 * current theme, so its result follows whichever style setTheme applied.
 */
package com.rentadex.android.medhelper.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.root.R;

public class ThemeUtil {

    // Applies the light or dark theme chosen in the preferences
    public static void setTheme(Activity activity){

        // get saved theme pref or default
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( Globo.app );
        String theme = prefs.getString("pref_theme","light");

        if (theme.equals("dark")){
            activity.setTheme( R.style.MedHelperThemeDark );
            activity.getWindow().setBackgroundDrawableResource(R.color.background_activity_dark);
        } else {
            activity.setTheme( R.style.MedHelperThemeLight );
            activity.getWindow().setBackgroundDrawableResource(R.color.background_activity_light);
        }
    }

    public static int getColor(Context context, int colorReference) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Passing true follows references, so data holds the final colour value; if the theme
        // lacks the attribute, data keeps the TypedValue default of 0.
        theme.resolveAttribute(colorReference, typedValue, true);

        return typedValue.data;
    }

    public static int getAlertTheme(Context context){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( Globo.app );
        String themeName = prefs.getString("pref_theme","light");

        if (themeName.equals("dark")){
            return R.style.AlertThemeDark;
        } else {
            return R.style.AlertThemeLight;

        }
    }

}
