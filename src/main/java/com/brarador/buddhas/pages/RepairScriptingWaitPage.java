/*
 * Shows a grid of scripture entries that the user can open for editing or submit for dedication.
 * The grid is filled here with the strings "0" to "99". onCreate binds the page's views and builds
 * that list. It hands the list to ItemAdapter, which supplies one text cell per entry and reuses
 * recycled cells. A long press on a cell opens RepairScriptingModifyPage for that entry, and the
 * commit button opens RepairBackPage.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.utils.RegHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 修复经文等待回向
 */
public class RepairScriptingWaitPage extends BaseActivity {
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;

    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.repair_scripting_wait_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        loadDialog = new LoadingDialog(this);

        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("等待回向");

        TextView msgText = (TextView) findViewById(R.id.msgText);
        msgText.setText(Html.fromHtml("<font color='#8c4d39'>操作提示：</font>如个别经文书写错误，请长按文字进行修改！"));

        GridView gridView = (GridView) findViewById(R.id.gridView);
        TextView commitText = (TextView) findViewById(R.id.commitText);

        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // Fills the list with 100 strings, "0" through "99", so the grid has 100 cells and
        // position 5 shows "5".
        List<String> datalist = new ArrayList<String>();
        for (int index = 0; index < 100; index++) {
            datalist.add("" + index);
        }

        gridView.setAdapter(new ItemAdapter(LayoutInflater.from(this), datalist));
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RepairScriptingWaitPage.this, RepairScriptingModifyPage.class);
                // The position goes out as the int extra "w_key". getItemAtPosition goes through
                // ItemAdapter.getItem, which returns the list's String, so the cast for "w_name"
                // holds.
                intent.putExtra("w_key", position);
                intent.putExtra("w_name", (String) parent.getItemAtPosition(position));
                startActivity(intent);
                // Returning false reports the long press as not consumed by this listener.
                return false;
            }
        });

        commitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修复抄经回向
                Intent intent = new Intent(RepairScriptingWaitPage.this, RepairBackPage.class);
                // Both extras are set to 2, and RepairBackPage reads them under these keys.
                intent.putExtra("htype", 2);
                intent.putExtra("rtype", 2);
                startActivity(intent);
            }
        });
    }

    //经文列表adapter
    class ItemAdapter extends BaseAdapter {
        /**
         * Keeps the caller's list reference rather than a copy, so later changes to that list show
         * up only after the grid is notified.
         */
        LayoutInflater inflater = null;
        List<String> datalist = null;

        public ItemAdapter(LayoutInflater inflater, List<String> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        //更新adapter数据
        public void updateAdapterData(List<String> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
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
            // The row id is simply the position, so ids are 0 to getCount() - 1.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a cell only when the grid has no recycled view to offer, and otherwise
            // reuses the old one.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_scripting_words, null);
            }

            // The text is set on every call because a recycled cell still shows the entry it was
            // last bound to.
            TextView wordsText = (TextView) convertView.findViewById(R.id.wordsText);
            wordsText.setText(datalist.get(position));

            return convertView;
        }
    }
}
