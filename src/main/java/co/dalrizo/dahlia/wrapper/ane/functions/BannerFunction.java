/*
 * AIR-callable functions that create, show and hide banner ads in the activity's content view.
 * CreateBannerFunction builds a BannerView, tags it with the string form of its hash code, stores
 * it in the static bannerObjMap under that tag and returns the tag. ShowBannerFunction looks the
 * banner up by that tag and asks it to load an ad. On success it attaches the banner at the
 * requested edge or corner, and it dispatches SUCCESS or FAILED status events with level BANNER.
 * HideBannerFunction removes the view carrying the tag, so a tag must come from create before it
 * is shown or hidden.
 */
package co.dalrizo.dahlia.wrapper.ane.functions;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.dalrizo.dahlia.BannerView;
import co.dalrizo.dahlia.wrapper.ane.FoxTradeContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.HashMap;

public class BannerFunction {

	/**
	 * Position codes sent as the third argument of showBanner; any other value falls back to
	 * bottom center.
	 */
	private static final int POSITION_TOP = 1;
	private static final int POSITION_BOTTOM = 2;
	private static final int POSITION_TOP_LEFT = 3;
	private static final int POSITION_TOP_RIGHT = 4;
	private static final int POSITION_BOTTOM_LEFT = 5;
	private static final int POSITION_BOTTOM_RIGHT = 6;

	/**
	 * Maps each banner tag string to its BannerView. init creates it lazily, dispose drops it, and
	 * every function instance shares it.
	 */
	private static HashMap bannerObjMap;

	private static void init(FREContext context) {
		// The map is created only when the context is a FoxTradeContext, and only once until
		// dispose sets it back to null.
		if (bannerObjMap == null && context instanceof FoxTradeContext) {
			bannerObjMap = new HashMap<String, BannerView>();
		}
	}

	/**
	 * Removes any child with this tag from the content view and returns that content view, so a
	 * caller can re-add the banner without adding it twice; it touches views, so it runs on the UI
	 * thread.
	 */
	private static ViewGroup resetRootViewGroup(Activity activity, String bannerTag) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

		View view = content.findViewWithTag(bannerTag);
		if (view != null) {
			content.removeView(view);
		}
		return content;
	}

	public static void dispose() {
		bannerObjMap = null;
	}

	public static class CreateBannerFunction implements FREFunction {
		@Override
		public FREObject call(FREContext context, FREObject[] freObjects) {
			FREObject bannerTag = null;
			try {
				BannerFunction.init(context);
				BannerView banner = null;
				if (context instanceof FoxTradeContext) {
					banner = new BannerView(((FoxTradeContext) context).getActivity());
				}

				// The hash code serves as the tag, so the same string identifies the banner in the
				// map, on the view and in the value returned to the caller.
				String bannerTagString = String.valueOf(banner.hashCode());
				banner.setTag(bannerTagString);
				bannerTag = FREObject.newObject(bannerTagString);

				bannerObjMap.put(bannerTagString, banner);

			} catch (FREWrongThreadException e) {

			}

			return bannerTag;
		}
	}

	public static class ShowBannerFunction implements FREFunction, BannerView.OnStateListener {

		FREContext context;
		private String bannerTag;
		private int position;

		@Override
		public FREObject call(FREContext context, FREObject[] freObjects) {
			try {
				this.context = context;
				// Arguments are positional: index 0 is the banner tag, 1 the ad id and 2 the
				// position code.
				this.bannerTag = freObjects[0].getAsString();

				if (this.bannerTag != null) {
					// An unknown tag does nothing and dispatches no event.
					BannerView banner = (BannerView) BannerFunction.bannerObjMap.get(this.bannerTag);

					if (banner != null) {
						String adid = freObjects[1].getAsString();
						this.position = freObjects[2].getAsInt();
						// Each call gets a listener of its own, so onSuccess attaches the banner
						// using this call's tag and position.
						ShowBannerFunction listener = new ShowBannerFunction();
						listener.context = context;
						listener.bannerTag = this.bannerTag;
						listener.position = this.position;
						banner.show(adid, listener);
					}
				}

			} catch (Exception e) {
				// Any failure while reading arguments or starting the load is reported as a FAILED
				// banner event.
				context.dispatchStatusEventAsync("FAILED", "BANNER");
			}

			return null;
		}

		private void attachBanner() {

			// Activity and banner are resolved from this listener's context and tag; if either is
			// missing, nothing is attached.
			final Activity activity = this.context.getActivity();
			final BannerView banner = (BannerView) BannerFunction.bannerObjMap.get(this.bannerTag);

			if (activity != null && banner != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

						// For example, code 4 gives top right, while code 2 or an unknown code
						// such as 0 gives bottom center.
						switch (position) {
							case POSITION_TOP:
								layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
								break;
							case POSITION_BOTTOM:
								layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
								break;
							case POSITION_TOP_LEFT:
								layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
								break;
							case POSITION_TOP_RIGHT:
								layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
								break;
							case POSITION_BOTTOM_LEFT:
								layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
								break;
							case POSITION_BOTTOM_RIGHT:
								layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
								break;
							default:
								layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
								break;
						}

						// Removing any view with the same tag first keeps a single copy of this
						// banner in the content view after repeated shows.
						resetRootViewGroup(activity, bannerTag).addView(banner, layoutParams);
					}
				});
			}
		}

		@Override
		public void onSuccess(View view) {

			// attachBanner only posts the attach to the UI thread, so the SUCCESS event can be
			// dispatched before the banner is on screen.
			attachBanner();

			if (this.context != null) {
				this.context.dispatchStatusEventAsync("SUCCESS", "BANNER");
			}
		}

		@Override
		public void onFailed(View view) {

			if (this.context != null) {
				this.context.dispatchStatusEventAsync("FAILED", "BANNER");
			}
		}
	}

	public class HideBannerFunction implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] freObjects) {
			// A null activity or an exception while reading the tag makes the call a silent no-op.
			// The banner stays in bannerObjMap, so its tag can still be shown again.
			final Activity activity = context.getActivity();
			if (activity != null) {
				try {
					final String bannerTag = freObjects[0].getAsString();

					if (bannerTag != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								resetRootViewGroup(activity, bannerTag);
							}
						});
					}
				} catch (Exception e) {

				}
			}

			return null;
		}
	}
}
