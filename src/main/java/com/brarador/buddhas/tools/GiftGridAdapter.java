/*
 * Shows one page of a gift grid and, on a tap, downloads a gift's portrait and landscape animation
 * files when they are missing. getView reads items from a shared list at an offset of page*count,
 * and each cell gets a click listener that holds its own Handler. A click first tells the outside
 * listener, then decides whether the loading overlay shows, then calls startDownloadGift once per
 * orientation. Download callbacks store finished file paths on the item and in the App's saved
 * gift list, and post messages that refresh the grid or show a toast. Running downloads are
 * tracked by file name in downloadingStickers, so a repeated tap does not start the same file
 * twice.
 */
package com.brarador.buddhas.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.R;
import com.brarador.buddhas.downloader.DLManager;
import com.brarador.buddhas.downloader.interfaces.SimpleDListener;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.CircleProgressView;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GiftGridAdapter extends BaseAdapter {
	private Context context;
	private App appDefault;
	private List<GiftChildData> datalist;
	/**
	 * page is this grid's page index and count the number of items per page; together they set the
	 * offset into datalist.
	 */
	private int page = 0;
	private int count = 0;
	/**
	 * pageSize is the number of cells getCount reports, so datalist must hold at least
	 * page*count+pageSize items or get throws.
	 */
	private int pageSize = 0;
	/**
	 * A screenMode of 1 picks the landscape cell layout; any other value picks the portrait one.
	 */
	private int screenMode = 0;
	public OnGridItemListener onGridItemListener;  //礼物格子点击

	/**
	 * Message codes handled by UIHandler; finish and progress both refresh the grid, and the
	 * others show a toast.
	 */
	public static final int FINISH_TO_DOWNLOAD = 0;

	/**
	 * 失败的贴纸下载
	 */
	public static final int FAILED_TO_DOWNLOAD = 1;

	/**
	 * 网络错误
	 */
	public static final int NETWORK_ERROR = 2;

	/**
	 * 重复的下载地址
	 */
	public static final int ERROR_REPEAT_URL = 3;
	/**
	 * 下载进度
	 */
	public static final int LOADER_PROGRESS = 4;

	public interface OnGridItemListener {
		void onGridItemClick(GiftChildData item);
	}
	
	public void setOnGridItemListener(OnGridItemListener onGridItemListener){
		this.onGridItemListener = onGridItemListener;
	}

	public GiftGridAdapter(Context context,App appDefault,List<GiftChildData> datalist,int page, int count,int pageSize,int screenMode){
		this.context = context;
		this.appDefault = appDefault;
		this.datalist = datalist;
		this.page = page;
		this.count = count;
		this.pageSize = pageSize;
		this.screenMode = screenMode;
	}
	
	/**
	 * Replaces the whole list but keeps page, count and pageSize, so the new list must still cover
	 * this page's range.
	 */
	public void updateGiftData(List<GiftChildData> datalist){
		this.datalist = datalist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pageSize;
	}

	@Override
	public Object getItem(int position) {
		// Maps a cell to its list index; for page 2, count 8 and position 3 it reads index 19.
		return datalist.get(page*count+position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated only when no recycled view is given; a recycled view carries its
		// holder in its tag.
		if (view == null) {
			holder = new ViewHolder();
			int resID = (screenMode == 1?R.layout.item_gift_image_lands:R.layout.item_gift_image);
			view = LayoutInflater.from(context).inflate(resID,null);
			holder.giftFrame = (FrameLayout) view.findViewById(R.id.giftFrame);
			holder.giftImage = (ImageView) view.findViewById(R.id.giftImage);
			holder.txtGiftNum = (TextView) view.findViewById(R.id.txtGiftNum);
			holder.multipleImage = (ImageView) view.findViewById(R.id.multipleImage);
			holder.nameText = (TextView) view.findViewById(R.id.nameText);
			holder.saleText = (TextView) view.findViewById(R.id.saleText);
			holder.loaderFrame = (FrameLayout) view.findViewById(R.id.loaderFrame);
			holder.loaderProgress = (CircleProgressView) view.findViewById(R.id.loaderProgress);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		GiftChildData item = datalist.get(page*count+position);
		TCUtils.showSquarepicWithUrl(context, holder.giftImage, item.face, R.drawable.item_base_transparent);
		holder.giftFrame.setSelected(item.giftSelect);
		// getItemMark returns 0 when no corner badge applies, and 0 hides the badge.
		holder.multipleImage.setVisibility((getItemMark(item) > 0) ? View.VISIBLE : View.GONE);
		if (getItemMark(item) > 0)
			holder.multipleImage.setImageResource(getItemMark(item));
		holder.loaderProgress.setProgress(item.loader_progress);
		// The overlay shows only while progress is strictly between 0 and 100: a value of 0 or 100
		// hides it, and 45 shows it.
		holder.loaderFrame.setVisibility((item.loader_progress > 0 && item.loader_progress < 100 ? View.VISIBLE : View.GONE));
		holder.nameText.setText(item.name);
		// Type 1 cells show a count and an end time; other cells show the price in 福币, or nothing
		// when the price is 0 or less. Both branches set the badge gravity because recycled cells
		// keep the layout params of their previous item.
		if (item.giftType == 1){
			holder.txtGiftNum.setVisibility(View.VISIBLE);
			holder.txtGiftNum.setText(""+item.gitfNums);
			holder.saleText.setText(item.gitfEndTime);
			((FrameLayout.LayoutParams) holder.multipleImage.getLayoutParams()).gravity = Gravity.BOTTOM|Gravity.RIGHT;
		}else{
			holder.saleText.setText(item.price>0?item.price+"福币":"");
			holder.txtGiftNum.setVisibility(View.GONE);
			holder.txtGiftNum.setText("");
			((FrameLayout.LayoutParams) holder.multipleImage.getLayoutParams()).gravity = Gravity.RIGHT;
		}
		
		// A new listener is made on every bind, so it holds this item and this cell's overlay.
		view.setOnClickListener(new GiftItemClickListener(item, position,holder.loaderFrame));
		return view;
	}
	
	/**
	 * 角标图片资源，无角标时返回0
	 */
	private int getItemMark(GiftChildData item){
		int markImg=0;
		if(item.corner_mark==2)
			markImg = R.drawable.ic_gift_multiple;
		else if(item.corner_mark==1)
			markImg = R.drawable.ic_gift_dynamic;
		return markImg;
	}
	
	/**
	 * Handles a tap on one cell, bound to the item that was shown when the cell was last bound.
	 */
	private class GiftItemClickListener implements View.OnClickListener {
		/**
		 * Built in getView, so this handler runs its messages on the UI thread's looper.
		 */
		private final Handler handler = new UIHandler();
		private final GiftChildData data;
		private final int position;
		private FrameLayout loaderFrame;

		public GiftItemClickListener(GiftChildData data, int position,FrameLayout loaderFrame) {
			this.data = data;
			this.position = position;
			this.loaderFrame = loaderFrame;
		}

		@Override
		public void onClick(View view) {
			// The outside listener is told first, even when a download is then skipped or fails.
			if(onGridItemListener!=null)
				onGridItemListener.onGridItemClick(data);
			
			if(data.corner_mark==2){
				boolean isLoader = false;
				// Any online entry in liansonglist that still lacks a file makes the overlay show.
				for(GiftThirdData object:data.liansonglist){
					isLoader = isLoader || ((object.is_online == 2 && (TextUtils.isEmpty(object.animate_file_path)||TextUtils.isEmpty(object.animate_file_h_path))) ? true : false);
				}
				loaderFrame.setVisibility((isLoader ? View.VISIBLE : View.GONE));
			}else{
				// A single gift needs a download only when is_online is 2 and either of its paths
				// is empty.
				loaderFrame.setVisibility((data.is_online ==2 && (TextUtils.isEmpty(data.animate_file_path)||TextUtils.isEmpty(data.animate_file_h_path)) ? View.VISIBLE : View.GONE));
			}
			// The overlay visibility set just above is what decides whether to download.
			if (loaderFrame.getVisibility() == View.VISIBLE) {
				//动画文件未下载完成，开始下载竖屏和横屏文件
				if(!RegHelper.isNetwork(context)){
					Toast.makeText(context,"Network error onClick",Toast.LENGTH_LONG).show();
					return;
				}
				if(data.corner_mark==2){
					// Only the landscape download of the first online entry drives the progress
					// bar; every other download still triggers refreshes but leaves
					// loader_progress alone.
					boolean isOrient = true;
					for(GiftThirdData object:data.liansonglist){
						if(object.is_online == 2){
							startDownloadGift(0, handler,data,object,false);
							startDownloadGift(1, handler,data,object,isOrient);
							isOrient = false;
						}
					}
				}else if(data.is_online == 2){
					// Portrait (0) and landscape (1) downloads; only the landscape one updates
					// progress.
					startDownloadGift(0, handler,data,null,false);
					startDownloadGift(1, handler,data,null,true);
				}
			} 
		}
		
		/**
		 * Handler for processing download message
		 */
		private class UIHandler extends Handler {
			/**
			 * Finish and progress messages rebind the grid so cells reread loader_progress and
			 * paths; the other codes only show a toast.
			 */
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == FINISH_TO_DOWNLOAD) {
					notifyDataSetChanged();
				} else if (msg.what == FAILED_TO_DOWNLOAD) {
					Toast.makeText(context, "failed to download sticker",Toast.LENGTH_LONG).show();
				} else if(msg.what == NETWORK_ERROR) {
					Toast.makeText(context, "Network error",Toast.LENGTH_LONG).show();
				} else if(msg.what == ERROR_REPEAT_URL) {
					Toast.makeText(context, "重复的下载地址",Toast.LENGTH_LONG).show();
				} else if(msg.what == LOADER_PROGRESS) {
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Keys are the built file names of running downloads, and values are their URLs; an entry
	 * lives from loadingStart until onStop, onFinish or onError.
	 */
	private Map<String, String> downloadingStickers = new ConcurrentHashMap<String, String>();
	
	/**
	 * 添加下载任务
	 */
	private void loadingStart(String unique_id,String fileUrl) {
		downloadingStickers.put(unique_id, fileUrl);
	}

	/**
	 * 移除下载任务
	 */
	private void loadingEnd(String unique_id) {
		downloadingStickers.remove(unique_id);
	}

	/**
	 * 判断是否存在下载任务
	 *
	 * @return if loading, return true, else return false.
	 */
	public boolean isLoading(String unique_id) {
		return downloadingStickers.containsKey(unique_id);
	};

	private void startDownloadGift(final int screenMode,final Handler handler,final GiftChildData data, final GiftThirdData dataThird,final boolean loadProgress){
		// A non-null dataThird means a liansong entry, whose URLs and animate_type are used
		// instead of the gift's own.
		boolean isLiansong = (dataThird==null?false:true);
		String fileUrl = (screenMode == 1 ? (isLiansong?dataThird.animate_file_h:data.animate_file_h) : (isLiansong?dataThird.animate_file:data.animate_file));

		String fileNameObj = (isLiansong?dataThird.animate_type:data.animate_type);
		// The name is animate_type, then the URL's md5, then .svga, so the same type and URL
		// always map to the same name, which is also the key for skipping repeated downloads.
		final String fileName = fileNameObj+RegHelper.md5_string(fileUrl)+".svga";
		final String fileCatch = PictureUtil.getExternalFilesDir(context,"gift");
		// A second request for a name that is already downloading returns without sending any
		// message.
		if (isLoading(fileName)) {
			return;
		}

		loadingStart(fileName,fileUrl);

		DLManager dlManager=DLManager.getInstance(context);
		dlManager.dlStart(fileUrl, fileCatch, fileName, new SimpleDListener(){
			@Override
			public void onPrepare() {
			}

			@Override
			public void onStart(String fileName, String realUrl, int fileLength) {
			}

			@Override
			public void onProgress(int progress,int currentBytes, int totalBytes) {
				if(loadProgress){
					// Progress only rises: with 60 stored, a callback of 40 keeps 60.
					data.loader_progress = (progress < data.loader_progress ? data.loader_progress : progress);
				}
				// A refresh is posted on every callback, even when loadProgress is false.
				Message msg = new Message();
				msg.what = LOADER_PROGRESS;
				handler.sendMessage(msg);
			}

			@Override
			public void onStop(int progress) {
				loadingEnd(fileName);
				// 1 is FAILED_TO_DOWNLOAD, so a stop shows the failure toast.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFinish(File file) {
				// The path is first written on the adapter's item, with liansong entries matched
				// by liansong_id.
				if(dataThird==null){
					if (screenMode == 1) {
						data.animate_file_h_path = file.getAbsolutePath();
					}else{
						data.animate_file_path = file.getAbsolutePath();
					}
				}else{
					for(GiftThirdData object:data.liansonglist){
						if(object.liansong_id == dataThird.liansong_id){
							if (screenMode == 1) {
								object.animate_file_h_path = file.getAbsolutePath();
							}else{
								object.animate_file_path = file.getAbsolutePath();
							}
						}
					}
				}
				
				// Then the same path is written into the App's stored gift list, matched by gift
				// id and liansong_id, and saved under the current gift version.
				List<GiftGroupData> grouplist = appDefault.getGiftListData();
				for(GiftGroupData object:grouplist){
					for(GiftChildData child:object.childlist){
						if(child.id == data.id){
							if(dataThird==null){
								if (screenMode == 1) {
									child.animate_file_h_path = file.getAbsolutePath();
								}else{
									child.animate_file_path = file.getAbsolutePath();
								}
							}else{
								for(GiftThirdData object1:child.liansonglist){
									if(object1.liansong_id == dataThird.liansong_id){
										if (screenMode == 1) {
											object1.animate_file_h_path = file.getAbsolutePath();
										}else{
											object1.animate_file_path = file.getAbsolutePath();
										}
									}
								}
							}
						}
					}
				}
				appDefault.saveGiftListData(appDefault.getGiftVersionData(), grouplist);
				
				// The name is released only after the save, so a tap during the save is still
				// skipped.
				loadingEnd(fileName);
				Message msg = new Message();
				msg.what = FINISH_TO_DOWNLOAD;
				msg.obj = data;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int status, String error) {
				loadingEnd(fileName);
				// Status 101 ends silently; status 0 or 138 gets the network toast, and every
				// other status gets the failure toast.
				if(status==101){
					return;
				}
				if(status==0||status==138){
					handler.sendEmptyMessage(NETWORK_ERROR);
				}else{
					handler.sendEmptyMessage(FAILED_TO_DOWNLOAD);
				}
			}
		});

	}

	private String getFileName(String fileUrl) {
		String[] file_url=fileUrl.split("/");
		return file_url[file_url.length-1];
	}

	public class ViewHolder{
		public ImageView giftImage;
		public ImageView multipleImage;
		public TextView nameText,saleText,txtGiftNum;
		public CircleProgressView loaderProgress;
		public FrameLayout giftFrame,loaderFrame;
	}
}
