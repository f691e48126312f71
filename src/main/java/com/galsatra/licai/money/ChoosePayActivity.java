/*
 * Shows a full-width popup listing the payment sources of whichever screen opened it (pay,
 * recharge or withdraw, chosen by type), followed by one extra row for adding a bank card. The
 * constructor takes the list from that screen's static instance. For recharge and withdraw it
 * first drops the balance entry (pay type "1"). Tapping a source marks it with flag "1", clears
 * the flags of the others, hands it back to the same screen through setPay and initData, and
 * closes the popup. The add-card row leads to name verification unless the user's identity status
 * is "1"; otherwise it opens the add-card screen with the order fields as extras.
 */
package com.galsatra.licai.money;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.bankcard.AddBankCardActivity1;
import com.galsatra.licai.model.Pay;
import com.galsatra.licai.user.NameVerifyActivity;
import com.galsatra.licai.util.BankUtil;
import com.galsatra.licai.util.MsgUtil;

import java.util.List;

public class ChoosePayActivity extends PopupWindow{

    ImageView back;

    ListView listView;

    View rootView;

    PayListAdapter adapter;

    private Activity mActivity;

    private RelativeLayout content;

    /**
     * Picks the host screen: "pay", "recharge" or "withdraw". Any other value leaves paylist null,
     * so the list shows only the add-card row.
     */
    public String type;
    public String orderId;
    /**
     * A decimal string compared with the balance through Double.valueOf, so a non-numeric value
     * throws NumberFormatException when a balance row is drawn or tapped.
     */
    public String realAmt;
    public String tckAmt;
    public String succ;
    public String idproduct;
    public List<Pay> paylist;

    /**
     * The static instance of the screen named by type must be non-null here, and rootView must be
     * inflated before initView looks up its children.
     */
    public ChoosePayActivity(Activity activity,String type,String orderId,String realAmt,String tckAmt,String succ,String idproduct) {
        super(activity);
        this.mActivity=activity;
        rootView= LayoutInflater.from(activity).inflate(R.layout.dialog_choosepay, null);
        setContentView(rootView);
        this.type=type;
        this.orderId=orderId;
        this.realAmt=realAmt;
        this.tckAmt=tckAmt;
        this.succ=succ;
        this.idproduct=idproduct;
        if("pay".equals(type)){
            paylist=PayActivity.instance.payList;
        }else if("recharge".equals(type)){
            paylist=Recharge2Activity.instance.payList;
            Pay temp=null;
            // The entry is only recorded inside the loop and removed afterwards, since removing
            // during a for-each would throw ConcurrentModificationException; if several entries
            // have pay type "1", only the last one found is removed.
            for(Pay pay:paylist){
                if("1".equals(pay.getPayType())){
                    temp=pay;
                }
            }
            if(temp!=null){
                // paylist refers to the same list object the recharge screen holds, so the balance
                // entry also disappears from that screen's list.
                paylist.remove(temp);
            }
        }else if("withdraw".equals(type)){

            // Same removal of the balance entry as for recharge, applied to the withdraw screen's
            // list.
            paylist=Withdraw2Activity.instance.payList;
            Pay temp=null;
            for(Pay pay:paylist){
                if("1".equals(pay.getPayType())){
                    temp=pay;
                }
            }
            if(temp!=null){
                paylist.remove(temp);
            }
        }
        initView();
    }

    /**
     * Resets the host window to full opacity before closing. The selection, add-card and back
     * paths all close through this method.
     */
    @Override
    public void dismiss() {
        WindowManager.LayoutParams lp=mActivity.getWindow().getAttributes();
        lp.alpha=1.0f;
        mActivity.getWindow().setAttributes(lp);
        super.dismiss();
    }

