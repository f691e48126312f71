/*
 * Shows a paged, filterable list of account transaction records, with pull-to-refresh and
 * load-more on scroll. onCreate wires a drop-down filter panel whose rows set the type code and
 * the title, then call refresh. onResume, the scroll listener and refresh each start a
 * GetDataTask, which fetches one page of 20 rows with the current type and page and hands the rows
 * to OrderListAdapter. The activity and the task share currentPage, havemore, type and pros, so
 * only one task is started at a time, except when refresh cancels the running one. Two amounts
 * passed in the intent fill the header text views.
 */
package com.galsatra.licai.product;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Order;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class MyQXBOrderActivity extends Activity {

	private PtrClassicFrameLayout mPtrFrame;
	private ListView listview;

	GetDataTask getDataTask;

	/**
	 * Number of the next page to request, starting at 1; a successful fetch adds one and refresh
	 * sets it back to 1.
	 */
	int currentPage = 1;
	private OrderListAdapter mAdapter;
	View footerview;
	private View loading;

	/**
	 * Cleared when a fetch yields fewer than 10 rows or no page yet; while false, scrolling to the
	 * end starts no task until refresh sets it again.
	 */
	boolean havemore = true;
	/**
	 * Filter code sent with each request: empty for all records, or I, P or O, each tied to one
	 * title text here and in the filter rows.
	 */
	String type = "";

	// Last page loaded; kept across tasks
	List<Order> pros = null;

	RelativeLayout relativeLayout, relativeLayout1, relativeLayout2,
			relativeLayout3, relativeLayout4;
	ImageView imageView1, imageView2, imageView3, imageView4, imageView5;

	ImageView back;
	TextView title;

	TextView textView2, textView4;

	LinearLayout linearLayout1;

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myqxborder);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		listview = (ListView) findViewById(R.id.rotate_header_list_view);
		loading = (View) findViewById(R.id.loading);
		type = getIntent().getStringExtra("type");

		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);
		imageView5 = (ImageView) findViewById(R.id.imageView5);

		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);

		textView2 = (TextView) findViewById(R.id.textView2);
		textView4 = (TextView) findViewById(R.id.textView4);

		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);

		textView2.setText(getIntent().getStringExtra("acctAmt"));
		textView4.setText(getIntent().getStringExtra("investAmt"));

		// The title must follow the type code because the filter panel later reads the title, not
		// type, to pick which check mark to show.
		if (type.equals("")) {
			title.setText("奇象宝明细");
		} else if (type.equals("I")) {
			title.setText("存入明细");
		} else if (type.equals("P")) {
			title.setText("收益明细");
		} else if (type.equals("O")) {
			title.setText("赎回明细");
		}

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		linearLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the filter panel; opening turns the arrow from 0 to 180 degrees and
				// shows only the check mark whose row matches the current title, while closing
				// turns the arrow back.
				if (relativeLayout.getVisibility() == View.VISIBLE) {
					ObjectAnimator
							.ofFloat(imageView5, "rotation", 180f, 0f, 0f)
							.setDuration(500).start();
					relativeLayout.setVisibility(View.INVISIBLE);
				} else {
					ObjectAnimator
							.ofFloat(imageView5, "rotation", 0f, 180f, 180f)
							.setDuration(500).start();
					relativeLayout.setVisibility(View.VISIBLE);
					imageView1.setVisibility(View.INVISIBLE);
					imageView2.setVisibility(View.INVISIBLE);
					imageView3.setVisibility(View.INVISIBLE);
					imageView4.setVisibility(View.INVISIBLE);
					if (title.getText().equals("奇象宝明细")) {
						imageView1.setVisibility(View.VISIBLE);
					} else if (title.getText().equals("收益明细")) {
						imageView2.setVisibility(View.VISIBLE);
					} else if (title.getText().equals("存入明细")) {
						imageView3.setVisibility(View.VISIBLE);
					} else if (title.getText().equals("赎回明细")) {
						imageView4.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Each filter row sets the title, closes the panel, stores its type code and reloads from
		// page 1; for example, the row below gives type P, so refresh asks for page 1 of P
		// records.
		relativeLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title.setText("奇象宝明细");
				ObjectAnimator.ofFloat(imageView5, "rotation", 180f, 0f, 0f)
						.setDuration(500).start();
				relativeLayout.setVisibility(View.INVISIBLE);
				type = "";
				refresh();
			}
		});

		relativeLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title.setText("收益明细");
				ObjectAnimator.ofFloat(imageView5, "rotation", 180f, 0f, 0f)
						.setDuration(500).start();
				relativeLayout.setVisibility(View.INVISIBLE);
				type = "P";
				refresh();
			}
		});

		relativeLayout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title.setText("存入明细");
				ObjectAnimator.ofFloat(imageView5, "rotation", 180f, 0f, 0f)
						.setDuration(500).start();
				relativeLayout.setVisibility(View.INVISIBLE);
				type = "I";
				refresh();
			}
		});

		relativeLayout4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title.setText("赎回明细");
				ObjectAnimator.ofFloat(imageView5, "rotation", 180f, 0f, 0f)
						.setDuration(500).start();
				relativeLayout.setVisibility(View.INVISIBLE);
				type = "O";
				refresh();
			}
		});

		// A tap on the open panel that no filter row takes closes it and keeps the current filter.
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ObjectAnimator.ofFloat(imageView5, "rotation", 180f, 0f, 0f)
						.setDuration(500).start();
				relativeLayout.setVisibility(View.INVISIBLE);
			}
		});

		// 下拉刷新
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refresh();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull-down starts only when the list is at its top, as decided by the library's
				// default check.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The list's count includes the footer row, so the last visible position matches
				// only when the footer is on screen; a page is then loaded only if more pages
				// remain and no task is running.
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// 加载更多功能的代码

						if (havemore
								&& (getDataTask == null || getDataTask
										.getStatus() == GetDataTask.Status.FINISHED)) {

							getDataTask = new GetDataTask();
							getDataTask.execute("more");

						}
					}
					break;
				}
			}
		});

		mAdapter = new OrderListAdapter(this);
		// The footer stays in the list but hidden; GetDataTask shows it while a request runs and
		// hides it when the request is done.
		footerview = LayoutInflater.from(this).inflate(
				R.layout.listfooter_more, null);
		listview.addFooterView(footerview);
		listview.setFooterDividersEnabled(false);
		footerview.setVisibility(View.INVISIBLE);
		listview.setAdapter(mAdapter);
	}

	/**
	 * 刷新页面
	 */
	private void refresh() {

		// A task still running (a page, or the rows of the filter before) is cancelled, so its rows
		// are not shown; the "refresh" task runs after it on the serial executor.
		if (getDataTask != null) {
			getDataTask.cancel(false);
		}
		currentPage = 1;
		havemore = true;
		getDataTask = new GetDataTask();
		getDataTask.execute("refresh");
	}

	@Override
	public void onResume() {
		// 进入获取数据
		if (getDataTask == null
				|| getDataTask.getStatus() == GetDataTask.Status.FINISHED) {
			// Each resume with no task running fetches the page in currentPage and appends it,
			// which is page 1 on first start.
			getDataTask = new GetDataTask();
			getDataTask.execute("more");
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Loads one page in the background: the argument "refresh" clears the list before adding rows,
	 * while "more" appends them. The result carries the argument on success, "login" for a
	 * re-login response, or an empty string on any other failure.
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {

		String errormsg;

		@Override
		protected String doInBackground(String... params) {
			if ("refresh".equals(params[0])) {
				// Again here: a cancelled task that ran before this one may have moved paging on.
				currentPage = 1;
				havemore = true;
			}
			// Shows the footer on the UI thread before the network call.
			publishProgress(1);
			JsonReData re = ProductJson.getQXBOrderList(type,
					String.valueOf(currentPage), "20");
			if (re.isSuss()) {
				pros = (List<Order>) re.getDefaultValue();
				// Example: page 1 brings 20 rows, so currentPage becomes 2 and havemore stays
				// true; page 2 brings 7 rows, so the check below sets havemore to false.
				currentPage++;
			} else {
				// Only response code 0008 leads to re-login; other failures fall through with pros
				// unchanged.
				if ("0008".equals(re.getRespCode())) {

					errormsg = re.getRespMsg();
					return "login";
				}

			}
			// Any page under 10 rows ends paging, as does a failure before any page has loaded.
			if (pros == null || pros.size() < 10) {
				havemore = false;
			}

			// A failed fetch returns "", so onPostExecute adds no rows (pros still holds the page
			// before).
			return re.isSuss() ? params[0] : "";
		}

		@Override
		protected void onProgressUpdate(Integer... time) {
			footerview.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {

			// After a re-login response the list and the footer are left unchanged; the
			// pull-to-refresh header ends.
			if ("login".equals(result)) {
				MainActivity.instance.relogin(MyQXBOrderActivity.this,
						errormsg);
				mPtrFrame.refreshComplete();
			} else {
				if (pros != null && !"".equals(result)) {
					if ("refresh".equals(result)) {
						// The list is cleared without a notify; the addAll call below notifies
						// once the new rows are in.
						MyQXBOrderActivity.this.mAdapter.getOrders().clear();
					}
					MyQXBOrderActivity.this.mAdapter.addAll(pros);
				}
				// This is checked after every non-login result, so a failed first load also shows
				// the no-items image.
				if (MyQXBOrderActivity.this.mAdapter.getOrders().size() == 0) {
					listview.setBackgroundResource(R.drawable.noitem_bg);
				} else {
					listview.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
				// The full-page loading view is hidden after the first non-login result and is not
				// shown again by this code.
				loading.setVisibility(View.INVISIBLE);

				// Puts the footer back to its loading look before hiding it, so it reads as
				// loading the next time a request shows it.
				if (havemore == true) {
					footerview.findViewById(R.id.progress).setVisibility(
							View.VISIBLE);
					((TextView) footerview.findViewById(R.id.load_more))
							.setText("正在加载...");
					((TextView) footerview.findViewById(R.id.load_more))
							.setTextColor(getResources().getColor(
									R.color.textcolor2));
				}
				footerview.setVisibility(View.INVISIBLE);

				mPtrFrame.refreshComplete();
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Orderadpter
	 */

	class OrderListAdapter extends BaseAdapter {

		/**
		 * Rows in display order; addAll grows it, and onPostExecute empties it only on refresh.
		 */
		List<Order> orders = new ArrayList<Order>();
		Context context;
		private LayoutInflater mInflater;

		public OrderListAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public void addAll(List<Order> pros) {
			orders.addAll(pros);
			notifyDataSetChanged();
		}

		public List<Order> getOrders() {
			return orders;
		}

		@Override
		public int getCount() {
			return orders == null ? 0 : orders.size();
		}

		/**
		 * Returns no item; getView reads rows straight from orders instead.
		 */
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

			LineHolder orderHolder;
			// Inflates a row once and keeps its three text views in a LineHolder tag, so recycled
			// rows skip the lookups.
			if (convertView == null) {
				orderHolder = new LineHolder();
				convertView = mInflater.inflate(R.layout.item_order, null);

				orderHolder.textView1 = (TextView) convertView
						.findViewById(R.id.annualRate);
				orderHolder.textView2 = (TextView) convertView
						.findViewById(R.id.textView2);
				orderHolder.textView3 = (TextView) convertView
						.findViewById(R.id.textView3);

				convertView.setTag(orderHolder);
			} else {
				orderHolder = (LineHolder) convertView.getTag();
			}

			Order order = orders.get(position);

			orderHolder.textView1.setText(order.getTxnTypeName());
			orderHolder.textView2.setText(order.getOrderTime());
			if ("O".equals(order.getTxnType())) {
				orderHolder.textView3.setTextColor(MyQXBOrderActivity.this
						.getResources().getColor(R.color.green));
				orderHolder.textView3.setText("-" + order.getAmt());
			} else {
				orderHolder.textView3.setTextColor(MyQXBOrderActivity.this
						.getResources().getColor(R.color.orange));
				orderHolder.textView3.setText("+" + order.getAmt());
			}

			return convertView;
		}

	}

	/**
	 * Holds one row's views: type name, order time and signed amount.
	 */
	class LineHolder {
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
	}
}
