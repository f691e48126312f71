/*
 * Shows a paged list of account records, with a drop-down filter by record type. Loads run in
 * GetDataTask, which fetches one 20-row page for the current type and currentPage off the UI
 * thread. Back on the UI thread it appends that page to OrderListAdapter, clearing the list first
 * on a "refresh" load. A "more" load starts from onResume and when the list stops scrolling at its
 * last row; refresh() starts a "refresh" load from pull-to-refresh or a filter pick. The task and
 * the UI code share currentPage, havemore, type and pros, and getDataTask holds the one load
 * allowed to run.
 */
package com.galsatra.licai.product;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.galsatra.licai.util.MsgUtil;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends Activity {
	private OrderListAdapter mAdapter;
	private ListView listview;
	private View loading;
	View footerview;
	private PtrClassicFrameLayout mPtrFrame;
	GetDataTask getDataTask;
	/**
	 * Next page number to request; each successful load advances it by one and refresh() resets it
	 * to 1.
	 */
	int currentPage = 1;
	/**
	 * Cleared when a load brings back fewer than 10 rows or none, which stops scroll-triggered
	 * loads until refresh() sets it again.
	 */
	boolean havemore = true;
	/**
	 * Type code sent with each request, taken from index 0 of the chosen selectItems row; the
	 * first row carries the empty code.
	 */
	String type = "";
	ImageView more, back;
	TextView title;
	RelativeLayout relativeLayout;
	/**
	 * Position of the chosen filter row; SelectBankAdapter shows its check image only on this row.
	 */
	int selected = 0;
	ListView selectbank;
	LinearLayout linearLayout1;
	SelectBankAdapter adapter;
	/**
	 * Rows of the latest successful page, written on the worker thread and read in onPostExecute.
	 */
	List<Order> pros = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		listview = (ListView) findViewById(R.id.rotate_header_list_view);
		loading = findViewById(R.id.loading);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

		more = (ImageView) findViewById(R.id.more);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		selectbank = (ListView) findViewById(R.id.selectbank);

		linearLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrow turns from 180 to 0 degrees when the dropdown closes and from 0 to 180
				// when it opens, so its angle follows relativeLayout's visibility; every other
				// close path uses the same 180-to-0 animation.
				if (relativeLayout.getVisibility() == View.VISIBLE) {
					ObjectAnimator
							.ofFloat(more, "rotation", 180f, 0f, 0f)
							.setDuration(500).start();
					relativeLayout.setVisibility(View.INVISIBLE);
				} else {
					ObjectAnimator.ofFloat(more, "rotation", 0f, 180f, 180f)
							.setDuration(500).start();
					relativeLayout.setVisibility(View.VISIBLE);

				}
			}
		});
		adapter = new SelectBankAdapter();
		selectbank.setAdapter(adapter);

		selectbank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking position 2, for example, sets type to "2", shows that row's label as the
				// title and reloads from page 1 with the new filter.
				selected = position;
				adapter.notifyDataSetChanged();
				title.setText(selectItems.get(position)[1].toString());
				ObjectAnimator.ofFloat(more, "rotation", 180f, 0f, 0f)
						.setDuration(500).start();
				type = selectItems.get(position)[0].toString();
				relativeLayout.setVisibility(View.INVISIBLE);
				refresh();
			}

		});

		// A tap on the area around the dropdown closes it without changing the filter.
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ObjectAnimator.ofFloat(more, "rotation", 180f, 0f, 0f)
						.setDuration(500).start();
				relativeLayout.setVisibility(View.INVISIBLE);
			}
		});

		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Pulling down is allowed only when the list content is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// The header stays in its refreshing state until onPostExecute calls
				// refreshComplete.
				refresh();
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int state) {
				switch (state) {
				case SCROLL_STATE_IDLE:
					// ListView's count includes the footer row, so this check holds only once the
					// footer is on screen.
					if (absListView.getLastVisiblePosition() == absListView
							.getCount() - 1 && havemore) {
						// A new page load starts only when no task exists or the last one has
						// finished, so two loads never run at once; the same check guards
						// onResume(), and refresh() cancels the one running.
						if (getDataTask == null
								|| getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
							getDataTask = new GetDataTask();
							getDataTask.execute("more");
						}
					}
					break;
				}
			}

		});
		mAdapter = new OrderListAdapter(this);
		// addFooterView runs before setAdapter, which older Android versions require; the footer
		// is only hidden, so it keeps its row at the end of the list and is shown while a page
		// loads.
		footerview = LayoutInflater.from(this).inflate(R.layout.listfooter_more,
				null);
		listview.addFooterView(footerview);
		listview.setFooterDividersEnabled(false);
		footerview.setVisibility(View.INVISIBLE);
		listview.setAdapter(mAdapter);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes an open dropdown first; only a press with the dropdown closed leaves
				// the screen.
				if (relativeLayout.getVisibility() == View.VISIBLE) {
					ObjectAnimator
							.ofFloat(more, "rotation", 180f, 0f, 0f)
							.setDuration(500).start();
					relativeLayout.setVisibility(View.INVISIBLE);
				} else {
					finish();
				}
			}
		});

	}

	private void refresh() {
		// A load still running (a page, or the rows of the filter before) is cancelled, so its rows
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held key act once. The event is consumed only when it
		// closes the dropdown; otherwise default back handling finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (relativeLayout.getVisibility() == View.VISIBLE) {
				ObjectAnimator.ofFloat(more, "rotation", 180f, 0f, 0f)
						.setDuration(500).start();
				relativeLayout.setVisibility(View.INVISIBLE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// The first page comes from here: onCreate starts no load, so the first onResume finds no
		// task and requests page 1 as a "more" load. Each later resume with no load running
		// requests currentPage again and appends the result, without checking havemore.
		if (getDataTask == null
				|| getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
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

	private class GetDataTask extends AsyncTask<String, Integer, String> {
		String errormsg;

		@Override
		protected String doInBackground(String... params) {
			JsonReData re;
			if ("refresh".equals(params[0])) {
				// Again here: a cancelled task that ran before this one may have moved paging on.
				currentPage = 1;
				havemore = true;
			}
			// The progress step only makes the footer row visible on the UI thread while the
			// request runs.
			publishProgress(1);
			// The page size is fixed at 20; page and size are sent as strings.
			re = ProductJson.getOrderList(type, String.valueOf(currentPage),
					"20");
			if (re.isSuss()) {
				pros = (List<Order>) re.getDefaultValue();
				currentPage++;
			} else if ("0008".equals(re.getRespCode())) {
				errormsg = re.getRespMsg();
				// Response code "0008" skips the paging update and sends onPostExecute down the
				// relogin path.
				return "login";
			} else {
				// Any other failure adds no rows (pros still holds the page before) and is told.
				errormsg = re.getRespMsg();
			}
			// With 20-row pages, a page of 9 rows clears havemore while one of 15 keeps it set.
			if (pros == null || pros.size() < 10)
				havemore = false;
			// An empty result marks a failure for onPostExecute; a success echoes "refresh" or
			// "more" so it knows whether to clear the list first.
			return re.isSuss() ? params[0] : "";
		}

		@Override
		protected void onProgressUpdate(Integer... time) {
			footerview.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {
			// The relogin path only ends the pull-to-refresh header; the list, footer and loading
			// view stay as they were.
			if ("login".equals(result)) {
				MainActivity.instance.relogin(OrderActivity.this, errormsg);
				mPtrFrame.refreshComplete();
			} else {
				if ("".equals(result))
					MsgUtil.sendToast(OrderActivity.this, "error", errormsg);
				else if (pros != null) {
					if ("refresh".equals(result))
						mAdapter.getOrders().clear();
					mAdapter.addAll(pros);
				}
				// An empty list gets the no-items background, any other list a plain white one.
				if (mAdapter.getOrders().size() == 0) {
					listview.setBackgroundResource(R.drawable.noitem_bg);
				} else {
					listview.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
				loading.setVisibility(View.INVISIBLE);
				// The footer is reset to its loading look only while more pages remain; it is then
				// hidden at once and shown again by the next load's progress step.
				if (havemore) {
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

	class OrderListAdapter extends BaseAdapter {
		/**
		 * Holds every row loaded since the last refresh, with pages appended in the order they
		 * arrive.
		 */
		List<Order> orders = new ArrayList<Order>();
		Context context;
		private LayoutInflater mInflater;

		public OrderListAdapter(Context context) {
			super();
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public void addAll(List<Order> pros) {
			orders.addAll(pros);
			this.notifyDataSetChanged();
		}

		public List<Order> getOrders() {
			return orders;
		}

		public int getCount() {
			return orders == null ? 0 : orders.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses the row view and its LineHolder from the tag when Android hands one back, so
		 * findViewById runs only for new rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			LineHolder orderHolder;
			if (convertView == null) {
				orderHolder = new LineHolder();
				convertView = mInflater.inflate(R.layout.item_order, null);
				orderHolder.textView1 = (TextView) convertView
						.findViewById(R.id.annualRate);// 类型
				orderHolder.textView2 = (TextView) convertView
						.findViewById(R.id.textView2);// 日期
				orderHolder.textView3 = (TextView) convertView
						.findViewById(R.id.textView3);// 金额
				convertView.setTag(orderHolder);
			} else {
				orderHolder = (LineHolder) convertView.getTag();
			}
			Order order = orders.get(position);
			orderHolder.textView1.setText(order.getTxnTypeName());
			orderHolder.textView2.setText(order.getOrderTime());
			// Flag "0" shows the amount in green with a minus sign; any other flag, null included,
			// shows it in orange with a plus sign.
			if ("0".equals(order.getFlag())) // 支出
			{
				orderHolder.textView3.setTextColor(getResources().getColor(
						R.color.green));
				orderHolder.textView3.setText("-" + order.getAmt());
			} else {
				orderHolder.textView3.setTextColor(getResources().getColor(
						R.color.orange));
				orderHolder.textView3.setText("+" + order.getAmt());
			}
			return convertView;
		}

	}

	class LineHolder {
		public TextView textView1, textView2, textView3;
	}

	/**
	 * Each entry pairs a type code at index 0 with its label at index 1. SelectBankAdapter's
	 * constructor fills it, and onCreate runs that constructor before any filter click can read
	 * it.
	 */
	List<Object[]> selectItems;

	class SelectBankAdapter extends BaseAdapter {
		public SelectBankAdapter() {
			selectItems = new ArrayList<Object[]>();
			selectItems.add(new Object[] { "", "全部明细" });
			selectItems.add(new Object[] { "1", "充值明细" });
			selectItems.add(new Object[] { "2", "提现明细" });
			selectItems.add(new Object[] { "3", "投资明细" });
			selectItems.add(new Object[] { "4", "收益明细" });
			selectItems.add(new Object[] { "5", "回本明细" });
			selectItems.add(new Object[] { "6", "赎回明细" });
		}

		public int getCount() {
			return selectItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			SelectHolder bankcardHolder;
			if (convertView == null) {
				bankcardHolder = new SelectHolder();
				convertView = LayoutInflater.from(OrderActivity.this).inflate(
						R.layout.item_selectorder, null);
				bankcardHolder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				bankcardHolder.textView1 = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(bankcardHolder);
			} else {
				bankcardHolder = (SelectHolder) convertView.getTag();
			}
			Object[] bankcard = selectItems.get(position);

			// Both branches set visibility because a recycled row may still carry the check image
			// from another position.
			if (selected == position)
				bankcardHolder.imageView1.setVisibility(View.VISIBLE);
			else
				bankcardHolder.imageView1.setVisibility(View.INVISIBLE);
			bankcardHolder.textView1.setText((String) bankcard[1]);
			return convertView;
		}
	}

	class SelectHolder {

		public ImageView imageView1;
		public TextView textView1;
	}
}
