/*
 * Adds floating praise icons to a HiPraiseAnimationView. Each addFlar picks one of nine drawables
 * at random, decodes it once and caches it behind a soft reference keyed by resource id. onResume
 * and onPause start and stop the view. onDestroy hides and stops the view and empties the cache,
 * and after it addFlar does nothing because the view is null.
 */
package com.brarador.buddhas.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;

import com.brarador.buddhas.R;
import com.brarador.buddhas.widget.hipraiseamination.HiPraise;
import com.brarador.buddhas.widget.hipraiseamination.HiPraiseAnimationView;

import java.lang.ref.SoftReference;
import java.util.Random;

public class DivergeViewUtils {

	/**
	 * Keyed by drawable resource id; when the GC clears a soft reference, the bitmap is decoded
	 * again on its next use.
	 */
	private SparseArray<SoftReference<Bitmap>> mBitmapCacheArray;
	private static final int[] HEARDS = {R.drawable.praise_image1, R.drawable.praise_image2,
			R.drawable.praise_image3, R.drawable.praise_image4, R.drawable.praise_image5, R.drawable.praise_image6,
			R.drawable.praise_image7, R.drawable.praise_image8, R.drawable.praise_image9};
	private Context context;
	private long mLastClickTime = 0;
	private HiPraiseAnimationView divergeView;

	public DivergeViewUtils(Context context, HiPraiseAnimationView diverge) {
		this.mBitmapCacheArray = new SparseArray();
		this.divergeView = diverge;
		this.context = context;
	}

	public void addFlar(){
		if (divergeView != null) {
			try {
				HiPraise praise = new HiPraise(getHeartBitmap());
				divergeView.addPraise(praise);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public HiPraiseAnimationView getDivergeView() {
		return divergeView;
	}

	public void setDivergeView(HiPraiseAnimationView divergeView) {
		this.divergeView = divergeView;
	}

	public void onDestroy(){
		if (divergeView != null) {
			divergeView.setVisibility(View.GONE);
			divergeView.stop();
			divergeView = null;
		}
		if (mBitmapCacheArray != null) mBitmapCacheArray.clear();
	}

	public void onResume(){
		if (divergeView != null) {
			divergeView.start();
		}
	}

	public void onPause(){
		if (divergeView != null) {
			divergeView.stop();
		}
	}

	private Bitmap getHeartBitmap() {
		// Uniform pick over the nine drawables, index 0 to 8.
		int id = HEARDS[new Random().nextInt(HEARDS.length)];
		SoftReference<Bitmap> ref = mBitmapCacheArray.get(id);
		Bitmap retBitmap = null;
		if (ref != null) {
			retBitmap = ref.get();
		}

		if (retBitmap == null) {
			retBitmap = BitmapFactory.decodeResource(context.getResources(), id);
			// Caches the newly decoded bitmap so later picks of the same id reuse it.
			mBitmapCacheArray.put(id, new SoftReference(retBitmap));
		}
		return retBitmap;
	}
}
