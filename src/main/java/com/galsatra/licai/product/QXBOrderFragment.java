/*
 * Shows a paged list of orders in a pull-to-refresh ListView, fetching ten rows per request
 * through GetDataTask. A pull resets currentPage to 1 and runs the task as "refresh", which clears
 * the adapter before adding the fetched page. Scrolling to the last row while idle runs it as
 * "more", which appends. The fragment and the task share currentPage, havemore and pros:
 * doInBackground writes them, and onPostExecute reads them to update the adapter, the list
 * background and the footer. A new task starts only when none exists or the previous one has
 * finished.
 */
package com.galsatra.licai.product;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsatra.licai.R;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Order;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Title:买入定期、买入活期、卖出等
 */
public class QXBOrderFragment extends Fragment {
	private View mView;
	private PtrClassicFrameLayout mPtrFrame;
	private ListView listview;
	private OrderListAdapter mAdapter;
	/**
	 * Both come from the fragment arguments. dingqi equal to "dingqi" selects the getOrderList
	 * request; otherwise type chooses the list, and it also sets the sign and colour of each
	 * amount.
	 */
	String type;
	String dingqi;
	/**
	 * Next page to request, starting at 1. It is advanced only after a successful fetch, so a
	 * failed page is asked for again on the next load.
	 */
	int currentPage = 1;
	/**
	 * Set false when a page fails or returns fewer than ten rows. It then blocks further "more"
	 * loads until a pull-to-refresh sets it back to true.
	 */
	boolean havemore = true;
	/**
	 * Rows from the latest fetch, passed from doInBackground to onPostExecute. It is null after a
	 * failed request, so nothing is added.
	 */
	List<Order> pros = null;
	View footerview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_order, container, false);

		type = getArguments().getString("type");
		dingqi = getArguments().getString("dingqi");

		mPtrFrame = (PtrClassicFrameLayout) mView
				.findViewById(R.id.rotate_header_list_view_frame);
		listview = (ListView) mView.findViewById(R.id.rotate_header_list_view);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull is ignored while a task is running. The page counter and havemore are
				// reset only when a new task actually starts.
				if (getDataTask == null
						|| getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
					currentPage = 1;
					havemore = true;
					getDataTask = new GetDataTask();
					getDataTask.execute(new String[] { "refresh" });
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 当滚动状态发生改变时触发
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// getCount includes the footer view, so the last visible position equals count - 1
				// only once the footer is on screen. For example, with 10 orders plus the footer
				// the count is 11, and the load fires when position 10 is visible.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 滑动到底部时加载下一页
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (havemore) {
							if (getDataTask == null
									|| getDataTask.getStatus() == AsyncTask.Status.FINISHED) {
								getDataTask = new GetDataTask();
								getDataTask.execute(new String[] { "more" });
							}
						}
					}

					break;
				}
			}

			// 当视图滚动时触发
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mAdapter = new OrderListAdapter(getActivity());

		// The footer is added before setAdapter and starts invisible; onPostExecute decides when
		// to show it.
		footerview = LayoutInflater.from(getActivity()).inflate(
				R.layout.listfooter_more, null);
		listview.addFooterView(footerview);
		listview.setFooterDividersEnabled(false);
		footerview.setVisibility(View.INVISIBLE);
		listview.setAdapter(mAdapter);
		// The first load runs as "more", so page 1 is appended to the empty adapter and nothing is
		// cleared.
		getDataTask = new GetDataTask();
		getDataTask.execute(new String[] { "more" });
		return mView;
	}

	GetDataTask getDataTask;

	private class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			JsonReData re;
			// Both requests ask for a page size of "10", which matches the size check below that
			// sets havemore.
			if ("dingqi".equals(dingqi)) {
				re = ProductJson
						.getOrderList("4", String.valueOf(currentPage), "10");
			} else {
				re = ProductJson.getQXBOrderList(type,
						String.valueOf(currentPage), "10");
			}
			if (re.isSuss()) {
				pros = (List<Order>) re.getDefaultValue();
				currentPage++;
			} else {
				// 请求失败时不再重复添加上一页的数据
				pros = null;
			}
			// A short page marks the end. For example, 7 rows on page 3 sets havemore false, and
			// the next scroll to the bottom starts no task.
			if (pros == null || pros.size() < 10) {
				havemore = false;
			}
			// Returns the mode string unchanged so onPostExecute can tell a refresh from an
			// append.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (pros != null) {
				// A refresh replaces the list, so old rows are cleared before the new page is
				// added.
				if ("refresh".equals(result)) {
					mAdapter.getOrders().clear();
				}
				mAdapter.addAll(pros);
			}
			// An empty list shows the no-item background and hides the footer, but the havemore
			// check below runs afterwards and can still show the footer.
			if (mAdapter.getOrders().size() == 0) {
				listview.setBackgroundResource(R.drawable.noitem_bg);
				footerview.setVisibility(View.INVISIBLE);
			} else {
				listview.setBackgroundColor(Color.parseColor("#FFFFFF"));

				footerview.setVisibility(View.VISIBLE);
			}
			// The final footer state follows havemore: hidden at the end, otherwise shown with the
			// progress view and the loading text.
			if (!havemore) {
				footerview.setVisibility(View.INVISIBLE);
			} else {
				footerview.setVisibility(View.VISIBLE);
				footerview.findViewById(R.id.progress)
						.setVisibility(View.VISIBLE);
				((TextView) footerview.findViewById(R.id.load_more))
						.setText("正在加载...");
			}
			// Stops the pull-to-refresh header for both a refresh and a page load.
			mPtrFrame.refreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Row holder stored as each row view's tag, so getView reuses the three text views without
	 * looking them up again.
	 */
	class LineHolder {
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
	}

	class OrderListAdapter extends BaseAdapter {
		/**
		 * Backing list owned by the adapter. The fragment clears it directly through getOrders on
		 * refresh.
		 */
		List<Order> orders = new ArrayList<Order>();
		Context context;
		private LayoutInflater mInflater;

		public OrderListAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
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

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LineHolder orderHolder;
			// A row is inflated only when no recycled view is passed in; a recycled view brings
			// its holder back through getTag.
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

			// Type "O" shows the amount in green with a minus sign, and any other type in orange
			// with a plus. For example, an amount of 100 reads "-100" under "O" and "+100"
			// otherwise.
			if ("O".equals(type)) {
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

}
