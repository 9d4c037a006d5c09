/*
 * Shows the copying-record screen as a grid of 100 placeholder cells labelled "0" to "99", built
 * locally in onCreate with no request. ItemAdapter inflates the shared character cell layout and
 * writes each string into its wordsText view.
 */
package com.brarador.buddhas.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 *  功　能：抄写记录
 */
public class RepairScriptingRecordPage extends BaseActivity {

    /**
     * These views are looked up in onCreate but no code here changes them afterwards.
     */
    LinearLayout dataLayout = null;
    ImageView dataImage = null;
    TextView dataText = null;
    LinearLayout networkLayout = null;
    TextView networkBttn = null;
    LoadingDialog loadDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_scripting_record_page);
        RegHelper.setStatuBarPage(this, findViewById(R.id.statusBarView));
        loadDialog = new LoadingDialog(this);

        // Widget
        ImageView appBack = (ImageView) findViewById(R.id.appBack);
        appBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView appTitle = (TextView) findViewById(R.id.appTitle);
        appTitle.setText("抄写记录");

        // The grid is a local variable here, so no other method in this class can reach it.
        GridView gridView = (GridView) findViewById(R.id.gridView);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        dataImage = (ImageView) findViewById(R.id.dataImage);
        dataText = (TextView) findViewById(R.id.dataText);
        networkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        networkBttn = (TextView) findViewById(R.id.networkBttn);

        // 初始化界面
        List<String> datalist = new ArrayList<>();
        // Builds the strings "0" through "99", one per cell.
        for (int i = 0 ; i < 100 ; i++) {
            datalist.add(i + "");
        }

        gridView.setAdapter(new ItemAdapter(LayoutInflater.from(this), datalist));

    }

    /**
     * List adapter over plain strings; updateAdapterData replaces the list and redraws, but no
     * code in this class calls it.
     */
    class ItemAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<String> datalist;

        public ItemAdapter(LayoutInflater inflater, List<String> datalist) {
            this.inflater = inflater;
            this.datalist = datalist;
        }

        public void updateAdapterData(List<String> datalist) {
            this.datalist = datalist;
            this.notifyDataSetChanged();
        }

        @Override public int getCount() {
            return datalist.size();
        }

        @Override public Object getItem(int i) {
            return datalist.get(i);
        }

        /**
         * Ids are list positions.
         */
        @Override public long getItemId(int i) {
            return i;
        }

        @Override public View getView(final int position, View view, ViewGroup viewGroup) {
            // Only a null view is inflated, and recycled cells are reused as they are.
            if (view == null) {
                view = inflater.inflate(R.layout.item_scripting_words, null);
            }
            // 区域
            TextView wordsText = (TextView) view.findViewById(R.id.wordsText);
            wordsText.setText(datalist.get(position));

            return view;
        }
    }

}
