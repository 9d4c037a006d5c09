/*
 * Full-screen image viewer that pages through ImageObject entries in a carousel whose page
 * positions can exceed the list size, with an index counter, an indicator and a save action.
 * setDataList must be called before any paging, because it builds the adapter and stores the list
 * that the page-change listener reads. Local entries are decoded straight from their file into a
 * LargeImageView. Remote entries are first downloaded to a file by Glide while a spinner shows.
 * Every close path goes through dismissView, which also shows or hides the MusicUtils window
 * depending on the statusType given to setDataList.
 */
package com.brarador.buddhas.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brarador.buddhas.R;
import com.brarador.buddhas.utils.GlideFileHelper;
import com.brarador.buddhas.utils.MusicUtils;
import com.brarador.buddhas.widget.CarouselIndicator;
import com.brarador.buddhas.widget.CarouselPagerAdapter;
import com.brarador.buddhas.widget.CarouselViewPager;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;
import com.shizhefei.view.largeimage.factory.InputStreamBitmapDecoderFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

public class ImageShowDialog extends Dialog {
    ImageView appBack = null;
    FrameLayout rootFrame = null;
    CarouselViewPager buddhaPagerView = null;
    CarouselIndicator buddhaIndicator = null;
    TextView currentText = null;
    TextView loaderText = null;
    SimpleCarouselAdapter mAdapters = null;
    GlideFileHelper downHelper = null;

    /**
     * Null until setDataList runs; the page listener and the adapter both read this same list.
     */
    List<ImageObject> datalist = null;
    /**
     * Decides the music-window action on close: 0 shows it, 1 hides it, and any other value leaves
     * it as it is.
     */
    int statusType = 0;
    /**
     * The image the save action uses; setDataList sets it and each page change updates it.
     */
    ImageObject imageSelected = null;
    ByteArrayOutputStream baos = null;

