/*
 * Builds the home page from data held in static FristActivity fields: a looping ad carousel, four
 * fixed banner slots, the featured product's figures and a horizontal product list. onCreateView
 * wires the views, fills the carousel once through initData and fills the rest through
 * initProduct. GetDataTask reloads banners, the featured product and the product list in the
 * background, then reruns initProduct and tells the list adapter to redraw. It is started by
 * pull-to-refresh, by every resume after the first and by updateproduct. Navigation goes through
 * MainActivity.instance, switching its pages or starting activities from it.
 */
package com.galsatra.licai.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.kevin.loopview.AdLoopView;
import com.kevin.loopview.internal.BaseLoopAdapter;
import com.kevin.loopview.internal.ItemData;
import com.kevin.loopview.internal.LoopData;
import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.MainJson;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.GalsaTraBao2;
import com.galsatra.licai.product.BuyQXBActivity;
import com.galsatra.licai.util.DensityUtil;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.WebClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends Fragment implements BaseLoopAdapter.OnItemClickListener{

	private AdLoopView autoViewPager;
	private RecyclerView mRecyclerView;
	private MyRecyclerAdapter mAdapter;
	private Button btn_login,button1;
	private TextView more,textView1;
	private TextView textView6,textView10,textView11,textView15,textView7;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	GetDataTask getDataTastk;
	private ImageView imageView1,imageView2,imageView4,homebanner2;
	private int index;
	private RelativeLayout relativeLayout5,relativeLayout2,relativeLayout3,relativeLayout4;
	LayoutInflater inflater;
	/**
	 * Slot banners picked by locationFlag prefix in initProduct; each holds keys such as picUrl
	 * and locateUrl.
	 */
	Map<String, String> banner21=new HashMap<String,String>();
	Map<String, String> banner22=new HashMap<String,String>();
	Map<String, String> banner3=new HashMap<String,String>();
	Map<String, String> banner4=new HashMap<String,String>();
	private Context context;
	/**
	 * Skips the refetch on the first onResume, since onCreateView has just filled the views.
	 */
	private boolean frist=true;
	WebClickListener clickListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = this.getActivity().getApplicationContext();
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		clickListener = new WebClickListener(); 
		findView(v);
		initData();
		initProduct();
		mPullToRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.rotate_header_web_view_frame);
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A new pull starts a task only when none exists or the previous one has finished,
				// so repeated pulls don't stack requests.
				if (getDataTastk == null
						|| getDataTastk.getStatus() == AsyncTask.Status.FINISHED) {
					getDataTastk = new GetDataTask();
					getDataTastk.execute();
				}
			
			}
		});

		return v;
	}

	private void findView(View v) {
		autoViewPager = (AdLoopView) v.findViewById(R.id.autoView_pager);
		mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
		textView10=(TextView) v.findViewById(R.id.textView10);
		textView11=(TextView) v.findViewById(R.id.textView11);
		textView15=(TextView) v.findViewById(R.id.textView15);
		textView7=(TextView) v.findViewById(R.id.textView7);
		textView6=(TextView) v.findViewById(R.id.textView6);
		textView1=(TextView) v.findViewById(R.id.textView1);
		more=(TextView) v.findViewById(R.id.more);
		btn_login=(Button) v.findViewById(R.id.btn_login);
		imageView1=(ImageView) v.findViewById(R.id.imageView1);
		imageView2=(ImageView) v.findViewById(R.id.imageView2);
		imageView4=(ImageView) v.findViewById(R.id.imageView4);
		homebanner2=(ImageView) v.findViewById(R.id.homebanner2);
		button1=(Button) v.findViewById(R.id.button1);
		relativeLayout5=(RelativeLayout) v.findViewById(R.id.relativeLayout5);
		relativeLayout2=(RelativeLayout) v.findViewById(R.id.relativeLayout2);
		relativeLayout3=(RelativeLayout) v.findViewById(R.id.relativeLayout3);
		relativeLayout4=(RelativeLayout) v.findViewById(R.id.relativeLayout4);
	}
	
	private void initData(){
		LoopData bannerList = new LoopData();
		// Only entries whose locationFlag starts with "1" go to the carousel. Each item pairs the
		// picture URL with the link opened on tap. The carousel is built only here, so GetDataTask
		// does not rebuild it.
		for(Map<String, String> banner:FristActivity.bannerlist){
			if(banner.get("locationFlag").startsWith("1")){
				bannerList.addItem(new ItemData(banner.get("picUrl"), banner.get("locateUrl")));
			}
		}
		autoViewPager.refreshData(bannerList);
		autoViewPager.startAutoLoop();//启动自动轮播
		autoViewPager.setOnClickListener(this);//轮播条目点击事件

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mAdapter = new MyRecyclerAdapter();
		mRecyclerView.setAdapter(mAdapter);
	}
	private void initProduct()
	{		
		// banner3 is reset on every call, so the middle block collapses when no "3" entry arrives.
		// banner21, banner22 and banner4 are not reset and keep the previous entry if a refresh
		// lacks theirs.
		banner3=new HashMap<String,String>();
		for(Map<String, String> banner:FristActivity.bannerlist){
			if(banner!=null)
			{
			String locationFlag=banner.get("locationFlag");
			if(null!=locationFlag)
			{
				// Prefixes are tested in this order, and a later matching entry replaces an
				// earlier one, so each slot ends with the last entry of its kind in the list.
				if(locationFlag.startsWith("21")){
				banner21=banner;
				}
				else if(locationFlag.startsWith("22")){
					banner22=banner;
				}
				else if(locationFlag.startsWith("3")){
					banner3=banner;
				}
				else if(locationFlag.startsWith("4")){
					banner4=banner;
				}
				else if(locationFlag.startsWith("5")){
					MainActivity.instance.banner5=banner;
				}
			}
			}
		}
		// Each clickable view carries its banner's locateUrl as a tag, and all of them share the
		// one WebClickListener created in onCreateView.
		if(banner3.size()>0){
			textView1.setTag(banner3.get("locateUrl"));
			button1.setTag(banner3.get("locateUrl"));
		}
		if(null!=banner21){
			relativeLayout2.setTag(banner21.get("locateUrl"));
		}
		if(null!=banner22){
			relativeLayout3.setTag(banner22.get("locateUrl"));
		}
		if(null!=banner4){
			homebanner2.setTag(banner4.get("locateUrl"));
		}
		//设置点击事件
		button1.setOnClickListener(clickListener);
		relativeLayout2.setOnClickListener(clickListener);
		relativeLayout3.setOnClickListener(clickListener);
		textView1.setOnClickListener(clickListener);
		homebanner2.setOnClickListener(clickListener);
		MainActivity.instance.imageLoader.displayImage(banner21.get("picUrl"), imageView1,MainActivity.instance.options);
		MainActivity.instance.imageLoader.displayImage(banner22.get("picUrl"), imageView2,MainActivity.instance.options);
		MainActivity.instance.imageLoader.displayImage(banner3.get("picUrl"), imageView4,MainActivity.instance.options);
		MainActivity.instance.imageLoader.displayImage(banner4.get("picUrl"), homebanner2,MainActivity.instance.options);
		textView6.setText(FormatUtil.formatMoney1(FristActivity.qxb2.getAllInvestAmt()));
		textView10.setText(FristActivity.qxb2.getAnnualRate());
		// Example: an extra rate of "1.2" shows "+1.2%" after the annual rate. An empty or "0"
		// extra rate leaves just "%", so the annual rate still reads as a percentage.
		if(!"".equals(FristActivity.qxb2.getExtraRate())&&!"0".equals(FristActivity.qxb2.getExtraRate()))
			textView11.setText("+"+FristActivity.qxb2.getExtraRate()+"%");
		else
			textView11.setText("%");
		textView15.setText(FristActivity.qxb2.getActiveInvestCount());
		btn_login.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only a logged-in user whose identity status is "1" goes straight to the purchase
				// screen with the featured product. Anyone else is sent to the second main page,
				// with its inner pager on page 1.
				if(FristActivity.userstate&&FristActivity.user.getIdentitySt().equals("1")){
					Intent intent = new Intent(MainActivity.instance,BuyQXBActivity.class);
					intent.putExtra("qixiangbao2",FristActivity.qxb2);
					MainFragment.this.getActivity().startActivity(intent);
				}
				else{
					MainActivity.instance.setCurrentItem(1);
					MainActivity.instance.licaiFragment.viewPager1.setCurrentItem(1);
				}
			}});
		relativeLayout5.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				MainActivity.instance.setCurrentItem(1);
				MainActivity.instance.licaiFragment.viewPager1.setCurrentItem(1);
			}});
		more.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				MainActivity.instance.setCurrentItem(1);
				// Unlike the two handlers above, "more" opens the inner pager at page 0.
				MainActivity.instance.licaiFragment.viewPager1.setCurrentItem(0);
				
				
			}});
		// The middle banner block is 168 dp tall with a 9 dp top margin when a "3" banner exists;
		// otherwise both are 0, so it takes no space.
		if(banner3.size()>0){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)relativeLayout4.getLayoutParams();
			params.height = DensityUtil.dip2px(168);
			params.topMargin = DensityUtil.dip2px(9);
		}
		else{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)relativeLayout4.getLayoutParams();
			params.height = DensityUtil.dip2px(0);
			params.topMargin = DensityUtil.dip2px(0);
		}
	}
	@Override
	public void onItemClick(PagerAdapter parent, View view, int position, int realPosition) {
			// The link is read from the carousel's own item list at position, not at realPosition.
			LoopData loopData = autoViewPager.getLoopData();
			String url = loopData.items.get(position).link;
			Intent intent = new Intent(MainActivity.instance, WebViewActivity.class);
			intent.putExtra("url", url);
			MainActivity.instance.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(frist)
		{
			frist=false;
		}
		else {
			// Later resumes always start a fresh task, without the running-task check that
			// pull-to-refresh uses.
			new GetDataTask().execute();

		}
	}
	/**
	 * Starts the same reload as a resume, also without checking for a running task.
	 */
	public void updateproduct(){
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Each of the three requests overwrites its static field only on success, so a failed
			// one leaves the earlier data in place for initProduct.
			JsonReData bannerjson=MainJson.getBanner("1");//banner
			if(bannerjson.isSuss())
			{
				FristActivity.bannerlist=(List<Map<String, String>>) bannerjson.getDefaultValue();
			}
			JsonReData qixiangbaojson=ProductJson.getGalsaTraBao2();
			if(qixiangbaojson.isSuss())
			{
				FristActivity.qxb2=(GalsaTraBao2) qixiangbaojson.getDefaultValue();
			}
			JsonReData productjson=ProductJson.getProductList("0", "", "");//产品列表
			if(productjson.isSuss())
			{
				FristActivity.productList=(List) productjson.getDefaultValue();
			}
			// The result is always "intent", so onPostExecute always redraws.
			return "intent";
		}

		@Override
		protected void onPostExecute(String re) {
			if(re.equals("intent"))
			{
				initProduct();
				mAdapter.notifyDataSetChanged();
			}
			// Called whether or not data was redrawn, which also ends the pull indicator for tasks
			// started by a resume.
			mPullToRefreshScrollView.onRefreshComplete();

		}
	}

}
