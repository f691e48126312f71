/*
 * Wraps a JSON-over-HTTP API as static calls, one per transaction code such as P001, T003 or A005.
 * Every method takes the same path: open a connection to JsonUtil.strurl, post the JSON built by
 * JsonUtil.createJSONObject for its code, adding a nested data object with the arguments when
 * there are any, then read the whole reply, parse it and copy fields into a new JsonReData. A
 * respCode of 0000 sets suss and fills either the default value, whose type differs by method, or
 * named entries through putdata; any other code stores respMsg instead. Apart from
 * JsonUtil.strurl, no state is kept between calls, and each call closes its own resources in
 * finally through JsonUtil.closeConn.
 */
package com.galsatra.licai.json;

import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.MyProduct;
import com.galsatra.licai.model.Order;
import com.galsatra.licai.model.Pay;
import com.galsatra.licai.model.Product;
import com.galsatra.licai.model.GalsaTraBao;
import com.galsatra.licai.model.GalsaTraBao2;
import com.galsatra.licai.model.Ticket;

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

public class ProductJson {

	/**
	 * Fetches GalsaTraBao data with code P001 and no data object. On success the default value is a
	 * GalsaTraBao with every field below filled; any missing field makes the whole call fail.
	 */
	public static JsonReData getGalsaTraBao() {		//祺享宝
		
		// Each call builds a fresh result holder, and no field of this class is shared between
		// calls. The suss, respCode, respMsg and payload a caller sees therefore describe only
		// this one exchange.
		JsonReData redata = new JsonReData();
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		// Declared outside the try so the finally block can pass all three to JsonUtil.closeConn.
		// Any of them is still null there if an earlier step threw, for example when the
		// connection could not be opened.
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			// The request body goes through this stream and is flushed before getInputStream is
			// called below. With HttpURLConnection, asking for the input stream completes the
			// request, so nothing can be written to the body after that point.
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("P001");// 创建一个JSONObject
			// The body is turned into UTF-8 bytes explicitly, so non-ASCII text in the request
			// does not depend on the platform's default charset.
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			// readLine strips line terminators, so a reply spread over several lines is joined
			// into one string; JSON needs no breaks between tokens. An empty body leaves sb empty,
			// and the JSONObject constructor below then throws.
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			// If the body is not a JSON object, the constructor throws and control goes to the
			// catch, which leaves suss false and sets no respCode.
			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			// respMsg is read from every reply before respCode is checked. A reply without respMsg
			// therefore fails in the catch even when respCode is 0000.
			String respMsg = result.getString("respMsg");
			
			// Only the exact string 0000 counts as success. Any other code, including a near match
			// such as 000 or 00000, takes the else branch and keeps the server's message.
			if ("0000".equals(respCode)){
				
				// If data is missing or is not a JSON object, get or the cast throws before
				// anything is set. If one of the fields below is missing, getString throws after
				// setSuss(true); the catch sets suss back to false, with no default value and no
				// respCode.
				JSONObject da = (JSONObject) result.get("data");
				redata.setSuss(true);
				GalsaTraBao qxb = new GalsaTraBao();
				qxb.setMinAmt(da.getString("minAmt")); 				//起投金额
				qxb.setMemMaxAmt(da.getString("memMaxAmt")); 		//单笔最高投资限额
				qxb.setAnnualRate(da.getString("annualRate")); 		//利率
				qxb.setTotalLines(da.getString("totalLines")); 		//总额度
				qxb.setRemainLines(da.getString("remainLines")); 	//剩余额度
				qxb.setStatus(da.getString("status")); 				//状态标识
				qxb.setHintMsg(da.getString("hintMsg")); 			//状态提示信息
				qxb.setOpenTime(da.getString("openTime")); 			//开售时间
				qxb.setDescription(da.getString("description")); 	//描述信息
				qxb.setPrivilege(da.getString("privilege")); 		//专享额度
				qxb.setActRate(da.getString("actRate")); 			//活动加息
				qxb.setActDesc(da.getString("actDesc")); 			//活动加息提示文案
				qxb.setRemainAddRate(da.getString("remainAddRate")); //剩余加息次数
				qxb.setInvestCount(da.getString("investCount")); 	//投资次数
				// The GalsaTraBao is stored only after all fourteen fields are read. A failed
				// parse leaves no partly filled object in redata.
				redata.setDefaultValue(qxb);

			} else {
				redata.setSuss(false);
				// On a server-reported failure there is no default value; respMsg carries the
				// server's explanation for the caller.
				redata.setRespMsg(respMsg);
			}
			// Set after the branch, so both success and server-reported failure carry the code. If
			// the catch runs before this line, respCode stays unset.
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			// Any failure in connecting, writing, reading or parsing ends here, so the caller sees
			// only suss false. The cause goes to standard error through printStackTrace.
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike and closes whichever of the three resources were
			// created.
			JsonUtil.closeConn(out, reader, connection);
		}
		// Exceptions from the try are caught, so the caller gets redata back in every path unless
		// closeConn itself throws.
		return redata;
	}


	/**
	 * Same exchange as getGalsaTraBao but with code P007, and it fills a GalsaTraBao2 instead. No
	 * data object is sent. Any of the nine fields missing from the reply aborts the parse.
	 */
	public static JsonReData getGalsaTraBao2() {		//祺享宝
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("P007");// 创建一个JSONObject
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				// As in getGalsaTraBao, data is fetched and cast before suss is set. A missing
				// data object therefore fails without suss ever becoming true, while a missing
				// field among the nine below throws after setSuss(true), and the catch turns it
				// back to false.
				JSONObject da = (JSONObject) result.get("data");
				redata.setSuss(true);
				GalsaTraBao2 qxb2 = new GalsaTraBao2();
				qxb2.setExpectProfit(da.getString("expectProfit")); 	//为祺计划预计收益(data)
				qxb2.setAnnualRate(da.getString("annualRate")); 		//为祺计划基础年利率(data)
				qxb2.setExtraRate(da.getString("extraRate")); 			//为祺计划额外利率(data)
				qxb2.setAllProfit(da.getString("allProfit")); 			//为祺计划累计收益(data)
				qxb2.setAllRegCount(da.getString("allRegCount")); 		//为祺计划累计参与人数(data)
				qxb2.setAllInvestAmt(da.getString("allInvestAmt")); 	//为祺计划累计投资金额(data)
				qxb2.setUserAmtFlag(da.getString("userAmtFlag")); 		//为祺计划温馨提示(data)
				qxb2.setNewFlag(da.getString("newFlag")); 				//为祺计划加息标志(data)
				qxb2.setActiveInvestCount(da.getString("activeInvestCount")); 				//祺计划活动投资次数(data)
				// The default value is set only once all nine fields have been read, so a failed
				// parse never leaves a partial GalsaTraBao2 behind.
				redata.setDefaultValue(qxb2);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			// Resets the true written before the field reads, so a reply that breaks off partway
			// still reports failure.
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}
	
	
	
	/**
	 * Fetches one page of products of a given type with code P002. type, pageNo and pageSize are
	 * sent as the strings given, with no range checks here. On success the default value is a List
	 * of Product in reply order.
	 */
	public static JsonReData getProductList(String type, String pageNo, String pageSize) {
		
		JsonReData redata = new JsonReData();
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("P002");// 创建一个JSONObject
			
			// The arguments go in a nested data object under param. JSONObject.put with a null
			// value removes that key, so a null argument is left out of the request rather than
			// sent as null.
			JSONObject data = new JSONObject();						// 产品列表(P002)
			data.put("type", type); 								//产品类型(data)
			data.put("pageSize", pageSize); 						//每页显示记录数(data)
			data.put("pageNo", pageNo); 							//当前页号(data)
			param.put("data", data);
			
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				// suss is set true before the list is parsed. A missing key in any entry throws,
				// the catch sets suss back to false, and the products built so far are dropped
				// because setDefaultValue runs only after the loop.
				redata.setSuss(true);
				List<Product> productlist = new ArrayList<Product>();
				JSONObject da = (JSONObject) result.get("data");
				// One icon URL at the data level is copied into every Product, so all entries
				// share the same value. The reply must contain it even when list is empty, or the
				// call fails.
				String returnCashIconUrl = da.getString("returnCashIconUrl");
				JSONArray listjson = da.getJSONArray("list");
				// Entries are kept in reply order. An empty list gives an empty List as the
				// default value, not null; a list of 3 entries gives 3 Products at indexes 0 to 2.
				for (int i = 0; i < listjson.length(); i++) {
					// getJSONObject throws if an entry is not a JSON object, and that fails the
					// whole call.
					JSONObject jsonobj = listjson.getJSONObject(i);
					Product product = new Product();
					product.setIdProduct(jsonobj.getString("idProduct"));		//产品ID(data)
					product.setProdName(jsonobj.getString("prodName"));			//产品名称(data)
					product.setLogUrl(jsonobj.getString("logUrl"));				//产品显示参数(data)
					product.setAnnualRate(jsonobj.getString("annualRate"));		//年利率(data)
					product.setExtraRate(jsonobj.getString("extraRate"));		//额外加息利率(data)
					product.setProgress(jsonobj.getString("progress"));			//进度(data)
					product.setPeriod(jsonobj.getString("period"));				//投资期限(data)
					product.setPeriodDesc(jsonobj.getString("periodDesc"));		//投资期限描述(data)
					product.setReturnType(jsonobj.getString("returnType"));		//还款方式(data)
					product.setProdFlag(jsonobj.getString("prodFlag"));			//产品特殊标识(data)
					product.setProdStatus(jsonobj.getString("prodStatus"));		//产品状态(data)
					product.setRemainAmt(jsonobj.getString("remainAmt"));		//剩余金额(data)
					product.setMinAmt(jsonobj.getString("minAmt"));				//起投金额(data)
					product.setReturnCashIconUrl(returnCashIconUrl);
					productlist.add(product);
				}
				redata.setDefaultValue(productlist);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Places an order with code T001 for amount amt of product prodId, together with the coupon
	 * fields tckAmt, tckType and tckId. On success no default value is set; orderId, realAmt and
	 * tckAmt go into the data map through putdata.
	 */
	public static JsonReData buy(String type, String prodId, String amt, String tckAmt, String tckType, String tckId) {		//立即购买
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T001");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 立即购买
			data.put("type", type); 							//产品类型(data)
			data.put("prodId", prodId); 						//产品ID(data)
			data.put("amt", amt); 								//购买金额(data)
			data.put("tckAmt", tckAmt); 							//优惠券金额(data)
			data.put("tckType", tckType); 							//优惠券类型(data)
			data.put("tckId", tckId); 							//优惠券ID(data)
			// All six arguments travel as strings inside data. Amounts are not parsed or checked
			// here, so their format is left to the caller and the server.
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				// Every value must be present once respCode is 0000, or the catch turns suss back
				// to false after some entries may already be stored. The stored orderId matches
				// the orderId parameter that sendPaySMS, payConfirm and withdrawals take.
				redata.putdata("orderId", da.getString("orderId"));
				redata.putdata("realAmt", da.getString("realAmt"));
				redata.putdata("tckAmt", da.getString("tckAmt"));
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Asks for a payment SMS with code T002. The nine arguments go into data unchanged; on success
	 * the default value is the smsToken from the reply.
	 */
	public static JsonReData sendPaySMS(String type, String orderId, String bankAmt, String accountAmt, String bankcardId, String bankcardNo, String bankMobile, String bankId, String cityCode) {		//发送支付短信
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T002");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();				// 发送支付短信(T002)
			data.put("type", type); 						//支付类型(data)
			data.put("orderId", orderId); 					//交易订单号(data)
			data.put("bankAmt", bankAmt); 					//银行支付金额(data)
			data.put("accountAmt", accountAmt); 				//账户支付金额(data)
			data.put("bankcardId", bankcardId); 				//银行卡ID(data)
			data.put("bankcardNo", bankcardNo); 				//银行卡号(data)
			data.put("bankMobile", bankMobile); 				//银行卡预留手机号(data)
			data.put("bankId", bankId); 						//银行ID(data)
			data.put("cityCode", cityCode); 					//城市码(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				// Uses get rather than getString, so smsToken keeps whatever JSON type the reply
				// gives it; a number stays a number. A missing key still throws. payConfirm takes
				// a smsToken argument alongside the SMS code valCode.
				redata.setDefaultValue(da.get("smsToken"));
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Confirms a payment with code T003. Besides the order, amount and card fields it sends
	 * valCode, smsToken and payPwd. Only respCode and respMsg are read from the reply; no data
	 * fields are parsed.
	 */
	public static JsonReData payConfirm(String type, String orderId, String bankAmt, String accountAmt, String valCode, String smsToken, String bankcardId, String bankcardNo, String bankMobile, String bankId, String cityCode, String payPwd) {		//支付确认
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T003");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 支付确认(T003)
			data.put("type", type); 							//支付类型(data)
			data.put("orderId", orderId); 						//交易订单号(data)
			data.put("bankAmt", bankAmt); 						//银行支付金额(data)
			data.put("accountAmt", accountAmt); 					//账户支付金额(data)
			data.put("valCode", valCode); 						//短信验证码(data)
			data.put("smsToken", smsToken); 						//短信认证码(data)
			data.put("bankcardId", bankcardId); 					//银行卡ID(data)
			data.put("bankcardNo", bankcardNo); 					//银行卡号(data)
			data.put("bankMobile", bankMobile); 					//银行卡预留手机号(data)
			data.put("bankId", bankId); 							//银行ID(data)
			data.put("cityCode", cityCode); 						//城市码(data)
			// payPwd goes into the same JSON body as the other fields, so it travels in whatever
			// form the caller hands in.
			data.put("payPwd", payPwd); 						//支付密码(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			// respCode is written here, before the branch, and again after it; both writes store
			// the same value.
			redata.setRespCode(respCode);
			if ("0000".equals(respCode)){
				redata.setSuss(true);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			// This catch leaves suss untouched. Every step that can throw runs before the respCode
			// branch, so after a failure suss holds whatever value JsonReData starts with, and
			// respCode stays unset.
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Withdrawal with code T004 for order orderId to card bankcardId, sending payPwd. Only the
	 * status is read from the reply.
	 */
	public static JsonReData withdrawals(String orderId, String bankcardId, String payPwd) {		//提现
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T004");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 提现(T004)
			data.put("orderId", orderId); 						//交易订单号(data)
			data.put("bankcardId", bankcardId); 					//银行卡ID(data)
			data.put("payPwd", payPwd); 						//支付密码(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			// No data object is read on success. A reply that carries one still parses, because
			// its fields are simply ignored.
			if ("0000".equals(respCode)){
				redata.setSuss(true);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			// As in payConfirm, the catch does not reset suss, so a failure leaves it at the
			// initial JsonReData value.
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Redeems the given amount from GalsaTraBao with code T005. Only the status is read.
	 */
	public static JsonReData redemingQXB(String amt, String payPwd) {	//祺享宝立即赎回
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			// amt is sent as the string given. Its format, such as the number of decimal places,
			// is left to the caller and the server.
			JSONObject param = JsonUtil.createJSONObject("T005");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 祺享宝立即赎回
			data.put("amt", amt); 								//赎回金额(data)
			data.put("payPwd", payPwd); 							//支付密码(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			// The catch does not set suss, so a failed exchange leaves it at its initial value
			// rather than an explicit false.
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Redeems amt and sends it to card bankcardId with code T006, along with cityCode and payPwd.
	 * Only the status is read from the reply.
	 */
	public static JsonReData redemingWithdrawalsQXB(String amt, String bankcardId, String cityCode, String payPwd) {	//祺享宝赎回并提现
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T006");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 祺享宝赎回并提现
			data.put("amt", amt); 								//赎回金额(data)
			data.put("bankcardId", bankcardId); 					//银行卡ID(data)
			data.put("cityCode", cityCode); 						//城市码(data)
			data.put("payPwd", payPwd); 							//支付密码(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			// Here too the catch leaves suss as constructed; callers should not read a missing
			// suss as success.
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Fetches one page of order records of txnType with code T007. Each list entry becomes an
	 * Order with four fields. getOrderList sends the same three arguments under code T012 and also
	 * reads flag.
	 */
	public static JsonReData getQXBOrderList(String txnType, String pageNo, String pageSize) {	//获取订单列表
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T007");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 获取订单列表
			data.put("txnType", txnType); 						//交易类型(data)
			data.put("pageNo", pageNo); 							//当前页号(data)
			data.put("pageSize", pageSize); 						//每页显示记录数(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				List<Order> orderlist = new ArrayList<Order>();
				JSONObject da = (JSONObject) result.get("data");
				// The data object must hold a list array; without one, getJSONArray throws and the
				// call fails even though suss was already set true.
				JSONArray listjson = da.getJSONArray("list");
				for (int i = 0; i < listjson.length(); i++) {
					JSONObject jsonobj = listjson.getJSONObject(i);
					Order order = new Order();
					order.setTxnTypeName(jsonobj.getString("txnTypeName"));			//名称(data)
					order.setAmt(jsonobj.getString("amt"));							//金额(data)
					order.setTxnType(jsonobj.getString("txnType"));					//类型(data)
					order.setOrderTime(jsonobj.getString("orderTime"));				//时间(data)
					orderlist.add(order);
				}
				// An empty list gives an empty List, not null, so callers can check size instead
				// of testing for null.
				redata.setDefaultValue(orderlist);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Sends pattern and type with code T008. On success four strings keyed profitTime,
	 * profitTimeWeek, currentTime and currentTimeWeek go into putdata, and no default value is
	 * set.
	 */
	public static JsonReData getT_1(String pattern, String type) {	//计算收益
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T008");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 计算收益
			data.put("pattern", pattern); 						//数据格式(data)
			data.put("type", type); 								//类型(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				// All four values must be present. Those stored before a missing key stay in
				// redata, but the catch turns suss back to false.
				redata.putdata("profitTime", da.getString("profitTime"));
				redata.putdata("profitTimeWeek", da.getString("profitTimeWeek"));
				redata.putdata("currentTime", da.getString("currentTime"));
				redata.putdata("currentTimeWeek", da.getString("currentTimeWeek"));
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Sends only tckId with code T009. The outcome is carried by suss, respCode and respMsg alone.
	 */
	public static JsonReData useTicket(String tckId) {	//早一天投入优惠券
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T009");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 早一天投入优惠券
			data.put("tckId", tckId); 							//优惠券ID(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			// As with the other status-only calls, this catch does not reset suss.
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Lists coupons for prodId, investAmt and tckType with code T010. The default value is a List
	 * of Ticket in reply order, empty when the reply's list is empty.
	 */
	public static JsonReData getAvailTicketList(String prodId, String investAmt, String tckType) {	//优惠券列表
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T010");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 优惠券列表
			data.put("prodId", prodId); 						//产品ID(data)
			data.put("investAmt", investAmt); 					//投资金额(data)
			data.put("tckType", tckType); 					//优惠券类型(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				List<Ticket> ticketlist = new ArrayList<Ticket>();
				JSONObject da = (JSONObject) result.get("data");
				JSONArray listjson = da.getJSONArray("list");
				for (int i = 0; i < listjson.length(); i++) {
					JSONObject jsonobj = listjson.getJSONObject(i);
					Ticket ticket = new Ticket();
					ticket.setTckId(jsonobj.getString("tckId"));				//优惠券ID(data)
					// The wire names differ from the setter names: tckAmt fills Rate and beginTime
					// fills StartTime. A change to the reply keys must follow these lines, not the
					// Ticket field names.
					ticket.setRate(jsonobj.getString("tckAmt"));				//优惠额度(data)
					ticket.setProfitPeriod(jsonobj.getString("profitPeriod"));		//加息天数(data)
					ticket.setStartTime(jsonobj.getString("beginTime"));			//开始时间(data)
					ticket.setEndTime(jsonobj.getString("endTime"));				//结束时间(data)
					// coming is required like every other key here; an entry without it makes the
					// whole list fail.
					ticket.setComing(jsonobj.getString("coming"));
					ticketlist.add(ticket);
				}
				redata.setDefaultValue(ticketlist);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Sends tckId with code T011. On success rate, startTime and endTime go into putdata under
	 * their wire names.
	 */
	public static JsonReData useTicketEffect(String tckId) {	//优惠券提前生效
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T011");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 优惠券提前生效
			data.put("tckId", tckId); 							//优惠券id(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				// If any of the three keys is missing, the entries stored before it stay in
				// redata, but suss goes back to false in the catch.
				redata.putdata("rate", da.getString("rate"));	//加息利率(data)
				redata.putdata("startTime", da.getString("startTime"));	//加息开始日期(data)
				redata.putdata("endTime", da.getString("endTime"));	//加息截至日期(data)
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	
	
	/**
	 * Fetches one product with code P003. The reply's data object is itself the product and
	 * carries the thirteen fields of a getProductList entry plus five more; the default value is a
	 * single Product.
	 */
	public static JsonReData getProduct(String idProduct) {	//产品详情
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("P003");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 产品详情(P003)
			data.put("idProduct", idProduct); 							//产品ID(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				Product product = new Product();
				product.setIdProduct(da.getString("idProduct"));		//产品ID(data)
				product.setProdName(da.getString("prodName"));			//产品名称(data)
				product.setLogUrl(da.getString("logUrl"));				//产品显示参数(data)
				product.setAnnualRate(da.getString("annualRate"));		//年利率(data)
				product.setExtraRate(da.getString("extraRate"));		//额外加息利率(data)
				product.setProgress(da.getString("progress"));			//进度(data)
				product.setPeriod(da.getString("period"));				//投资期限(data)
				product.setPeriodDesc(da.getString("periodDesc"));		//投资期限描述(data)
				product.setReturnType(da.getString("returnType"));		//还款方式(data)
				product.setProdFlag(da.getString("prodFlag"));			//产品特殊标识(data)
				product.setProdStatus(da.getString("prodStatus"));		//产品状态(data)
				product.setRemainAmt(da.getString("remainAmt"));		//剩余金额(data)
				product.setMinAmt(da.getString("minAmt"));				//起投金额(data)
				// These five keys appear only in the detail reply. A Product built by
				// getProductList leaves the matching setters uncalled.
				product.setProdInvAmt(da.getString("prodInvAmt"));		//产品金额(data)
				product.setFullTime(da.getString("fullTime"));			//满标时间(data)
				// Here returnCashIconUrl is read from the product's own data object.
				// getProductList instead reads it once beside the list and copies it into every
				// entry.
				product.setReturnCashIconUrl(da.getString("returnCashIconUrl"));//返现图标path(data)
				product.setReturnCashRule(da.getString("returnCashRule"));		//返现规则(data)
				product.setReturnTypeDetail(da.getString("returnTypeDetail"));	//还款方式描述(data)
				redata.setDefaultValue(product);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}
	
	
	/**
	 * Card data for GalsaTraBao with code P004 and no data object. The default value is a
	 * GalsaTraBao that also carries the rule texts from list as a map.
	 */
	public static JsonReData getGalsaTraBaoDetail() {	//首页祺享宝卡片
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("P004");// 创建一个JSONObject
			
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				GalsaTraBao qixiangbao = new GalsaTraBao();
				// P004 uses different wire names from P001 for the same GalsaTraBao fields:
				// profitRate fills AnnualRate, minInvestAmt fills MinAmt, and perMaxAmt fills
				// MemMaxAmt. Fields that only P001 fills, such as status and openTime, are never
				// set here.
				qixiangbao.setAnnualRate(da.getString("profitRate"));			//年利率(data)
				qixiangbao.setActivityRate(da.getString("activityRate"));		//活动加息利率(data)
				qixiangbao.setMinAmt(da.getString("minInvestAmt"));				//起投金额(data)
				qixiangbao.setMemMaxAmt(da.getString("perMaxAmt"));				//每人最大投资金额(data)
				qixiangbao.setActiveDesc(da.getString("activeDesc"));			//活动描述(data)
				qixiangbao.setHintMsg(da.getString("hintMsg"));					//提示语(data)
				qixiangbao.setRemainAddRate(da.getString("remainAddRate"));		//剩余加息次数(data)
				qixiangbao.setInvestCount(da.getString("investCount"));			//投资次数(data)
				
				// Each list entry maps prodRuleFlag to ruleContent. HashMap keeps one value per
				// key, so a repeated flag keeps the later entry: entries (A, x) then (A, y) leave
				// A mapped to y. The map's iteration order is not the reply order.
				Map<String, String> rules = new HashMap<String, String>();
				JSONArray listjson = da.getJSONArray("list");
				for (int i = 0; i < listjson.length(); i++) {
					JSONObject jsonobj = listjson.getJSONObject(i);
					String prodRuleFlag = jsonobj.getString("prodRuleFlag");
					String ruleContent = jsonobj.getString("ruleContent");
					rules.put(prodRuleFlag, ruleContent);
				}
				// The rules map is attached before setDefaultValue, so the stored GalsaTraBao
				// already carries it. An empty list gives an empty map, not null.
				qixiangbao.setRules(rules);
				
				redata.setDefaultValue(qixiangbao);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}
	
	
	
	/**
	 * Fetches purchase-card values with code P006 and no data object. Five strings go into
	 * putdata; perMaxAmt and minInvestAmt keep their wire names as keys, while annualRate uses the
	 * same key name as the P001 field.
	 */
	public static JsonReData buyGalsaTraBaoDetail() {	//购买祺享宝卡片
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("P006");// 创建一个JSONObject
			
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				// The keys match the reply names one for one, so callers look them up by the same
				// names the server sends.
				redata.putdata("annualRate", da.getString("annualRate"));		//年利率(data)
				redata.putdata("extraRate", da.getString("extraRate"));			//额外加息(data)
				redata.putdata("remainAmt", da.getString("remainAmt"));			//今日可投资金额(data)
				redata.putdata("perMaxAmt", da.getString("perMaxAmt"));			//单笔最大投资金额(data)
				redata.putdata("minInvestAmt", da.getString("minInvestAmt"));	//起投金额(data)
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Fetches one page of income records with code T012, using the same arguments as
	 * getQXBOrderList. Each entry also carries flag, so the default value is a List of Order with
	 * five fields set.
	 */
	public static JsonReData getOrderList(String txnType, String pageNo, String pageSize) {	//收益明细
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T012");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 收益明细
			data.put("txnType", txnType); 						//账户日志类型(data)
			data.put("pageNo", pageNo); 							//当前页号(data)
			data.put("pageSize", pageSize); 						//每页显示记录数(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				List<Order> orderlist = new ArrayList<Order>();
				JSONObject da = (JSONObject) result.get("data");
				JSONArray listjson = da.getJSONArray("list");
				for (int i = 0; i < listjson.length(); i++) {
					JSONObject jsonobj = listjson.getJSONObject(i);
					Order order = new Order();
					order.setTxnTypeName(jsonobj.getString("txnTypeName"));			//名称(data)
					order.setAmt(jsonobj.getString("amt"));							//金额(data)
					order.setTxnType(jsonobj.getString("txnType"));					//类型(data)
					order.setOrderTime(jsonobj.getString("orderTime"));				//时间(data)
					// flag is required in every entry. A reply item without it fails the call,
					// even though getQXBOrderList would accept the same item.
					order.setFlag(jsonobj.getString("flag"));
					
					orderlist.add(order);
				}
				redata.setDefaultValue(orderlist);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Fetches the available payment methods with code T013 and no data object. The default value
	 * is a List of Pay with ten string fields per entry, in reply order.
	 */
	public static JsonReData getPayFunction() {	//支付功能列表
		
		JsonReData redata = new JsonReData();
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T013");// 创建一个JSONObject
			
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				List<Pay> paylist = new ArrayList<Pay>();
				JSONObject da = (JSONObject) result.get("data");
				JSONArray listjson = da.getJSONArray("list");
				for (int i = 0; i < listjson.length(); i++) {
					JSONObject jsonobj = listjson.getJSONObject(i);
					Pay pay = new Pay();
					// Every key below must be present in every entry, including values such as
					// mobile or bankcardId that might not apply to every payment type; one missing
					// key fails the whole list.
					pay.setPayName(jsonobj.getString("payName"));					//支付方式名称(data)
					pay.setPayType(jsonobj.getString("payType"));					//支付类型(data)
					pay.setBankId(jsonobj.getString("bankId"));						//银行ID(data)
					pay.setBankcardId(jsonobj.getString("bankcardId"));				//银行卡ID(data)
					pay.setPayValue(jsonobj.getString("payValue"));					//账户可用余额(data)
					pay.setFlag(jsonobj.getString("flag"));							//标识(data)
					pay.setMobile(jsonobj.getString("mobile"));						//预留手机号(data)
					pay.setOnceLimitAmt(jsonobj.getString("onceLimitAmt"));			//单次可用额度(data)
					pay.setOnceLimitDesc(jsonobj.getString("onceLimitDesc"));		//单次限额描述(data)
					pay.setIsBindOpenCity(jsonobj.getString("isBindOpenCity"));		//是否需要绑定开户行城市(data)
					paylist.add(pay);
				}
				redata.setDefaultValue(paylist);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}
	
	/**
	 * Lists the caller's holdings of type with code A004. The default value is a List of
	 * MyProduct, and two account figures from the data level also go into putdata.
	 */
	public static JsonReData getMyProductList(String type) {	//我的投资列表
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("A004");// 创建一个JSONObject
			JSONObject data = new JSONObject();					// 我的投资列表
			
			data.put("type", type); 								//类型(data)
			param.put("data", data);
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				List<MyProduct> myProductlist = new ArrayList<MyProduct>();
				JSONObject da = (JSONObject) result.get("data");
				JSONArray listjson = da.getJSONArray("list");
				for (int i = 0; i < listjson.length(); i++) {
					JSONObject jsonobj = listjson.getJSONObject(i);
					MyProduct myProduct = new MyProduct();
					myProduct.setIdLoan(jsonobj.getString("idLoan"));					//债权ID(data)
					myProduct.setLoanName(jsonobj.getString("loanName"));				//债权名称(data)
					myProduct.setLogUrl(jsonobj.getString("logUrl"));					//产品显示参数(data)
					myProduct.setLoanAmount(jsonobj.getString("loanAmount"));			//债权金额(data)
					myProduct.setStatus(jsonobj.getString("status"));					//投资状态(data)
					myProductlist.add(myProduct);
				}
				// The list is stored before remainAmt and remainProfit are read. If either is
				// missing, the catch sets suss false while the list stays set as the default
				// value.
				redata.setDefaultValue(myProductlist);
				redata.putdata("remainAmt", da.getString("remainAmt"));					//剩余可提现金额(data)
				redata.putdata("remainProfit", da.getString("remainProfit"));			//剩余收益(data)
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}
	
	/**
	 * Fetches one holding by idLoan with code A005. Eleven reply values plus idLoan go into
	 * putdata, and the list of schedule nodes becomes the default value.
	 */
	public static JsonReData getMyProduct(String idLoan) {	//计划详情(祺计划)
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("A005");// 创建一个JSONObject
			JSONObject data = new JSONObject();					// 计划详情(祺计划)
			
			data.put("idLoan", idLoan); 							//债权ID(data)
			param.put("data", data);
			
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				redata.putdata("amt", da.getString("amt"));								//金额(data)
				redata.putdata("crtTime", da.getString("crtTime"));						//购买时间(data)
				redata.putdata("status", da.getString("status"));						//产品状态(data)
				redata.putdata("profitRate", da.getString("profitRate"));				//购买利率(data)
				redata.putdata("extraProfitRate", da.getString("extraProfitRate"));		//加息利率(data)
				redata.putdata("extraAmt", da.getString("extraAmt"));					//加息金额(data)
				redata.putdata("profitDate", da.getString("profitDate"));				//开始计息日期(data)
				redata.putdata("returnDate", da.getString("returnDate"));				//还款截止日期(data)
				redata.putdata("returnTypeDesc", da.getString("returnTypeDesc"));		//还款日期(data)
				redata.putdata("periodDesc", da.getString("periodDesc"));				//还款期限(data)
				redata.putdata("loanName", da.getString("loanName"));					//债权名称(data)
				// idLoan is copied from the argument rather than read from the reply, so it always
				// equals the requested id.
				redata.putdata("idLoan", idLoan);
				
				// Each node becomes a plain map with six fixed keys. A missing key in any node
				// fails the call after all the putdata values have already been stored.
				List<Map<String, String>> jihualist = new ArrayList<Map<String, String>>();
				JSONArray listjson = da.getJSONArray("list");
				for (int i = 0; i < listjson.length(); i++) {
					JSONObject jsonobj = listjson.getJSONObject(i);
					Map<String, String> jihua = new HashMap<String, String>();
					jihua.put("nodeName", jsonobj.getString("nodeName"));//节点描述(data)
					jihua.put("nodeStatus", jsonobj.getString("nodeStatus"));//节点状态(data)
					jihua.put("nodeAmt", jsonobj.getString("nodeAmt"));//金额(data)
					jihua.put("content", jsonobj.getString("content"));//说明(data)
					jihua.put("refundType", jsonobj.getString("refundType"));//退款方式(data)
					jihua.put("refundTime", jsonobj.getString("refundTime"));//退款时间(data)
					jihualist.add(jihua);
				}
				redata.setDefaultValue(jihualist);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}
	
	/**
	 * Same reply handling as getMyProduct but asks by idProduct with code A010, so the holding's
	 * id must come from the reply.
	 */
	public static JsonReData getMyProductByProId(String idProduct) {	//计划详情(祺计划)
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("A010");// 创建一个JSONObject
			JSONObject data = new JSONObject();					// 通过产品ID获取债权
			
			data.put("idProduct", idProduct); 							//产品ID(data)
			param.put("data", data);
			
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				redata.putdata("amt", da.getString("amt"));								//金额(data)
				redata.putdata("crtTime", da.getString("crtTime"));						//购买时间(data)
				redata.putdata("status", da.getString("status"));						//产品状态(data)
				redata.putdata("profitRate", da.getString("profitRate"));				//购买利率(data)
				redata.putdata("extraProfitRate", da.getString("extraProfitRate"));		//加息利率(data)
				redata.putdata("extraAmt", da.getString("extraAmt"));					//加息金额(data)
				redata.putdata("profitDate", da.getString("profitDate"));				//开始计息日期(data)
				redata.putdata("returnDate", da.getString("returnDate"));				//还款截止日期(data)
				redata.putdata("returnTypeDesc", da.getString("returnTypeDesc"));		//还款日期(data)
				redata.putdata("periodDesc", da.getString("periodDesc"));				//还款期限(data)
				redata.putdata("loanName", da.getString("loanName"));					//债权名称(data)
				// Read from the reply here, unlike getMyProduct, which echoes its argument; a
				// reply without idLoan fails the call.
				redata.putdata("idLoan", da.getString("idLoan"));
				
				List<Map<String, String>> jihualist = new ArrayList<Map<String, String>>();
				JSONArray listjson = da.getJSONArray("list");
				for (int i = 0; i < listjson.length(); i++) {
					JSONObject jsonobj = listjson.getJSONObject(i);
					Map<String, String> jihua = new HashMap<String, String>();
					jihua.put("nodeName", jsonobj.getString("nodeName"));//节点描述(data)
					jihua.put("nodeStatus", jsonobj.getString("nodeStatus"));//节点状态(data)
					jihua.put("nodeAmt", jsonobj.getString("nodeAmt"));//金额(data)
					jihua.put("content", jsonobj.getString("content"));//说明(data)
					jihua.put("refundType", jsonobj.getString("refundType"));//退款方式(data)
					jihua.put("refundTime", jsonobj.getString("refundTime"));//退款时间(data)
					jihualist.add(jihua);
				}
				redata.setDefaultValue(jihualist);
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}
	
	/**
	 * Fetches success-page values for an investment of investAmt in prodId with code T014. Eight
	 * strings go into putdata, and no default value is set.
	 */
	public static JsonReData getProductSucc(String prodId, String investAmt) {	//购买成功页面
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T014");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 购买成功页面
			data.put("prodId", prodId); 							//产品ID(data)
			data.put("investAmt", investAmt); 							//投资金额(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				redata.putdata("returnProfit", da.getString("returnProfit"));
				redata.putdata("returnCapitalDate", da.getString("returnCapitalDate"));
				redata.putdata("profitStartDate", da.getString("profitStartDate"));
				redata.putdata("returnCash", da.getString("returnCash"));
				
				// The last four keys are required as strictly as the first four; any missing one
				// sends the call to the catch.
				redata.putdata("returnOnOff", da.getString("returnOnOff"));
				redata.putdata("annualRate", da.getString("annualRate"));
				redata.putdata("extraRate", da.getString("extraRate"));
				redata.putdata("redPacketPicUrl", da.getString("redPacketPicUrl"));
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Success page data for a GalsaTraBao purchase with code T015. The six values go into putdata.
	 */
	public static JsonReData getQxbSucc(String investAmt) {	//祺享宝购买成功页面
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			// investAmt is the only field in data; no product id is sent, unlike getProductSucc.
			JSONObject param = JsonUtil.createJSONObject("T015");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 祺享宝购买成功页面
			data.put("investAmt", investAmt); 							//投资金额(data)
			param.put("data", data);

			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				
				redata.putdata("annualRate", da.getString("annualRate"));									//购买利率(data)
				redata.putdata("extraRate", da.getString("extraRate"));										//加息利率(data)
				redata.putdata("expectProfitPerDay", da.getString("expectProfitPerDay"));					//预期每日收益(data)
				redata.putdata("profitStartDate", da.getString("profitStartDate"));							//开始计息日期(data)
				redata.putdata("profitToAcctDay", da.getString("profitToAcctDay"));							//收益到账时间(data)
				redata.putdata("redPacketPicUrl", da.getString("redPacketPicUrl"));							//红包图片URL(data)
				
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Account summary for GalsaTraBao with code A006 and no data object. The eight values go into
	 * putdata.
	 */
	public static JsonReData getMyGalsaTraBao() {	//祺享宝详情
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("A006");// 创建一个JSONObject
			
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				// All eight keys must be present; the first missing one stops the reads, and the
				// catch turns suss back to false.
				JSONObject da = (JSONObject) result.get("data");
				redata.putdata("lastProfit", da.getString("lastProfit"));						//昨日收益(data)
				redata.putdata("acctAmt", da.getString("acctAmt"));									//祺享宝账户(data)
				redata.putdata("totalProfit", da.getString("totalProfit"));										//祺享宝累计收益(data)
				redata.putdata("investAmt", da.getString("investAmt"));					//投资金额(data)
				redata.putdata("profitRate", da.getString("profitRate"));				//投资利率(data)
				redata.putdata("addProfit", da.getString("addProfit"));							//加息利率(data)
				redata.putdata("privilegeAmt", da.getString("privilegeAmt"));					//可赠送优惠券(data)
				redata.putdata("expectProfit", da.getString("expectProfit"));					//预期收益(data)
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Fetches two rate values with code A007 and no data object. profitRate and addProfit go into
	 * putdata under the same key names that getMyGalsaTraBao uses.
	 */
	public static JsonReData getGalsaTraBaoJiaXi() {	//加息公式
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("A007");// 创建一个JSONObject
			
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				redata.putdata("profitRate", da.getString("profitRate"));						//日利率(data)
				redata.putdata("addProfit", da.getString("addProfit"));									//加息利率(data)
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Fetches the account balance with code A008 and no data object. On success the default value
	 * is the balance as a string.
	 */
	public static JsonReData getBalance() {	//账户详情
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("A008");// 创建一个JSONObject
			
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				// The balance is kept as the server's text, with no numeric parsing, so any
				// formatting in the reply passes through unchanged.
				redata.setDefaultValue(da.getString("balance"));
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Fetches the agreement text for idProduct with code C010. On success the default value is
	 * that text as a single string.
	 */
	public static JsonReData getProductProtocol(String idProduct) {	//产品协议
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("C010");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 产品协议
			data.put("idProduct", idProduct); 					//产品ID(data)
			param.put("data", data);
			
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				redata.setDefaultValue(da.getString("agreement")); //协议内容(data)
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Fetches the agreement text for idLoan with code C011. It follows the same path as
	 * getProductProtocol but sends a different id key.
	 */
	public static JsonReData getClaimsProtocol(String idLoan) {	//债权转让协议
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("C011");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 债权转让协议
			data.put("idLoan", idLoan); 					//债权ID(data)
			param.put("data", data);
			
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				redata.setDefaultValue(da.getString("agreement")); //协议内容(data)
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

	/**
	 * Fetches share content for shareFlag with code T016. On success five strings go into putdata
	 * under their wire names.
	 */
	public static JsonReData getShare(String shareFlag) {	//分享
		
		JsonReData redata = new JsonReData();
		
		BufferedReader reader = null;// 用于读取服务器返回的数据
		HttpURLConnection connection = null;// 用于连接指定URL的发送请求的连接
		DataOutputStream out = null;
		
		try {

			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);// 创建HTTP连接
			connection.connect();// 连接
			out = new DataOutputStream(connection.getOutputStream());// 获取输出流
			
			JSONObject param = JsonUtil.createJSONObject("T016");// 创建一个JSONObject
			
			JSONObject data = new JSONObject();					// 分享
			data.put("shareFlag", shareFlag); 							//分享标识(data)
			param.put("data", data);
			
			out.write(param.toString().getBytes("UTF-8"));// 将刚才输出流的客户端请求数据写入缓冲区 写入JSON数据，那是很简单的，调用写入方法
			out.flush();// 马上将这些数据发送到服务器上
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));// 为了取返回的数据用
			StringBuffer sb = new StringBuffer("");
			String lines;
			while ((lines = reader.readLine()) != null) {// 反复读取数据并为了将返回的数据转换成
				lines = new String(lines.getBytes(), "UTF-8");// 因为网络上传输的数据都是byte类型编码，所以要把数据解码成String
				sb.append(lines);
			}

			JSONObject result = new JSONObject(sb.toString());// 把返回的数据解析成JSONObject格式
			String respCode = result.getString("respCode");
			String respMsg = result.getString("respMsg");
			if ("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da = (JSONObject) result.get("data");
				// All five keys are required. The ones stored before a missing key remain in
				// redata, but suss goes back to false in the catch.
				redata.putdata("shareTitle", da.getString("shareTitle"));						//分享标题(data)
				redata.putdata("shareDesc", da.getString("shareDesc"));			//分享描述(data)
				redata.putdata("shareImg", da.getString("shareImg"));						//分享图片URL(data)
				redata.putdata("shareUrl", da.getString("shareUrl"));					//分享url(data)
				redata.putdata("shareUser", da.getString("shareUser"));					//分享人用户ID(data)
			} else {
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
			
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return redata;
	}

}