    public ImageShowDialog(Context context, int theme) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    protected ImageShowDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.dialogStyle);
        intialize(context);
    }

    public ImageShowDialog(Context context) {
        this(context, 0);
    }

    private void intialize(Context context) {
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_image_show);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params);

        downHelper = new GlideFileHelper(context);
        appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissView();
            }
        });
        rootFrame = (FrameLayout) findViewById(R.id.rootFrame);
        buddhaPagerView = (CarouselViewPager) findViewById(R.id.buddhaPagerView);
        buddhaIndicator = (CarouselIndicator) findViewById(R.id.buddhaIndicator);
        buddhaPagerView.setLifeCycle(2);
        currentText = (TextView) findViewById(R.id.currentText);
        loaderText = (TextView) findViewById(R.id.loaderText);
        buddhaPagerView.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Carousel positions are mapped back with modulo the real count. With 3 images,
                // position 7 gives index 1, so the indicator marks 1 and the counter reads "2/3".
                imageSelected = datalist.get(position % mAdapters.getCountOfVisual());
                buddhaIndicator.setSelectPosition(position % mAdapters.getCountOfVisual());
                currentText.setText(position % mAdapters.getCountOfVisual() + 1 + "/" + datalist.size());
            }
        });

        loaderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until setDataList has picked an image.
                if (imageSelected != null) {
                    // Saves by imagePath for local and remote entries alike.
                    downHelper.savePicture(imageSelected.imagePath);
                }
            }
        });
    }

    /**
     * srcIndex must be a valid index (0 to size-1), since datalist.get(srcIndex) throws otherwise;
     * an empty list therefore throws too.
     */
    public void setDataList(List<ImageObject> datalist, int srcIndex, int statusType) {
        this.datalist = datalist;
        this.statusType = statusType;
        // The music window is hidden while the viewer is up, and dismissView later restores it
        // according to statusType.
        MusicUtils.getIntance().hideWin();
        mAdapters = new SimpleCarouselAdapter(buddhaPagerView, datalist);
        buddhaPagerView.setAdapter(mAdapters);
        buddhaPagerView.setCurrentItem(srcIndex);
        buddhaIndicator.setCount(datalist.size(), srcIndex);
        currentText.setText(srcIndex + 1 + "/" + datalist.size());
        imageSelected = datalist.get(srcIndex);
    }

    private class SimpleCarouselAdapter extends CarouselPagerAdapter<CarouselViewPager> {
        private List<ImageObject> datalist;

        /**
         * This real item count is the divisor used by the page listener's modulo.
         */
        @Override
        public int getCountOfVisual() {
            return datalist.size();
        }

        public SimpleCarouselAdapter(CarouselViewPager viewPager, List<ImageObject> list) {
            super(viewPager);
            this.datalist = list;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateRealItem(ViewGroup container, final int position) {
            // Inflated without a parent and then added to the container at full size; the returned
            // view is the page object.
            final View convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_dialog_image_show, null);
            container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final LargeImageView largeImageView = (LargeImageView) convertView.findViewById(R.id.largeImageView);
            final ImageView loadImage = (ImageView) convertView.findViewById(R.id.loadImage);
            // The spinner starts hidden, and only the remote branch shows it, from onLoadStarted.
            loadImage.setVisibility(View.GONE);
            ImageObject objData = datalist.get(position);
            if (objData.isLocal) {
                largeImageView.setImage(new FileBitmapDecoderFactory(new File(objData.imagePath)));
            } else {
                // downloadOnly fetches the image to a File instead of a decoded bitmap, so
                // LargeImageView can decode it from disk.
                Glide.with(getContext()).load(objData.imagePath).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (loadImage != null) {
                            loadImage.setVisibility(View.VISIBLE);
                            // The cast requires ic_loading to be an animation drawable; the
                            // animation is started by hand after it is attached.
                            AnimationDrawable animationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.ic_loading);
                            loadImage.setImageDrawable(animationDrawable);
                            animationDrawable.start();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (loadImage != null) {
                            loadImage.setImageDrawable(null);
                            loadImage.setVisibility(View.GONE);
                        }
                        // A failed download shows the default image in place of the remote one.
                        largeImageView.setImage(R.drawable.image_default_scripture_recommend);
                    }

                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        if (loadImage != null) {
                            loadImage.setImageDrawable(null);
                            loadImage.setVisibility(View.GONE);
                        }
                        //本地显示
                        if (resource != null && resource.exists() && resource.length() > 10) {
                            largeImageView.setImage(new FileBitmapDecoderFactory(resource));
                        } else {
                            largeImageView.setImage(R.drawable.image_default_scripture_recommend);
                        }
                    }
                });
            }

            // Tapping the image closes the viewer, with the same music-window handling as the back
            // arrow.
            largeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissView();
                }
            });
            return convertView;
        }
    }

    /**
     * A null bitmap, or any exception while encoding, falls back to the default image. Otherwise
     * the bitmap is compressed to PNG at quality 100 into the baos field, and those bytes are
     * wrapped in a stream for the decoder.
     */
    private void setLargeImageView(LargeImageView largeImageView, Bitmap resBitmap) {
        if (resBitmap == null) {
            largeImageView.setImage(R.drawable.image_default_scripture_recommend);
        } else {
            InputStream inputStream;
            try {
                baos = new ByteArrayOutputStream();
                resBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                inputStream = new ByteArrayInputStream(baos.toByteArray());
                largeImageView.setImage(new InputStreamBitmapDecoderFactory(inputStream));
            } catch (Exception e) {
                e.printStackTrace();
                largeImageView.setImage(R.drawable.image_default_scripture_recommend);
            }
        }
    }

    /**
     * Dismisses first, then applies the statusType rule to the music window.
     */
    private void dismissView() {
        this.dismiss();
        if (statusType == 0) {
            MusicUtils.getIntance().showWin();
        } else if (statusType == 1) {
            MusicUtils.getIntance().hideWin();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Only the first back event closes the viewer; repeated events from a held key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismissView();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