    private void initView(){
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null background together with setFocusable(true) lets a tap outside the popup or
        // the back key close it.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);

        listView=(ListView)rootView.findViewById(R.id.listView1);
        back=(ImageView)rootView.findViewById(R.id.back);
        content=(RelativeLayout)rootView.findViewById(R.id.content);
        adapter=new PayListAdapter();
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows below paylist.size() are payment options. The one row past the end, or the
                // only row when paylist is null, is the add-card row.
                if(paylist!=null&&position<paylist.size()){
                    Pay p=paylist.get(position);
                    // A balance row can't be chosen when the amount exceeds it: with balance
                    // "50.00" and realAmt "80", 80 > 50, so the tap is ignored and the popup stays
                    // open. Equal amounts are accepted.
                    if("1".equals(p.getPayType())){
                        Double d1=Double.valueOf(p.getPayValue());
                        Double d2=Double.valueOf(realAmt);
                        if(d2>d1){
                            return;
                        }
                    }
                    // Keeps a single selection: every flag is cleared and then only the tapped
                    // entry gets "1", which getView shows through imageView1.
                    for(Pay pay:paylist){
                        pay.setFlag("0");
                    }
                    paylist.get(position).setFlag("1");
                    // Returns the chosen entry to the screen that matches type and then calls that
                    // screen's initData.
                    if("pay".equals(type)){
                        PayActivity.instance.setPay(paylist.get(position));
                        PayActivity.instance.initData();
                    }else if("recharge".equals(type)){
                        Recharge2Activity.instance.setPay(paylist.get(position));
                        Recharge2Activity.instance.initData();
                    }else if("withdraw".equals(type)){
                        Withdraw2Activity.instance.setPay(paylist.get(position));
                        Withdraw2Activity.instance.initData();
                    }
                    dismiss();
                }else{
                    // Any identity status other than "1" sends the user to name verification; in
                    // this branch the popup stays open.
                    if(!"1".equals(FristActivity.user.getIdentitySt())){
                        Intent intent=new Intent(mActivity,NameVerifyActivity.class);
                        mActivity.startActivity(intent);
                        MsgUtil.sendToast(mActivity,"info", "为了保障您的账户安全,请先进行实名认证");
                    }else{
                        Intent intent=new Intent(mActivity,AddBankCardActivity1.class);
                        // Passes the order fields on unchanged as string extras.
                        intent.putExtra("type", type);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("realAmt", realAmt);
                        intent.putExtra("tckAmt", tckAmt);
                        intent.putExtra("succ", succ);
                        intent.putExtra("idproduct", idproduct);
                        mActivity.startActivity(intent);
                        dismiss();
                    }

                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    /**
     * Row positions map straight onto paylist. getItem returns null and getItemId returns 0, so
     * the click listener works only from the position.
     */
    class PayListAdapter extends BaseAdapter{

        private LayoutInflater mInflater;

        public PayListAdapter() {
            mInflater = LayoutInflater.from(mActivity);
        }

        @Override
        public int getCount() {
            // One more row than there are entries: with 3 entries there are 4 rows, positions 0 to
            // 2 are payment sources and 3 is the add-card row; with a null list there is 1 row.
            return paylist==null?1:paylist.size()+1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LineHolder payHolder;
            // Builds and tags the holder only for a new row; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                payHolder=new LineHolder();
                convertView = mInflater.inflate(R.layout.item_choosepay, null);
                payHolder.imageView1=(ImageView)convertView.findViewById(R.id.imageView1);
                payHolder.imageView2=(ImageView)convertView.findViewById(R.id.imageView2);
                payHolder.imageView3=(ImageView)convertView.findViewById(R.id.imageView3);
                payHolder.textView1=(TextView)convertView.findViewById(R.id.textView1);
                payHolder.textView2=(TextView)convertView.findViewById(R.id.textView2);
                payHolder.relativeLayout10=(RelativeLayout)convertView.findViewById(R.id.relativeLayout10);
                convertView.setTag(payHolder);
            }else{
                payHolder=(LineHolder)convertView.getTag();
            }

            // The balance row below sets these itself; a recycled row starts as the layout has it.
            payHolder.textView2.setTextColor(Color.parseColor("#666666"));
            payHolder.relativeLayout10.setBackgroundResource(R.color.white);
            if(paylist!=null&&position<paylist.size()){
                // imageView3 shows only on the add-card row, so it is hidden on every payment row.
                payHolder.imageView3.setVisibility(View.INVISIBLE);
                Pay pay=paylist.get(position);
                if("1".equals(pay.getFlag())){//选中
                    payHolder.imageView1.setVisibility(View.VISIBLE);
                }else{
                    payHolder.imageView1.setVisibility(View.INVISIBLE);
                }
                payHolder.textView2.setText(pay.getPayValue());

                if("1".equals(pay.getPayType())){//余额
                    payHolder.textView1.setText("账户余额支付");
                    MainActivity.instance.imageLoader.displayImage("drawable://" + R.drawable.icon_qianbao, payHolder.imageView2,MainActivity.instance.options);
                    // An amount above the balance greys the value, appends the "(余额不足)" note and
                    // keeps the plain white background; otherwise the row gets the button_bg
                    // background.
                    Double d1=Double.valueOf(pay.getPayValue());
                    Double d2=Double.valueOf(realAmt);
                    if(d2>d1){
                        payHolder.textView2.setTextColor(Color.parseColor("#aaaaaa"));
                        payHolder.textView2.setText(pay.getPayValue()+" (余额不足)");
                        payHolder.relativeLayout10.setBackgroundResource(R.color.white);
                    }else{
                        payHolder.textView2.setTextColor(Color.parseColor("#666666"));
                        payHolder.relativeLayout10.setBackgroundResource(R.drawable.button_bg);

                    }
                }else{
                    payHolder.textView1.setText(BankUtil.getBankName(pay.getBankId()));
                    if(pay.getBankId().equals("")){
                        MainActivity.instance.imageLoader.displayImage("drawable://" + R.drawable.icon_bankcard, payHolder.imageView2,MainActivity.instance.options);
                    }else{
                        String imgurl="assets://bankimg/"+pay.getBankId().toUpperCase()+".png";
                        MainActivity.instance.imageLoader.displayImage(imgurl, payHolder.imageView2,MainActivity.instance.options);
                    }
                }
            }else{
                // Every field is set here because a recycled payment row may still carry its text
                // and its selection mark.
                payHolder.textView1.setText("新增一张银行卡");
                MainActivity.instance.imageLoader.displayImage("drawable://" + R.drawable.icon_bankcard, payHolder.imageView2,MainActivity.instance.options);
                payHolder.textView2.setText("");
                payHolder.imageView1.setVisibility(View.INVISIBLE);
                payHolder.imageView3.setVisibility(View.VISIBLE);
            }


            return convertView;
        }

    }

    /**
     * Caches a row's child views in its tag so getView doesn't search for them again on reuse.
     */
    class LineHolder
    {
        public ImageView imageView1,imageView2,imageView3;
        public TextView textView1,textView2;
        public RelativeLayout relativeLayout10;
    }

}
