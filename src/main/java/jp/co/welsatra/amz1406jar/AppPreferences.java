/*
 * Gives static access to the app's private shared preferences and records a preferences version on
 * first run. checkAppPreferences must be called first, because it stores the Context that
 * getAppPreferences later reads.
 */
package jp.co.welsatra.amz1406jar;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences  {

    private static Context _ctx = null;

    public static void checkAppPreferences(Context context ){

        _ctx = context;

        SharedPreferences prefs = AppPreferences.getAppPreferences();

        //ここでプリファレンスバージョン管理.
        String pversion = prefs.getString(AppSetting.PROPERTY_PREFERENCES_VERSION, "0" );

        // A stored version that is neither the current one nor the "0" default passes through both
        // branches unchanged.
        if (pversion.equals(AppSetting.PREFERENCES_VERSION)){

        }else if (pversion.equals("0")){
            SharedPreferences.Editor etr = prefs.edit();

            etr.putString(AppSetting.PROPERTY_PREFERENCES_VERSION, AppSetting.PREFERENCES_VERSION );
            etr.commit();

        }

        return ;
    }

    public static SharedPreferences getAppPreferences(){
        return _ctx.getSharedPreferences(
                AppSetting.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

}
