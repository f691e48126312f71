/*
 * Shows the detail page for one savings product loaded from the server, with pull-to-refresh, two
 * collapsible panels and a buy button. onCreateView binds the views and registers the refresh
 * handler and click listeners; it loads no data. onResume and each pull start a GetDataTask. Its
 * background call stores the product in qixiangbao, and its onPostExecute then fills the views
 * through initData, hands off to a re-login, or shows an error toast. The two panel toggles share
 * relativeLayout11: they keep it lowered while either panel has a non-zero height and raise it
 * when both are collapsed.
 */
package com.galsatra.licai.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.GalsaTraBao;
import com.galsatra.licai.product.BuyQXBActivity;
import com.galsatra.licai.user.LoginActivity;
import com.galsatra.licai.user.NameVerifyActivity;
import com.galsatra.licai.util.DensityUtil;
import com.galsatra.licai.util.MsgUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class QXBFragment extends Fragment {
	private View mView;
	private PtrClassicFrameLayout mPtrFrame;
	private ScrollView mScrollView;
	private RelativeLayout relativeLayout6;//产品展示框点击按钮
	private RelativeLayout relativeLayout7;//产品展示框变大变小
	private RelativeLayout relativeLayout8;//详情弹框
	private RelativeLayout relativeLayout9;//详情弹框展示框变大变小
	private RelativeLayout relativeLayout10;//产品说明
	private RelativeLayout relativeLayout11;
	private ImageView chanpinimg;
	private ImageView jieshaoimg;
	private TextView annualRate;//预期年化收益
	private TextView textView15;//福利
	private TextView textView11;//存入规则
	private TextView textView12;//派息时间
	private TextView textView6;//元起存
	private TextView textView3;//投资用户数
	private TextView textView23;//活动描述
	private TextView ewaitext;//加息提示
	private TextView TextView04;//保本计划
	/**
	 * Written on the worker thread by GetDataTask and read on the main thread by initData and the
	 * buy button; holds the last product that loaded successfully.
	 */
	GalsaTraBao qixiangbao;
	Button btn_noname;
    /**
     * Inflates the layout, looks up every view the fragment touches and wires the handlers; the
     * first data load comes from onResume, not from here.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_qixiangbao, container,false);
        btn_noname=(Button)mView.findViewById(R.id.btn_noname);
        annualRate=(TextView)mView.findViewById(R.id.annualRate);
        textView15=(TextView)mView.findViewById(R.id.textView15);
        textView11 = (TextView)mView.findViewById(R.id.textView11);
        textView12 = (TextView)mView.findViewById(R.id.textView12);
        TextView04 = (TextView)mView.findViewById(R.id.TextView04);
        textView23 = (TextView)mView.findViewById(R.id.textView23);
        ewaitext = (TextView)mView.findViewById(R.id.ewaitext);
        textView3 = (TextView)mView.findViewById(R.id.textView3);
        textView6 = (TextView)mView.findViewById(R.id.textView6);
        
		relativeLayout6

=(RelativeLayout)mView.findViewById(R.id.relativeLayout6);
		relativeLayout7

=(RelativeLayout)mView.findViewById(R.id.relativeLayout7);
		relativeLayout8

=(RelativeLayout)mView.findViewById(R.id.relativeLayout8);
		relativeLayout9

=(RelativeLayout)mView.findViewById(R.id.relativeLayout9);
		relativeLayout10
				=(RelativeLayout)mView.findViewById(R.id.relativeLayout10);
		relativeLayout11
		=(RelativeLayout)mView.findViewById(R.id.relativeLayout11);
        chanpinimg=(ImageView)mView.findViewById(R.id.chanpinimg);
        jieshaoimg=(ImageView)mView.findViewById(R.id.jieshaoimg);
        
        
		mScrollView = (ScrollView) mView.findViewById(R.id.rotate_header_scroll_view);
		mPtrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.rotate_header_web_view_frame);

		// The same header object both draws the pull header and receives pull-progress callbacks,
		// so it is registered in both roles.
		final ZiCanHeader header = new ZiCanHeader(getActivity());
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull may start only when mScrollView is scrolled to its top; the test uses the
				// scroll view rather than the frame's content argument.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Starts the load 100 ms after the pull is released; if the stored task is still
				// running, no new one starts and that task closes the indicator when it finishes.
				mPtrFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getDataTastk == null
								|| getDataTastk.getStatus() == Status.FINISHED) {
							getDataTastk = new GetDataTask();
							getDataTastk.execute();
						}
					}
				}, 100);

			}
		});


		
		btn_noname.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	// Not logged in opens LoginActivity; logged in with identity status "1" opens the
            	// purchase screen with the loaded product; any other status opens name
            	// verification and shows a toast.
            	if (FristActivity.userstate) {
            		if(FristActivity.user.getIdentitySt().equals("1")){
            			Intent intent=new Intent(getActivity(),BuyQXBActivity.class);
            			intent.putExtra("qixiangbao", qixiangbao);
            			startActivity(intent);
            		}else{
            			Intent intent=new Intent(getActivity(),NameVerifyActivity.class);
                		startActivity(intent);
                		MsgUtil.sendToast(getActivity(), "info", "为了保障您的账户安全,请先进行实名认证.");
            		}
				}else{
					Intent intent=new Intent(getActivity(),LoginActivity.class);
            		startActivity(intent);
				}
                
            }
        });
        relativeLayout6.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	//产品展示框
            	LayoutParams linearParams =(LayoutParams) relativeLayout7.getLayoutParams();
            	//详情弹框展示框的高
            	LayoutParams linearParams1 =(LayoutParams) relativeLayout9.getLayoutParams();
            	// A height of 0 marks the product panel as collapsed. Opening sets it to 125 dp in
            	// pixels and turns the arrow to 180 degrees, and closing reverses both.
            	// relativeLayout11 moves only when the details panel is collapsed, because
            	// otherwise it is already down and has to stay down.
            	if(linearParams.height==0){
            		ObjectAnimator.ofFloat(chanpinimg, "rotation", 0, 180).setDuration(500).start();
            		linearParams.height=DensityUtil.dip2px(125);
            		//如果详情弹框框没变大，按钮下滑
            		if(linearParams1.height==0){
            			buttonamindown();
            		}
            	}else{
            		ObjectAnimator.ofFloat(chanpinimg, "rotation", 180, 0).setDuration(500).start();
            		linearParams.height=0;
            		//如果详情弹框框没变大，按钮上滑
            		if(linearParams1.height==0){
            			buttonaminup();
            		}
            	}
            	// Setting the params back on the view is what applies the changed height and
            	// triggers a new layout.
            	relativeLayout7.setLayoutParams(linearParams);
            }
        });
        relativeLayout10.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("url", "/help/protocolService.html");
				startActivity(intent);
            }
        });
        relativeLayout8.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	//详情弹框
            	LayoutParams linearParams1 =(LayoutParams) relativeLayout7.getLayoutParams();
            	LayoutParams linearParams =(LayoutParams) relativeLayout9.getLayoutParams();
            	// Same toggle as the product panel but for the details panel: 240 dp is the open
            	// height, and relativeLayout7's height decides whether relativeLayout11 moves.
            	if(linearParams.height==0){
            		ObjectAnimator.ofFloat(jieshaoimg, "rotation", 0, 180).setDuration(500).start();
            		linearParams.height=DensityUtil.dip2px(240);
            		//如果产品展示框没变大，按钮下滑
            		if(linearParams1.height==0){
            			buttonamindown();
            		}
            	}else{
            		ObjectAnimator.ofFloat(jieshaoimg, "rotation", 180, 0).setDuration(500).start();
            		linearParams.height=0;
            		//如果产品展示框没变大，按钮上滑
            		if(linearParams1.height==0){
            			buttonaminup();
            		}
            	}
            	relativeLayout9.setLayoutParams(linearParams);
            }
        });
        TextView04.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
				Intent intent=new Intent(MainActivity.instance,WebViewActivity.class);
				intent.putExtra("url", "/app/protect.html");
				startActivity(intent);
            }
        });
        
        // Starts with the details panel collapsed and relativeLayout11 lowered; this runs on every
        // view creation, together with the arrow rotation below.
        LayoutParams linearParams =(LayoutParams) relativeLayout9.getLayoutParams();
        linearParams.height=0;
        buttonamindown();
        
        //展示框箭头向下
		ObjectAnimator.ofFloat(chanpinimg, "rotation", 0, 180).setDuration(500).start();
        return mView;
    }
    
    /**
     * Holds the task started by a pull refresh; the refresh handler checks its status before
     * starting another.
     */
    GetDataTask getDataTastk;
    @Override
    public void onResume() {
    	super.onResume();
    	// Reloads the product on every resume, including returns from the screens this fragment
    	// opens.
    	new GetDataTask().execute();
    }
    
    
    /**
     * Copies qixiangbao into the views on the main thread; it is called only from onPostExecute
     * after a successful load.
     */
    private void initData() {
    	annualRate.setText(qixiangbao.getAnnualRate());
        textView15.setText("%");
        // The suffix stays a bare "%" unless the activity rate is neither "0" nor empty; for
        // example, an activity rate of 1.5 gives "+1.5%".
        if(!qixiangbao.getActivityRate().equals("0")&&!qixiangbao.getActivityRate().equals("")){
        	textView15.setText("+"+qixiangbao.getActivityRate()+"%");
        }
        // The rules are looked up by their Chinese keys, the same labels as the fields' own
        // comments.
        textView11.setText(qixiangbao.getRules().get("存入规则"));
        textView12.setText(qixiangbao.getRules().get("派息时间"));
        textView23.setText("                     "+qixiangbao.getActiveDesc());
        // Ends the pull-to-refresh indicator on success; onPostExecute ends it on a failure.
        mPtrFrame.refreshComplete();
        textView3.setText(qixiangbao.getInvestCount());
        // The hint message and the remaining extra rate are joined with no separator.
        ewaitext.setText(qixiangbao.getHintMsg()+qixiangbao.getRemainAddRate());
        textView6.setText(qixiangbao.getMinAmt()+"元起存");
    }
    
    
    /**
     * Reports the result as a string: "intent" on success, "login" when the response code is 0008
     * (with the message kept in errormsg), or the server's message for any other failure.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg;

		@Override
		protected String doInBackground(Void... arg0) {
			JsonReData re = ProductJson.getGalsaTraBaoDetail();
			if (re.isSuss()) {
				// Assigned on the worker thread; onPostExecute runs only after doInBackground
				// returns, so initData sees the new value.
				qixiangbao = (GalsaTraBao) re.getDefaultValue();
				return "intent";
			} else if ("0008".equals(re.getRespCode())) {
				errormsg = re.getRespMsg();
				return "login";
			} else {
				return re.getRespMsg();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Every branch ends the refresh indicator; the success branch does it inside initData.
			if ("login".equals(result)) {
				mPtrFrame.refreshComplete();
				MainActivity.instance.relogin(getActivity(), errormsg);
			} else if ("intent".equals(result)) {
				initData();
			} else {
				mPtrFrame.refreshComplete();
				MsgUtil.sendToast(getActivity(), "error", result);
			}
		}
	}
    
    
    
    /**
     * Moves relativeLayout11 from 25 dp below back to its laid-out place and fades it from 70% to
     * full opacity over 500 ms; it is the inverse of buttonamindown.
     */
    private void buttonaminup() {
		AnimatorSet animSet=new AnimatorSet();
		animSet.playTogether(ObjectAnimator.ofFloat(relativeLayout11,
				"translationY", DensityUtil.dip2px(25), 0),
				ObjectAnimator.ofFloat(relativeLayout11,
				"alpha", 0.7f, 1.0f));
		animSet.setDuration(500).start();
	}
    /**
     * Moves relativeLayout11 25 dp down and dims it to 70% opacity. translationY is an offset from
     * the laid-out position, so repeated calls restart from 0 and do not add up.
     */
    private void buttonamindown() {
		AnimatorSet animSet=new AnimatorSet();
		animSet.playTogether(ObjectAnimator.ofFloat(relativeLayout11,
				"translationY", 0,DensityUtil.dip2px(25)),
				ObjectAnimator.ofFloat(relativeLayout11,
				"alpha", 1.0f,0.7f));
		animSet.setDuration(500).start();
	}
    
    
}
