/*
 * Shows a native Android spinner or bar over a Unity activity. Init picks a bar style and, on the
 * UI thread, builds a full-screen FrameLayout overlay once, then swaps a new centred ProgressBar
 * into it. All state lives in static fields shared by every instance, so show, hide and the
 * progress setters act on whichever bar Init last placed, and do nothing until that posted work
 * has first run.
 */
package unity.amz1406;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

public class Utility {

	private static Utility inst = null;
	private static FrameLayout layout=null;
	private static ProgressBar progress = null;
	/**
	 * Holds a theme attribute id passed to the ProgressBar constructor; -1 means no style has been
	 * chosen yet.
	 */
	private static int progress_type = -1;

	public Utility() {
		inst = this;
	}
	
	/**
	 * Returns 1 while no instance exists and 2 once the constructor or getInstance has run.
	 */
	public static int getChecker() {
		if (inst == null) {
			return 1;
		} else {
			return 2;
		}
	}
	
	public static Utility getInstance() {
		if (inst == null) {
			inst = new Utility();
		}
		return inst;
	}

	public void Init(final int type, final Activity activity) {
		
		// Set on the calling thread before posting, so the runnable reads the new style; while no
		// valid type has been set, the runnable only builds the overlay.
		setProgressType(type);

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run(){
				// The full-screen overlay is created and attached once, then reused by later Init
				// calls, each of which replaces the bar.
				if(layout == null)
				{
					layout =  new FrameLayout(activity);
					activity.addContentView(layout ,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					layout.setFocusable(true);
					layout.setFocusableInTouchMode(true);
				}
				
				if(progress_type != -1)
				{
					layout.removeView(progress);
					progress = new ProgressBar(activity, null, progress_type);
					layout.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				}
			}
		});
	}
	
	public void Init(int type) {
		Init(type, UnityPlayer.currentActivity);
	}
	
	public void showProgressBar()
	{
		setBarVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar()
	{
		setBarVisibility(View.GONE);
	}

	/**
	 * Posted to the UI thread, as Init's work is, since the game thread calls show and hide too.
	 */
	private void setBarVisibility(final int visibility)
	{
		// Copied so the posted runnable acts on the bar present now, even if a later Init replaces
		// progress.
		final ProgressBar bar = progress;
		if(bar != null)
		{
			bar.post(new Runnable()
			{
				@Override
				public void run(){
					bar.setVisibility(visibility);
				}
			});
		}
	}

	public void setProgressMax(int max)
	{
		if(progress != null)
		{
			// Max, progress and secondary progress apply only to the horizontal style, type 0; the
			// spinner styles ignore these calls.
			if(progress_type == android.R.attr.progressBarStyleHorizontal)
			{
				progress.setMax(max);
			}
		}
	}

	public void setProgress(int num)
	{
		if(progress != null)
		{
			if(progress_type == android.R.attr.progressBarStyleHorizontal)
			{
				progress.setProgress(num);
			}
		}
	}

	public void setSecondaryProgress(int num)
	{
		if(progress != null)
		{
			if(progress_type == android.R.attr.progressBarStyleHorizontal)
			{
				progress.setSecondaryProgress(num);
			}
		}
	}

	public void setProgressType(int type)
	{
		// For example, type 3 selects progressBarStyleLarge; any number outside 0 to 3 matches no
		// case and keeps the earlier style.
		switch (type){
			case 0:
				progress_type = android.R.attr.progressBarStyleHorizontal;
				break;
			case 1:
				progress_type = android.R.attr.progressBarStyleSmall;
				break;
			case 2:
				progress_type = android.R.attr.progressBarStyle;
				break;
			case 3:
				progress_type = android.R.attr.progressBarStyleLarge;
				break;
		}
	}
}
