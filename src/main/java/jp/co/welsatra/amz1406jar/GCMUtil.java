/*
 * Obtains a GCM registration id for a project, reusing one cached in the app preferences when
 * present. validateGCM first checks Play Services, then either marks the work finished from the
 * cached id or starts a background task that registers and stores the new id. Callers poll
 * IsRegistDone, IsRegistSuccess and getToken, whose volatile fields the task writes from its
 * worker thread. AppPreferences.checkAppPreferences must have run earlier, because the cache is
 * read and written through its static preferences.
 */
package jp.co.welsatra.amz1406jar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMUtil {
    /**
     * Request code attached to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private Activity _ctx = null;

    private volatile String _regid = "";
    private volatile boolean _isDone = false;
    private volatile boolean _isSuccess = false;
    public GCMUtil(Activity context){
        _ctx = context;
    }

    public void validateGCM(String project_id) {
        boolean validate = checkPlayServices();
        if (validate) {
            _regid = getRegistrationId();
            // An empty id means nothing is cached, so the flags reset to pending and the
            // background registration starts; the task sets them later.
            if (_regid.equals("")) {
                _isDone = false;
                _isSuccess = false;
                regist_id(project_id);
            } else {
                _isDone = true;
                _isSuccess = true;
            }
        } else {
            // Without Play Services, the work counts as done but failed, and no registration is
            // tried.
            _isDone = true;
            _isSuccess = false;
        }
    }

    // check
    private boolean checkPlayServices(){
        boolean validate = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_ctx);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Only a recoverable error shows a dialog, and in both error cases false is returned.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, _ctx, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }else{
                Log.i("", "Play Service not support");
            }
        }else{
            validate = true;
        }
        return validate;
    }

    private String getRegistrationId(){
        String registrationId = "";
        try {
            SharedPreferences prefs = AppPreferences.getAppPreferences();
            registrationId = prefs.getString(AppSetting.PROPERTY_REG_ID, "");
            if (registrationId.equals("")) {
                return "";
            }
            
        } catch (Exception e) {
            // Any failure while reading, such as preferences reached before a context is stored,
            // yields the empty id, which leads to a new registration.
            return "";
        }
        return registrationId;
    }

    private void setRegistrationId(String registrationId){
        try {
            SharedPreferences prefs = AppPreferences.getAppPreferences();
            SharedPreferences.Editor etr = prefs.edit();
            etr.putString(AppSetting.PROPERTY_REG_ID, registrationId);
            etr.commit();
        } catch (Exception e) {
            return;

        }
        return;
    }


    /**
     * Registers the application with GCM servers asynchronously.
     */
    AsyncTask<Void, Void, String> _registtask;
    private void regist_id(final String project_id) {
        if (_regid.equals("")) {
            _registtask = new AsyncTask<Void, Void, String>(){
                @Override
                protected String doInBackground(Void... params) {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(_ctx);
                    try {
                        // Runs on the worker thread, since register is a blocking network call.
                        _regid = gcm.register(project_id);

                        // if success.
                        if (_regid!=null && !_regid.equals("")) {
                            setRegistrationId(_regid);
                            // complete.
                            _isDone = true;
                            _isSuccess = true;
                        }

                    } catch (IOException ex) {
                        // After an IOException the success flag stays false, so onPostExecute
                        // reports the work as done but failed.
                        ex.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    _registtask = null;
                    // complete.
                    _isDone = true;
                }

            };
            _registtask.execute(null, null, null);
        }
    }


    //get
    public String getToken(){
        // The id is returned only after a successful finish, and callers get an empty string until
        // then.
        if (_isDone && _isSuccess) {
            return _regid;
        }else {
            return "";
        }
    }

    //getRegistDone
    public boolean IsRegistDone(){
        return _isDone;
    }
    public boolean IsRegistSuccess(){
        return _isSuccess;
    }

}
