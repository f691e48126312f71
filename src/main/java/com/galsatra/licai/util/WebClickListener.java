/*
 * Click listener that opens a web page with a fresh key. On click it reads the URL from the
 * clicked view's tag and fetches a key through MainJson.getH5Key in the background. It then opens
 * WebViewActivity with that URL, with its query removed and key, platform and timestamp parameters
 * added. The url and appKey fields pass data from the background step to onPostExecute, and one
 * listener instance runs at most one request at a time.
 */
package com.galsatra.licai.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.galsatra.licai.MainActivity;
import com.galsatra.licai.json.MainJson;
import com.galsatra.licai.main.WebViewActivity;
import com.galsatra.licai.model.JsonReData;

public class WebClickListener implements View.OnClickListener{
	GetDataTask getDataTask;
	String url;
	String appKey;
	@Override
	public void onClick(View v) {
		String url=(String) v.getTag();
		// Clicks arriving while a fetch is still running are ignored, even from a different view
		// that shares this listener.
		if(getDataTask==null||getDataTask.getStatus() == AsyncTask.Status.FINISHED){
			getDataTask=new GetDataTask();
			getDataTask.execute(url);
		}
	}
	private class GetDataTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String...param) {
			JsonReData jsonReData = MainJson.getH5Key();
			if (jsonReData.isSuss()) {
				appKey=(String) jsonReData.getDefaultValue();
				// url is stored only on success, which is the only case where onPostExecute reads
				// it.
				url=param[0];
				return "intent";
			} else {
				return jsonReData.getRespMsg();
			}
		}

		@Override
		protected void onPostExecute(String jsonResult) {
			if ("intent".equals(jsonResult)) {
				// MainActivity.instance is used as the context, not the clicked view's activity.
				Intent intent = new Intent(
						MainActivity.instance,WebViewActivity.class);
				// drop any existing query before appending the key parameters
				if(url.indexOf("?")>-1){
					url=url.substring(0, url.indexOf("?"));
				}
				// A tag of "page?a=1" with key K becomes "page?appKey=K&appType=android&time="
				// followed by the current milliseconds.
				intent.putExtra("url", new StringBuilder(url)
					.append("?appKey=").append(appKey).append("&appType=android&time=")
					.append(System.currentTimeMillis()).toString());
				MainActivity.instance.startActivity(intent);
			} else {
				// A failed fetch shows the server's message; an empty message shows nothing.
				MsgUtil.sendToast(MainActivity.instance, "error", jsonResult);
			}
		}
	}
	
}
