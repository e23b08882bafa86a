/*
 * Returns the app-private SharedPreferences under one fixed name, so every caller shares the same
 * store.
 */
package co.dalrizo.util.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("co.jp.dalrizo.fox", Context.MODE_PRIVATE);
    }
}
