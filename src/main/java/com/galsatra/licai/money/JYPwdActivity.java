/*
 * Collects a six-digit trade password on an on-screen keypad inside a bottom popup and acts on it
 * as soon as the sixth digit arrives. When the signed-in user already has a trade password (pay
 * password status "1"), GetDataTask sends it with the request chosen by type and then opens the
 * matching result screen. Otherwise SetPwdTask runs a two-pass setup: it opens a fresh popup for
 * the confirmation entry, then compares that entry with onePwd. Callers dim the host window before
 * showing the popup, and dismiss() restores it.
 */
package com.galsatra.licai.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.bankcard.AddBankCardActivity3;
import com.galsatra.licai.bankcard.UpdateBankCardActivity;
import com.galsatra.licai.json.BankJson;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.json.UserJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.user.FindPayPwdActivity;
import com.galsatra.licai.util.MsgUtil;

import java.util.HashMap;
import java.util.Map;

public class JYPwdActivity extends PopupWindow {
    ImageView back;

    TextView title;
    private RelativeLayout content;
    private View loading;
    TextView textView1;
    TextView pwd1;
    TextView pwd2;
    TextView pwd3;
    TextView pwd4;
    TextView pwd5;
    TextView pwd6;
    /**
     * Digits typed so far, from 0 to 6 characters. InputListener appends to it, the delete key
     * removes the last digit, and both tasks clear it after a failed request.
     */
    String pwd = "";

    TextView input1;
    TextView input2;
    TextView input3;
    TextView input4;
    TextView input5;
    TextView input6;
    TextView input7;
    TextView input8;
    TextView input9;
    TextView input0;
    ImageView delete;

    RelativeLayout dialoglayout;
    TextView message;
    Button positiveButton;
    Button negativeButton;

    /**
     * One listener serves all ten digit keys. It appends the pressed key's own text, so each key's
     * label must be exactly its digit.
     */
    InputListener inputListener = new InputListener();

    private Activity mActivity;
    View rootView;

    /**
     * Kept after the constructor so that the success path can forward its "bankinfo" value to the
     * withdrawal result screen.
     */
    Map<String, String> params;

    // 设置密码参数
    String count;
    /**
     * Selects which request GetDataTask sends and which screen follows success. The value
     * "removecard" also relabels the loading view.
     */
    String type;
    /**
     * The value "two" marks the confirmation pass of password setup. Any other value, including
     * null, is treated as the first pass.
     */
    public String orderId;
    public String realAmt;
    public String tckAmt;
    /**
     * Once setup succeeds, picks which screen's continuation runs: add bank card, this popup
     * itself, pay or recharge.
     */
    String source;
    String idcard;
    /**
     * The first-pass entry, carried into the confirmation popup and compared there with the second
     * entry.
     */
    String onePwd;

