/*
 * Feeds a list of bank cards into a list view, one row per card showing its bank logo and card
 * number. When the list is empty or null it still reports one row, and that row shows a
 * placeholder image with no text. Rows reuse recycled views through a tag-held holder. Logos are
 * loaded from assets through MainActivity.instance's image loader, so that instance must exist
 * when rows are drawn.
 */
package com.galsatra.licai.bankcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.R;
import com.galsatra.licai.model.BankCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的银行卡
 * 
 */
public class BankListAdapter extends BaseAdapter {
	List<BankCard> bankcards = new ArrayList<BankCard>();
	Context context;
	private LayoutInflater mInflater;

	public BankListAdapter(Context context) {
		super();
		this.context = context;
		mInflater= LayoutInflater.from(context);
		

	}

	/**
	 * 设置银行卡数据
	 */
	public void setBankCards(List<BankCard> bankcards) {
		// Replaces the reference only. The caller must call notifyDataSetChanged to redraw.
		this.bankcards = bankcards;
	}

	public List<BankCard> getBankcards() {
		return bankcards;
	}

	@Override
	public int getCount() {
		// A null or empty list still counts as 1, so a single placeholder row is drawn.
		return (bankcards == null || bankcards.size() == 0) ? 1 : bankcards.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		LineHolder bankcardHolder;
		if (convertView == null) {
			bankcardHolder = new LineHolder();
			convertView = mInflater.inflate(R.layout.item_mybank, null);
			bankcardHolder.bankView = (ImageView) convertView.findViewById(R.id.imageView1);
			bankcardHolder.bankCodeText = (TextView) convertView.findViewById(R.id.annualRate);
			convertView.setTag(bankcardHolder);
		} else {
			bankcardHolder = (LineHolder) convertView.getTag();
		}
		if (bankcards == null || bankcards.size() == 0) {
			bankcardHolder.bankView.setImageResource(R.drawable.bank_0);
			bankcardHolder.bankCodeText.setText("");
		} else {
			BankCard bankcard = bankcards.get(position);
			String imgurl = "assets://bank/" + bankcard.getBankId().toLowerCase() + ".png";
			MainActivity.instance.imageLoader.displayImage(imgurl, bankcardHolder.bankView, MainActivity.instance.options);
			bankcardHolder.bankCodeText.setText(bankcard.getCardNo());
		}
		return convertView;
	}
}
