/*
 * Binds a list of Product objects to rows of item_current_list, reusing row views through a
 * LineHolder kept in each view's tag. Each row shows name, rate, period, remaining and minimum
 * amounts, an optional cashback icon and a buy button whose state follows the product status. Row
 * and button clicks go to two shared ClickListener instances. Each reads the Product from the
 * clicked view's tag: the row opens the product details, the button runs login and identity checks
 * before purchase. getItem returns null and getItemId 0, so callers read rows through getProducts.
 */
package com.galsatra.licai.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsatra.licai.FristActivity;
import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.product.BuyProductActivity;
import com.galsatra.licai.product.ProductActivity;
import com.galsatra.licai.user.LoginActivity;
import com.galsatra.licai.user.NameVerifyActivity;
import com.galsatra.licai.util.DensityUtil;
import com.galsatra.licai.util.FormatUtil;
import com.galsatra.licai.util.MsgUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter
{
	 private LayoutInflater	mInflater	;
	 Context context ;

	/**
	 * getProducts returns this same list object. ProductFragment replaces it through setProducts
	 * right before each notifyDataSetChanged.
	 */
	List<Product> products = new ArrayList<Product>() ;
	/**
	 * The context is kept, but every screen launched from here uses MainActivity.instance as its
	 * context.
	 */
	public ProductListAdapter(Context context){
		this.context = context ;
		mInflater = LayoutInflater.from(context);
	}
	/**
	 * One listener per role is shared by every row: "0" opens details, "1" starts the buy path;
	 * both find the product through the view's tag.
	 */
	ClickListener listenter  = new ClickListener("0") ;
	ClickListener listenter1  = new ClickListener("1") ;
	/**
	 * adddata and addAll change whichever list was last passed to setProducts, in place.
	 */
	public void adddata(Product p){
		products.add(p) ;
	}
	public void addAll(List<Product> ps){
		products.addAll(ps) ;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public List<Product> getProducts() {
		return products;
	}

	@Override
	public int getCount() { 
		// A null list counts as zero rows rather than failing.
		return products == null ? 0 : products.size();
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		 
		LineHolder	lineHolder	= null ;
		// New row views get their children looked up once and cached in a LineHolder; recycled
		// views reuse the cached holder from their tag.
		if (convertView == null)
		{
			lineHolder = new LineHolder();

			convertView = mInflater.inflate(R.layout.item_current_list, null);
			lineHolder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			lineHolder.annualRate = (TextView) convertView.findViewById(R.id.annualRate);
			lineHolder.textView4 = (TextView) convertView.findViewById(R.id.textView4);
			lineHolder.textView5 = (TextView) convertView.findViewById(R.id.textView5);
			lineHolder.textView6 = (TextView) convertView.findViewById(R.id.textView6);
			lineHolder.textView7 = (TextView) convertView.findViewById(R.id.textView7);
			lineHolder.textView9 = (TextView) convertView.findViewById(R.id.textView9);
			lineHolder.textView10 = (TextView) convertView.findViewById(R.id.textView10);
			lineHolder.relativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
			lineHolder.button1 = (Button) convertView.findViewById(R.id.button1);
			lineHolder.imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);

			convertView.setTag(lineHolder);
		}
		else
		{
			lineHolder	= (LineHolder) convertView.getTag();
		}

		Product  product =	products.get(position);
		lineHolder.annualRate.setText(product.getProdName());
			
		lineHolder.textView4.setText(product.getAnnualRate()); 
		lineHolder.textView6.setText(product.getPeriod()); 
		lineHolder.textView7.setText(product.getPeriodDesc()); 
		
		// The cashback icon is visible only when its URL is not the empty string; the image load
		// is requested either way.
		if(!"".equals(product.getReturnCashIconUrl())){
			lineHolder.imageView4.setVisibility(View.VISIBLE);
		}else{
			lineHolder.imageView4.setVisibility(View.INVISIBLE);
		}
		MainActivity.instance.imageLoader.displayImage(product.getReturnCashIconUrl(), lineHolder.imageView4, MainActivity.instance.options);
		// Status "2" or "5" disables the button with the sold-out label and shrinks imageView1 to
		// zero size. Other statuses enable it, with a 14 dp icon and a 4 dp left margin. Both
		// branches set every value because recycled rows may still carry the other state.
		if(product.getProdStatus().equals("2")|| product.getProdStatus().equals("5"))
		{
			lineHolder.button1.setEnabled(false);
			lineHolder.button1.setText("已满额");
			lineHolder.imageView1.setVisibility(View.INVISIBLE);

			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)lineHolder.imageView1.getLayoutParams();
			param.width = DensityUtil.dip2px(0);
			param.height = DensityUtil.dip2px(0);
			param.leftMargin = DensityUtil.dip2px(0);

		}
		else
		{
			lineHolder.button1.setEnabled(true);
			lineHolder.button1.setText("抢购");
			lineHolder.imageView1.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)lineHolder.imageView1.getLayoutParams();
			param.width = DensityUtil.dip2px(14);
			param.height = DensityUtil.dip2px(14);
			param.leftMargin = DensityUtil.dip2px(4);
		}
		lineHolder.textView9.setText(FormatUtil.formatMoney1(product.getRemainAmt()));
		// The tags must be reset on every bind, since recycled views would otherwise point the
		// shared listeners at a product from another row.
		lineHolder.button1.setTag(product);
		lineHolder.relativeLayout1.setTag(product);
		lineHolder.textView10.setText(product.getMinAmt());
		
		lineHolder.button1.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				Intent it = new Intent(MainActivity.instance,ProductActivity.class);
				
				it.putExtra("product", (Product)v.getTag());
				MainActivity.instance.startActivity(it);
			}
		});

		// setOnClickListener replaces the listener set just above, so the button takes the buy
		// path and the row area the details path.
		lineHolder.button1.setOnClickListener(listenter1);
		lineHolder.relativeLayout1.setOnClickListener(listenter);
		
		return convertView;
	}
	class ClickListener implements android.view.View.OnClickListener 
	{  
		String type ;
        public ClickListener(String type){
        	this.type = type ;
        }
        
		@Override
		public void onClick(View v) {
			// Buy path: a logged-out user goes to LoginActivity. A logged-in user whose identity
			// status is not "1" goes to NameVerifyActivity with an info toast. Only a verified
			// user reaches BuyProductActivity with the product.
			if("1".equals(type)){
				if(FristActivity.userstate){
					if("1".equals(FristActivity.user.getIdentitySt())){
						Intent it = new Intent(MainActivity.instance,BuyProductActivity.class);  
						it.putExtra("product", (Product)v.getTag());
						MainActivity.instance.startActivity(it);
					}else{
						Intent it = new Intent(MainActivity.instance,NameVerifyActivity.class);   
						MainActivity.instance.startActivity(it);
						MsgUtil.sendToast(MainActivity.instance, "info", "为了保障您的账户安全,请先进行实名认证.");
					}
				}else{
					Intent it = new Intent(MainActivity.instance,LoginActivity.class);    
					MainActivity.instance.startActivity(it);
				}
			}else{
				Intent it = new Intent(MainActivity.instance,ProductActivity.class);
				it.putExtra("product", (Product)v.getTag());
				MainActivity.instance.startActivity(it);
				
			}
		}  
	}
	
	/**
	 * Holds the child views of one row so that getView skips repeated findViewById calls on
	 * recycled views.
	 */
	class LineHolder
	{
		public ImageView	 imageView1;
		public TextView		 annualRate;
		public TextView		 textView4;
		public TextView		 textView5;
		public TextView		 textView6;
		public TextView		 textView7;
		public TextView		 textView9;
		public TextView      textView10;
		public RelativeLayout relativeLayout1;
		public Button		 button1	;
		public  ImageView    imageView4;

	}

}
