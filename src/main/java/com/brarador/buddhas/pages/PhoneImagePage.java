/*
 * Shows the device's local JPEG/PNG images or MP4 videos in a grid and returns the user's pick to
 * the calling activity through setResult. onCreate reads the mode extras and starts a background
 * MediaStore query that fills datalist. The worker then posts RESULT_IMAGE_OK, and mHandler binds
 * the adapter on the main thread. Taps toggle ImageObject.selected and keep selectedlist in step
 * with it. "完成" returns the image selection, while a valid video tap returns at once.
 */
package com.brarador.buddhas.pages;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.AlertDialog;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhoneImagePage extends BaseActivity {

	/**
	 * When true, tapping a video is refused with a toast instead of returning it.
	 */
	boolean isPic;
	
	/**
	 * Written by the loader thread and read by the grid only after RESULT_IMAGE_OK arrives,
	 * because the adapter is created from it at that point.
	 */
	List<ImageObject> datalist = null;
	/**
	 * File paths of the ticked images in tap order, kept only in multi-select mode and returned
	 * under "imagelist".
	 */
	ArrayList<String> selectedlist = null;
	
	GridView gridView = null;
	AlbumItemAdapter mAdapter = null;
	LoadingDialog loadDialog = null;
	AlertDialog alertDialog = null;
	
	/**
	 * Multi-select cap from the caller. A missing extra gives 0, and then size() >= 0 holds, so
	 * every tap on an unticked image is refused.
	 */
	int maxSize = 0;
	
	/**
	 * Single-select mode, which returns one path String under "imagelist" instead of a list.
	 */
	boolean maxSingle = false;
	
	/**
	 * 1 loads videos and any other value loads images. A missing extra gives 0, so images load by
	 * default.
	 */
	int fileShowType = 0;
	
	/**
	 * Built during activity construction, so it runs messages on the main thread, where the
	 * adapter must be attached.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESULT_IMAGE_OK:
				// For the video loader this dismisses a dialog that was never shown.
				loadDialog.dismiss();
				
				// The grid has no items until this adapter is set, so the item-click handler below
				// never sees a null mAdapter.
				mAdapter = new AlbumItemAdapter(LayoutInflater.from(PhoneImagePage.this), datalist);
				gridView.setAdapter(mAdapter);
				
				break;

			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_image_page);
		
		RegHelper.setStatuBarPage(getApplication(), findViewById(R.id.statusBarView));
		
		loadDialog = new LoadingDialog(this);
		alertDialog = new AlertDialog(this);
		
		selectedlist = new ArrayList<String>();
		
		// getExtras() must be non-null, so the caller has to pass at least one extra.
		maxSize = getIntent().getExtras().getInt("maxSize");
		maxSingle = getIntent().getExtras().getBoolean("maxSingle");
		isPic = getIntent().getExtras().getBoolean("isPic");
		
		fileShowType = getIntent().getIntExtra("fileShowType", 0);
		
		ImageView appBack = (ImageView)findViewById(R.id.appBack);
		appBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView)findViewById(R.id.appTitle)).setText("选择文件");
		
		TextView completeText = (TextView)findViewById(R.id.appRightText);
		completeText.setVisibility(View.VISIBLE);
		completeText.setText("完成");
		
		gridView = (GridView)findViewById(R.id.gridView);

		if(fileShowType == 1) {
			getAllVideoInfos();
		} else {
			getImages();
		}
		
		completeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The loop keeps the last ticked entry. If none is ticked, no result is set and
				// the caller gets the default RESULT_CANCELED.
				if(maxSingle) {
					//拿到选中的文件
					ImageObject pick = null;
					
					for(ImageObject imageobj : datalist) {
						if(imageobj.selected) {
							pick = imageobj;
						}
					}
					
					if(pick != null) {
						Intent intent = new Intent();  
						intent.putExtra("imagelist", pick.filePath);
						setResult(RESULT_OK, intent);
					}
				} else {
					// Sets RESULT_OK even when the list is empty.
					Intent intent = new Intent();  
					intent.putStringArrayListExtra("imagelist", selectedlist); 
					setResult(RESULT_OK, intent);
				}
				
				finish();
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// The position indexes datalist directly because the adapter shows that same list.
				ImageObject imageobject = datalist.get(position);
				File file = new File(imageobject.filePath);
				
				// Checks the path again because the file may have been removed since the media
				// query.
				if(!file.exists()) {
					doToast("选择的视频或图片地址错误,也可能是这种方式定制神机取不到！");
					
				} else {

					App app = (App) getApplication();
					UserData mUserData = app.getUserData();
					
					if(imageobject.fileType == 1) {
						//图片,可以单选也可以多选

						//多选的话判断是否超出上限

						//单选的话其他文件都显示为'未选'
						if(maxSingle) {
							
							//只选中当前文件,其余设为未选
							for(ImageObject imageobj : datalist) {
								// Ticks every entry with the tapped path and unticks all others,
								// so at most one path stays selected.
								imageobj.selected = imageobj.filePath.equals(imageobject.filePath) ? true : false;
							}
						} else {
							
							//多选判断是否超出上限
							if(selectedlist.size() >= maxSize && !imageobject.selected) {
								alertDialog.setMessage("只能上传六张图片");
								alertDialog.show();
								
								return;
							}
							
							ImageObject obj = null;
							// Toggles every entry sharing the path, and obj ends up as the last of
							// them.
							for(ImageObject imageobj : datalist) {
								if(imageobj.filePath.equals(imageobject.filePath)) {
									imageobj.selected = !imageobj.selected;
									obj = imageobj;
								}
							}
							
							// Adds or removes the path to match the new flag, so selectedlist
							// mirrors the ticks.
							if(obj != null) {

								if(obj.selected) {
									selectedlist.add(obj.filePath);
								} else {
									selectedlist.remove(obj.filePath);
								}
							}
						}

						mAdapter.updateAlbumData(datalist);
					}
					
					if(imageobject.fileType == 2) {
						
						//视频,单选
						if(!isPic && selectedlist.size() <= 0) {
							
							// 视频上传时长限制,用户类型10、11可上传更长的视频
							if(mUserData != null && (mUserData.getUsertype() == 11 || mUserData.getUsertype() == 10)) {
							
								// Durations are in milliseconds. For user types 10 and 11, 61000
								// or more is refused, so up to 60999 ms passes, and anything under
								// 5000 is also refused.
								if (imageobject.duration >= 60000 + 1000) {
									doToast("视频时间过长");
									return;
								}
								
								if (imageobject.duration < 5000 - 0) {
									doToast("视频时间过短");
									return;
								}
								
							} else {
								
								// For other users the accepted range is 5000 to 15999 ms.
								if (imageobject.duration >= 15000 + 1000) {
									doToast("视频时间过长");
									return;
								}
								
								if (imageobject.duration < 5000 - 0) {
									doToast("视频时间过短");
									return;
								}
							}
							
							// Returns the video at once with fileType 2 and skips the "完成" button.
							Intent intent = new Intent();  
							intent.putExtra("videoUrl", imageobject.filePath); 
							intent.putExtra("fileType", imageobject.fileType); 
							setResult(RESULT_OK, intent);
							finish();
						} else {
							doToast("图片和视频不能同时选择");
						}
					}

				}

			}
		});
 		
	}
	
	
	/**
	 * If storage is not mounted, it returns before the loading dialog or the message, so the grid
	 * keeps no adapter and stays empty.
	 */
	private void getImages() {
		
		datalist = new ArrayList<ImageObject>();
		
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}

		loadDialog.setLoadingMsg("图片获取中");
		loadDialog.show();
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PhoneImagePage.this.getContentResolver();

				// Rows are sorted by DATE_MODIFIED with SQL's default ascending order, so the
				// oldest come first.
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " 
						+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
				
				while (mCursor != null && mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					
					String folderName = new File(path).getParentFile().getName();
					
					//判断图片是否存在,及其大小
					File file = new File(path);
					// Skips paths whose file is gone or is 10 bytes or smaller.
					if (file.exists() && file.length() > 10) {
						datalist.add(new ImageObject(path));
					}
				}

				if (mCursor != null) {
					mCursor.close();
				}
				// Sent even when the query returned null, which then shows an empty grid.
				mHandler.sendEmptyMessage(RESULT_IMAGE_OK);
			}
		}).start();
	}

	/**
	 * Unlike getImages, it shows no loading dialog and does no storage-state check. Rows come
	 * newest first because of "desc".
	 */
	private void getAllVideoInfos() {
	    // 获取视频文件信息

		datalist = new ArrayList<ImageObject>();
		
	    new Thread(new Runnable() {
	        @Override
	        public void run() {
	            // 获取全部视频信息  
	            Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;  
	            
	            String[] proj = null;
	            proj = new String[]{  
	                MediaStore.Video.Media._ID,  
	                MediaStore.Video.Media.DATA,  
	                MediaStore.Video.Media.DURATION,  
	                MediaStore.Video.Media.SIZE,  
	                MediaStore.Video.Media.DISPLAY_NAME,  
	                MediaStore.Video.Media.DATE_MODIFIED  
	            };  
	  
	            ContentResolver mContentResolver = PhoneImagePage.this.getContentResolver();  
	            Cursor mCursor = mContentResolver.query(mVideoUri, proj,  
	                MediaStore.Video.Media.MIME_TYPE + "=?",  
	                new String[]{"video/mp4"}, MediaStore.Video.Media.DATE_MODIFIED
	                + " desc");  
	              
	            if (mCursor != null) {  
	                  
					while (mCursor.moveToNext()) {  
	                      
	                    int id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media._ID));  
	                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));  
	                    String thumb = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));  
	                    int duration = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION));  
	                    long size = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.SIZE)) / 1024;  
	                    String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));  
	                    long time = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));  
	                    
	                    //判断视频是否存在
	    				File file = new File(path);
	                      
	    				// Keeps only existing files longer than 1000 ms.
	    				if (file.exists() && duration > 1000) {
	    					datalist.add(new ImageObject(path, duration));
	    				}
	                }  
	                  
	                mCursor.close();  
	                
	            }  
	            
	    		mHandler.sendEmptyMessage(RESULT_IMAGE_OK);
	        }
	    }).start();  
	    
	    return;
	}
	  
	/**
	 * Message code that the loader threads send to mHandler.
	 */
	private static final int RESULT_IMAGE_OK = 2;
	
	/**
	 * One grid entry, where fileType is 1 for images and 2 for videos, as set by whichever
	 * constructor built it.
	 */
	class ImageObject {
		
		int fileType;
		String filePath;
		boolean selected;
		
		//视频文件的时长
		int duration;
		/**
		 * Image constructor, which leaves duration at 0.
		 */
		public ImageObject(String filePath) {
			this.filePath = filePath;
			fileType = 1;
			selected = false;
		}
		
		public ImageObject(String filePath, int duration) {
			this.filePath = filePath;
			
			this.duration = duration;
			
			fileType = 2;
			selected = false;
		}
	}

	class AlbumItemAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private List<ImageObject> imagelist;
		
		public AlbumItemAdapter(LayoutInflater mInflater, List<ImageObject> imagelist) {
			this.mInflater = mInflater;
			this.imagelist = imagelist;
		}	
		
		/**
		 * Swaps in the list reference and redraws. Callers pass datalist itself, so this mainly
		 * forces a redraw of changed flags.
		 */
		public void updateAlbumData(List<ImageObject> imagelist) {
			this.imagelist = imagelist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return imagelist.size();
		}
		
		/**
		 * Caches a cell's child views so recycled cells skip findViewById.
		 */
		class Holder {
			ImageView albumImage;
			ImageView selectImage;
			ImageView statuImage;
			
			TextView timeText;
		}

		@Override
		public Object getItem(int position) {
			return imagelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_phone_album_image, null);
				holder = new Holder();
				holder.albumImage = (ImageView) convertView.findViewById(R.id.albumImage);
				holder.selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
				holder.statuImage = (ImageView) convertView.findViewById(R.id.statuImage);
				
				holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
				
				// Height equals grid width divided by columns to make square cells, for example
				// 1080 px over 4 columns gives 270 px. It is set only when a cell is inflated, and
				// recycled cells keep it.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, gridView.getMeasuredWidth() / gridView.getNumColumns());
				convertView.setLayoutParams(param);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			ImageObject imageobject = imagelist.get(position);
			
			TCUtils.showSquarepicWithUrl(PhoneImagePage.this, holder.albumImage, "file://" + imageobject.filePath, R.drawable.tencent_video_base_picture);
			
			// The tick icon reflects the selected flag but is shown only for images, since videos
			// are picked by a single tap.
			holder.selectImage.setSelected(imageobject.selected);
			holder.selectImage.setVisibility(imageobject.fileType == 1 ? View.VISIBLE : View.GONE);
			
			//视频播放图标
			holder.statuImage.setVisibility(imageobject.fileType == 2 ? View.VISIBLE : View.GONE);
			
			//视频播放时间
			holder.timeText.setVisibility(imageobject.fileType == 2 ? View.VISIBLE : View.GONE);
			if(imageobject.fileType == 2) {
				// Integer division turns milliseconds into whole seconds, so 15500 shows as 15
				// seconds.
				holder.timeText.setText(TCUtils.formatAutoHMSTime(imageobject.duration / 1000));
			}
			
			return convertView;
		}

	}
	
	  
}
