/*
 * Runs a three-page guide pager whose pages are bitmaps decoded from resource ids, and a
 * tap-through button overlay for each page. The adapter decodes a fresh bitmap each time a page
 * view is built and records it in imageHash against its ImageView. That record lets the previous
 * bitmap of a reused view be recycled first, and onDestroy recycles whatever is left. The pager's
 * position callback shows only the overlay for the current page. Tapping an overlay advances a
 * page, and the last one clears the app's first-start flag and closes the guide.
 */
package com.brarador.buddhas.pages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.UiPagerView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

public class FaXianGudie extends BaseActivity{

	UiPagerView pagerView;
	/**
	 * Maps each page ImageView to the bitmap it currently shows, so every decoded bitmap can be
	 * recycled exactly once.
	 */
	HashMap<ImageView,Bitmap> imageHash;

	/**
	 * One entry per guide page. Its length sets the adapter count and the indices 0 to 2 that the
	 * overlay images assume.
	 */
	int[] resource1 = new int[]{R.mipmap.ic_launcher,
			R.mipmap.ic_launcher, R.mipmap.ic_launcher}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.faxian_guide_page);
		RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
		
		imageHash = new HashMap<ImageView,Bitmap>();
		pagerView = (UiPagerView)findViewById(R.id.pagerView);
		LayoutInflater inflater = getLayoutInflater();
		pagerView.setAdapter(new ImageAdapter(inflater, resource1));
		final ImageView firstImage = (ImageView)findViewById(R.id.firstImage);
		final ImageView secondImage = (ImageView)findViewById(R.id.secondImage);
		final ImageView thirdImage = (ImageView)findViewById(R.id.thirdImage);
		pagerView.setPositionListener(new UiPagerView.PositionListener(){
			@Override
			public void onPositionChange(int position) {
				// Exactly one overlay is visible for positions 0 to 2. Any other position would
				// hide all three.
				firstImage.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
				secondImage.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
				thirdImage.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
			}
		});
		firstImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pagerView.setPageIndex(1);
			}
		});
		secondImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pagerView.setPageIndex(2);
			}
		});
		thirdImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startMainPage();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the adapter before the bitmaps are recycled. Each ImageView is cleared first so
		// it does not keep drawing a recycled bitmap.
		pagerView.setAdapter(null);
		Set<ImageView> set = imageHash.keySet();
		for(ImageView image : set) {
			image.setImageBitmap(null);
			Bitmap bitmap = imageHash.get(image);
			bitmap.recycle();
		}
	}

	public void startMainPage() {
		App app = (App)getApplication();
		// Clears the App flag so the guide is skipped on later launches, then closes this screen.
		app.setFirstFindStart(false);
		finish();
	}

	class ImageAdapter extends BaseAdapter {

		LayoutInflater inflater;
		int[] resarray;

		public ImageAdapter(LayoutInflater inflater,int[] resarray) {
			super();
			this.inflater = inflater;
			this.resarray = resarray;
		}

		@Override
		public int getCount() {
			return resarray.length;
		}

		@Override
		public Object getItem(int position) {
			// Only getCount and getView carry data here. getItem and getItemId return fixed
			// placeholders.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.item_faxian_guide, null);
			}	
			ImageView faxianImage = (ImageView)convertView.findViewById(R.id.faxianImage);
			// A reused convertView still holds its old bitmap. Removing and recycling it before
			// decoding keeps at most one bitmap per ImageView.
			Bitmap history = imageHash.remove(faxianImage);
			if(history != null) {
				faxianImage.setImageBitmap(null);
				history.recycle();
			}
			int resid = resarray[position];			
			try {
				// The stream is closed before the bitmap is stored. If decoding or opening throws,
				// the exception is only printed and the view keeps no image.
				InputStream is = getResources().openRawResource(resid);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				imageHash.put(faxianImage, bitmap);
				faxianImage.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			return convertView;
		}


	}
}
