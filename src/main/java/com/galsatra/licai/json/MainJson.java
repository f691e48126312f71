/*
 * Sends one JSON request per public method to the address in JsonUtil.strurl and turns the JSON
 * reply into a JsonReData result. Each method opens an HttpURLConnection, writes the request
 * object from JsonUtil.createJSONObject as UTF-8 bytes, reads the whole reply into one string, and
 * branches on its respCode field. On "0000" it copies chosen fields of the reply's data object
 * into the result, either as a list of string maps or a single value through setDefaultValue, or
 * as named values through putdata. Otherwise it stores respMsg. Any exception turns the result
 * into a failure, and JsonUtil.closeConn runs in every case.
 */
package com.galsatra.licai.json;

import com.galsatra.licai.model.JsonReData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods with local variables, so nothing is kept between calls and the methods
 * can be called in any order.
 */
public class MainJson {

	/**
	 * 获得首页的广告的json数据
	 */
	public static JsonReData getBanner(String bannerFlag){
		// The three handles start as null so the finally block can pass them to closeConn even
		// when an earlier step threw before they were opened.
		BufferedReader br= null;
		HttpURLConnection hc = null;
		DataOutputStream out = null;
		JsonReData redata = new JsonReData();
		try {
			hc = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			// connect and getOutputStream must come before getInputStream, because asking for the
			// input stream is what sends the written body and waits for the server's reply.
			hc.connect();
			out = new DataOutputStream(hc.getOutputStream());
			
			JSONObject js = JsonUtil.createJSONObject("C006");
			JSONObject data = new JSONObject();
			// bannerFlag is the only caller input sent by any method here; with org.json, putting
			// a null value leaves the key out of data.
			data.put("bannerFlag", bannerFlag);
			js.put("data", data);
			
			out.write(js.toString().getBytes("UTF-8"));
			out.flush();
			// InputStreamReader is built without a charset, so the reply is first decoded with the
			// platform default charset.
			br = new BufferedReader(new InputStreamReader(hc.getInputStream()));
			
			StringBuffer rsbuf = new StringBuffer("");
			String line;
			// readLine drops the line breaks, so the lines are joined with no separator, which
			// JSON parsing does not need.
			while ((line = br.readLine()) != null) {
				// Each line is turned back into bytes with the platform default charset and
				// decoded again as UTF-8 before it is appended.
				line = new String(line.getBytes(),"UTF-8");
				rsbuf.append(line);
			}
			
			// An empty or non-JSON body makes this constructor throw, and a reply without respCode
			// or respMsg makes getString throw. Both cases end in the catch with suss false, so
			// respMsg is required even on success.
			JSONObject reobj = new JSONObject(rsbuf.toString());
			String respCode = reobj.getString("respCode");
			String respMsg = reobj.getString("respMsg");

				if ("0000".equals(respCode)) {
					// Success is set before any data field is read. If a field is missing or has
					// the wrong type, the catch sets suss back to false, with no respCode set.
					redata.setSuss(true);
					
					List<Map<String,String>> bannerlist = new ArrayList<Map<String,String>>();

					// The cast throws ClassCastException if data is not a JSON object, and the
					// catch handles it like any other failure.
					JSONObject da =  (JSONObject)reobj.get("data");
					
					JSONArray listjson = da.getJSONArray("list");
				
					// An empty list runs no iterations and gives a success with an empty list.
					// Every entry needs all three keys: one missing key aborts the whole call
					// rather than skipping that entry.
					for (int i = 0; i < listjson.length(); i++) {
						JSONObject jsonobj = listjson.getJSONObject(i);
						Map<String,String> map = new HashMap<String, String>();
						map.put("picUrl", jsonobj.getString("picUrl"));
						map.put("locateUrl", jsonobj.getString("locateUrl"));
						map.put("locationFlag", jsonobj.getString("locationFlag"));
						bannerlist.add(map);
					}
					redata.setDefaultValue(bannerlist);
				}else{
					redata.setSuss(false);
					redata.setRespMsg(respMsg);
				}
				// respCode is recorded on both branches, but only when parsing got this far. An
				// exception leaves it unset.
				redata.setRespCode(respCode);
			
			
		} catch (Exception e1) {
			// Only suss changes here, so respMsg and respCode keep whatever JsonReData starts
			// with, and a caller cannot tell a network error from a malformed reply.
			redata.setSuss(false);
			
			e1.printStackTrace();
		}
		finally{
			JsonUtil.closeConn(out, br, hc);
		}
		return redata;
	}
	
	
	/**
	 * 我的投资概要信息
	 */
	public static JsonReData getMyMoney(){
		BufferedReader br = null;
		HttpURLConnection hc = null;
		DataOutputStream out = null;
			//false代表失败 ，ture代表成功
			
		JsonReData redata = new JsonReData();
			
		try {
			hc = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			hc.connect();
			out = new DataOutputStream(hc.getOutputStream());
			// Unlike getBanner, no data object is added. The request carries only what
			// createJSONObject builds for "A003".
			JSONObject js = JsonUtil.createJSONObject("A003");
			out.write(js.toString().getBytes("UTF-8"));
			out.flush();
			br = new BufferedReader(new InputStreamReader(hc.getInputStream()));
			
			StringBuffer rsbuf = new StringBuffer("");
			String line;
			while ((line = br.readLine()) != null) {
				line = new String(line.getBytes(),"UTF-8");
				rsbuf.append(line);
			}
			
			JSONObject reobj = new JSONObject(rsbuf.toString());
			String respCode = reobj.getString("respCode");
			String respMsg = reobj.getString("respMsg");
			
			if("0000".equals(respCode)){
				redata.setSuss(true);
				
				JSONObject  data = (JSONObject)reobj.get("data");
			
				// Each value is read with getString and stored under the same key it has in the
				// reply, so callers look values up by the reply's field names.
				redata.putdata("totalAsset", data.getString("totalAsset"));
				redata.putdata("bankCardNum", data.getString("bankCardNum"));
				redata.putdata("banlance", data.getString("banlance"));
				redata.putdata("actRate", data.getString("actRate"));
				redata.putdata("qxPayAmount", data.getString("qxPayAmount"));
				redata.putdata("bondAmount", data.getString("bondAmount"));
				redata.putdata("actRate", data.getString("actRate"));
				redata.putdata("allProfitAmt", data.getString("allProfitAmt"));
				redata.putdata("extraToActiveCapital", data.getString("extraToActiveCapital"));
				
			}else{
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			
			redata.setRespCode(respCode);
			
		
		} catch (Exception e1) {
			redata.setSuss(false);
			e1.printStackTrace();
		}finally{
			JsonUtil.closeConn(out, br, hc);
		}
		return redata;
		
	}
	
	//邀请达人排行数据
	public static JsonReData getRankTop(){
		BufferedReader br = null;
		HttpURLConnection hc = null;
		DataOutputStream out = null;
			
		JsonReData redata = new JsonReData();
			
		try {
			hc = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			hc.connect();
			out = new DataOutputStream(hc.getOutputStream());
			// The flow is the same as in getBanner, but each list entry becomes a map of mobile,
			// name, balance and grade.
			JSONObject js = JsonUtil.createJSONObject("Y001");
			out.write(js.toString().getBytes("UTF-8"));
			out.flush();
			br = new BufferedReader(new InputStreamReader(hc.getInputStream()));
			
			StringBuffer rsbuf = new StringBuffer("");
			String line;
			while ((line = br.readLine()) != null) {
				line = new String(line.getBytes(),"UTF-8");
				rsbuf.append(line);
			}
			
			JSONObject reobj = new JSONObject(rsbuf.toString());
			String respCode = reobj.getString("respCode");
			String respMsg = reobj.getString("respMsg");
			
			if("0000".equals(respCode)){
				redata.setSuss(true);
				
				List<Map<String,String>> ranklist = new ArrayList<Map<String,String>>();

				JSONObject da =  (JSONObject)reobj.get("data");
				
				JSONArray listjson = da.getJSONArray("list");
			
				for (int i = 0; i < listjson.length(); i++) {
					JSONObject jsonobj = listjson.getJSONObject(i);
					Map<String,String> map = new HashMap<String, String>();
					map.put("mobile", jsonobj.getString("mobile"));
					map.put("name", jsonobj.getString("name"));
					map.put("balance", jsonobj.getString("balance"));
					map.put("grade", jsonobj.getString("grade"));
					ranklist.add(map);
				}
				// The list keeps the order of the reply's array, and it is stored only after the
				// loop has read every entry.
				redata.setDefaultValue(ranklist);
				
			}else{
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			
			redata.setRespCode(respCode);
			
		
		} catch (Exception e1) {
			redata.setSuss(false);
			e1.printStackTrace();
		}finally{
			JsonUtil.closeConn(out, br, hc);
		}
		return redata;
		
	}
	
	
	//邀请达人排行
		public static JsonReData getUserRank(){
			BufferedReader br = null;
			HttpURLConnection hc = null;
			DataOutputStream out = null;
				
			JsonReData redata = new JsonReData();
				
			try {
				hc = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
				hc.connect();
				out = new DataOutputStream(hc.getOutputStream());
				JSONObject js = JsonUtil.createJSONObject("Y002");
				out.write(js.toString().getBytes("UTF-8"));
				out.flush();
				br = new BufferedReader(new InputStreamReader(hc.getInputStream()));
				
				StringBuffer rsbuf = new StringBuffer("");
				String line;
				while ((line = br.readLine()) != null) {
					line = new String(line.getBytes(),"UTF-8");
					rsbuf.append(line);
				}
				
				JSONObject reobj = new JSONObject(rsbuf.toString());
				String respCode = reobj.getString("respCode");
				String respMsg = reobj.getString("respMsg");
				
				if("0000".equals(respCode)){
					redata.setSuss(true);
					

					// No list is built here. Four strings from data go into the result through
					// putdata, and any one missing key fails the call before any of them is
					// stored.
					JSONObject da =  (JSONObject)reobj.get("data");
					String totalBalance = da.getString("totalBalance");
					String userBalance = da.getString("userBalance");
					String inviteBalance = da.getString("inviteBalance");
					String userTopNo = da.getString("userTopNo");
					redata.putdata("totalBalance", totalBalance);
					redata.putdata("userBalance", userBalance);
					redata.putdata("inviteBalance", inviteBalance);
					redata.putdata("userTopNo", userTopNo);
					
					
				}else{
					redata.setSuss(false);
					redata.setRespMsg(respMsg);
				}
				
				redata.setRespCode(respCode);
				
			
			} catch (Exception e1) {
				redata.setSuss(false);
				e1.printStackTrace();
			}finally{
				
				JsonUtil.closeConn(out, br, hc);
			}
			return redata;
			
		}
		
		//邀请达人明细
			public static JsonReData getUserRankDetail(){
				BufferedReader br = null;
				HttpURLConnection hc = null;
				DataOutputStream out = null;
					
				JsonReData redata = new JsonReData();
					
				try {
					hc = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
					hc.connect();
					out = new DataOutputStream(hc.getOutputStream());
					// The flow is the same as in getRankTop, but each entry carries investStatus
					// in place of grade.
					JSONObject js = JsonUtil.createJSONObject("Y003");
					out.write(js.toString().getBytes("UTF-8"));
					out.flush();
					br = new BufferedReader(new InputStreamReader(hc.getInputStream()));
					
					StringBuffer rsbuf = new StringBuffer("");
					String line;
					while ((line = br.readLine()) != null) {
						line = new String(line.getBytes(),"UTF-8");
						rsbuf.append(line);
					}
					
					JSONObject reobj = new JSONObject(rsbuf.toString());
					String respCode = reobj.getString("respCode");
					String respMsg = reobj.getString("respMsg");
					
					if("0000".equals(respCode)){
						redata.setSuss(true);
						
						List<Map<String,String>> detaillist = new ArrayList<Map<String,String>>();

						JSONObject da =  (JSONObject)reobj.get("data");
						
						JSONArray listjson = da.getJSONArray("list");
					
						// A missing key in any entry throws, and the entries already read are lost
						// because detaillist is stored only after the loop ends.
						for (int i = 0; i < listjson.length(); i++) {
							JSONObject jsonobj = listjson.getJSONObject(i);
							Map<String,String> map = new HashMap<String, String>();
							map.put("name", jsonobj.getString("name"));
							map.put("mobile", jsonobj.getString("mobile"));
							map.put("balance", jsonobj.getString("balance"));
							map.put("investStatus", jsonobj.getString("investStatus"));
							detaillist.add(map);
						}
						redata.setDefaultValue(detaillist);
						
					}else{
						redata.setSuss(false);
						redata.setRespMsg(respMsg);
					}
					
					redata.setRespCode(respCode);
					
				
				} catch (Exception e1) {
					redata.setSuss(false);
					e1.printStackTrace();
				}finally{
					JsonUtil.closeConn(out, br, hc);
				}
				return redata;
				
			}
			
			
			//h5交互秘钥
			public static JsonReData getH5Key(){
				BufferedReader br = null;
				HttpURLConnection hc = null;
				DataOutputStream out = null;
					
				JsonReData redata = new JsonReData();
					
				try {
					hc = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
					hc.connect();
					out = new DataOutputStream(hc.getOutputStream());
					JSONObject js = JsonUtil.createJSONObject("C007");
					out.write(js.toString().getBytes("UTF-8"));
					out.flush();
					br = new BufferedReader(new InputStreamReader(hc.getInputStream()));
					
					StringBuffer rsbuf = new StringBuffer("");
					String line;
					while ((line = br.readLine()) != null) {
						line = new String(line.getBytes(),"UTF-8");
						rsbuf.append(line);
					}
					
					JSONObject reobj = new JSONObject(rsbuf.toString());
					String respCode = reobj.getString("respCode");
					String respMsg = reobj.getString("respMsg");
					
					if("0000".equals(respCode)){
						redata.setSuss(true);
						
						JSONObject da =  (JSONObject)reobj.get("data");
					
						// The authCode string itself becomes the default value, not a list of maps
						// as in the other list methods, so callers must read it as a String.
						String authCode = da.getString("authCode");
						
						redata.setDefaultValue(authCode);
						
						
					}else{
						redata.setSuss(false);
						redata.setRespMsg(respMsg);
					}
					
					redata.setRespCode(respCode);
					
				
				} catch (Exception e1) {
					// As in the other methods, suss may already have been set to true before a
					// field read failed, and it is reset to false here.
					redata.setSuss(false);
					e1.printStackTrace();
				}finally{
					JsonUtil.closeConn(out, br, hc);
				}
				return redata;
				
			}
}
