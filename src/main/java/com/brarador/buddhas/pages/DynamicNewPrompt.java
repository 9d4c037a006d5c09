/*
 * Loads the list of new comments for the current user and shows each one in a ListView beside the
 * dynamic it belongs to. getPrompt sends the stored userid and token in a POST. Both the success
 * and the error callback go into onPromptResult. That method parses each entry into a PromptObject
 * and appends it to datalist, the same list the PromptAdapter reads from. If the network is down,
 * the retry button on networkLayout calls getPrompt again. An error_code of 2 sends the user to
 * LoginPage, and onActivityResult reloads only when that page reports a registration. Tapping a
 * row opens the dynamic's detail page.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 最新评论
 */
public class DynamicNewPrompt extends BaseActivity {
    /**
     * Request code that lets onActivityResult recognise the return from LoginPage.
     */
    private static final int REQUEST_LOGIN = 1;
    ListView listView = null;
    PromptAdapter promptAdapter = null;
    /**
     * Backing list for the adapter; the adapter is built from this same instance, so rows appended
     * here are what getView reads.
     */
    List<PromptObject> datalist = null;
    LoadingDialog loadDialog = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_prompt);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        datalist = new ArrayList<>();
        loadDialog = new LoadingDialog(this);
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.appTitle);
        titleText.setText("新的评论");
        listView = (ListView) findViewById(R.id.listView);
        loadImage = (ImageView) findViewById(R.id.loadImage);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);
        networkBttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPrompt();
            }
        });
        // First load; later loads come from the retry button or a return from login.
        getPrompt();
    }

    public void getPrompt() {
        // The offline layout is visible only when there is no network, and in that case no request
        // is sent, so the retry button is the only way to load.
        networkLayout.setVisibility(RegHelper.isNetwork(this) ? View.GONE : View.VISIBLE);
        networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        if (RegHelper.isNetwork(this)) {
            // The cast needs ic_loading to be a frame animation; it spins until onPromptResult
            // clears the image.
            AnimationDrawable loadingImage = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
            loadImage.setImageDrawable(loadingImage);
            loadImage.setVisibility(View.VISIBLE);
            loadingImage.start();
            JSONObject requestObject = new JSONObject();
            App app = (App) getApplication();
            UserData userData = app.getUserData();
            try {
                // With no logged-in user, empty strings are sent for userid and token instead of
                // omitting the keys.
                requestObject.put("userid", userData == null ? "" : userData.getUserid());
                requestObject.put("token", userData == null ? "" : userData.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both outcomes go into onPromptResult; the error path passes null, so parsing fails
            // there and the network message is chosen.
            HttpRequest.getInstance().executePost(true, Constants.API_DYNAMIC_COMMENT_LIST, requestObject, new HttpRequest.ResultListener() {
                @Override
                public void onRightResult(String result) {
                    onPromptResult(result);
                }

                @Override
                public void onErrorResult(String exception) {
                    onPromptResult(null);
                }
            });
        }
    }

    public void onPromptResult(String dataString) {
        // Starts as -1 so that any failure before error_code is read lands in the error branch.
        int error_code = -1;
        String message = "";
        loadImage.setImageDrawable(null);
        loadImage.setVisibility(View.GONE);
        try {
            // A null string from the error callback throws here, and the catch turns it into the
            // network message. Other unparseable text gets the JSON message.
            JSONObject jsonObject = new JSONObject(dataString);
            // Uses getInt rather than the lenient helper, so a missing error_code throws and is
            // reported as a JSON error.
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
            if (error_code == 0) {
                // The "data" array is taken out as text and parsed again into a JSONArray.
                JSONArray JSONArray = new JSONArray(RegHelper.getJSONArrayText(jsonObject, "data"));
                for (int index = 0; index < JSONArray.length(); index++) {
                    // Reuses jsonObject for each entry; the top-level object is not needed after
                    // this point.
                    jsonObject = JSONArray.getJSONObject(index);
                    int grade = RegHelper.getJSONInt(jsonObject, "grade");      //!<　用户等级
                    int gradeicon = RegHelper.getJSONInt(jsonObject, "gradeicon");        //!< 用户等级图片
                    // Arguments are positional and must follow the PromptObject constructor order;
                    // for example, is_anchor fills anchor_type. Every entry is appended to the
                    // existing datalist.
                    datalist.add(new PromptObject(
                                    RegHelper.getJSONString(jsonObject, "name"),//用户名称
                                    RegHelper.getJSONString(jsonObject, "picurl"),              //用户头像
                                    RegHelper.getJSONString(jsonObject, "comment_content"),     //评论详情
                                    RegHelper.getJSONInt(jsonObject, "is_anchor"),              //是否为主播
                                    RegHelper.getJSONInt(jsonObject, "userlevel"),               //用户等级
                                    RegHelper.getJSONString(jsonObject, "dynamic_content"),     //获取动态内容
                                    RegHelper.getJSONString(jsonObject, "dynamic_pic_list"),    //动态图片地址
                                    RegHelper.getJSONInt(jsonObject, "dynamic_id"),             //动态ID
                                    RegHelper.getJSONString(jsonObject, "create_time"),   //创建时间
                                    grade,
                                    gradeicon
                            )
                    );
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // Picks the message by the cause: null input (no response) gives network_exception,
            // and any other parse failure gives json_exception.
            message = dataString == null ? getResources().getString(R.string.network_exception) : getResources().getString(R.string.json_exception);
        }
        if (error_code == 0) {
            // The empty-state panel is shown only when a successful reply leaves the list empty.
            dataLayout.setVisibility(datalist.size() > 0 ? View.GONE : View.VISIBLE);
            dataText.setText("暂无内容");
            // The adapter is created and attached once; later results rebind through
            // updateListData, which also calls notifyDataSetChanged.
            if (promptAdapter == null) {
                promptAdapter = new PromptAdapter(this, datalist);
                listView.setAdapter(promptAdapter);
            } else {
                promptAdapter.updateListData(datalist);
            }
        } else {
            // Code 2 clears the stored user data and opens LoginPage for a result; the server
            // message is still shown as a toast afterwards.
            if (error_code == 2) {
                ((App) getApplication()).setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivityForResult(intent, REQUEST_LOGIN);
            }
            doToast(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when login returns RESULT_OK with the "register" extra true; any other
        // return leaves the page unchanged.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getBooleanExtra("register", false)) {        //成功注册
                    getPrompt();
                }
            }
        }
    }

    /**
     * Holds the fields of one comment row, filled in the order of the constructor arguments.
     */
    class PromptObject {
        String name;
        String picurl;
        String comment_content;
        int anchor_type;
        int userlevel;
        String dynamic_content;
        String dynamic_pic_list;
        int dynamic_id;
        String create_time;
        public int grade;
        public int gradeicon;

        public PromptObject(String name, String picurl, String comment_content, int anchor_type, int userlevel, String dynamic_content,
                            String dynamic_pic_list, int dynamic_id, String create_time, int grade, int gradeicon) {
            this.name = name;
            this.picurl = picurl;
            this.comment_content = comment_content;
            this.anchor_type = anchor_type;
            this.userlevel = userlevel;
            this.dynamic_content = dynamic_content;
            this.dynamic_pic_list = dynamic_pic_list;
            this.dynamic_id = dynamic_id;
            this.create_time = create_time;
            this.grade = grade;
            this.gradeicon = gradeicon;
        }
    }

    /**
     * Binds PromptObject rows to item_prompt_list views and reuses recycled views through a
     * ViewHolder.
     */
    class PromptAdapter extends BaseAdapter {
        Context context = null;
        List<PromptObject> datalist = null;

        public PromptAdapter(Context context, List<PromptObject> datalist) {
            this.context = context;
            this.datalist = datalist;
        }

        /**
         * Swaps in the list reference and redraws; onPromptResult passes the same list the adapter
         * already holds.
         */
        public void updateListData(List<PromptObject> datalist) {
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since PromptObject has no id of its own apart
            // from dynamic_id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new view is inflated and its children are looked up once, then cached in the tag.
            // A recycled view gets its holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null parent means the root's layout params are not resolved
                // against the ListView.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_prompt_list, null);
                //用户头像
                viewHolder.fansImg = (ImageView) convertView.findViewById(R.id.fansImg);
                //用户昵称
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                //等级标志
                viewHolder.gradeImage = (ImageView) convertView.findViewById(R.id.gradeImage);
                //评论内容
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.contentText);
                //评论时间
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.timeText);
                //动态图片
                viewHolder.dynamicImg = (ImageView) convertView.findViewById(R.id.dynamicImg);
                //动态内容
                viewHolder.dynamicText = (TextView) convertView.findViewById(R.id.dynamicText);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final PromptObject prompt = datalist.get(position);
            // The avatar is drawn as a circle, with the default head photo as the placeholder.
            TCUtils.showCirclepicWithUrl(getApplication(), viewHolder.fansImg, prompt.picurl, R.drawable.head_photo_default);
            //用户昵称
            viewHolder.nameText.setText(prompt.name);
            //评论的内容
            viewHolder.contentText.setText(prompt.comment_content);
            //评论的时间
            viewHolder.timeText.setText(prompt.create_time);
            //动态图片
            TCUtils.showSquarepicWithUrl(getApplication(), viewHolder.dynamicImg, prompt.dynamic_pic_list, R.color.transparent);
            // The dynamic text shows only when the picture field is an empty string. For example,
            // "" leaves the text visible, while any URL hides the text and leaves the image.
            viewHolder.dynamicText.setVisibility(prompt.dynamic_pic_list.equals("") ? View.VISIBLE : View.GONE);
            viewHolder.dynamicText.setText(prompt.dynamic_content);
            // The listener is replaced on every bind, so a recycled view opens the dynamic of its
            // current row and not the row it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 动态详情
                    Intent intent = new Intent(DynamicNewPrompt.this, DiscoverDynamicDetails.class);
                    // Passes the dynamic id under "faxian_dynamic_id", with templeType and
                    // dynamic_type both fixed at 1.
                    intent.putExtra("faxian_dynamic_id", prompt.dynamic_id);
                    intent.putExtra("templeType", 1);
                    intent.putExtra("dynamic_type", 1);
                    startActivity(intent);

                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views so that getView skips findViewById when it reuses a recycled
         * view.
         */
        class ViewHolder {
            //用户头像
            ImageView fansImg;
            //用户昵称
            TextView nameText;
            //等级标志
            ImageView gradeImage;
            //评论内容
            TextView contentText;
            //评论时间
            TextView timeText;
            //动态图片
            ImageView dynamicImg;
            //动态内容
            TextView dynamicText;
        }
    }
}
