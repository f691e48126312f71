/*
 * Shows a centered dialog listing supported banks by logo with a single checkbox choice, and
 * writes the confirmed bank back into the TextView given to the constructor. getData fills
 * banksupports and bitmaplist in parallel from three string arrays and asset images before the
 * adapter is built, so row i shows bitmaplist entry i and confirms banksupports entry i. Row taps
 * only move currentitem and redraw. The confirm button reads currentitem, and cancel recycles
 * every decoded bitmap before closing.
 */
package com.galsatra.licai.bankcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsatra.licai.R;
import com.galsatra.licai.model.BankSupport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BankSelectDialog extends AlertDialog {

	private Context context;

	private TextView textView;

	private TextView adp_button1;

	private TextView adp_button2;

	private ListView listView;

	BankSupListAdapter adapter;

	private List<BankSupport> banksupports = new ArrayList<BankSupport>();

	/**
	 * Index of the checked row in banksupports, or -1 when no row is checked; the adapter draws
	 * every checkbox from this value alone.
	 */
	private int currentitem = -1;

	/**
	 * Logos decoded from assets, kept at the same index as the matching entry in banksupports.
	 */
	private List<Bitmap> bitmaplist = new ArrayList<Bitmap>();

	/**
	 * textView is the caller's field that receives the chosen bank's name as its text and the
	 * BankSupport object as its tag.
	 */
	public BankSelectDialog(Context context, TextView textView) {
		super(context);
		this.context = context;
		this.textView = textView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);
		listView = (ListView) findViewById(R.id.listview);
		adp_button1 = (TextView) findViewById(R.id.adp_button1);
		adp_button2 = (TextView) findViewById(R.id.adp_button2);
		getData();
		adapter = new BankSupListAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a new row selects it and tapping the checked row clears it: from -1, a
				// tap on row 2 gives 2, a second tap on row 2 gives -1, and a tap on row 3 then
				// gives 3.
				if (currentitem != position) {
					currentitem = position;
				} else {
					currentitem = -1;
				}
				adapter.notifyDataSetChanged();
			}

		});
		adp_button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing checked (-1), the caller's TextView is left unchanged and the
				// dialog just closes.
				if (currentitem >= 0) {
					BankSupport banksupport = banksupports.get(currentitem);
					textView.setText(banksupport.getBankName());
					textView.setTag(banksupport);
				}
				cancel();
			}
		});
		adp_button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// Sizes the window from the screen: on a 1080 by 1920 display it becomes 972 by 1152
		// pixels, cut to whole pixels by the int cast.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		lp.width = (int) (0.9F * wm.getDefaultDisplay().getWidth());
		lp.height = (int) (0.6F * wm.getDefaultDisplay().getHeight());
		dialogWindow.setAttributes(lp);

	}

	/**
	 * Reads the bankIds, bankNames and bankLogos arrays by the same index, so the name and logo
	 * arrays need at least as many entries as bankIds. Each logo string is used as an asset path.
	 */
	private void getData() {
		String[] bankIds = context.getResources().getStringArray(
				R.array.bankIds);
		String[] bankNames = context.getResources().getStringArray(
				R.array.bankNames);
		String[] banklogos = context.getResources().getStringArray(
				R.array.bankLogos);
		for (int i = 0; i < bankIds.length; i++) {
			BankSupport bankSupport = new BankSupport(bankIds[i],
					bankNames[i], banklogos[i]);
			banksupports.add(bankSupport);
			try {
				AssetManager assetManager = context.getAssets();
				InputStream is = assetManager.open(banklogos[i]);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				bitmaplist.add(i, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class BankSupListAdapter extends BaseAdapter {
		Context context;

		private LayoutInflater mInflater;

		public BankSupListAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count comes from banksupports, and getView looks up the logo at that same
			// position.
			return banksupports == null ? 0 : banksupports.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses the recycled row and its holder when one is passed in. The checkbox is set on
		 * every call because a reused row keeps the previous row's checked state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LineHolder banksupportHolder;
			if (convertView == null) {
				banksupportHolder = new LineHolder();
				convertView = mInflater.inflate(R.layout.item_banksup, null);
				banksupportHolder.bankView = (ImageView) convertView
						.findViewById(R.id.imageView1);
				banksupportHolder.checkbox = (CheckBox) convertView
						.findViewById(R.id.tintcheckbox);
				convertView.setTag(banksupportHolder);
			} else {
				// item已经存在，不需要重新创建
				banksupportHolder = (LineHolder) convertView.getTag();
			}
			if (currentitem == position) {
				banksupportHolder.checkbox.setChecked(true);
			} else {
				banksupportHolder.checkbox.setChecked(false);
			}
			banksupportHolder.bankView.setImageBitmap(bitmaplist.get(position));
			return convertView;
		}
	}

	/**
	 * Holder used by the adapter above; inside this class, this nested type is used rather than
	 * the package-level LineHolder, which has no checkbox.
	 */
	class LineHolder {
		public ImageView bankView;
		public CheckBox checkbox;
	}

	/**
	 * Recycles all decoded logos and empties the list before the normal cancel, so both buttons
	 * free the images on the way out.
	 */
	@Override
	public void cancel() {

		for (Bitmap bitmap : bitmaplist) {
			bitmap.recycle();
		}
		bitmaplist.clear();
		super.cancel();
	}
}
