/*
 * Shows a swipeable set of month calendars with festival entries loaded from the server, one page
 * per month from the month before the starting month through December. On create it posts an empty
 * festivalDate. onDefaultResult parses the reply, picks the starting month from the first entry's
 * festival_date or the device clock, builds the MonthObject list and hands it to the CanlendarPage
 * adapter. Each month page marks festival days and fills a small carousel with the entries of the
 * selected day. Selecting a page posts that month's date, and onCanlenResult stores the returned
 * entries in the matching MonthObject and re-marks the days; monthslist is the same list object
 * the adapter reads.
 */
package com.brarador.buddhas.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tencent.base.TCUtils;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.MonthDateView;
import com.brarador.buddhas.widget.ZoomOutPageTransformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuddhistCalendarPage extends BaseActivity {

    FrameLayout calendarFrame = null;
    ViewPager calendarViewpager = null;
    ImageView loadImage = null;
    /**
     * Months shown by the pager. The same list object is passed to the adapter, so thinglist
     * changes made by onCanlenResult are seen by pages that are already built.
     */
    List<MonthObject> monthslist = null;
    CanlendarPage calendarAdapter = null;
    /**
     * Entries from the first request. They become the thinglist of the month whose date equals the
     * first entry's festival_date.
     */
    List<DaysThingObject> datdefaultlist = null;
    /**
     * Entries from the latest per-month request. A new list is made at the start of each
     * onCanlenResult, so months updated earlier keep their own lists.
     */
    List<DaysThingObject> datitemlist = null;
    /**
     * Calendar view of each built month page, appended as pages are instantiated and emptied when
     * a new CanlendarPage is created. onPageSelected reads it by the page index.
     */
    List<MonthDateView> pagerlist = new ArrayList<>();

    /**
     * Fills the carousel with the entries whose festival_day equals the day selected in
     * monthDateView. When none match, it shows one placeholder entry with day 0 and a greeting as
     * buddha, so the carousel always has at least one page. Nothing changes when thinglist is
     * null.
     */
    private void setItemFestival(Context mContext, MonthObject data, ViewPager carouselPager, MonthDateView monthDateView) {
        if (data.thinglist != null) {
            List<DaysThingObject> childlist = new ArrayList<>();
            for (DaysThingObject object : data.thinglist) {
                if (object.festival_day == monthDateView.getmSelDay()) {
                    childlist.add(object);
                }
            }

            if (childlist.size() <= 0) {
                childlist.add(new DaysThingObject(0, "", 0, "阿弥陀佛 , 施主万福", "", "", "", 0, "", 0));
            }
            FestivalAdapter mAdapters = new FestivalAdapter(mContext, childlist);
            carouselPager.setAdapter(mAdapters);
        }
    }

    /**
     * Pager adapter for the festival carousel of one selected day. Each page is a freshly inflated
     * view for one entry, and that view is also the key that isViewFromObject compares.
     */
    class FestivalAdapter extends PagerAdapter {

        Context mContext;
        List<DaysThingObject> festivallist;

        public FestivalAdapter(Context mContext, List<DaysThingObject> festivallist) {
            this.mContext = mContext;
            this.festivallist = festivallist;
        }

        @Override
        public int getCount() {
            return festivallist.size();
        }

        /**
         * The base class forwards this call to the View overload below, which removes the page
         * from the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, added at full width and wrapped height, then returned as
            // the page key.
            View convertView = View.inflate(mContext, R.layout.item_calendar_festival, null);
            container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView buddhaImage = (ImageView) convertView.findViewById(R.id.buddhaImage);
            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
            TextView worshipText = (TextView) convertView.findViewById(R.id.worshipText);

            final DaysThingObject data = festivallist.get(position);
            // Loads the cover from coverpath and falls back to a built-in drawable.
            TCUtils.showSquarepicWithUrl(BuddhistCalendarPage.this, buddhaImage, data.coverpath, R.drawable.third_buddhas_img);
            // The name is buddha followed by festival. For the placeholder entry, festival is
            // empty, so only the greeting is shown.
            nameText.setText(data.buddha + data.festival);
            worshipText.setVisibility(View.GONE);
            worshipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BuddhistCalendarPage.this, PleaseBuddhas.class);
                    intent.putExtra("typeid", 1);
                    intent.putExtra("lifoid", data.bid);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Pager adapter for the month pages over the shared monthslist. Creating one clears pagerlist,
     * so pagerlist only holds views built by the current adapter.
     */
    class CanlendarPage extends PagerAdapter {

        Context mContext;
        List<MonthObject> monthlist;

        public CanlendarPage(Context mContext, List<MonthObject> monthlist) {
            this.mContext = mContext;
            this.monthlist = monthlist;
            pagerlist.clear();
        }

        @Override
        public int getCount() {
            return monthlist.size();
        }

        /**
         * Swaps in a new month list and asks the pager to refresh. pagerlist is not touched here.
         */
        public void updateData(List<MonthObject> monthlist) {
            this.monthlist = monthlist;

            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds one month page: the title, the calendar grid for that year and month, the
         * festival-day marks and the day carousel. Year and month are parsed with Integer.valueOf,
         * so both must be numeric strings or this throws.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View convertView = View.inflate(mContext, R.layout.item_buddhist_calendar, null);
            final MonthDateView monthDateView = (MonthDateView) convertView.findViewById(R.id.monthDateView);
            final TextView monthText = (TextView) convertView.findViewById(R.id.monthText);
            final ViewPager carouselPager = (ViewPager) convertView.findViewById(R.id.carouselPager);

            final MonthObject data = monthlist.get(position);
            monthText.setText(data.date);
            monthDateView.setTextView(monthText);
            monthDateView.setMonthData(Integer.valueOf(data.year), Integer.valueOf(data.month));
            // A date click re-filters the carousel from data.thinglist, which onCanlenResult may
            // have replaced since the page was built, so clicks made after a month reload show the
            // new entries.
            monthDateView.setOnMonthDateListener(new MonthDateView.OnMonthDateListener() {
                @Override
                public void onClickOnDate(int mYear, int mMonth, int mDay) {
                    setItemFestival(mContext, data, carouselPager, monthDateView);
                }

                @Override
                public void onClickOnMonth(int Year, int Month) {

                }
            });

            // Collects the days to mark. Entries with day 0 or below, such as the placeholder, are
            // skipped, and a day used by two entries is added twice.
            List<Integer> list = new ArrayList<>();
            for (DaysThingObject object : data.thinglist) {
                if(object.festival_day > 0){
                    list.add(object.festival_day);
                }
            }
            monthDateView.setDaysHasThingList(list);
            // Fills the carousel for the day the calendar view reports as selected right after
            // setMonthData.
            setItemFestival(mContext, data, carouselPager, monthDateView);

            // Kept for onPageSelected, which fetches this month's entries and re-marks this view.
            pagerlist.add(monthDateView);
            container.addView(convertView);
            return convertView;
        }
    }

    /**
     * One pager page. year and month are strings, month with two digits, and date is year followed
     * by month; date serves as the page title, as the lookup key in onCanlenResult and as the
     * festivalDate sent to the server.
     */
    class MonthObject {
        String year;
        String month;
        String date;
        List<DaysThingObject> thinglist;

        public MonthObject(String year, String month, String date, List<DaysThingObject> thinglist) {
            this.year = year;
            this.month = month;
            this.date = date;
            this.thinglist = thinglist;
        }
    }

    /**
     * One festival entry as parsed from the server. festival_day is the day of the month compared
     * with the calendar's selected day.
     */
    class DaysThingObject {
        int aid;
        String festival;
        int bid;
        String buddha;
        String coverpath;
        String festival_time;
        String festival_date;
        int festival_day;
        String content;
        int isConsecrate;

        public DaysThingObject(int aid, String festival, int bid, String buddha, String coverpath, String festival_time,
                               String festival_date, int festival_day, String content, int isConsecrate) {
            this.aid = aid;
            this.festival = festival;
            this.bid = bid;
            this.buddha = buddha;
            this.coverpath = coverpath;
            this.festival_time = festival_time;
            this.festival_date = festival_date;
            this.festival_day = festival_day;
            this.content = content;
            this.isConsecrate = isConsecrate;
        }
    }

    /**
     * Wires the title bar, the pager and the page listener before the first request, because the
     * result handler uses calendarViewpager and loadImage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buddhist_calendar_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));

        ImageView appBack = (ImageView)findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.appTitle)).setText("查阅佛历");

        calendarFrame = (FrameLayout) findViewById(R.id.calendarFrame);
        calendarViewpager = (ViewPager) findViewById(R.id.calendarViewpager);
        // Applies the zoom-out transform with reverse drawing order and puts a fixed gap between
        // pages.
        calendarViewpager.setPageTransformer(true, new ZoomOutPageTransformer());
        calendarViewpager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.border_margin));
        // Touches on the surrounding frame drive the pager so side pages can be swiped too
        calendarFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return calendarViewpager.dispatchTouchEvent(motionEvent);
            }
        });

        loadImage = (ImageView) findViewById(R.id.loadImage);
        calendarViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int index) {
                // Every selection, including a return to a month already seen, sends a new request
                // for that month. The same index is used for both pagerlist and monthslist.
                MonthDateView monthDateView = pagerlist.get(index);
                getBuddhaData(monthslist.get(index), monthDateView);
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        getCanlderDefaultData();
    }

    /**
     * First request, sent with an empty festivalDate, so the server's reply decides the starting
     * month. Without a network it only shows a toast and the pager stays empty.
     */
    public void getCanlderDefaultData() {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }

        // The loading animation starts here and is cleared in onDefaultResult, which runs for both
        // success and error replies.
        AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
        loadImage.setImageDrawable(drawable);
        loadImage.setVisibility(View.VISIBLE);
        drawable.start();

        JSONObject json = new JSONObject();
        App app = (App) getApplication();
        UserData userData = app.getUserData();
        // A failed put only prints the stack trace, and the request is still sent with the fields
        // already set. Without user data, userid and token are sent as empty strings.
        try {
            json.put("userid", (userData == null) ? "" : userData.getUserid());
            json.put("token", (userData == null) ? "" : userData.getToken());
            json.put("festivalDate", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(false, Constants.API_BUDDHAS_THIRD_CANLENER,
                json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String jsonString) {
                onDefaultResult(jsonString);
            }
            @Override
            public void onErrorResult(String errorString) {
                // An error passes null so the parser below takes its failure path.
                onDefaultResult(null);
            }
        });
    }

    /**
     * Parses the first reply into datdefaultlist, then builds monthslist and the adapter. A null
     * or unparseable reply ends in the catch with error_code -1; a null reply picks the network
     * message and anything else the JSON message.
     */
    public void onDefaultResult(String strJSON){
        loadImage.setImageDrawable(null);
        loadImage.setVisibility (View.GONE);

        monthslist = new ArrayList<>();
        datdefaultlist = new ArrayList<>();
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(strJSON);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            // When error_code is 0 but data is absent, the entry list stays empty, and the pages
            // are still built from the device clock.
            if (error_code==0 && RegHelper.getJSONObjectText(json, "data")) {
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i=0; i<array.length(); i++) {
                    JSONObject jsonChild = array.getJSONObject(i);
                    int aid = RegHelper.getJSONInt(jsonChild, "aid");
                    String festival  = RegHelper.getJSONString(jsonChild, "festival");
                    int bid   = RegHelper.getJSONInt   (jsonChild, "bid");
                    String buddha = RegHelper.getJSONString(jsonChild, "buddha");
                    String coverpath = RegHelper.getJSONString(jsonChild, "coverpath");
                    String festival_time = RegHelper.getJSONString(jsonChild, "festival_time");
                    String festival_date = RegHelper.getJSONString(jsonChild, "festival_date");
                    int festival_day = RegHelper.getJSONInt(jsonChild, "festival_day");
                    String content = RegHelper.getJSONString(jsonChild, "content");
                    int isConsecrate = RegHelper.getJSONInt(jsonChild, "isConsecrate");
                    datdefaultlist.add(new DaysThingObject(aid, festival, bid, buddha, coverpath, festival_time, festival_date, festival_day, content, isConsecrate));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = getResources().getString((strJSON == null) ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            String festival_date = "";
            String year = "";
            String month = "";
            // The starting month comes from the first entry's festival_date, read as the year
            // followed by a two-character month. For example, a value ending in 07 gives month 07
            // and everything before it as the year.
            if (datdefaultlist.size() > 0 && !TextUtils.isEmpty(datdefaultlist.get(0).festival_date)) {
                festival_date = datdefaultlist.get(0).festival_date;
                year = festival_date.substring(0 , festival_date.length() - 2);
                month = festival_date.substring(festival_date.length() - 2, festival_date.length());
            } else {
                // Otherwise the device clock is formatted as year, dot, month and split on the
                // dot. The Calendar branch runs only when that split does not give two parts.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM");
                String time = sdf.format(new Date());
                String[] strs = time.split("\\.");
                if(strs.length == 2) {
                    year = strs[0];
                    month = strs[1];
                } else {
                    Calendar c = Calendar.getInstance();
                    year = String.valueOf(c.get(Calendar.YEAR));
                    month = String.valueOf( c.get(Calendar.MONTH));
                }
            }

            // Worked case: month 07 gives curretMonth 6, so pages run from 06 through 12, seven in
            // all. Month 01 stays at 1 and gives twelve pages.
            int curretMonth = Integer.valueOf(month);
            if(curretMonth > 1) curretMonth--;

            for(int i = curretMonth; i <= 12; i++) {
                String itemMonth;
                if(i < 10) {
                    itemMonth = "0" + i;
                } else {
                    itemMonth = "" + i;
                }
                // Must have the same form as festival_date; otherwise the match below never
                // attaches the loaded entries.
                String date = year + itemMonth;
                // Only the month returned by the server gets the already loaded festivals
                if(festival_date.equals(date)) {
                    monthslist.add(new MonthObject(year, itemMonth, date, datdefaultlist));
                } else {
                    List<DaysThingObject> datlist = new ArrayList<>();
                    monthslist.add(new MonthObject(year, itemMonth, date, datlist));
                }
            }

            // An offscreen limit equal to the page count keeps every month page built while the
            // user swipes.
            calendarViewpager.setOffscreenPageLimit(monthslist.size());
            calendarAdapter = new CanlendarPage(this, monthslist);
            calendarViewpager.setAdapter(calendarAdapter);
            // Opens on the server or current month. When the month was above 1 that is index 1,
            // because the list started one month earlier; for January it is index 0.
            calendarViewpager.setCurrentItem(Integer.valueOf(month) - curretMonth);    // 默认该月
        } else {
            // Code 2 clears the stored user and opens the login page, and the message is still
            // shown as a toast.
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
     * Per-month request sent when a page is selected. The month and its calendar view are carried
     * through to the result handler. Without a network nothing is sent, and the old marks stay.
     */
    public void getBuddhaData(final MonthObject month, final MonthDateView monthDateView) {
        if (!RegHelper.isNetwork(this)) {
            doToast(R.string.no_network);
            return;
        }

        AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
        loadImage.setImageDrawable(drawable);
        loadImage.setVisibility(View.VISIBLE);
        drawable.start();

        JSONObject json = new JSONObject();
        App app = (App) getApplication();
        UserData user = app.getUserData();
        try {
            json.put("userid", (user == null) ? "" : user.getUserid());
            json.put("token", (user == null) ? "" : user.getToken());
            // Unlike the first request, this one names the month, using the same year-plus-month
            // string as the page key.
            json.put("festivalDate", month.date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().executePost(false, Constants.API_BUDDHAS_THIRD_CANLENER,
                json, new HttpRequest.ResultListener() {
            @Override
            public void onRightResult(String jsonString) {
                onCanlenResult(jsonString, month, monthDateView);
            }
            @Override
            public void onErrorResult(String errorString) {
                onCanlenResult(null, month, monthDateView);
            }
        });
    }

    /**
     * Parses a month reply into datitemlist. On code 0 it stores that list as the thinglist of
     * each month whose date equals the requested one and re-marks the days on the given view. The
     * carousel is not refreshed here; it picks up the entries on the next date click.
     */
    public void onCanlenResult(String strJSON, MonthObject month, MonthDateView monthDateView){
        loadImage.setImageDrawable(null);
        loadImage.setVisibility (View.GONE);

        datitemlist = new ArrayList<>();
        int error_code;
        String message;
        try {
            JSONObject json = new JSONObject(strJSON);
            error_code = json.getInt("error_code");
            message = RegHelper.getJSONString(json, "message");

            if (error_code==0 && RegHelper.getJSONObjectText(json, "data")) {
                JSONArray array = new JSONArray(RegHelper.getJSONArrayText(json, "data"));
                for (int i=0; i<array.length(); i++) {
                    JSONObject jsonChild = array.getJSONObject(i);
                    int aid = RegHelper.getJSONInt(jsonChild, "aid");
                    String festival  = RegHelper.getJSONString(jsonChild, "festival");
                    int bid   = RegHelper.getJSONInt   (jsonChild, "bid");
                    String buddha = RegHelper.getJSONString(jsonChild, "buddha");
                    String coverpath = RegHelper.getJSONString(jsonChild, "coverpath");
                    String festival_time = RegHelper.getJSONString(jsonChild, "festival_time");
                    String festival_date = RegHelper.getJSONString(jsonChild, "festival_date");
                    int festival_day = RegHelper.getJSONInt(jsonChild, "festival_day");
                    String content = RegHelper.getJSONString(jsonChild, "content");
                    int isConsecrate = RegHelper.getJSONInt(jsonChild, "isConsecrate");
                    datitemlist.add(new DaysThingObject(aid, festival, bid, buddha, coverpath, festival_time, festival_date, festival_day, content, isConsecrate));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            // Same failure mapping as onDefaultResult: a null reply from onErrorResult gives the
            // network message, and bad JSON gives the JSON message.
            message = getResources().getString((strJSON == null) ? R.string.network_exception : R.string.json_exception);
        }

        if (error_code == 0) {
            // Months are matched by their date string, not by object identity, so the entries land
            // in the list the adapter reads.
            for(MonthObject data : monthslist) {
                if(data.date.equals(month.date)) {
                    data.thinglist = datitemlist;
                }
            }

            // Same filter as in instantiateItem: only days above 0 are marked.
            List<Integer> list = new ArrayList<>();
            for(DaysThingObject object : datitemlist) {
                if(object.festival_day > 0){
                    list.add(object.festival_day);
                }
            }
            monthDateView.setDaysHasThingList(list);
        } else {
            // Code 2 again clears the user and opens the login page before the toast.
            if (error_code == 2) {
                App app = (App) getApplication();
                app.setUserData(null);
                Intent intent = new Intent(this, LoginPage.class);
                startActivity(intent);
            }
            doToast(message);
        }
    }

}