    public JYPwdActivity(Activity context, Map<String, String> params) {
        super(context);
        mActivity = context;
        // Inflated without a parent because the view becomes the popup's content rather than part
        // of the activity layout.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_jypsd,
                null);
        setContentView(rootView);
        this.params = params;
        // 设置密码参数
        type = params.get("type");
        count =  params.get("count");
        orderId =  params.get("orderId");
        realAmt =  params.get("realAmt");
        tckAmt =  params.get("tckAmt");
        source =  params.get("source");
        idcard =  params.get("idcard");
        onePwd = params.get("onePwd");
        // 设置弹窗的宽度
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹窗的高度
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹窗可获取焦点
        this.setFocusable(true);
        // 设置弹窗背景
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);// 设置动画
        findViewById();
        initData();
        //隐藏键盘
        View view = mActivity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // For card removal the loading label is swapped so that it describes unbinding while the
        // request runs.
        if("removecard".equals(type)){
            ((TextView)this.loading.findViewById(R.id.loadingText)).setText("解绑中");
        }
    }

    @Override
    public void dismiss() {
        // Callers lower the host window to alpha 0.5 before showing the popup. Every close that
        // goes through this override puts it back to full opacity.
        WindowManager.LayoutParams lp1 = mActivity.getWindow().getAttributes();
        lp1.alpha = 1f;
        mActivity.getWindow().setAttributes(lp1);
        super.dismiss();
    }

    /**
     * Must run before initData, because initData attaches listeners to the views found here.
     */
    public void findViewById() {
        back = (ImageView) rootView.findViewById(R.id.back);


        loading = rootView.findViewById(R.id.loading);
        content = (RelativeLayout) rootView.findViewById(R.id.content);
        title = (TextView) rootView.findViewById(R.id.title);
        textView1 = (TextView) rootView.findViewById(R.id.textView1);
        pwd1 = (TextView) rootView.findViewById(R.id.pwd1);
        pwd2 = (TextView) rootView.findViewById(R.id.pwd2);
        pwd3 = (TextView) rootView.findViewById(R.id.pwd3);
        pwd4 = (TextView) rootView.findViewById(R.id.pwd4);
        pwd5 = (TextView) rootView.findViewById(R.id.pwd5);
        pwd6 = (TextView) rootView.findViewById(R.id.pwd6);
        input1 = (TextView) rootView.findViewById(R.id.input1);
        input2 = (TextView) rootView.findViewById(R.id.input2);
        input3 = (TextView) rootView.findViewById(R.id.input3);
        input4 = (TextView) rootView.findViewById(R.id.input4);
        input5 = (TextView) rootView.findViewById(R.id.input5);
        input6 = (TextView) rootView.findViewById(R.id.input6);
        input7 = (TextView) rootView.findViewById(R.id.input7);
        input8 = (TextView) rootView.findViewById(R.id.input8);
        input9 = (TextView) rootView.findViewById(R.id.input9);
        input0 = (TextView) rootView.findViewById(R.id.input0);
        delete = (ImageView) rootView.findViewById(R.id.delete);
        message = (TextView) rootView.findViewById(R.id.message);

        dialoglayout = (RelativeLayout) rootView
                .findViewById(R.id.dialoglayout);
        positiveButton = (Button) rootView.findViewById(R.id.positiveButton);
        negativeButton = (Button) rootView.findViewById(R.id.negativeButton);

    }

    private void initData() {
        //键盘点击事件设置
        input1.setOnClickListener(inputListener);
        input2.setOnClickListener(inputListener);
        input3.setOnClickListener(inputListener);
        input4.setOnClickListener(inputListener);
        input5.setOnClickListener(inputListener);
        input6.setOnClickListener(inputListener);
        input7.setOnClickListener(inputListener);
        input8.setOnClickListener(inputListener);
        input9.setOnClickListener(inputListener);
        input0.setOnClickListener(inputListener);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing delete with nothing typed does nothing, since substring(0, -1) would
                // throw.
                if (pwd.length() > 0) {
                    pwd = pwd.substring(0, pwd.length() - 1);
                    showpwd();
                }
            }
        });

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Opens password recovery and hides the error dialog, but the keypad popup stays open
        // behind the new screen.
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FindPayPwdActivity.class);
                mActivity.startActivity(intent);
                dialoglayout.setVisibility(View.INVISIBLE);
            }
        });
        // Hides the wrong-password dialog so the user can retype; the entry was already cleared
        // when the dialog appeared.
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialoglayout.setVisibility(View.INVISIBLE);
            }
        });
        //未设置交易密码时，根据是否为第二次确认显示提示
        if (!FristActivity.user.getPayPwdSt().equals("1")) {
            title.setText("设置交易密码");
            if ("two".equals(count)) {
                textView1.setText("再次确认您的6位数交易密码");
            } else {
                textView1.setText("请先设置您的6位数交易密码");
            }
        }
    }

    // 显示密实文本
    private void showpwd() {
        // All six slots are cleared first, so a shorter entry after a delete shows fewer dots.
        pwd6.setText("");
        pwd5.setText("");
        pwd4.setText("");
        pwd3.setText("");
        pwd2.setText("");
        pwd1.setText("");
        // The cases fall through. For example, length 3 enters case 3 and sets pwd3, then pwd2 and
        // pwd1, so dots fill from the left. Length 0 leaves every slot blank.
        switch (pwd.length()) {
            case 6:
                pwd6.setText("●");
            case 5:
                pwd5.setText("●");
            case 4:
                pwd4.setText("●");
            case 3:
                pwd3.setText("●");
            case 2:
                pwd2.setText("●");
            case 1:
                pwd1.setText("●");
                break;
            default:
                break;
        }
    }

    // 交易密码验证请求
    GetDataTask getDataTask;

    private class GetDataTask extends AsyncTask<Void, Integer, String> {
        String errormsg;
        // The entry as the sixth digit left it; the keypad may change the popup's pwd meanwhile.
        final String pwd = JYPwdActivity.this.pwd;

        @Override
        protected String doInBackground(Void... params) {
            // Runs onProgressUpdate on the UI thread, which swaps the keypad for the loading view
            // before the network call.
            publishProgress(1);

            JsonReData re = null;
            // Each named type has its own call, and "pay" and any unrecognized type both send the
            // same payConfirm request. Every branch assigns re.
            if ("withdraw".equals(type)) {
                re = ProductJson.withdrawals(orderId, idcard, pwd);
            } else if ("redemption".equals(type)) {
                re = ProductJson.redemingQXB(realAmt, pwd);
            }else if ("removecard".equals(type)) {
                re = BankJson.removeCard(idcard, pwd);
            }else if ("pay".equals(type)) {
                re = ProductJson.payConfirm("1", orderId, "", realAmt, "", "",
                        "","","","","",pwd);
            } else {
                re = ProductJson.payConfirm("1", orderId, "", realAmt, "", "",
                        "","","","","",pwd);
            }
            // Turns the response into a token for onPostExecute: "intent" means success, "login"
            // comes from code 0008, and "errorpaypwd" comes from code MEM.006. Any other failure
            // returns the server message as is.
            if (re.isSuss()) {
                return "intent";
            } else if ("0008".equals(re.getRespCode())) {
                errormsg = re.getRespMsg();
                return "login";
            }else if ("MEM.006".equals(re.getRespCode())) {
                errormsg = re.getRespMsg();
                return "errorpaypwd";
            } else {
                return re.getRespMsg();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... time) {
            loading.setVisibility(View.VISIBLE);
            content.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(String re) {
            // The server message from the 0008 response is handed to relogin together with the
            // host activity.
            if ("login".equals(re)) {
                MainActivity.instance.relogin(mActivity, errormsg);
            } else if (re.equals("intent")) {
                //提现页面过来的
                if("withdraw".equals(type)){
                    Intent intent=new Intent(mActivity,WithdrawSuccActivity.class);
                    intent.putExtra("realAmt", realAmt);
                    intent.putExtra("bankinfo", params.get("bankinfo"));
                    mActivity.startActivity(intent);
                    if (Withdraw2Activity.instance != null && !Withdraw2Activity.instance.isFinishing()) {
                        Withdraw2Activity.instance.finish();
                    }
                }else if("redemption".equals(type)){
                    Intent intent=new Intent(mActivity,RedemptionSuccActivity.class);
                    intent.putExtra("realAmt", realAmt);
                    mActivity.startActivity(intent);
                    RedemptionActivity.instance.finish();
                }else if("removecard".equals(type)){
                    MsgUtil.sendToast(mActivity, "right", "银行卡解绑成功");
                    UpdateBankCardActivity.instance.finish();
                }else{
                    //来自于支付页面
                    if("product".equals(mActivity.getIntent().getStringExtra("succ"))){
                        Intent intent=new Intent(mActivity,BuyProductSuccActivity.class);
                        intent.putExtra("idproduct", mActivity.getIntent().getStringExtra("idproduct"));
                        intent.putExtra("realAmt", realAmt);
                        mActivity.startActivity(intent);
                    }else if("qixiangbao".equals(mActivity.getIntent().getStringExtra("succ"))){
                        Intent intent=new Intent(mActivity,BuyQxbSuccActivity.class);
                        intent.putExtra("realAmt", realAmt);
                        mActivity.startActivity(intent);
                    }
                    if(PayActivity.instance!=null){
                        PayActivity.instance.finish();
                    }
                }
                // Only the success path closes the popup. Every failure path keeps it open with an
                // empty entry.
                dismiss();
            }else if (re.equals("errorpaypwd")) {
                // On a wrong password the keypad comes back with the server message in the inline
                // dialog, and the entry is cleared for a retry.
                loading.setVisibility(View.INVISIBLE);
                content.setVisibility(View.VISIBLE);
                message.setText(errormsg);
                dialoglayout.setVisibility(View.VISIBLE);

                JYPwdActivity.this.pwd = "";
                showpwd();
            } else {
                loading.setVisibility(View.INVISIBLE);
                content.setVisibility(View.VISIBLE);
                JYPwdActivity.this.pwd = "";
                showpwd();
                // An empty server message produces no toast; the keypad is simply reset.
                if(!"".equals(re)){
                    MsgUtil.sendToast(mActivity, "error", re);
                }
            }
        }
    }
    SetPwdTask setPwdTask;
    private class SetPwdTask extends AsyncTask<Void, Integer, String> {
        // The entry as the sixth digit left it; the keypad may change the popup's pwd meanwhile.
        final String pwd = JYPwdActivity.this.pwd;

        @Override
        protected String doInBackground(Void... params) {
            // The first pass makes no network call. It returns "two", and onPostExecute then
            // reopens the popup for confirmation.
            if ("two".equals(count)) {
                // If the two entries differ, "one" is returned and setup restarts; only matching
                // entries reach the server.
                if (onePwd.equals(pwd)) {
                    publishProgress(1);
                    JsonReData re = UserJson.setJYPwd(pwd);
                    if (re.isSuss()) {
                        return "suss";
                    } else {
                        return re.getRespMsg();
                    }
                } else {
                    return "one";
                }
            } else {
                return "two";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... time) {
            loading.setVisibility(View.VISIBLE);
            content.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(String re) {
            if (re.equals("suss")) {
                // The cached user status is updated locally, so later six-digit entries go
                // straight to GetDataTask.
                FristActivity.user.setPayPwdSt("1");
                if("addbank".equals(source)){
                    AddBankCardActivity3.instance.runbutton();
                }else if("self".equals(source)){
                    // "self" submits the original request from this same popup. The new
                    // GetDataTask snapshots pwd, which still holds the password just set.
                    if(getDataTask==null||getDataTask.getStatus() == Status.FINISHED){
                        getDataTask = new GetDataTask();
                        getDataTask.execute();
                    }
                }else if("pay".equals(source)){
                    PayActivity.instance.payConfirm();
                }else if("recharge".equals(source)){
                    Recharge2Activity.instance.payConfirm();
                }
            } else if (re.equals("one")) {
                MsgUtil.sendToast(mActivity, "error", "2次输入的密码不一致,请重新设置");
                // The restart carries the request fields but sets count to "one" and omits onePwd,
                // so the user sets the password from scratch.
                Map<String, String> params = new HashMap<>();
                params.put("count", "one");
                params.put("type", type);
                params.put("orderId", orderId);
                params.put("realAmt", realAmt);
                params.put("tckAmt", tckAmt);
                params.put("source", source);
                params.put("idcard", idcard);
                JYPwdActivity jypwd = new JYPwdActivity(mActivity, params);
                ColorDrawable dw = new ColorDrawable(0);
                jypwd.setBackgroundDrawable(dw);
                WindowManager.LayoutParams lp = mActivity.getWindow()
                        .getAttributes();
                // 设置背景颜色变暗
                lp.alpha = 0.5f;
                mActivity.getWindow().setAttributes(lp);
                jypwd.showAtLocation(
                        mActivity.getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
                // Closed without this class's dismiss(), which would undo the dimming that the new
                // popup keeps.
                JYPwdActivity.super.dismiss();

            } else if (re.equals("two")) {
                // The confirmation popup receives the first entry as onePwd plus every request
                // field, so it can still run the original operation after setup.
                Map<String, String> params = new HashMap<>();
                params.put("count", "two");
                params.put("onePwd", pwd);
                params.put("type", type);
                params.put("orderId", orderId);
                params.put("realAmt", realAmt);
                params.put("tckAmt", tckAmt);
                params.put("source", source);
                params.put("idcard", idcard);
                JYPwdActivity jypwd = new JYPwdActivity(mActivity, params);
                ColorDrawable dw = new ColorDrawable(0);
                jypwd.setBackgroundDrawable(dw);
                WindowManager.LayoutParams lp = mActivity.getWindow()
                        .getAttributes();
                // 设置背景颜色变暗
                lp.alpha = 0.5f;
                mActivity.getWindow().setAttributes(lp);
                jypwd.showAtLocation(
                        mActivity.getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
                // Closed without this class's dismiss(), which would undo the dimming that the new
                // popup keeps.
                JYPwdActivity.super.dismiss();
            } else {
                // When saving the password fails, the server message is shown and the popup
                // closes, which also restores the window's opacity.
                MsgUtil.sendToast(mActivity, "error", re);
                dismiss();
            }
        }
    }

    class InputListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            // Appends the tapped digit. For example, "12345" plus "6" reaches length 6 and starts
            // one task.
            pwd += ((TextView) v).getText();
            // Exactly six digits triggers submission. The task is chosen by whether a trade
            // password already exists.
            if (pwd.length() == 6) {
                if (FristActivity.user.getPayPwdSt().equals("1")) {
                    if(getDataTask==null||getDataTask.getStatus() == Status.FINISHED){
                        getDataTask = new GetDataTask();
                        getDataTask.execute();
                    }
                } else {
                    if(setPwdTask==null||setPwdTask.getStatus() == Status.FINISHED){
                        setPwdTask = new SetPwdTask();
                        setPwdTask.execute();
                    }
                }

            }
            // A seventh press makes the length 7, which skips the submission branch and is cut
            // back to 6. Extra taps while a request runs therefore change nothing and start
            // nothing.
            if (pwd.length() > 6) {
                pwd = pwd.substring(0, 6);
            }
            showpwd();

        }

    }
}
