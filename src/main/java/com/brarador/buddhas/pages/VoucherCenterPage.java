/*
 * Shows a page for buying coin packages or, when the "fromtype" extra is 20, for donating a typed
 * amount, and hands the chosen amount to VoucherPayment. onCreate switches labels and visibility
 * by fromtype, then starts getVoucherCenter and, outside donation mode, getPromptData(3). Server
 * replies come back through onVoucherResult, which rebuilds datalist and feeds it to
 * VoucherAdapter. Tapping a grid cell calls setItemSelected, which keeps at most one entry
 * selected. The buy button reads that selection or the typed amount, and onActivityResult then
 * reloads the page or closes it after login or payment.
 */
package com.brarador.buddhas.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarador.buddhas.App;
import com.brarador.buddhas.BaseActivity;
import com.brarador.buddhas.R;
import com.brarador.buddhas.UserData;
import com.brarador.buddhas.dialog.LoadingDialog;
import com.brarador.buddhas.object.Constants;
import com.brarador.buddhas.object.HttpRequest;
import com.brarador.buddhas.tools.ConvertUtil;
import com.brarador.buddhas.utils.RegHelper;
import com.brarador.buddhas.widget.WrapGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherCenterPage extends BaseActivity {

  /**
   * View references bound once in onCreate, so every method below assumes onCreate has already
   * run.
   */
  LinearLayout           explainLayout     = null;
  TextView               explainText       = null;
  TextView               moneyTitleText    = null;
  TextView               moneyText         = null;
  TextView               promptText        = null;
  TextView               voucherTitleText  = null;
  WrapGridView           gridView          = null;
  EditText               inputEdit         = null;
  TextView               agreementText     = null;
  Button                 older_nowBttn     = null;
  ImageView              loadImage         = null;
  LinearLayout           dataLayout        = null;
  ImageView              dataImage         = null;
  TextView               dataText          = null;
  LinearLayout           networkLayout     = null;
  TextView               networkBttn       = null;
  LoadingDialog          loadDialog        = null;
  /**
   * Replaced by a new list on every onVoucherResult call, so after a failed load it is empty and
   * the buy button finds no selection.
   */
  List<VoucherObject>    datalist          = null;
  VoucherAdapter         mAdapter          = null;
  /**
   * Read only by the buy button, where the value 1 together with an empty user phone sends the
   * user to phone binding. It stays -1 until a successful load sets it.
   */
  int                    bind_phone        = -1;
  /**
   * Title and URL from the last successful load, used by the explain row's click to open
   * WebViewPage.
   */
  String                 linkurl_title     = "";
  String                 linkurl           = "";
  int                    fromtype          = 0;
  /**
   * Request codes that onActivityResult uses to tell the login reply from the payment reply.
   */
  private static final int REQUEST_LOGIN   = 1;
  private static final int REQUEST_PAY     = 2;
  
  
  /**
   * 選中某筆資料
   */
  private void setItemSelected(VoucherObject selectedObj) {
    // Entries are compared by reference, so exactly one entry (or none, for an object not in the
    // list) ends up with isSelected true.
    for (VoucherObject obj : datalist) {
      // 選中為true，其它都設為false
      obj.isSelected = (obj == selectedObj);
    }
    // 刷新 adapter
    mAdapter.updateListData(datalist);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    setContentView(R.layout.voucher_center_page);
    
    RegHelper.setStatuBarPage(this, this.findViewById(R.id.statusBarView));
    
    loadDialog=new LoadingDialog(VoucherCenterPage.this);
    
    Intent intent=getIntent();
    fromtype=intent.getIntExtra("fromtype",0);
    
    ImageView appBack=(ImageView) this.findViewById(R.id.appBack);
    appBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    
    // 標題
    TextView appTitle=(TextView) this.findViewById(R.id.appTitle);
    // In donation mode (fromtype 20) this title and every label, visibility and button text below
    // switch to donation wording, with the text input shown instead of the package grid.
    appTitle.setText(fromtype==20?"善款捐赠":"获得福币");
    TextView appRightText=(TextView) this.findViewById(R.id.appRightText);
    appRightText.setVisibility(View.VISIBLE);
    appRightText.setText(fromtype==20?"捐赠记录":"购买记录");
    explainLayout=(LinearLayout) this.findViewById(R.id.explainLayout);
    explainText=(TextView) this.findViewById(R.id.explainText);
    moneyTitleText=(TextView) this.findViewById(R.id.moneyTitleText);
    moneyText=(TextView) this.findViewById(R.id.moneyText);
    promptText=(TextView) this.findViewById(R.id.promptText);
    voucherTitleText=(TextView) this.findViewById(R.id.voucherTitleText);
    gridView=(WrapGridView) this.findViewById(R.id.gridView);
    inputEdit=(EditText) this.findViewById(R.id.inputEdit);
    agreementText=(TextView) this.findViewById(R.id.agreementText);
    older_nowBttn=(Button) this.findViewById(R.id.older_nowBttn);
    loadImage=(ImageView) this.findViewById(R.id.loadImage);
    dataLayout=(LinearLayout) this.findViewById(R.id.dataLayout);
    dataImage=(ImageView) this.findViewById(R.id.dataImage);
    dataText=(TextView) this.findViewById(R.id.dataText);
    networkLayout=(LinearLayout) this.findViewById(R.id.networkLayout);
    networkBttn=(TextView) this.findViewById(R.id.networkBttn);
    
    moneyTitleText.setText(fromtype==20?"累计捐赠":"剩余福币");
    explainLayout.setVisibility(fromtype==20?View.GONE:View.VISIBLE);
    voucherTitleText.setText(fromtype==20?"请输入捐赠金额":"请选择购买金额");
    gridView.setVisibility(fromtype==20?View.GONE:View.VISIBLE);
    inputEdit.setVisibility(fromtype==20?View.VISIBLE:View.GONE);
    older_nowBttn.setText(fromtype==20?"立即捐赠":"立即购买");
    agreementText.setVisibility(fromtype==20?View.GONE:View.VISIBLE);
    
    //充值記錄監聽
    appRightText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The record page gets the same fromtype, so it can tell purchase records from donation
        // records.
        Intent intent=new Intent(VoucherCenterPage.this,VoucherRecordPage.class);
        intent.putExtra("fromtype",fromtype);
        startActivity(intent);
      }
    });
    
    explainLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent=new Intent(VoucherCenterPage.this,WebViewPage.class);
        intent.putExtra("title",linkurl_title);
        intent.putExtra("url",linkurl);
        startActivity(intent);
      }
    });
    
    //立即購買監聽
    older_nowBttn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int id=0;
        // Donation mode leaves id at 0 and amount empty and sends only the typed price; purchase
        // mode takes all three from the selected package.
        String price,amount="";

        if(fromtype==20){
          price=inputEdit.getText().toString().trim();
          // Rejects empty input and any amount that does not convert to a value above zero, e.g.
          // "0" or "-5".
          if(TextUtils.isEmpty(price) || ConvertUtil.convertToFloat(price, 0)<=0){
            doToast("请输入捐赠善款");
            return;
          }
        }
        else {
          VoucherObject selectObj=null;
          if (datalist != null) {
            // No break, so the last selected entry wins; setItemSelected keeps this to a single
            // entry anyway.
            for (VoucherObject obj : datalist) {
              if (obj.isSelected)
                selectObj = obj;
            }
          }
          if (selectObj == null) {
            doToast("请选择购买福币");
            return;
          }
          id = selectObj.id;
          amount = selectObj.amount;
          price = selectObj.price;
        }

        App app=(App) getApplication();
        UserData userData=app.getUserData();
        // Binding is required only when the server sent bind_phone 1, a user is logged in and
        // their phone is empty. With no user data the check is skipped and payment opens directly.
        if(bind_phone==1 && userData!=null && TextUtils.isEmpty(userData.getUserphone())){
          Intent intent=new Intent(VoucherCenterPage.this,BindingPhonePage.class);
          intent.putExtra("typeid",5);
          // Started without a result request, so after binding the user must press the button
          // again to pay.
          startActivity(intent);
        }
        else {
          Intent intent=new Intent(VoucherCenterPage.this,VoucherPayment.class);
          intent.putExtra("id",id);
          intent.putExtra("amount",amount);
          intent.putExtra("price",price);
          intent.putExtra("fromtype",fromtype);
          // Started for result so that onActivityResult can react to the "paySuccess" extra.
          startActivityForResult(intent, REQUEST_PAY);
        }

      }
    });
    
    //暫無網絡點擊監聽
    networkBttn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The retry reloads only the voucher data; the prompt text is not requested again.
        getVoucherCenter();
      }
    });
    
    // The prompt request goes out only outside donation mode, since only that mode shows the
    // prompt.
    getVoucherCenter();
    if(fromtype != 20){
        getPromptData(3);
    }


    agreementText.setText(Html.fromHtml("<u>用户充值协议</u>"));
        agreementText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
           Intent intent=new Intent(VoucherCenterPage.this,WebViewPage.class);
           intent.putExtra("title","用户充值协议");
           // Agreement page address built from the app's public domain constant.
           intent.putExtra("url", App.DOMAIN_PUBLIC+"/index.php?m=Home&c=Xieyi&a=rechargeProtocol");
           startActivity(intent);
         }
        });
  }
  
  
  /**
   * 獲取福幣中心數據
   */
  public void getVoucherCenter() {
    // Shows the no-network panel and returns before starting the loading animation, so nothing
    // spins while offline.
    networkLayout.setVisibility(RegHelper.isNetwork(this)?View.GONE:View.VISIBLE);
    networkLayout.setBackgroundColor(getResources().getColor(R.color.font_base_white));
    if(!RegHelper.isNetwork(this)) return;
    
    // The loading image runs a frame animation until onVoucherResult clears it.
    AnimationDrawable animation=(AnimationDrawable) getResources().getDrawable(R.drawable.ic_loading);
    loadImage.setImageDrawable(animation);
    loadImage.setVisibility(View.VISIBLE);
    animation.start();
    
    JSONObject jsonObject=new JSONObject();
    App app=(App) getApplication();
    UserData userData=app.getUserData();
    try {
      // When nobody is logged in, empty userid and token are sent rather than leaving the keys
      // out.
      jsonObject.put("userid",userData==null?"":userData.getUserid());
      jsonObject.put("token",userData==null?"":userData.getToken());
      jsonObject.put("fromtype",fromtype);
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    //异步请求数据
    HttpRequest httpRequest=HttpRequest.getInstance();
    httpRequest.executePost(true, Constants.API_RECHARGE_MODE_LIST,
        jsonObject,new HttpRequest.ResultListener() {
      @Override
      public void onRightResult(String result) {
        onVoucherResult(result);
      }
      @Override
      public void onErrorResult(String result) {
        // Passing null makes the JSONObject constructor in onVoucherResult throw, and the catch
        // then picks the network error message because result is null.
        onVoucherResult(null);
      }
    });
  }
  public void onVoucherResult(String result){
    loadImage.setImageDrawable(null);
    loadImage.setVisibility(View.GONE);
    
    //解析json
    int error_code=-1;
    String message="";
    String balance="";
    // A fresh list is made before parsing, so a failure leaves an empty list rather than stale
    // entries.
    datalist = new ArrayList<VoucherObject>();
    try {
      JSONObject jsonObject=new JSONObject(result);
      error_code=jsonObject.getInt("error_code");
      message= RegHelper.getJSONString(jsonObject, "message");
      // Without braces this nested if runs only for error_code 0, and the data object is read only
      // when the helper reports it present.
      if(error_code==0)
      if(RegHelper.getJSONObjectText(jsonObject, "data")) {
        jsonObject=jsonObject.getJSONObject("data");
        balance=RegHelper.getJSONString(jsonObject, "balance");
        bind_phone=RegHelper.getJSONInt(jsonObject, "bind_phone");
        linkurl_title=RegHelper.getJSONString(jsonObject, "linkurl_title");
        linkurl=RegHelper.getJSONString(jsonObject, "linkurl");
        // Each element of "list" becomes one VoucherObject, in server order, with isSelected
        // false.
        JSONArray jsonArrary=new JSONArray(RegHelper.getJSONArrayText(jsonObject, "list"));
        for(int i=0;i<jsonArrary.length();i++) {
          jsonObject=jsonArrary.getJSONObject(i);
          datalist.add(new VoucherObject(
          RegHelper.getJSONInt(jsonObject, "id"),
          RegHelper.getJSONString(jsonObject, "amount"),
          RegHelper.getJSONString(jsonObject, "price"),
          RegHelper.getJSONString(jsonObject, "amount_txt")));
        }
      }
    } catch(Exception e) {
      e.printStackTrace();
      error_code=-1;
      // A null result (request failure) gets the network message; any other parse failure gets the
      // JSON message.
      message=result==null?getResources().getString(R.string.network_exception):
      getResources().getString(R.string.json_exception);
    }
    if(error_code==0) {
      
      // The balance shows in both modes, but the grid and explain row update only outside donation
      // mode.
      moneyText.setText(balance);

      if(fromtype != 20) {
          // The explain row is hidden when the server sends no link title.
          explainLayout.setVisibility(TextUtils.isEmpty(linkurl_title) ? View.GONE : View.VISIBLE);
          explainText.setText(linkurl_title);
          //傳數據到GridView
          if (mAdapter == null) {
              // The adapter is created on the first successful load; later loads swap its list and
              // notify instead of setting a new adapter.
              mAdapter = new VoucherAdapter(VoucherCenterPage.this, datalist);
              gridView.setAdapter(mAdapter);
          } else {
              mAdapter.updateListData(datalist);
          }
      }
    }
    else{
      // Error code 2 clears the stored user and opens login for result; the message is still shown
      // as a toast.
      if(error_code==2) {
        ((App) getApplication()).setUserData(null);
        Intent intent = new Intent(VoucherCenterPage.this, LoginPage.class);
        startActivityForResult(intent, REQUEST_LOGIN);
      }
      doToast(message);
    }
  }
  
  
  @Override
  protected void onActivityResult(int requestCode,int resultCode,Intent intent) {
    //登錄界面返回
    if(requestCode==REQUEST_LOGIN && resultCode==Activity.RESULT_OK){
      // A RESULT_OK with no data intent does not trigger a reload.
      if(intent==null) return;
      getVoucherCenter();
    }
    //支付界面返回
    if(requestCode==REQUEST_PAY && resultCode==Activity.RESULT_OK){
      if(intent==null) return;
      Boolean paySuccess=intent.getBooleanExtra("paySuccess",false);
      if(paySuccess) {
        // Opened with fromtype 1, the page passes the payment reply intent back to its caller and
        // closes; any other fromtype reloads the balance and packages.
        if(fromtype==1) {
          setResult(Activity.RESULT_OK, intent);
          finish();
        }
        else{
          getVoucherCenter();
        }
      }
    }
  }
  
  /**
   * 獲取頂部福幣數據數據
   */
    public void getPromptData(int index) {
        // Offline, this returns with no request and no visible change.
        if (!RegHelper.isNetwork(this)) return;

        JSONObject jsonObject = new JSONObject();
        App app = (App) getApplication();
        try {
            // The "type" value picks which prompt text the server returns; onCreate passes 3.
            jsonObject.put("type", index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //异步请求数据
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.executePost(app, 60, true, Constants.API_PROMPT_DATA,
                jsonObject, new HttpRequest.ResultListener() {
                    @Override
                    public void onRightResult(String result) {
                        onPromptResult(result);
                    }

                    @Override
                    public void onErrorResult(String result) {
                        onPromptResult(null);
                    }
                });
    }

    public void onPromptResult(String result) {

        //解析json
        int error_code = -1;
        String message = "";
        String text = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            error_code = jsonObject.getInt("error_code");
            message = RegHelper.getJSONString(jsonObject, "message");
            if (error_code == 0)
                if (RegHelper.getJSONObjectText(jsonObject, "data")) {
                    jsonObject = jsonObject.getJSONObject("data");
                    text = RegHelper.getJSONString(jsonObject, "text");
                }
        } catch (Exception e) {
            e.printStackTrace();
            error_code = -1;
            message = result == null ? getResources().getString(R.string.network_exception) :
                    getResources().getString(R.string.json_exception);
        }
        // Only a success updates the prompt line; on failure the text already shown stays and no
        // toast is shown.
        if (error_code == 0) {
            promptText.setText(text);
        }
    }


  /**
   * GridView adapter
   */
  class VoucherAdapter extends BaseAdapter {
    
    /**
     * Holds its own reference to the list, replaced by updateListData; setItemSelected passes back
     * the activity's datalist after changing isSelected.
     */
    Context               context     = null;
    List<VoucherObject>   datalist    = null;
    
    public VoucherAdapter(Context _context,List<VoucherObject> _datalist) {
      context=_context;
      datalist=_datalist;
    }
    // 刷新adapter資料
    public void updateListData(List<VoucherObject> _datalist) {
      this.datalist=_datalist;
      this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
      // A null list counts as empty, so the grid can show nothing before the first load.
      return datalist==null?0:datalist.size();
    }
    
    @Override
    public Object getItem(int position) {
      return datalist.get(position);
    }
    
    @Override
    public long getItemId(int position) {
      // The position is used as the id, because VoucherObject ids are not exposed here.
      return (long) position;
    }
    
    @Override
    public View getView(int position,View convertView,ViewGroup parent) {
      final ViewHolder holder;
      // Reuses recycled cells through the ViewHolder tag and inflates only when no cell is given.
      if(convertView==null) {
        holder=new ViewHolder();
        convertView=LayoutInflater.from(context).inflate(R.layout.item_voucher_center,null);
        holder.concernLinear=(LinearLayout) convertView.findViewById(R.id.concernLinear);
        holder.concernText=(TextView) convertView.findViewById(R.id.concernText);
        holder.rechargeText=(TextView) convertView.findViewById(R.id.rechargeText);
        convertView.setTag(holder);
      }
      else {
        holder=(ViewHolder) convertView.getTag();
      }
      final VoucherObject voucher=(VoucherObject) getItem(position);
  
      // Each "#" in amount_txt opens two small tags plus a "+" and the closing tags are added at
      // the end, e.g. "100#20" becomes "100<small><small>+20</small></small>", so the part after
      // "#" shows smaller.
      holder.concernText.setText(Html.fromHtml(voucher.amount_txt.replace("#","<small><small>+") +"</small></small>"));
      // All three views get the same selected state, so the whole cell appears selected or
      // unselected together.
      holder.concernText.setSelected(voucher.isSelected);
      holder.rechargeText.setText(voucher.price+"元");
      holder.rechargeText.setSelected(voucher.isSelected);
  
      holder.concernLinear.setSelected(voucher.isSelected);
      // The listener is set again on every bind, so a recycled cell always selects the voucher it
      // currently shows.
      holder.concernLinear.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          setItemSelected(voucher);
        }
      });

      return convertView;
    }
    
    /**
     * Caches the cell's child views so findViewById runs only when a cell is first inflated.
     */
    class ViewHolder {
      LinearLayout     concernLinear=null;
      TextView         concernText=null;
      TextView         rechargeText=null;
    }
  }
  
  /**
   * One package row from the server "list" array. amount and price are kept as strings and passed
   * unchanged to VoucherPayment.
   */
  class VoucherObject {
    int      id;
    String   amount="";
    String   price="";
    String   amount_txt="";
    /**
     * Screen-only state changed by setItemSelected; it starts false, so every reload clears the
     * selection.
     */
    boolean  isSelected=false;
    public VoucherObject(int _id,String _amount,String _price,String _amount_txt) {
      id=_id;
      amount=_amount;
      price=_price;
      amount_txt=_amount_txt;
      isSelected=false;
    }
  }
}
