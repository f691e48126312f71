/*
 * Shows a list of MyProduct entries and opens MyProductDetailActivity for a tapped row. The owning
 * activity calls setProduct whenever its data arrives, which may be before or after onCreateView
 * has built the list; an early list is stored and handedEarly makes onCreateView apply it once the
 * ListView exists. The adapter reads myproducts directly, so replacing that field and notifying
 * the adapter is how the list is updated.
 */
package com.galsatra.licai.product;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.model.MyProduct;
import com.galsatra.licai.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class MyProductFragment extends Fragment {

	private View mView;
	private ListView listView1;

	private MyProductListAdapter mAdapter;
	/**
	 * Starts empty, so the adapter reports zero rows before any data arrives.
	 */
	List<MyProduct> myproducts = new ArrayList<MyProduct>();
	/**
	 * Set when setProduct comes before onCreateView, which then shows the list.
	 */
	private boolean handedEarly;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_myproductlist, container,false);
		listView1 = (ListView)mView.findViewById(R.id.listView1);
	
		mAdapter = new MyProductListAdapter();
		listView1.setAdapter(mAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent = new Intent(getActivity(), MyProductDetailActivity.class);
				// The row position indexes myproducts directly, since the adapter's getItem
				// returns null.
				intent.putExtra("myproduct", myproducts.get(arg2));
				startActivity(intent);
			}
		});
		// Replays a list that arrived before the views existed, now that listView1 and mAdapter
		// are set.
		if (handedEarly) {
			setProduct(myproducts);
		}
		
		return mView;
	}
	
	public void setProduct(List<MyProduct> myproducts) {
		// Before onCreateView, listView1 and mAdapter are still null, so the list is only stored.
		if (listView1 == null) {
			this.myproducts = myproducts;
			handedEarly = true;
			return;
		}
		// A null or empty list shows the noitem_bg background; a non-empty one shows a white
		// background.
		if (myproducts != null && myproducts.size() != 0) {
			listView1.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else {
			listView1.setBackgroundResource(R.drawable.noitem_bg);
		}
		
		this.myproducts = myproducts;
		mAdapter.notifyDataSetChanged();
	} 

	class MyProductListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Treats a null list as empty, since setProduct may store null.
			return myproducts == null ? 0 : myproducts.size();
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A new row stores its looked-up views in the tag, so a recycled row skips the
			// findViewById calls.
			LineHolder myproductHolder = null;
			if (convertView == null) {
				myproductHolder = new LineHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_myproduct, null);
				myproductHolder.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
				myproductHolder.imageView3 = (ImageView)convertView.findViewById(R.id.imageView3);
				// The holder's textView1 is the view with id annualRate, which here shows the loan
				// name.
				myproductHolder.textView1 = (TextView)convertView.findViewById(R.id.annualRate);
				myproductHolder.textView4 = (TextView)convertView.findViewById(R.id.textView4);
				
				convertView.setTag(myproductHolder);
			}else {
				myproductHolder = (LineHolder) convertView.getTag();
			}
			
		MyProduct myproduct = myproducts.get(position);
		MainActivity.instance.imageLoader.displayImage(myproduct.getLogUrl(), myproductHolder.imageView1,MainActivity.instance.options);
		myproductHolder.textView1.setText(myproduct.getLoanName());
		
		myproductHolder.textView4.setText(FormatUtil.formatMoney(myproduct.getLoanAmount()));
		
		// Status "1", "2" or "3" picks the matching badge; for any other value imageView3 is left
		// unchanged.
		if ("1".equals(myproduct.getStatus())) {
			myproductHolder.imageView3.setImageResource(R.drawable.productstat1);
		}else if("2".equals(myproduct.getStatus())){
			myproductHolder.imageView3.setImageResource(R.drawable.productstat2);
		}else if("3".equals(myproduct.getStatus())){
			myproductHolder.imageView3.setImageResource(R.drawable.productstat3);
		}

			return convertView;
		}

	}
	
	
	class LineHolder {
		public TextView textView4;
		public ImageView imageView3;
		public TextView textView1;
		public ImageView imageView1;
	}
	
}
