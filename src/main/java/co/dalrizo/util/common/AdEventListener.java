/*
 * Callbacks for an ad view's show success, show failure, close and click; all but close also pass
 * a data object.
 */
package co.dalrizo.util.common;

import android.view.View;

public interface AdEventListener {
    void onShowSuccess(View view, Object data);
    void onShowFailure(View view, Object data);
    void onAdClose(View view);
    void onAdCLick(View view, Object data);
}
