/*
 * Shows an ad's info icon as a clickable image that stays hidden until its bitmap has loaded. The
 * constructor hides the view and registers itself as its own click listener. loadImage starts an
 * ImageLoadTask, which decodes the icon from a CreativeCache off the UI thread. Its onPostExecute
 * hands the bitmap to setImageBitmap, which records the bitmap's size, and then makes the view
 * visible. onMeasure sizes the view to that recorded size, so the view measures 0 by 0 until a
 * bitmap arrives, and a click opens the icon link with an ACTION_VIEW intent.
 */
package co.dalrizo.dahlia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import co.dalrizo.dahlia.model.AdInfo;
import co.dalrizo.util.async.BackgroundTask;
import co.dalrizo.util.device.DisplayHelper;
import co.dalrizo.util.file.CreativeCache;
import co.dalrizo.util.image.ImageLoader;
import co.dalrizo.util.string.StringUtils;

import java.util.concurrent.TimeUnit;

public class AdImageView extends ImageView implements View.OnClickListener {

	private Context context;
	private AdInfo adModel;

	/**
	 * Pixel size of the last non-null bitmap set on this view; onMeasure reports these values as
	 * the view's size.
	 */
	private int bitmapWidth = 0;
	private int bitmapHeight = 0;

	private int displayDensity = 1;

	public AdImageView(Context context, AdInfo adModel) {
		super(context);
		this.context = context;
		this.adModel = adModel;
		this.displayDensity = (int) new DisplayHelper(this.getContext()).getDensity();
		this.setOnClickListener(this);
		this.setVisibility(View.GONE);
	}

	public void loadImage() {
		// The icon URL and its link must both be non-empty; otherwise no load starts and the view
		// stays GONE.
		if (!StringUtils.isEmpty(this.adModel.infoIconUrl) && !StringUtils.isEmpty(this.adModel.infoIconLink)) {
			// Passes 3 seconds as the task's timeout arguments, and the icon URL as its only
			// parameter.
			new ImageLoadTask(this.context, 3, TimeUnit.SECONDS).execute(new String[]{this.adModel.infoIconUrl});
		}
	}

	@Override
	public void onClick(View v) {

		if (!StringUtils.isEmpty(this.adModel.infoIconLink)) {
			Uri uri = Uri.parse(this.adModel.infoIconLink);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			this.getContext().startActivity(i);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both specs are capped at the bitmap size with AT_MOST, and then the measured size is set
		// to exactly bitmapWidth by bitmapHeight whatever the parent asked for. For example, a
		// 40x20 bitmap measures 40x20.
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(bitmapWidth, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(bitmapHeight, View.MeasureSpec.AT_MOST));
		setMeasuredDimension(bitmapWidth, bitmapHeight);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

		// A null bitmap clears the image but keeps the previous size.
		if (bm != null) {
			bitmapWidth = bm.getWidth();
			bitmapHeight = bm.getHeight();
		}
	}

	class ImageLoadTask extends BackgroundTask {

		private Context context;

		public ImageLoadTask(Context context, int timeoutTime, TimeUnit timeoutUnit) {
			super(timeoutTime, timeoutUnit);
			this.context = context;
		}

		protected Bitmap decodeBitmap(String... params) {
			Bitmap result = null;

			try {
				String infoIconUrl = params[0];
				// Any exception during decoding is swallowed and leaves result null, so
				// onPostExecute leaves the view hidden.
				result = ImageLoader.decodeFile(new CreativeCache(this.context, 0), infoIconUrl);
			} catch (Exception e) {

			}
			return result;
		}

		/**
		 * Bridges BackgroundTask's untyped callback to the typed decodeBitmap; params[0] must be
		 * the icon URL.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			return this.decodeBitmap((String[]) params);
		}

		protected void onPostExecute(@Nullable Bitmap data) {
			super.onPostExecute(data);

			if (data != null) {
				AdImageView.this.setImageBitmap(data);
				AdImageView.this.setVisibility(VISIBLE);
			}
		}

		/**
		 * Routes the untyped result to the Bitmap overload, which shows the view only for a
		 * non-null bitmap.
		 */
		@Override
		protected void onPostExecute(@Nullable Object data) {
			this.onPostExecute((Bitmap) data);
		}
	}
}
