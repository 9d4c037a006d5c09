/*
 * Lets the user copy a scripture text one character at a time by handwriting each character on a
 * signature pad. onCreate reads the intent and loads the characters on a worker thread, then hands
 * them to the main thread through handler, where initView builds a horizontal gallery that only
 * moves under program control. Each next-character tap compresses the drawing and uploads it to
 * COS, using either a cached signature or one fetched fresh. onCosUploadResult then posts the
 * character index, text and image URL to the save API. onFeedResult advances the gallery, or opens
 * the preview page once the text is done, and the shared isChange flag makes finish report
 * RESULT_OK.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.util.FileUtil;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.logic.COSUploadHelper;
import com.brarador.buddhas.tools.UploadImageObject;
import com.brarador.buddhas.utils.PictureUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.recyclerview.base.ViewHolder;
import com.brarador.buddhas.widget.recyclerview.wrapper.GalleryWrappter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the COS upload listener, so upload results come back into onCosUploadResult on this
 * same instance.
 */
public class RepairScriptingStartPage extends BaseActivity
        implements View.OnClickListener,
        COSUploadHelper.OnCosUploadListener {

    /**
     * Record id, sent unchanged to the preview page and the save API.
     */
    int rid;
    /**
     * Book id from the intent; 1 reads the bundled asset text, and any other value reads the file
     * at fileUrl. A negative value closes the page at once.
     */
    int rtype;
    /**
     * Character index from the intent, -1 when absent; the gallery opens at w_key + 1, and the
     * preview link shows only when it is 0 or more.
     */
    int w_key;
    String rname;
    /**
     * Local path of the text file, read only when rtype is not 1.
     */
    String fileUrl;

    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;

    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    ImageView imgSource = null;
    RecyclerView mRecyclerView = null;
    SignaturePad signature_pad = null;
    TextView perviewText;
    GalleryWrappter<Character> wrappter = null;
    COSUploadHelper cosHelper = null;
    List<UploadImageObject> uploadimage = null;
    LoadingDialog loadDialog = null;

    /**
     * Time of the last accepted next-character tap, in milliseconds; 0 means no tap yet, so the
     * first tap is never blocked.
     */
    long lastClick;
    /**
     * Set once any character is saved or the page jumps to the finished preview; finish then
     * returns RESULT_OK to the caller.
     */
    boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_scripting_start_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        // 获取接受的数据
        rid = getIntent().getIntExtra("rid", 0);
        rtype = getIntent().getIntExtra("rtype", 0);
        w_key = getIntent().getIntExtra("w_key", -1);
        rname = getIntent().getStringExtra("rname");
        int taskplan = getIntent().getIntExtra("taskplan", -1);
        fileUrl = getIntent().getStringExtra("fileUrl");
        // 是否有错误参数
        if (rtype < 0) {
            doToast("经书id错误，请重试");
            finish();
            return;
        }
        // 是否直接跳转至完成页
        if (taskplan == 100) {
            // 跳转至抄经完成页
            Intent intent = new Intent(this, RepairScriptingPreviewPage.class);
            intent.putExtra("comeType", 2);
            intent.putExtra("rid", rid);
            intent.putExtra("rtype", rtype);
            intent.putExtra("rname", rname);
            intent.putExtra("total_stat", w_key);
            intent.putExtra("taskplan", 100);
            startActivity(intent);
            // Set before finish so the caller still receives RESULT_OK even though nothing was
            // written here.
            isChange = true;
            finish();
            return;
        }
        // 获取抄经数据
        loadDialog = new LoadingDialog(this, R.style.dialogStyle);
        loadDialog.setTransBackground();
        loadDialog.setLoadingMsg("加载经书中...");
        loadDialog.show();
        // Reading the text may touch a large file, so it runs off the main thread and only posts
        // the finished list back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Character> list = getScriptingSource();
                // The list holds the characters plus 10 blank slots, so list.size() - 11 is the
                // last real index. With 100 characters, size 110 gives 99, and a w_key of 99 or
                // more resets to -1 so copying starts over from the first character.
                if (w_key >= list.size() - 11) {
                    w_key = -1;
                }
                Message message = handler.obtainMessage();
                message.obj = list;
                // initView needs the views, so the list travels to the main thread as a message
                // with this tag instead of being used directly.
                message.what = 110011;
                handler.sendMessage(message);
            }
        }).start();

        cosHelper = new COSUploadHelper(this, this);
        uploadimage = new ArrayList<UploadImageObject>();
    }

    //页面消息控制器
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110011:
                    loadDialog.setLoadingMsg("");
                    loadDialog.dismiss();
                    initView((List<Character>) msg.obj);
                    break;
            }

        }
    };

    public void initView(List<Character> list) {
        View vContent = findViewById(R.id.vContent);
        vContent.setVisibility(View.VISIBLE);

        //屏幕的宽
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        ImageView appBack = findViewById(R.id.appBack);
        TextView appTitle = findViewById(R.id.appTitle);
        appTitle.setText(rname);   // 设置标题

        // 显示作业图像区
        FrameLayout wordsFrame = findViewById(R.id.wordsFrame);
        // The writing frame is square at 710/750 of the screen width; a 1080-pixel screen gives
        // 1080 * 710 / 750 = 1022 pixels per side after integer division.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                screenWidth * 710 / 750, screenWidth * 710 / 750);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        wordsFrame.setLayoutParams(params);
        dataLayout = findViewById(R.id.dataLayout);
        dataImage = findViewById(R.id.dataImage);
        dataText = findViewById(R.id.dataText);
        networkLayout = findViewById(R.id.networkLayout);
        networkBttn = findViewById(R.id.networkBttn);
        imgSource = findViewById(R.id.imgSource);

        // 显示作业内容 签字圈重写下一字
        signature_pad = findViewById(R.id.signature_pad);
        // 经文滚动列表区
        mRecyclerView = findViewById(R.id.mRecyclerView);
        // Null items are the blank padding slots and hide both text views; real characters show
        // their text, and the index marker stays hidden until the item is selected.
        wrappter = new GalleryWrappter<Character>(this, R.layout.item_scripting_char, list) {
            @Override
            protected void convert(ViewHolder holder, Character character, int position) {
                if (character == null) {
                    //首尾空白区
                    holder.setVisible(R.id.txtItemFont, false);
                    holder.setVisible(R.id.txtItemIndex, false);
                } else {
                    // 显示文字
                    holder.setVisible(R.id.txtItemFont, true);
                    holder.setVisible(R.id.txtItemIndex, false);
                    holder.setText(R.id.txtItemFont, character.toString());

                }
            }
        };
        // 设置项目可显示数量
        wrappter.setCount(11);
        wrappter.setScale(0.8f);
        wrappter.setOnSelectedListener(new GalleryWrappter.OnSelectedListener() {
            @Override
            public void onSelected(View view) {
                TextView txtItemFont = view.findViewById(R.id.txtItemFont);
                View txtItemIndex = view.findViewById(R.id.txtItemIndex);
                txtItemFont.setTextColor(getResources().getColor(R.color.color975732));
                txtItemIndex.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUnSelected(View view) {
                TextView txtItemFont = view.findViewById(R.id.txtItemFont);
                View txtItemIndex = view.findViewById(R.id.txtItemIndex);
                txtItemFont.setTextColor(getResources().getColor(R.color.font_hint_gray));
                txtItemIndex.setVisibility(View.GONE);
            }
        });
        // The snap helper keeps one item centred after each programmatic scroll, so the middle
        // item matches the character being written.
        LinearSnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setLayoutManager(
                new LinearLayoutManager(RepairScriptingStartPage.this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(wrappter);
        //屏蔽手动滚动
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        //默认选择
        wrappter.smoothMoveToPosition(mRecyclerView, w_key + 1);

        TextView rewriteText = findViewById(R.id.rewriteText);
        perviewText = findViewById(R.id.perviewText);
        TextView nextWordText = findViewById(R.id.nextWordText);

        appBack.setOnClickListener(this);
        rewriteText.setOnClickListener(this);
        perviewText.setOnClickListener(this);
        nextWordText.setOnClickListener(this);

        perviewText.setVisibility(w_key >= 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.appBack:
                // 退出
                finish();
                break;
            case R.id.rewriteText:
                // 重写 清空签名圈
                if (signature_pad != null) {
                    signature_pad.clear();
                }
                break;
            case R.id.perviewText:
                // 预览
                Intent intent = new Intent(RepairScriptingStartPage.this, RepairScriptingPreviewPage.class);
                intent.putExtra("comeType", 1);
                intent.putExtra("rid", rid);
                startActivity(intent);
                break;
            case R.id.nextWordText:
                // 下一字 提交
                if (0 != lastClick && System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // An empty pad only shows a prompt and starts no upload.
                if (!signature_pad.isEmpty()) {
                    loadDialog.show();
                    // Compressing the bitmap and the upload run on a worker thread; the loading
                    // dialog stays up until onCosUploadResult fails or onFeedResult or
                    // onUpdateResult dismisses it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UploadImageObject uplaudData = new UploadImageObject();
                            uplaudData.setPathType(6);
                            uplaudData.setImagePath(PictureUtil.compressBitmap(RepairScriptingStartPage.this,
                                    signature_pad.getTransparentSignatureBitmap(), 100));
                            // The queued image path is later matched in onCosUploadResult to find
                            // which upload finished. It replaces any image left from a failed try.
                            uploadimage.clear();
                            uploadimage.add(uplaudData);

                            // 签名未过期
                            if (System.currentTimeMillis() < timeStamp && !TextUtils.isEmpty(sign)) {
                                App app = (App) getApplication();
                                cosHelper.uploadImageData(app.getUserData(), uploadimage, sign);
                            } else {
                                uploadImageData();
                            }
                        }
                    }).start();
                } else {
                    doToast("请书写经文");
                }
                break;
        }
    }

    /**
     * Pads the characters with five nulls on each side as blank gallery slots. If the text cannot
     * be read, it returns only the five leading nulls after showing a toast and calling finish.
     */
    public List<Character> getScriptingSource() {
        List<Character> list = new ArrayList<>();
        for (int index = 0; index < 5; index++) {
            list.add(null);
        }
        char[] charAry = readFromAssets();
        if (charAry == null) {
            doToast("经书数据错误,请重试...");
            finish();
        } else {
            for (char ch : charAry) {
                list.add(ch);
            }
            for (int index = 0; index < 5; index++) {
                list.add(null);
            }
        }
        return list;
    }

    /**
     * Joins every line with no separator, because readLine drops line breaks, then trims the text,
     * strips all spaces and passes the result to RegHelper.removeBOM. Any exception returns null,
     * including the NullPointerException from new File when fileUrl is null.
     */
    private char[] readFromAssets() {
        String Result = "";
        char[] dataAry;
        try {
            InputStreamReader inputReader;
            if (rtype == 1) {
                InputStream inputStream = getAssets().open("xinjing.txt");
                inputReader = new InputStreamReader(inputStream, "UTF-8");
            } else {
                InputStream inputStream = new FileInputStream(new File(fileUrl));
                // Non-asset files may be GBK, UTF-8 or UTF-16, so the charset is guessed from the
                // file bytes before decoding.
                inputReader = new InputStreamReader(inputStream, getCharset(fileUrl));
            }
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuffer buf = new StringBuffer(Result);
            while ((line = bufReader.readLine()) != null)
                buf.append(line);
            Result = buf.toString();
            bufReader.close();
            Result = Result.trim();
            Result = RegHelper.removeBOM(Result.replaceAll(" ", ""));
            dataAry = Result.toCharArray();
        } catch (Exception e) {
            e.printStackTrace();
            dataAry = null;
        }
        return dataAry;
    }

    // 上传签名
    long timeStamp;
    String sign;

    /**
     * Requests a COS upload signature from the server; both outcomes go to onUpdateResult, and an
     * error passes null.
     */
    public void uploadImageData() {
        JSONObject object = new JSONObject();
        try {
            object.put("Action", "GetCOSSign");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().executeNowPost(false,
                Constants.SVR_POST_COS_SIGN, object, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String resultJson) {
                        onUpdateResult(resultJson);
                    }

                    @Override
                    public void onErrorResult(String error) {
                        onUpdateResult(null);
                    }
                });
    }

    /**
     * A null or unparsable response goes to the catch block and shows the network or JSON message.
     * A nonzero error_code shows the server message and dismisses the loading dialog.
     */
    public void onUpdateResult(String resultJson) {
        int error_code = -1;
        String message = "";
        String sig = "";
        int expired = -1;
        try {
            JSONObject json = new JSONObject(resultJson);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                json = json.getJSONObject("data");
                sig = json.getString("sign");
                expired = json.optInt("expired");
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(resultJson == null ? R.string.network_exception :
                    R.string.json_exception);
        }
        if (error_code == 0) {
            App app = (App) getApplication();
            sign = sig;
            // Caches the signature for four fifths of its lifetime so it is renewed before the
            // server expiry; an expired of 600 seconds gives 600 * 1000 * 4 / 5 = 480000 ms, so it
            // is renewed after eight minutes.
            timeStamp = System.currentTimeMillis() + expired * 1000 * 4 / 5;
            cosHelper.uploadImageData(app.getUserData(), uploadimage, sign);
        } else {
            loadDialog.dismiss();
            doToast(message);
        }
    }

    /**
     * Finds the queued image whose path matches the finished upload, saves the currently selected
     * character with its URL, then drops it from the queue and deletes the compressed local file.
     */
    @Override
    public void onCosUploadResult(int error_code, String url, String imagePath) {
        if (error_code == 0) {
            for (int i = 0; i < uploadimage.size(); i++) {
                UploadImageObject object = uploadimage.get(i);
                if (object.getImagePath().equals(imagePath)) {
                    // The index and text come from the gallery's current selection, which stays
                    // fixed during the upload because touch scrolling is blocked.
                    setScriptData(wrappter.getCurrentSelected(), String.valueOf(wrappter.getMiddleItem()), url);
                    uploadimage.remove(object);
                    FileUtil.deleteFile(object.getImagePath());
                    break;
                }
            }
        } else {
            loadDialog.dismiss();
            doToast("上传失败");
        }
    }

    /**
     * Posts the written character to the save API; with no network it only shows a toast, and the
     * request is never sent.
     */
    public void setScriptData(int w_key, String w_name, String w_url) {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
        } else {
            JSONObject json = new JSONObject();
            App app = (App) getApplication();
            UserData userData = app.getUserData();
            try {
                json.put("userid", userData == null ? "" : userData.getUserid());
                json.put("token", userData == null ? "" : userData.getToken());
                json.put("pid", 0);
                json.put("bookid", rtype);
                json.put("rid", rid);
                json.put("w_key", w_key);
                json.put("w_name", w_name);
                json.put("w_url", w_url);
                float taskplan;
                // Progress is the share of real characters done, and subtracting 10 removes the
                // blank slots. With getItemCount 110 and w_key 49, (49 + 1) / 100 * 100 = 50. A
                // count under 11 gives 0.
                if (wrappter.getItemCount() < 11) {
                    taskplan = 0;
                } else {
                    taskplan = (float) (w_key + 1) / ((float) wrappter.getItemCount() - 10) * 100;
                }
                // Progress below 1 is sent as 1, so any saved character reports at least 1
                // percent.
                json.put("taskplan", (taskplan < 1) ? 1 : (int) taskplan);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest.getInstance().executeNowPost(false, Constants.API_REPAIR_CHAOJING_SAVE,
                    json, new HttpRequest.ResultListener() {
                        @Override
                        public void onRightResult(String resultJson) {
                            onFeedResult(resultJson, w_key);
                        }

                        @Override
                        public void onErrorResult(String error) {
                            onFeedResult(null, w_key);
                        }
                    });
        }
    }

    /**
     * error_code starts at 0, and a failed parse sets it to -1. On success the page shows the
     * preview link, clears the pad and advances the gallery. Code 2 clears the stored user and
     * opens the login page, and every failure shows the message.
     */
    public void onFeedResult(String resultJson, int w_key) {
        loadDialog.dismiss();
        int error_code = 0;
        String message = "";
        try {
            JSONObject json = new JSONObject(resultJson);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");
            if (error_code == 0) {
                if (RegHelper.getJSONObjectText(json, "data")) {
                    json = json.getJSONObject("data");
                    int xid = RegHelper.getJSONInt(json, "xid");
                    int uid = RegHelper.getJSONInt(json, "uid");
                    String content = RegHelper.getJSONString(json, "content");
                    String addtime = RegHelper.getJSONString(json, "addtime");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString(resultJson == null ? R.string.network_exception :
                    R.string.json_exception);
        }
        if (error_code == 0) {
            // 显示预览链接
            if (perviewText.getVisibility() == View.GONE) {
                perviewText.setVisibility(View.VISIBLE);
            }
            // 清空签字圈
            if (signature_pad != null) {
                signature_pad.clear();
            }
            // 滚动到下一个
            boolean isFinish = wrappter.smoothMoveToPosition(mRecyclerView);
            if (isFinish) {
                // 经书抄完,建议提交
                Intent intent = new Intent(RepairScriptingStartPage.this, RepairScriptingPreviewPage.class);
                intent.putExtra("comeType", 2);
                intent.putExtra("rid", rid);
                intent.putExtra("rtype", rtype);
                intent.putExtra("rname", rname);
                intent.putExtra("total_stat", w_key);
                intent.putExtra("taskplan", 100);
                startActivity(intent);
                isChange = true;
                finish();
            } else {
                if (!isChange) {
                    isChange = true;
                }
            }

        } else {
            if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

    /**
     * 判断文件的编码格式
     *
     * @param fileName :file
     * @return 文件编码格式
     */
    public static String getCharset(String fileName) {
        String charset = "GBK";
        byte[] first3Bytes = new byte[3];
        boolean checked = false;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(fileName));
            // Marks the start so the three bytes read for the byte-order mark can be read again by
            // the scan.
            bis.mark(0);
            int read = bis.read(first3Bytes, 0, 3);
            if (read == -1) {
                return charset; //文件编码为 ANSI
            } else if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                charset = "UTF-16LE"; //文件编码为 Unicode
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xFE
                    && first3Bytes[1] == (byte) 0xFF) {
                charset = "UTF-16BE"; //文件编码为 Unicode big endian
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xEF
                    && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {
                charset = "UTF-8"; //文件编码为 UTF-8
                checked = true;
            }
            // The stream goes back to the mark, so the scan below starts at the first byte.
            bis.reset();
            if (!checked) {
                // Scans byte by byte. ASCII passes, and a byte of 0xF0 or more, or a lone
                // 0x80–0xBF byte, stops the scan with GBK. A 0xC0–0xDF lead followed by a
                // continuation byte passes, because such pairs also occur in GBK.
                while ((read = bis.read()) != -1) {
                    if (read >= 0xF0)
                        break;
                    if (0x80 <= read && read <= 0xBF) //单独出现BF以下的，也算是GBK
                        break;
                    if (0xC0 <= read && read <= 0xDF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) //双字节 (0xC0 - 0xDF)
                            // (0x80 - 0xBF),也可能在GB编码内
                            continue;
                        else
                            break;
                    } else if (0xE0 <= read && read <= 0xEF) {//也有可能出错，但是几率较小
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                charset = "UTF-8";
                                break;
                            } else
                                break;
                        } else
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return charset;
    }

    @Override
    public void finish() {
        if (isChange) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

}
