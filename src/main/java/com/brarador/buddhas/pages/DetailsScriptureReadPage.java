/*
 * A full-screen reader for one book passed in the Intent's "book" extra. Drawing and paging are
 * handed to the ASPageFactory bound to ASPageView, while this class handles taps, swipes and the
 * title and bottom bars that slide in and out. Taps and swipes turn pages only while both bars are
 * hidden and no bar animation runs; isActionBarHidden and isAnimating, changed by the title-bar
 * animation callbacks, gate that input. The bottom bar opens a chapter drawer, a progress slider,
 * a brightness slider or a font-size slider, and has collect and download actions. Chapters come
 * from the database, or else from scanning the book file by a heading keyword through
 * ASChapterFactory, which reports back through onFinishLoad or onNotFound.
 */
package com.brarador.buddhas.pages;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.ASBookHelper;
import com.brarador.buddhas.tools.ASChapter;
import com.brarador.buddhas.tools.ASChapterAdapter;
import com.brarador.buddhas.tools.ASChapterFactory;
import com.brarador.buddhas.tools.ASDBHelper;
import com.brarador.buddhas.tools.ASDownBean;
import com.brarador.buddhas.tools.ASPageFactory;
import com.brarador.buddhas.tools.ASPageView;
import com.brarador.buddhas.utils.RegHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 电子图书在线阅读界面
 */
public class DetailsScriptureReadPage extends BaseActivity implements Animation.AnimationListener, View.OnClickListener, ASChapterFactory.LoadCallback {

    private DrawerLayout drawerLayout = null;
    private LinearLayout actionBarFrame; //标题区域View
    private LinearLayout bottomLatout = null;
    /**
     * Holds the progress, brightness and size panels; setMenuClick shows one of them, or hides it
     * for the drawer, collect and download actions.
     */
    private FrameLayout menusFrame = null;
    private LinearLayout progressViewFrame = null;
    private SeekBar progressSeekbar = null;
    private LinearLayout lightViewFrame = null;
    private SeekBar lightSeekbar = null;
    private LinearLayout sizeViewFrame = null;
    private ImageView sizeSmall = null;
    private SeekBar sizeSeekbar = null;
    private ImageView sizeBig = null;

    /**
     * Bottom-bar tabs; the first four share a selected state set in setMenuClick, so at most one
     * of them is highlighted at a time.
     */
    LinearLayout menuFrame = null;
    LinearLayout progressFrame = null;
    LinearLayout lightFrame = null;
    LinearLayout sizeFrame = null;
    LinearLayout enshrineFrame = null;
    TextView enshrineText = null;
    LinearLayout loaderFrame = null;
    TextView loaderText = null;
    ImageView loaderImage = null;
    LinearLayout leftLayout = null;
    TextView titleText = null;
    TextView zhangText = null;
    TextView jieText = null;
    TextView huiText = null;
    RecyclerView leftRecyclerView = null;

    /**
     * Starts true to match the title bar being made INVISIBLE in onCreate; only onAnimationEnd
     * flips it.
     */
    private boolean isActionBarHidden = true;   //标题栏是否隐藏
    /**
     * Set from the start to the end of the title-bar slide; while set, menu taps, page turns and
     * the back arrow are ignored.
     */
    private boolean isAnimating; //是否正在动画操作
    private ASPageView pageView;

    private ASChapterAdapter mAdapter;
    private ProgressDialog progressDialog;
    private ASChapterFactory chapterFactory;

    /**
     * Stays -1 until the first release of the progress slider, then keeps the position that first
     * jump returned.
     */
    private int originPosition = -1; //首次拖动进度后的位置
    private boolean originMode = true;
    /**
     * Field initializers run before onCreate, so the night flag is already known when setTheme
     * picks the theme; the chained assignment gives originMode the same value.
     */
    private boolean isNightMode = originMode = ASBookHelper.getInstance().isNightMode(); //设置白天黑夜模式样式

    private ASPageFactory mPageFactory;

