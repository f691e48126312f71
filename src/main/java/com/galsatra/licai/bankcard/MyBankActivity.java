/*
 * Lists the user's bank cards with pull-to-refresh and sends the user on to the add, edit or
 * identity verification screens. GetDataTask fetches the list off the UI thread on every resume
 * and every pull. Back on the UI thread, it either hands the cards to the adapter, shows the
 * server message, or starts relogin. Adding a card requires the user's identity status to be "1";
 * otherwise the user is sent to name verification with a toast.
 */
package com.galsatra.licai.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.ActionBar;
import com.galsatra.licai.json.BankJson;
import com.galsatra.licai.model.BankCard;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.user.NameVerifyActivity;
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class MyBankActivity extends Activity {

	ListView listview;
	
	/**
	 * Holds the card list that both the row click handler and the post-fetch button toggle read.
	 */
	BankListAdapter mAdapter;
	
	/**
	 * 下拉刷新控件
	 */
	private PtrClassicFrameLayout mPtrFrame;
	
	/**
	 * 标题栏
	 */
	ActionBar actionBar;
	
	/**
	 * 主界面
	 */
	RelativeLayout relativeLayout1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybank);
		actionBar = new ActionBar(this);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		listview = (ListView) findViewById(R.id.rotate_header_list_view);
		actionBar.getTitle().setText("我的银行卡");
		actionBar.getFunction().setText("添加");
		actionBar.getFunction().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any status other than "1", null included, leads to verification instead of the
				// add screen.
				if ("1".equals(FristActivity.user.getIdentitySt())) {
					Intent intent = new Intent(MyBankActivity.this,
							AddBankCardActivity1.class);
					intent.putExtra("type", "add");
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyBankActivity.this,
							NameVerifyActivity.class);
					startActivity(intent);
					MsgUtil.sendToast(MyBankActivity.this, "info", "为了保障您的账户安全,请先进行实名认证");
				}
			}
		});

		// Lets the refresh header record its last update time against this activity.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				new GetDataTask().execute();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		mAdapter = new BankListAdapter(this);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no cards loaded, a row click takes the same add-or-verify path as the Add
				// button. Otherwise the clicked position indexes the adapter's card list, and that
				// card goes to the edit screen under the "bankcard" extra.
				if (mAdapter.getBankcards().size() == 0) {
					if ("1".equals(FristActivity.user.getIdentitySt())) {
						Intent intent = new Intent(MyBankActivity.this,
								AddBankCardActivity1.class);
						intent.putExtra("type", "add");
						startActivity(intent);
					} else {
						Intent intent = new Intent(MyBankActivity.this,
								NameVerifyActivity.class);
						startActivity(intent);
						MsgUtil.sendToast(MyBankActivity.this, "info",
								"为了保障您的账户安全,请先进行实名认证");
					}

				} else {
					Intent intent = new Intent(MyBankActivity.this,
							UpdateBankCardActivity.class);
					BankCard bankcard = mAdapter.getBankcards()
							.get(position);
					intent.putExtra("bankcard", bankcard);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		// Reloads on each resume, so returning from the add, edit or verify screens shows the
		// current list.
		new GetDataTask().execute();

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Returns "intent" on success or "login" for response code "0008". In any other case it
	 * returns the server's message text, which onPostExecute shows as an error toast.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		String errormsg;
		List<BankCard> bankcards;

		@Override
		protected String doInBackground(Void... params) {
			JsonReData re = BankJson.getCardList();
			try {
				// Waits 300 ms after the request returns and before the result is examined.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (re.isSuss()) {
				// Handed to the adapter in onPostExecute, on the UI thread that lays the list out.
				bankcards = (List<BankCard>) re.getDefaultValue();
				return "intent";
			} else if ("0008".equals(re.getRespCode())) {
				errormsg = re.getRespMsg();
				return "login";
			} else {
				return re.getRespMsg();
			}
		}

		@Override
		protected void onPostExecute(String re) {
			if ("login".equals(re)) {
				// On this relogin path, none of the list, layout, button or refresh header updates
				// below run.
				MainActivity.instance.relogin(MyBankActivity.this, errormsg);
			} else {
				if (re.equals("intent")) {
					mAdapter.setBankCards(bankcards);
					mAdapter.notifyDataSetChanged();
				} else {
					MsgUtil.sendToast(MyBankActivity.this, "error", re);
				}
				// The main layout is made visible after either a loaded list or an error toast.
				relativeLayout1.setVisibility(View.VISIBLE);
				// The Add button in the title bar shows only when at least one card is loaded.
				// With an empty list it is hidden but still takes up its space, because it is set
				// INVISIBLE rather than GONE.
				if (mAdapter.getBankcards().size() != 0) {
					actionBar.getFunction().setVisibility(View.VISIBLE);
				} else {
					actionBar.getFunction().setVisibility(View.INVISIBLE);
				}
				// Ends the pull-to-refresh animation; this runs after both a successful load and
				// an error toast.
				mPtrFrame.refreshComplete();

			}

		}

	}
}
