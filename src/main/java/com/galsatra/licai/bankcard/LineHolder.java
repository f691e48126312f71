/*
 * Holds a row's logo view and code text so a reused list row needs no fresh view lookups.
 */
package com.galsatra.licai.bankcard;

import android.widget.ImageView;
import android.widget.TextView;

class LineHolder {
	public ImageView bankView;
	public TextView bankCodeText;
}
