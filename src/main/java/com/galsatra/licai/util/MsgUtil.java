/*
 * Shows short user messages in two styles, and both do nothing when the text is null or empty.
 * sendMsg places an AppMsg inside a given parent view with slide-in and slide-out animations.
 * sendToast shows a gray, fading SuperToast whose type string chooses its duration and whether a
 * check icon is shown.
 */
package com.galsatra.licai.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.github.johnpersano.supertoasts.SuperToast;
import com.galsatra.licai.R;
import com.galsatra.licai.basic.AppMsg;

public class MsgUtil {
	public static void sendMsg(final Activity activity,ViewGroup view,final String msg){
		if (msg != null && !msg.equals("")) {
			AppMsg.Style style = new AppMsg.Style(
					3000,R.color.orange);
			final AppMsg appMsg = AppMsg.makeText(activity, msg, style);
			// The message is attached to the given view group instead of the activity's default
			// container.
			appMsg.setParent(view);
			appMsg.setAnimation(android.R.anim.slide_in_left, 
					android.R.anim.slide_out_right);
			appMsg.show();
		}
	}
	public static void sendToast(final Activity activity,String type,String msg) {
		if (msg != null && !msg.equals("")) {
			SuperToast superToast = new SuperToast(activity);
			superToast.setText(msg);
			superToast.setAnimations(SuperToast.Animations.FADE);
			superToast.setBackground(SuperToast.Background.GRAY);
			superToast.setTextSize(SuperToast.TextSize.SMALL);
			// type must be non-null because it is compared with type.equals; an unknown type keeps
			// SuperToast's default duration and shows no icon.
			if(type.equals("info")){
				superToast.setDuration(SuperToast.Duration.MEDIUM);				
			}else if(type.equals("error")){
				superToast.setDuration(SuperToast.Duration.MEDIUM);
			}else if(type.equals("right")){
				// Only "right" adds the icon above the text.
				superToast.setIcon(R.drawable.toast_right,SuperToast.IconPosition.TOP);
				superToast.setDuration(SuperToast.Duration.MEDIUM);
			}
			superToast.show();
		}
	}
}