    ASDownBean book = null;
    LoadingDialog loadDialog = null; //加载提示对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // take the day or night styles.
        setTheme(isNightMode ? R.style.AppNightTheme : R.style.AppDayTheme);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        setContentView(R.layout.details_scripture_read_page);

        loadDialog = new LoadingDialog(this);

        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView)); //设置状态栏透明

        // The caller must always supply a serialized ASDownBean under "book"; its fields are read
        // below without a null check.
        book = (ASDownBean) getIntent().getSerializableExtra("book");

        //获取控件
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        pageView = (ASPageView) findViewById(R.id.reading_activity_view);

        //隐藏系统默认状态栏
        pageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Binds the shared page factory to this view and book; later code uses both mPageFactory
        // and the no-argument ASPageFactory.getInstance().
        mPageFactory = ASPageFactory.getInstance(pageView, book);
        mPageFactory.nextPage();

        //标题栏默认隐藏
        actionBarFrame = (LinearLayout) findViewById(R.id.titleLayout);
        // INVISIBLE rather than GONE keeps the title bar measured, so changeActionState can read
        // its real height for the slide offset.
        actionBarFrame.setVisibility(View.INVISIBLE);

        //标题头部元素
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        TextView shareText = (TextView) findViewById(R.id.appRightText);
        shareText.setText("分享");
        shareText.setVisibility(View.VISIBLE);

        //底部操作栏
        bottomLatout = (LinearLayout) findViewById(R.id.bottomLatout);
        menusFrame = (FrameLayout) findViewById(R.id.menusFrame);
        progressViewFrame = (LinearLayout) findViewById(R.id.progressViewFrame);
        progressSeekbar = (SeekBar) findViewById(R.id.progressSeekbar);
        lightViewFrame = (LinearLayout) findViewById(R.id.lightViewFrame);
        lightSeekbar = (SeekBar) findViewById(R.id.lightSeekbar);
        sizeViewFrame = (LinearLayout) findViewById(R.id.sizeViewFrame);
        sizeSmall = (ImageView) findViewById(R.id.sizeSmall);
        sizeSeekbar = (SeekBar) findViewById(R.id.sizeSeekbar);
        sizeBig = (ImageView) findViewById(R.id.sizeBig);

        menuFrame = (LinearLayout) findViewById(R.id.menuFrame);
        progressFrame = (LinearLayout) findViewById(R.id.progressFrame);
        lightFrame = (LinearLayout) findViewById(R.id.lightFrame);
        sizeFrame = (LinearLayout) findViewById(R.id.sizeFrame);
        enshrineFrame = (LinearLayout) findViewById(R.id.enshrineFrame);
        enshrineText = (TextView) findViewById(R.id.enshrineText);
        loaderFrame = (LinearLayout) findViewById(R.id.loaderFrame);
        loaderText = (TextView) findViewById(R.id.loaderText);
        loaderImage = (ImageView) findViewById(R.id.loaderImage);
        leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
        titleText = (TextView) leftLayout.findViewById(R.id.titleText);
        zhangText = (TextView) leftLayout.findViewById(R.id.zhangText);
        jieText = (TextView) leftLayout.findViewById(R.id.jieText);
        huiText = (TextView) leftLayout.findViewById(R.id.huiText);
        leftRecyclerView = (RecyclerView) leftLayout.findViewById(R.id.leftRecyclerView);

        //初始化获取全局变量
        App app = (App) getApplication();
        UserData userData = app.getUserData();

        //设置标题元素
        appBack.setOnClickListener(this);
        appTitle.setText(book.file_name);
        // valueOf("END") resolves to TruncateAt.END; together with setMaxEms(10), long book names
        // end in an ellipsis.
        appTitle.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        appTitle.setMaxEms(10);

        //设置收藏状态、下载状态
        enshrineFrame.setSelected(book.is_collect == 1);
        enshrineText.setText(enshrineFrame.isSelected() ? "已收藏" : "收藏");
        loaderFrame.setSelected(book.is_loader == 1);
        loaderText.setText(loaderFrame.isSelected() ? "已下载" : "点击下载");
        // Logged-in users cannot tap download again once it is done; logged-out users keep it
        // enabled so the tap can lead to the login page.
        if (userData != null) loaderFrame.setEnabled(!loaderFrame.isSelected());

        //标题元素点击事件
        shareText.setOnClickListener(this);
        menuFrame.setOnClickListener(this);
        progressFrame.setOnClickListener(this);
        lightFrame.setOnClickListener(this);
        sizeFrame.setOnClickListener(this);
        enshrineFrame.setOnClickListener(this);
        loaderFrame.setOnClickListener(this);
        zhangText.setOnClickListener(this);
        jieText.setOnClickListener(this);
        huiText.setOnClickListener(this);

        //设置单击屏幕回调接口
        pageView.setOnClickCallback(new ASPageView.OnClickCallback() {
            @Override
            public void onLeftClick() {
                if (!hadOtherWidgetShown())
                    mPageFactory.prePage();
            }

            @Override
            public void onMiddleClick() {
                if (!hadOtherWidgetShown())
                    changeActionState();
            }

            @Override
            public void onRightClick() {
                if (!hadOtherWidgetShown())
                    mPageFactory.nextPage();
            }
        });

        //设置滑动屏幕回调接口
        pageView.setOnScrollListener(new ASPageView.OnScrollListener() {
            @Override
            public void onLeftScroll() {
                if (!hadOtherWidgetShown())
                    mPageFactory.nextPage();
            }

            @Override
            public void onRightScroll() {
                if (!hadOtherWidgetShown())
                    mPageFactory.prePage();
            }
        });

        setProgressSeekbar();
        setLightSeekbar();
        setSizeSeekbar();
        titleText.setText(ASPageFactory.getInstance().getBook().file_name); //获取图书名称

        mAdapter = new ASChapterAdapter(this);
        leftRecyclerView.setAdapter(mAdapter);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // A stored chapter list is used when one exists; otherwise the file is scanned with the
        // default keyword and a blocking progress dialog stays up until a callback.
        chapterFactory = new ASChapterFactory(this);
        List<ASChapter> data = chapterFactory.getChapterFromDB();
        if (data.size() > 0) {
            mAdapter.addData(data);
            // The factory's current end position is mapped to a chapter index, so the drawer
            // highlights and scrolls to the chapter being read.
            int count = getChapterNumber(ASPageFactory.getInstance().getCurrentEnd(), data);
            mAdapter.setCurrentChapter(count);
            mAdapter.notifyDataSetChanged();
            leftRecyclerView.scrollToPosition(count);
        } else {
            loadChapters("章"); //默认文件默认"章"
        }

        mAdapter.setOnItemClickListener(new ASChapterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ASChapter chapter) {
                // Jumps to the chapter's byte offset, then syncs the progress slider with the
                // factory's new progress before closing the drawer.
                ASPageFactory.getInstance().setPosition(chapter.getChapterBytePosition());
                int value = ASPageFactory.getInstance().getProgress();
                progressSeekbar.setProgress(value);
                drawerLayout.closeDrawer(leftLayout);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the bookmark current even if the process is killed later,
        // and it also runs when the activity finishes.
        mPageFactory.saveBookmark();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies fullscreen on return while the bars are hidden, because the system can clear
        // that flag while the activity is in the background.
        if (isActionBarHidden)
            pageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onClick(View v) {
        // User data is read on each click, because the user may have logged in on LoginPage since
        // the page opened.
        App app = (App) getApplication(); //获取代码中唯一全局变量
        UserData userData = app.getUserData();

        switch (v.getId()) {
            case R.id.menuFrame:
                if (!isAnimating)
                    setMenuClick(menuFrame);
                break;
            case R.id.progressFrame:
                if (!isAnimating)
                    setMenuClick(progressFrame);
                break;
            case R.id.lightFrame:
                if (!isAnimating)
                    setMenuClick(lightFrame);
                break;
            case R.id.sizeFrame:
                if (!isAnimating)
                    setMenuClick(sizeFrame);
                break;
            case R.id.enshrineFrame:
                if (!isAnimating)
                    setMenuClick(enshrineFrame);
                break;
            case R.id.loaderFrame:
                // A logged-out user who taps an already downloaded book only disables the button;
                // an undownloaded book sends them to log in.
                if (userData == null) {
                    if (loaderFrame.isSelected()) //如果已下载，则不可用
                        loaderFrame.setEnabled(false);
                    else { //未登录则跳转登录页
                        Intent intent = new Intent(this, LoginPage.class);
                        startActivity(intent);
                    }
                } else {
                    if (!isAnimating)
                        setMenuClick(loaderFrame);
                }
                break;
            case R.id.zhangText:
                // Each keyword rescans the whole file and replaces the current chapter list.
                loadChapters("章");
                break;
            case R.id.jieText:
                loadChapters("节");
                break;
            case R.id.huiText:
                loadChapters("回");
                break;
            case R.id.appBack:
                if (!isAnimating)
                    finishReadingActivity();
                break;
            case R.id.appRightText:
                setShareViewShow(userData, 0, 13, Integer.valueOf(book.file_id), "", 0);
                break;
        }
    }

    /**
     * 标题区域各元素点击事件具体实现
     */
    private void setMenuClick(View view) {
        // Only the clicked tab among the four is selected; clicking collect or download deselects
        // all four.
        menuFrame.setSelected(view == menuFrame);
        progressFrame.setSelected(view == progressFrame);
        lightFrame.setSelected(view == lightFrame);
        sizeFrame.setSelected(view == sizeFrame);

        if (view == menuFrame) { //目录操作
            menusFrame.setVisibility(View.GONE);
            drawerLayout.openDrawer(leftLayout);
        }
        if (view == progressFrame) { //进度条操作界面
            menusFrame.setVisibility(View.VISIBLE);
            progressViewFrame.setVisibility(View.VISIBLE);
            lightViewFrame.setVisibility(View.GONE);
            sizeViewFrame.setVisibility(View.GONE);
        }
        if (view == lightFrame) { //亮度条操作
            menusFrame.setVisibility(View.VISIBLE);
            progressViewFrame.setVisibility(View.GONE);
            lightViewFrame.setVisibility(View.VISIBLE);
            sizeViewFrame.setVisibility(View.GONE);
        }
        if (view == sizeFrame) { //大小显示操作
            menusFrame.setVisibility(View.VISIBLE);
            progressViewFrame.setVisibility(View.GONE);
            lightViewFrame.setVisibility(View.GONE);
            sizeViewFrame.setVisibility(View.VISIBLE);
        }
        if (view == enshrineFrame) { //收藏操作
            menusFrame.setVisibility(View.GONE);
            // Sends the opposite of the current collected state; the button itself changes only in
            // onEnshrineResult after the server reports success.
            setEnshrineData(Integer.valueOf(book.file_id), 4, !enshrineFrame.isSelected());
        }
        if (view == loaderFrame) { //下载操作
            // Marks the book downloaded at once and stores is_loader through ASDBHelper, so that
            // state is read the next time this book opens.
            doToast("已加入下载列表");
            loaderText.setText("已下载");
            loaderText.setTextColor(getResources().getColor(R.color.colorfc9153));
            loaderImage.setImageResource(R.drawable.scripture_loader_selected);
            loaderFrame.setEnabled(false);
            book.is_loader = 1; //设置已下载
            ASDBHelper.getInstance().updateBookLoadState(book);
            menusFrame.setVisibility(View.GONE);
        }
    }

    //显示加载章节目录
    private void showDialog() {
        // A new dialog is built on each call; its range of 0 to 100 takes the factory's percentage
        // values directly.
        progressDialog = new ProgressDialog(this, R.style.AppDialogTheme);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在加载章节中...");
        progressDialog.show();
        // Not cancelable, so the user cannot start another scan until onFinishLoad or onNotFound
        // dismisses it.
        progressDialog.setCancelable(false);  //用户不能取消加载
    }

    //加载章节目录数据
    private void loadChapters(String keyword) {
        // The old entries are cleared first so a stale list is not shown while the file is
        // scanned.
        mAdapter.clearData();
        mAdapter.notifyDataSetChanged();
        showDialog();

        chapterFactory.setProgressCallback(new ASChapterFactory.ProgressCallback() {
            @Override
            public void currentPercentage(int value) {
                // Skips the UI update when the same percentage is reported more than once.
                if (progressDialog.getProgress() != value) {
                    progressDialog.setProgress(value);
                    progressDialog.setMessage("正在加载章节中...");
                }
            }
        });

        chapterFactory.setKeyword(keyword);
        // Passing this registers the activity as the LoadCallback; the scan result arrives in
        // onFinishLoad or onNotFound, and both dismiss the dialog.
        chapterFactory.getChapterFromFile(this);
    }

    //加载章节目录成功
    @Override
    public void onFinishLoad(List<ASChapter> datas) {
        // The current chapter index is worked out from the new list before that list replaces the
        // adapter's data.
        int count = getChapterNumber(ASPageFactory.getInstance().getCurrentEnd(), datas);
        mAdapter.setCurrentChapter(count);

        mAdapter.clearData();
        mAdapter.addData(datas);
        leftRecyclerView.scrollToPosition(count);
        progressDialog.dismiss();
    }

    //没有加载到章节目录（没有与keyword相匹配的字符）
    @Override
    public void onNotFound() {
        // Only closes the dialog; the drawer stays empty because loadChapters already cleared it.
        progressDialog.dismiss();
    }

    //是否有界面显示
    private boolean hadOtherWidgetShown() {
        // Returns false only when the bars are hidden and nothing is animating. During an
        // animation it returns true so the input is dropped; with the bars showing it starts
        // hiding them and returns true, so the same tap does not also turn a page.
        if (!isAnimating) {
            if (!isActionBarHidden) {
                changeActionState();
            } else {
                return false;
            }
        }
        return true;
    }

    //控制界面动画集合元素
    private void changeActionState() {
        // Showing makes the title visible and restores the system bar, then slides the title down
        // from minus its height to 0 and the bottom bar up from its height to 0, both over 300 ms.
        // Hiding reverses the offsets, and fillAfter leaves the bars drawn off-screen rather than
        // invisible.
        if (isActionBarHidden) {
            actionBarFrame.setVisibility(View.VISIBLE);
            pageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            TranslateAnimation transUpAnim = new TranslateAnimation(0, 0, -actionBarFrame.getHeight(), 0);
            transUpAnim.setDuration(300);
            transUpAnim.setFillAfter(true);  //动画停留在结束位置
            // Only the title animation gets a listener, so isAnimating and isActionBarHidden
            // change once per show or hide even though two views animate.
            transUpAnim.setAnimationListener(this);
            actionBarFrame.startAnimation(transUpAnim);

            TranslateAnimation transDownAnim = new TranslateAnimation(0, 0, bottomLatout.getHeight(), 0);
            transDownAnim.setDuration(300);
            transDownAnim.setFillAfter(true);
            bottomLatout.startAnimation(transDownAnim);
        } else {
            pageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            TranslateAnimation transUpAnim = new TranslateAnimation(0, 0, 0, -actionBarFrame.getHeight());
            transUpAnim.setDuration(300);
            transUpAnim.setFillAfter(true);
            transUpAnim.setAnimationListener(this);
            actionBarFrame.startAnimation(transUpAnim);

            TranslateAnimation transDownAnim = new TranslateAnimation(0, 0, 0, bottomLatout.getHeight());
            transDownAnim.setDuration(300);
            transDownAnim.setFillAfter(true);
            bottomLatout.startAnimation(transDownAnim);
        }
    }

    //开始动画
    @Override
    public void onAnimationStart(Animation animation) {
        isAnimating = true; //动画操作进入
    }

    //重复动画
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    //结束动画
    @Override
    public void onAnimationEnd(Animation animation) {
        isAnimating = false;  //动画操作结束
        // The flag changes only when the slide ends; until then isAnimating makes input handlers
        // treat the bars as busy.
        isActionBarHidden = !isActionBarHidden;  //切换标题栏显示状态
    }

    @Override
    public void onBackPressed() {
        // The first back press hides visible bars, and a press with the bars hidden leaves the
        // reader.
        if (!isActionBarHidden)
            changeActionState();
        else
            finishReadingActivity();
    }

    //关闭阅读界面显示等
    private void finishReadingActivity() {
        // Closes the shared page factory, then reports RESULT_OK to the starting activity before
        // finishing.
        ASPageFactory.close();
        setResult(RESULT_OK);
        finish();
    }

    //设置阅读进度
    private void setProgressSeekbar() {
        progressSeekbar.setProgress(mPageFactory.getProgress());
        progressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The jump runs only on release, so dragging does not reposition the book at every
                // step; the position returned is kept in originPosition only the first time.
                int begin = mPageFactory.setProgress(seekBar.getProgress());
                if (originPosition < 0) originPosition = begin; //仅记录一次初始位置
            }
        });
    }

    //设置亮度
    private void setLightSeekbar() {
        // The 0–255 range matches the system brightness scale, so slider values go straight into
        // changeAppBrightness.
        lightSeekbar.setMax(255);
        lightSeekbar.setProgress(getSystemBrightness());
        // Applies the current system level as a window override from the start.
        changeAppBrightness(getSystemBrightness());

        mPageFactory.getFontSize();
        lightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                changeAppBrightness(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    //获取系统当前亮度值
    private int getSystemBrightness() {
        int systemBrightness = 0;
        try {
            // If the setting cannot be read, 0 is returned, which changeAppBrightness raises to
            // its minimum of 1/255.
            systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    //调整应用屏幕亮度
    public void changeAppBrightness(int brightness) {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // -1 hands brightness back to the system. Any other value is raised to at least 1 and
        // divided by 255: 128 gives about 0.50, and 0 gives about 0.004, so a slider at zero still
        // keeps a nonzero level.
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);
    }

    //设置大小
    private void setSizeSeekbar() {
        // The button step is a sixth of the max in integer math; with a max of 100 it is 50 / 3 =
        // 16.
        final int count = (sizeSeekbar.getMax() / 2) / 3;//设置如何的步长改变字体大小

        sizeSmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = sizeSeekbar.getProgress();
                // Shrinks only when a full step remains above 0, so progress never goes negative;
                // each press lowers the font by one unit.
                if (value >= count) {
                    sizeSeekbar.setProgress(value - count);
                    mPageFactory.decreaseFontSize(1);
                }
            }
        });

        sizeBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = sizeSeekbar.getProgress();
                // Grows only when a full step fits below the max; each press raises the font by
                // one unit.
                if (value <= sizeSeekbar.getMax() - count) {
                    sizeSeekbar.setProgress(value + count);
                    mPageFactory.increaseFontSize(1);
                }
            }
        });

        mPageFactory.getFontSize();
        sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The font changes only when a reported progress lands exactly on a multiple of
                // ten that differs from oldProgress: it goes down if lower and up if higher.
                // Dragging from 50 through 60 to 70 gives two increases, but a report jumping
                // straight from 50 to 80 gives one, and multiples of ten skipped between reports
                // never count.
                if (oldProgress > progress && (progress == 40 || progress == 30 || progress == 20
                        || progress == 10 || progress == 0 || progress == 50 || progress == 60
                        || progress == 70 || progress == 80 || progress == 90 || progress == 100)) {
                    mPageFactory.decreaseFontSize(1);
                    oldProgress = progress;
                }
                if (oldProgress < progress && (progress == 40 || progress == 30 || progress == 20
                        || progress == 10 || progress == 0 || progress == 50 || progress == 60
                        || progress == 70 || progress == 80 || progress == 90 || progress == 100)) {
                    mPageFactory.increaseFontSize(1);
                    oldProgress = progress;
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Starts at 50 as the baseline for the size slider and is updated only when a font change
     * fires.
     */
    int oldProgress = 50;  //上次改变字体大小时的进度值

    /**
     * 二分法查找当前位置所在的章节序号
     */
    private int getChapterNumber(int position, List<ASChapter> datas) {
        // Steps the position back by 2 before searching. For chapter starts 0, 100, 250 and 400
        // with a current end of 260, position becomes 258. Middle 1 (100) and the next start (250)
        // are both at or below 258, so begin moves to 2; then 250 ≤ 258 < 400 returns index 2.
        position -= 2;
        // An empty list leaves end at -1, so the loop is skipped and 0 is returned.
        int begin = 0, end = datas.size() - 1;
        while (begin <= end) {
            int middle = begin + (end - begin) / 2;

            // The edges are checked first. A position at or before the first chapter start maps to
            // 0, and one at or after the last start maps to the last index.
            if (middle == 0 && datas.get(middle).getChapterBytePosition() >= position)
                return 0;

            if (middle == datas.size() - 1 && datas.get(datas.size() - 1).getChapterBytePosition() <= position)
                return datas.size() - 1;

            // A match is found when the position lies from the middle chapter's start up to, but
            // not including, the start of the next chapter or of the middle chapter itself.
            if (datas.get(middle).getChapterBytePosition() <= position && datas.get(middle + 1).getChapterBytePosition() > position)
                return middle;

            if (datas.get(middle).getChapterBytePosition() > position && datas.get(middle - 1).getChapterBytePosition() <= position)
                return middle - 1;

            // If both neighbours start at or before the position, the search moves right; if both
            // start after it, the search moves left.
            if (datas.get(middle).getChapterBytePosition() <= position && datas.get(middle + 1).getChapterBytePosition() <= position) {
                begin = middle + 1;
                continue;
            }
            if (datas.get(middle).getChapterBytePosition() > position && datas.get(middle - 1).getChapterBytePosition() > position) {
                end = middle - 1;
            }
        }
        // Also the result when the loop ends without a match.
        return 0;
    }

    /**
     * 上传收藏信息
     */
    public void setEnshrineData(int type_id, int type, boolean isAdd) {
        // With no network, the request is not sent and the collect button keeps its state.
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            App app = (App) getApplication();
            UserData userData = app.getUserData();

            // Without a login, the user is sent to log in and nothing is sent.
            if (userData == null) {
                //跳转登陆
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            } else {
                loadDialog.show();
                JSONObject json = new JSONObject();
                try {
                    json.put("userid", userData == null ? "" : userData.getUserid());
                    json.put("type_id", type_id);
                    json.put("type", type);
                    json.put("status", isAdd ? 1 : 0); // 0是取消收藏，1是收藏
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both outcomes end in onEnshrineResult; an error passes null so the parser
                // chooses the network message.
                HttpRequest.getInstance().executePost(true, Constants.API_THIRD_ENSHRINE, json, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        onEnshrineResult(result);
                    }

                    @Override
                    public void onErrorResult(String error) {
                        onEnshrineResult(null);
                    }
                });
            }
        }
    }

    /**
     * 上传收藏信息-解析返回数据
     */
    public void onEnshrineResult(String result) {
        // The loading dialog is closed first, whatever the outcome.
        loadDialog.dismiss();

        int error_code = -1;
        String error_msg = null;

        try {
            // A null or malformed body throws here and is caught, leaving error_code at -1.
            JSONObject json = new JSONObject(result);

            error_code = json.getInt("error_code");
            error_msg = RegHelper.getJSONString(json, "message");
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // A null result shows the network-exception text; any other parse failure shows the
            // JSON-exception text.
            error_msg = getResources().getString(result == null ? R.string.network_exception : R.string.json_exception);
        }

        // Only code 0 flips the collected state and its label; every other code leaves the button
        // as it was.
        if (error_code == 0) {
            doToast(error_msg);
            enshrineFrame.setSelected(!enshrineFrame.isSelected());
            enshrineText.setText(enshrineText.isSelected() ? "已收藏" : "收藏");
        } else {
            // Code 2 clears the stored user and opens the login page before the message is shown.
            if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);

                //跳转登录页
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(error_msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
