/*
 * Shows a payment page for an order passed in as a Serializable under "ORDER", displaying its
 * number and price. Pressing the pay button asks the server for payment info for o.OrderId, then
 * hands that info to MobileSecurePayer once MobileSecurePayHelper detects its component. The
 * payment result arrives as a message on mAliHandler. When ResultChecker reports success, the page
 * closes and MainActivity is opened with INDEX 0 and FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.ralnolin.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnolin.android.baseactivities.BaseActivity;
import com.ralnolin.android.baseactivities.BaseApplication;
import com.ralnolin.android.baseservice.NetworkService;
import com.ralnolin.android.entities.RalnolinOrder;
import com.ralnolin.android.service.purchase.BaseHelper;
import com.ralnolin.android.service.purchase.MobileSecurePayHelper;
import com.ralnolin.android.service.purchase.MobileSecurePayer;
import com.ralnolin.android.service.purchase.ResultChecker;
import com.ralnolin.android.utils.HttpManager;
import com.ralnolin.android.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * 类说明：开始支付页面
 **********************************************************/
public class RalnolinPay1 extends BaseActivity implements View.OnClickListener {

    private LinearLayout back_pay1;
    private TextView order_id_tv;
    private TextView order_money_tv;
    private TextView order_manager_tv;
    private TextView order_pay_zfb_tv;
    private BaseApplication myApp;
    /**
     * Read from the intent in onCreate. initView reads its fields right away, so it must be
     * present when the activity starts.
     */
    private RalnolinOrder o;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.jwgoupay1);
        myApp=getApp();
        o=(RalnolinOrder) getIntent().getSerializableExtra("ORDER");
        this.initView();
    }

    private void initView() {
        back_pay1=(LinearLayout) this.findViewById(R.id.back_pay1);
        back_pay1.setOnClickListener(this);
        order_manager_tv=(TextView) this.findViewById(R.id.order_manager_tv);
        order_manager_tv.setOnClickListener(this);
        order_id_tv=(TextView) this.findViewById(R.id.order_id_tv);
        order_id_tv.setText(new StringBuilder(o.OrderId_bianhao+""));
        order_money_tv=(TextView) this.findViewById(R.id.order_money_tv);
        order_money_tv.setText("￥"+o.NowPrice);
        order_pay_zfb_tv=(TextView) this.findViewById(R.id.order_pay_zfb_tv);
        order_pay_zfb_tv.setOnClickListener(this);

    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_pay1:
                this.finish();
                break;
            case R.id.order_pay_zfb_tv:
                Pay();
                break;

            default:
                break;
        }
    }

    private void Pay() {
        new HttpManager(this).Excute(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs on a background thread. onPostExecute below runs on the UI thread.
                return NetworkService.getInstance().PostPayOrderFun(o.OrderId);
            }
            protected void onPostExecute(String result) {
                if (!Util.isEmpty(result)) {
                    try {
                        // This local o hides the order field for the rest of the method, so o here
                        // is the parsed response.
                        JSONObject o=new JSONObject(result);
                        if(o.optInt("ResponseStatus")==0){
                            JSONObject data = o.optJSONObject("ResponseData");
                            // A non-zero status, a missing ResponseData or a JSON error each show
                            // the same failure toast. An empty result shows nothing.
                            if(data==null){
                                Toast.makeText(RalnolinPay1.this, "支付失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                            }else{
                                String info = data.optString("OrderInfo");
                                startAlipay(info);
                            }
                        }else{
                            Toast.makeText(RalnolinPay1.this, "支付失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(RalnolinPay1.this, "支付失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Alipay
     * @param info
     */
    public void startAlipay(final String info) {
        // Nothing happens when info is empty or the detection call returns false. An exception
        // thrown by pay is shown as a toast.
        if(!Util.isEmpty(info)){
            final MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(RalnolinPay1.this);
            final boolean isMobile_spExist = mspHelper.detectMobile_sp();
            if (isMobile_spExist) {
                try {
                    MobileSecurePayer msp = new MobileSecurePayer();
                    // The outcome is posted to mAliHandler. That handler only acts on what == 1.
                    msp.pay(info, mAliHandler,1,RalnolinPay1.this);
                } catch (Exception ex) {
                    ShowToast("远程调用失败");
                }
            }
        }
    }
    

    private Handler mAliHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                String strRet = (String) msg.obj;
                String strMsg = null;
                switch (msg.what) {
                    case 1: {
                        try {
                            // Takes the text between "memo={" and "};result=". In
                            // "x;memo={paid};result={y}" the start is the marker index plus 6 and
                            // memo becomes "paid". If a marker is missing, substring throws and
                            // the catch below shows a dialog with strMsg still null.
                            String memo = "memo={";
                            int imemoStart = strRet.indexOf("memo={");
                            imemoStart += memo.length();
                            int imemoEnd = strRet.indexOf("};result=");
                            memo = strRet.substring(imemoStart, imemoEnd);
                            strMsg = new String(memo);
                            ResultChecker resultChecker = new ResultChecker(strRet);
                            // Only a payment that ResultChecker accepts shows a toast and
                            // navigates. Otherwise the handler falls through without any message.
                            if(resultChecker.isPayOk()){
                                ShowToast("支付成功");
                                finish();
                                // finish comes before startActivity. With CLEAR_TOP, activities
                                // above an existing MainActivity in the task are cleared.
                                startActivity(new Intent(RalnolinPay1.this,MainActivity.class).putExtra("INDEX", 0).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The dialog shows the memo text, or null if the failure happened
                            // before the memo was extracted.
                            BaseHelper.showDialog(RalnolinPay1.this, "提示", strMsg,
                                    R.drawable.infoicon);

                        }
                        break;
                    }
                    default:
                        break;
                }

                // The outer try also catches a msg.obj that is not a String, so a bad message is
                // only logged.
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
