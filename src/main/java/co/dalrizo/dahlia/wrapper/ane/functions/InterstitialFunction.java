/*
 * AIR-callable function that shows an interstitial ad and reports its outcome as status events
 * with level INTERSTITIAL. Each call creates a new Interstitial on the context's activity and
 * registers this function object as its listener. SUCCESS, FAILED and CLOSED are then dispatched
 * through the context saved by the latest call.
 */
package co.dalrizo.dahlia.wrapper.ane.functions;

import android.app.Activity;

import co.dalrizo.dahlia.Interstitial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class InterstitialFunction {

	public static void dispose() {

	}

	public class ShowInterstitialFunction implements FREFunction, Interstitial.OnStateListener {

		FREContext context;

		@Override
		public FREObject call(FREContext context, FREObject[] freObjects) {
			try {
				this.context = context;

				Activity activity = context.getActivity();
				if (activity != null) {
					// The ad id is read from the second argument; the first is not read. A null
					// activity or any exception ends the call with no event.
					String adid = freObjects[1].getAsString();
					new Interstitial(activity).show(adid, this);
				}

			} catch (Exception e) {

			}

			return null;
		}

		@Override
		public void onSuccess() {

			if (this.context != null) {
				this.context.dispatchStatusEventAsync("SUCCESS", "INTERSTITIAL");
			}
		}

		@Override
		public void onFailed() {

			if (this.context != null) {
				this.context.dispatchStatusEventAsync("FAILED", "INTERSTITIAL");
			}
		}

		@Override
		public void onClosed() {

			if (this.context != null) {
				this.context.dispatchStatusEventAsync("CLOSED", "INTERSTITIAL");
			}
		}
	}
}
