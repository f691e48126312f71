package com.renvotec.view.wheelcity.adapters;

import android.content.Context;

import com.zf.iosdialog.R;

/**
 * The simplest adapter for the wheel.
 * It accepts an array of objects in constructor and returns text
 * for these objects.
 * If some object is instance of CharSequence,
 * 	it is returned as is. Otherwise method
 *  Object#toString() will be invoked.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	
	// items
	private T items[];

	/**
	 * Constructor
	 * @param context the current context
	 * @param items the items
	 */
	public ArrayWheelAdapter(Context context, T items[]) {
		super(context, R.layout.wheelcity_country_layout, 0);
		
		// Item text goes into the wheelcity_country_name view of each row.
		setItemTextResource(R.id.wheelcity_country_name);
		this.items = items;
	}

	/**
	 * Returns null for an index outside 0 to items.length - 1.
	 */
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			} else {
				// Objects that are not CharSequence are shown through toString().
				return item.toString();
			}
		}
		return null;
	}

	public int getItemsCount() {
		return items.length;
	}
}
