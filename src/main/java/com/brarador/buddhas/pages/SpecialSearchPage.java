/*
 * Runs a paged keyword search against a server endpoint and lists the results. Submitting from the
 * search button or the keyboard's search key starts the pull-to-refresh, whose onRefresh asks for
 * the first page; pulling up asks for the page after the last one applied. Setting up a request
 * and applying its response both lock syncObject, while load_page and curr_page track the page
 * requested versus the last page shown. Parsed rows go into searchlist, which the nested adapter
 * shares and displays. Tapping a row opens MasterInfoPage for that entry.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.object.HttpSubtask;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.twink.RefreshListenerAdapter;
import com.brarador.buddhas.widget.twink.TwinklingRefreshLayout;
import com.brarador.buddhas.widget.twink.footer.LoadingView;
import com.brarador.buddhas.widget.twink.header.LoadingHView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paging and request state live in fields that both the UI listeners and the HTTP callbacks read
 * and change.
 */
public class SpecialSearchPage extends BaseActivity
{
    EditText wordsEdit = null;
    TextView searchText = null;
    FrameLayout titleFrame = null;
    TwinklingRefreshLayout refreshLayout = null;
    ListView listView = null;
    ImageView loadImage = null;
    LinearLayout dataLayout = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    
    /**
     * Created in onCreate before any refresh can start, so every getSearchData call and every
     * response locks the same monitor.
     */
    Object syncObject;
    /**
     * The request in flight, kept so that a new search can cancel the previous one before sending
     * its own.
     */
    HttpSubtask mRequest;
    /**
     * First page number the server expects, used for every refresh.
     */
    int PAGE_FROM = 1;
    /**
     * Page most recently requested; it starts one below PAGE_FROM, so nothing counts as loaded
     * yet.
     */
    int load_page = PAGE_FROM - 1;
    /**
     * Last page whose result was applied; it starts at 0, so a load more before any refresh asks
     * for page 1.
     */
    int curr_page = PAGE_FROM - 1;
    int PAGE_SIZE = 10;
    SearchAdapter mAdapter = null;
    /**
     * The adapter holds this same list, so clearing or appending here is what the ListView shows
     * after notifyDataSetChanged.
     */
    List<SearchObject> searchlist = null;
    /**
     * Set when a search is submitted and cleared when any response reaches onSearchResult.
     */
    boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_search_page);
        
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        syncObject = new Object();
        searchlist = new ArrayList<SearchObject>();
        ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        TextView appTitle = (TextView)findViewById(R.id.appTitle);
        appTitle.setText("");
        
        wordsEdit = (EditText)findViewById(R.id.wordsEdit);
        searchText = (TextView)findViewById(R.id.searchText);
        titleFrame = (FrameLayout)findViewById(R.id.titleFrame);
        refreshLayout = (TwinklingRefreshLayout)findViewById(R.id.refreshLayout);
        listView = (ListView)findViewById(R.id.listView);
        loadImage = (ImageView)findViewById(R.id.loadImage);
        dataLayout = (LinearLayout)findViewById(R.id.dataLayout);
        dataText = (TextView)findViewById(R.id.dataText);
        networkLayout = (LinearLayout)findViewById(R.id.networkLayout);
        networkBttn = (TextView)findViewById(R.id.networkBttn);
        
        dataLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
        
        wordsEdit.setFocusable(true);
        wordsEdit.setFocusableInTouchMode(true);
        wordsEdit.requestFocus();
        // Show the keyboard shortly after the page opens
        Timer timer = new Timer();
        // Runs once after 200 ms on the Timer's own thread, giving the focus request above time to
        // take effect before the keyboard is asked for.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(wordsEdit, 0);
            }
        }, 200);
        
        searchText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard is hidden even when the input turns out to be empty.
                hideInputMethod();
                String keywords = wordsEdit.getText().toString().trim();
                // Blank or whitespace-only input only shows a toast and sends no request.
                if (TextUtils.isEmpty(keywords))
                    doToast("请输入搜索内容");
                else
                {
                    isSearch = true;
                    wordsEdit.clearFocus();
                    // Starting the refresh animation leads to onRefresh below, which is how a
                    // submit loads page 1 and replaces the old results.
                    refreshLayout.startRefresh();
                }
            }
        });
        
        wordsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the keyboard's search action is handled, with the same checks as the search
                // button; other actions are ignored.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    hideInputMethod();
                    String keywords = wordsEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(keywords))
                        doToast("请输入搜索内容");
                    else
                    {
                        isSearch = true;
                        wordsEdit.clearFocus();
                        refreshLayout.startRefresh();
                    }
                }
                // Returning false leaves the action to the default handling as well.
                return false;
            }
        });
        
        RegHelper.filterCondition(SpecialSearchPage.this, wordsEdit, false, false, false, false);
    
        // Pull down reloads from the first page; pull up appends the next page.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter()
        {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout)
            {
                getSearchData(true);
            }
            
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout)
            {
                getSearchData(false);
            }
        });
        LoadingHView header = new LoadingHView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(false);
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
    }
    
    @Override
    public void finish()
    {
        super.finish();
        
        hideInputMethod();
    }
    
    /**
     * Starts a search request for the current keywords. Without a network connection it shows a
     * toast and ends the refresh or load more animation.
     */
    public void getSearchData(boolean refresh)
    {
        // Offline, no request is sent, but the animation that triggered this call is still
        // finished so the layout does not stay in its loading state.
        if (!RegHelper.isNetwork(this))
        {
            doToast(R.string.no_network);
            if (refresh)
                refreshLayout.finishRefreshing();
            else
                refreshLayout.finishLoadmore();
        }
        else
        {
            synchronized (syncObject)
            {
                
                // Cancelling first keeps at most one request alive, so a refresh replaces a
                // pending load more and vice versa.
                if (mRequest != null)
                {
                    mRequest.cancle();
                }
                // For example, a refresh requests page 1; after pages 1 and 2 were applied,
                // curr_page is 2 and a load more requests page 3.
                load_page = refresh ? PAGE_FROM : curr_page + 1;
                JSONObject json = new JSONObject();
                String keywords = wordsEdit.getText().toString().trim();
                // A failure while building the body is only printed; the request is still sent.
                try {
                	json.put("keywords", keywords);
                	json.put("page", load_page);
                } catch (Exception e) {
                	e.printStackTrace();
                }
                
                // The callbacks lock syncObject too, so a response cannot be applied while a new
                // request is being set up.
                mRequest = HttpRequest.getInstance()
                        .executePost(false, Constants.API_SPECIAL_SEARCH, json, new HttpRequest.ResultListener()
                        {
                            @Override
                            public void onRightResult(String strResult)
                            {
                                synchronized (syncObject)
                                {
                                    // refresh is the value from the call that sent this request,
                                    // so the matching animation, header or footer, is finished.
                                    onSearchResult(strResult, refresh);
                                }
                            }
    
                            @Override
                            public void onErrorResult(String strError)
                            {
                                synchronized (syncObject)
                                {
                                    // Passing null makes the parse in onSearchResult fail, and its
                                    // catch then reports a network error instead of a JSON error.
                                    onSearchResult(null, refresh);
                                }
                            }
                        });
            }
        }
    }
    
    public void onSearchResult(String strResult, boolean refresh)
    {
        isSearch = false;
        // Ignore responses that don't belong to the page currently being loaded
        if (load_page == PAGE_FROM || load_page == curr_page + 1)
        {
            // Starts at -1 so any exception before the server code is read falls into the error
            // branch.
            int error_code = -1;
            String message = "";
            try
            {
                // Throws for a null or malformed response; the catch below handles both.
                JSONObject json = new JSONObject(strResult);
                error_code = json.getInt("error_code");
                message = RegHelper.getJSONString(json, "message");
                // Only code 0 touches the list; any other code keeps the rows already shown.
                if (error_code == 0)
                {
                    // A refresh clears before adding, so page 1 replaces earlier results, while
                    // load more appends to them.
                    if (refresh) searchlist.clear();
                    // Each element of data becomes one SearchObject, added in server order.
                    JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                    for (int index=0; index<array.length(); index++)
                    {
                        JSONObject jsonChild = array.getJSONObject(index);
                        int anchorid = RegHelper.getJSONInt(jsonChild, "anchorid");
                        String content = RegHelper.getJSONString(jsonChild, "content");
                        String picurl = RegHelper.getJSONString(jsonChild, "picurl");
                        String anchor_name = RegHelper.getJSONString(jsonChild, "anchor_name");
                        int son_cateid = RegHelper.getJSONInt(jsonChild, "son_cateid");
                        searchlist.add(new SearchObject(anchorid, content, picurl, anchor_name, son_cateid));
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                error_code = -1;
                // A null response means the request failed, so the network message is used;
                // otherwise the text could not be parsed.
                message = getResources().getString(strResult == null ?
                        R.string.network_exception : R.string.json_exception);
            }
            // The animation is finished whether the response succeeded, failed or could not be
            // parsed.
            if (refresh)
                refreshLayout.finishRefreshing();
            else
                refreshLayout.finishLoadmore();
            if (error_code == 0)
            {
                // The empty notice depends on the whole list, so a load more that returns no rows
                // keeps the existing results visible; the title frame shows only when there are
                // rows.
                dataLayout.setVisibility(searchlist.size() > 0 ? View.GONE : View.VISIBLE);
                dataText.setText("哎呀,空空如也\n你可以试着搜索一下别的师父!");
                titleFrame.setVisibility(searchlist.size() > 0 ? View.VISIBLE : View.GONE);
                // Built on the first successful response and reused afterwards; updateListData
                // receives the same list instance.
                if (mAdapter == null)
                {
                    mAdapter = new SearchAdapter(getLayoutInflater(), searchlist);
                    listView.setAdapter(mAdapter);
                }
                else
                    mAdapter.updateListData(searchlist);
                // curr_page advances only on success, so a failed load more retries the same page:
                // with curr_page 2, a failed request for page 3 leaves curr_page at 2, and the
                // next load more asks for 3 again.
                curr_page = load_page;
            }
            else
            {
                // Code 2 clears the stored user data and opens LoginPage; the server message is
                // still toasted afterwards.
                if (error_code == 2)
                {
                    ((App)getApplication()).setUserData(null);
                    Intent intent = new Intent(this, LoginPage.class);
                    startActivity(intent);
                }
                doToast(message);
            }
        }
    }
    
    //adapter
    class SearchAdapter extends BaseAdapter
    {
        LayoutInflater inflater = null;
        /**
         * Usually the activity's searchlist itself, so a row count change shows up once
         * notifyDataSetChanged runs.
         */
        List<SearchObject> datalist = null;
        
        public SearchAdapter(LayoutInflater inflater, List<SearchObject> datalist)
        {
            this.inflater = inflater;
            this.datalist = datalist;
        }
        
        /**
         * Replaces the reference and redraws; passing the list already held only triggers the
         * redraw.
         */
        public void updateListData(List<SearchObject> datalist)
        {
            this.datalist = datalist;
            notifyDataSetChanged();
        }
    
        @Override
        public int getCount()
        {
            return datalist.size();
        }
    
        @Override
        public Object getItem(int i)
        {
            return datalist.get(i);
        }
    
        @Override
        public long getItemId(int i)
        {
            // The position doubles as the id, since rows carry no stable key here.
            return i;
        }
    
        @Override
        public View getView(final int index, View convertView, ViewGroup viewGroup)
        {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; recycled rows get their
            // cached views back from the tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.item_special_search, null);
                holder.picImage = (ImageView)convertView.findViewById(R.id.picImage);
                holder.titleText = (TextView)convertView.findViewById(R.id.titleText);
                holder.contentText = (TextView)convertView.findViewById(R.id.contentText);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder)convertView.getTag();
            final SearchObject data = datalist.get(index);
            // Loads the picture from picurl into the square image, with the default video image as
            // fallback.
            TCUtils.showSquarepicWithUrl(SpecialSearchPage.this, holder.picImage,
            		data.picurl, R.drawable.image_default_video);
            holder.titleText.setText(data.anchor_name);
            holder.contentText.setText(data.content);
            // The listener is set on every bind, so a recycled row opens the entry it shows now
            // rather than the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(SpecialSearchPage.this, MasterInfoPage.class);
                    intent.putExtra("anchorid", data.anchorid);
                    intent.putExtra("son_cateid", data.son_cateid);
                    intent.putExtra("name", data.anchor_name);
                    startActivity(intent);
                }
            });
            
            return convertView;
        }
    
        /**
         * Caches the row's child views so that binding skips findViewById on recycled rows.
         */
        class ViewHolder
        {
            ImageView picImage;
            TextView titleText;
            TextView contentText;
        }
    }
    
    /**
     * One result row, filled from one element of the response's data array; its anchorid,
     * son_cateid and anchor_name are passed to MasterInfoPage on tap.
     */
    class SearchObject
    {
        int anchorid;
        String content;
        String picurl;
        String anchor_name;
        int son_cateid;
        
        public SearchObject(int anchorid, String content, String picurl, String anchor_name, int son_cateid)
        {
            this.anchorid = anchorid;
            this.content = content;
            this.picurl = picurl;
            this.anchor_name = anchor_name;
            this.son_cateid = son_cateid;
        }
    }
    
}
