/*
 * Binds each RecyclerView row to the Product at the same position in the static
 * FristActivity.productList, reporting zero items while that list is null. Each row's button and
 * body share two listener instances, and these read the Product from the clicked view's tag to
 * open ProductActivity with it. The tag therefore has to be reset on every bind. Status "2" or "5"
 * switches the button to a disabled background and a details label, though it stays clickable.
 */
package com.galsatra.licai.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.product.ProductActivity;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.ViewHolder> {

	/**
	 * These two instances serve every row, so they carry no per-row state and take the product
	 * from the view tag instead.
	 */
	ProductClick productBuy = new ProductClick("buy");
	ProductClick productDetail = new ProductClick("detail");
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		Product product = FristActivity.productList.get(position);
		holder.productname.setText(product.getProdName());
		holder.textView4.setText(product.getAnnualRate());
		holder.textView6.setText(product.getPeriod());
		holder.textView7.setText(product.getPeriodDesc());
		// 产品状态
		if (product.getProdStatus().equals("2")
				|| product.getProdStatus().equals("5")) {
			holder.button1.setBackgroundResource(R.drawable.login_bg_disabled);
			holder.button1.setText("查看详情");
		} else {
			holder.button1.setBackgroundResource(R.drawable.button_sendsms_bg);
			holder.button1.setText("立即购买");
		}
		// The tags are reset on every bind so a recycled holder points at its new product rather
		// than the one it showed before.
		holder.button1.setTag(product);
		holder.button1.setOnClickListener(productBuy);
		holder.relativeLayout1.setTag(product);
		holder.relativeLayout1.setOnClickListener(productDetail);
	
	}

	@Override
	public int getItemCount() {
		// A null list reports zero rows, so binding never touches it until it is set.
		return FristActivity.productList != null ? FristActivity.productList.size() : 0;
	}
	
	class ProductClick implements View.OnClickListener{
		String type;
		public ProductClick(String type) {
			this.type = type;
			
		}
		@Override
		public void onClick(View v) {
			// MainActivity.instance serves as the Context, not the clicked view's. Passing the
			// product as an extra requires Product to be Serializable or Parcelable.
			Intent intent = new Intent(MainActivity.instance,ProductActivity.class);
			Product product = (Product) v.getTag();
			intent.putExtra("product", product);
			MainActivity.instance.startActivity(intent);
			
		}
	}
	
	//自定义的ViewHolder,持有每个item的所有界面控件 
	public static class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * button1 is looked up as a TextView, so the layout's button1 must be a TextView or a
		 * subclass of one.
		 */
		TextView productname,textView4,textView6,textView7,button1;
		RelativeLayout relativeLayout1;
		public ViewHolder(View view) {
			super(view);
			productname = (TextView)view.findViewById(R.id.productname);
			textView4 = (TextView)view.findViewById(R.id.textView4);
			textView6 = (TextView)view.findViewById(R.id.textView6);
			textView7 = (TextView)view.findViewById(R.id.textView7);
			button1 = (TextView)view.findViewById(R.id.button1);
			relativeLayout1 = (RelativeLayout)view.findViewById(R.id.relativeLayout1);
		}

	}

}
