/*
 * Exposes the banner and interstitial functions to the AIR runtime under fixed names. getFunctions
 * builds a fresh map on each call and registers four entries. It then merges in whatever non-empty
 * map the parent context supplies.
 */
package co.dalrizo.dahlia.wrapper.ane;

import co.dalrizo.dahlia.wrapper.ane.functions.BannerFunction;
import co.dalrizo.dahlia.wrapper.ane.functions.InterstitialFunction;

import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

import jp.appAdForce.android.ane.AppAdForceContext;

public class FoxTradeContext extends AppAdForceContext {

	public void dispose() {
	}

	public Map getFunctions() {
		Map<String, FREFunction> result = new HashMap<String, FREFunction>();

		result.put("createBannerView", new BannerFunction.CreateBannerFunction());
		result.put("showBanner", new BannerFunction.ShowBannerFunction());
		result.put("hideBanner", (new BannerFunction()).new HideBannerFunction());

		result.put("showInterstitial", (new InterstitialFunction()).new ShowInterstitialFunction());

		// Parent entries are added last, so a parent function with the same name replaces the one
		// registered here.
		Map superResult = super.getFunctions();
		if (superResult != null && 0 < superResult.size()) {
			result.putAll(superResult);
		}

		return result;
	}
}
