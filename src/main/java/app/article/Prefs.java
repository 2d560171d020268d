/*
 * Opens the private shared preferences file named CsPreferences, either for reading or as an
 * editor; a null context gives null in both cases.
 */
package app.article;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
	/**
	 * Each call creates a new Editor, so changes take effect only when commit or apply is called
	 * on the one returned.
	 */
	public static final SharedPreferences.Editor getPrefsEditor(Context context) {
        final SharedPreferences.Editor result;
        if (context != null) {
            final SharedPreferences prefs = context.getSharedPreferences("CsPreferences", Context.MODE_PRIVATE);
            result = prefs != null ? prefs.edit() : null;
        } else
            result = null;
        return result;
	}

    public static final SharedPreferences getPrefs(Context context) {
        return context != null ? context.getSharedPreferences("CsPreferences", Context.MODE_PRIVATE) : null;
    }
}
