/*
 * Shows a paged product list with pull-to-refresh and automatic loading of the next page when the
 * list is scrolled to its end. The initial load, a pull and a scroll to the bottom all start a
 * GetDataTask. Each start is guarded so that only one task runs at a time. The task requests page
 * currentPage with size 10, then appends it to the current rows, or replaces them on refresh. It
 * advances the page and clears havemore when the page comes back short or the request fails.
 * onPostExecute gives the rows to the adapter, hides the loading view, sets the footer and ends
 * the pull animation.
 */
package com.galsatra.licai.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.json.ProductJson;
import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.product.ProductActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends Fragment {   
	private View mView;
	private ProductListAdapter mAdapter ;
	private PtrClassicFrameLayout mPtrFrame ;
	private ListView listview ;
	/**
	 * Next page to request: starts at 1, is incremented only after a successful fetch and is reset
	 * to 1 by a pull-to-refresh.
	 */
	int currentPage = 1 ;  
	/**
	 * Becomes false once a page returns fewer than 10 rows or fails; scroll loading then stops
	 * until a refresh sets it back to true.
	 */
	boolean havemore = true ;
	View footerview ;
	private View loading ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_productlist, container, false);   
		loading = mView.findViewById(R.id.loading);
		mPtrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.rotate_header_list_view_frame);
		listview = ((ListView) mView.findViewById(R.id.rotate_header_list_view));
		 
		ZiCanHeader header = new ZiCanHeader(getActivity());
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame .setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {  
				// A pull only resets paging and reloads when no task is running; otherwise paging
				// state is left untouched.
				if(getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED){
					currentPage = 1 ;
					havemore = true ;
					getDataTask = new GetDataTask();
					getDataTask.execute("refresh");
				}
			} 

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) { 
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() { 
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { 
				
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                	// getCount includes the footer, so this matches when the footer row is
                	// visible; e.g. 10 products plus footer gives a count of 11, triggering at
                	// position 10.
                	if(view.getLastVisiblePosition() ==  view.getCount() - 1 && havemore){ //滚到了最底部了.  
                		 
                		if(getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED){
                			getDataTask = new GetDataTask();
                			getDataTask.execute("more");
                		} 
                	}
					break;

				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) { 
				
			}
		});
		mAdapter = new ProductListAdapter(getActivity());
		footerview =LayoutInflater.from(getActivity()).inflate(R.layout.listfooter_more, null) ;
		listview.addFooterView(footerview);
		// The footer stays hidden until the first load finishes and decides whether more pages
		// exist.
		footerview.setVisibility(View.INVISIBLE);
		
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer view has no product behind it
				if(position >= mAdapter.getProducts().size()){
					return;
				}
				Intent it = new Intent(MainActivity.instance,ProductActivity.class);  
				it.putExtra("product", mAdapter.getProducts().get(position));
				getActivity().startActivity(it);
				
			}
		});
		
		// The first load uses "more": with an empty list and currentPage 1 this fetches page 1 and
		// appends it.
		if(getDataTask == null || getDataTask.getStatus() == AsyncTask.Status.FINISHED){
			getDataTask = new GetDataTask();
			getDataTask.execute("more");
		}
			
		return mView;
	}
	/**
	 * Only the first task waits 200 ms before fetching; the flag is cleared on that first run.
	 */
	boolean frist = true ;
	GetDataTask getDataTask ;
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		// The rows are gathered off the main thread in a copy and handed to the adapter in
		// onPostExecute, together with the notify call.
		List<Product> products;
		 
		@Override
		protected String doInBackground(String... refresh) { 
			if(frist){
				frist = false ;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) { 
					e.printStackTrace();
				}
			}
			// The copy starts from the adapter's current rows; on refresh it is cleared, so the
			// old rows stay on screen until onPostExecute swaps the list in.
			products = new ArrayList<Product>(mAdapter.getProducts());
			
	
			
			List<Product> pros = null ;
			JsonReData re = ProductJson.getProductList("1", String.valueOf(currentPage),"10");
			if(re.isSuss()){
				pros = (List<Product>) re.getDefaultValue();
				if("refresh".equals(refresh[0])){ 
					products.clear() ; 
				}
				products.addAll(pros) ;
				currentPage ++ ;
				
			}
			
			
			// A short page, e.g. 7 rows, ends paging; a failed request leaves pros null, which
			// also ends paging and leaves currentPage unchanged.
			if(pros == null || pros.size() < 10 ){
				havemore = false ;
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			mAdapter.setProducts(products);
			mAdapter.notifyDataSetChanged();
			loading.setVisibility(View.INVISIBLE);
			footerview.setVisibility(View.VISIBLE);
			// The footer shows a spinner and loading text only while more pages remain, since
			// scrolling onto it is what triggers the next page.
			if(!havemore){
				footerview.setVisibility(View.INVISIBLE);
			}else{
				footerview.setVisibility(View.VISIBLE);
				footerview.findViewById(R.id.progress).setVisibility(View.VISIBLE);
				((TextView)footerview.findViewById(R.id.load_more)).setText("正在加载...");
				((TextView)footerview.findViewById(R.id.load_more)).setTextColor(Color.parseColor("#666666"));
			}
			
			// Called after every load, including load-more, so the pull header is always released.
			mPtrFrame.refreshComplete();
			super.onPostExecute(result);
		}
	}
	  
}
