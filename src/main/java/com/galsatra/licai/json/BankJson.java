/*
 * Wraps the bank card calls of a JSON-over-HTTP service, from BIN checks and SMS-confirmed binding
 * to listing, replacing and unbinding cards. Every method runs the same sequence on a fresh
 * connection to JsonUtil.strurl. It builds an envelope with JsonUtil.createJSONObject and an
 * operation code, puts the arguments under "data", writes the body as UTF-8, reads the whole reply
 * and maps it into a new JsonReData. A respCode of "0000" sets suss and fills any payload, while
 * any other code sets suss false and copies respMsg. The SMS methods return refNo and smsToken,
 * which the matching confirm methods take back as arguments.
 */
package com.galsatra.licai.json;

import com.galsatra.licai.model.BankCard;
import com.galsatra.licai.model.BankSupport;
import com.galsatra.licai.model.JsonReData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so calls share no state here, and each call opens its
 * own connection.
 */
public class BankJson  {
	/**
	 * 卡BIN校验 
	 * @param bankcardNo 卡号
	 */
	public static JsonReData cardBinValidation(String bankcardNo,String bankId){
		// Declared outside the try so the finally block can pass them to JsonUtil.closeConn; any
		// of them is still null if the failure came before it was assigned.
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		DataOutputStream out = null;
		// Created before the request so a JsonReData is returned even when the call throws; the
		// catch here only prints the trace, so an early failure returns it with none of suss,
		// respCode or respMsg set by this method.
		JsonReData redata=new JsonReData();
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			// Opens the connection; the request body is then streamed through getOutputStream.
			conn.connect(); 
			out = new DataOutputStream(conn.getOutputStream());
			// The envelope comes from JsonUtil with operation code M003, and the card number and
			// bank code go under its "data" key.
			JSONObject json = JsonUtil.createJSONObject("M003");
			JSONObject param = new JSONObject();
			param.put("bankcardNo", bankcardNo);
			param.put("bankId", bankId);
			json.put("data", param);
			// Encoded explicitly as UTF-8 so non-ASCII values are sent as UTF-8 bytes whatever the
			// platform charset is.
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			// Asking for the input stream completes the request and waits for the reply; for an
			// HTTP error status HttpURLConnection throws here, which lands in the catch.
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer strbuff = new StringBuffer("");
			String strs ;
			// Lines are joined without separators, which is enough because the reply is parsed as
			// one JSON object and JSON does not need the dropped newlines.
			while ((strs= reader.readLine()) != null) {
				strs = new String(strs.getBytes(), "UTF-8"); // utf-8编码，防止汉字乱码
				strbuff.append(strs);
			}
			// Throws if the body is empty or is not a JSON object.
			JSONObject resultjson =new JSONObject(strbuff.toString());
			// Both keys are read with getString before the code is checked, so a reply lacking
			// respMsg throws even when respCode is "0000".
			String respCode=resultjson.getString("respCode");
			String respMsg=resultjson.getString("respMsg");
			// Only the exact string "0000" counts as success, and respMsg is kept only on the
			// failure branch.
			if("0000".equals(respCode)){
				redata.setSuss(true);
			}else{
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			// Set in both branches, so callers can read the service code even when suss is false.
			redata.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace(); 
		} finally{
			// Runs on both the success and the exception path, so the stream, reader and
			// connection always reach JsonUtil.closeConn.
			JsonUtil.closeConn(out, reader, conn); 
		}
		return redata;
	}
	
	
	/**
	 * 添加卡发送短信
	 * @param bankId 银行代码
	 * @param bankcardNo银行卡号
	 * @param bankMobile预留手机号
	 * @param cityCode开户行城市代码
	 */
	public static JsonReData addCardSendSMS(String bankId,String bankcardNo,String bankMobile,String cityCode){
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		DataOutputStream out = null;
		JsonReData redata=new JsonReData();
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect(); 
			out = new DataOutputStream(conn.getOutputStream());
			// Operation M004 sends the card, bank, reserved mobile and city code; a success reply
			// carries refNo and smsToken for the later confirm call.
			JSONObject json = JsonUtil.createJSONObject("M004");
			JSONObject param = new JSONObject();
			param.put("bankId", bankId);
			param.put("bankcardNo", bankcardNo);
			param.put("bankMobile", bankMobile);
			param.put("cityCode", cityCode);
			json.put("data", param);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer strbuff = new StringBuffer("");
			String strs ;
			while ((strs= reader.readLine()) != null) {
				strs = new String(strs.getBytes(), "UTF-8"); // utf-8编码，防止汉字乱码
				strbuff.append(strs);
			}
			JSONObject resultjson =new JSONObject(strbuff.toString());
			String respCode=resultjson.getString("respCode");
			String respMsg=resultjson.getString("respMsg");
			if("0000".equals(respCode)){
				redata.setSuss(true);
				// If "data" is missing, get throws; if it is not an object, the cast throws.
				// Either way the catch sets suss back to false, as refNo and smsToken are absent.
				JSONObject da=(JSONObject) resultjson.get("data");
				// putdata stores named values in the result; refNo is stored before smsToken is
				// read, so a reply lacking only smsToken leaves refNo in the data while suss ends
				// false.
				redata.putdata("refNo", da.getString("refNo"));
				redata.putdata("smsToken", da.getString("smsToken"));
			}else{
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
		} catch (Exception e) {
			// Here the catch forces suss to false, so I/O and parse errors also report failure,
			// not only the service's own codes.
			redata.setSuss(false);
			e.printStackTrace(); 
		} finally{
			JsonUtil.closeConn(out, reader, conn); 
		}
		return redata;
	}
		
	/**
	 * 确认绑定卡
	 * @param bankId 银行代码
	 * @param bankcardNo 银行卡号
	 * @param bankMobile 预留手机号
	 * @param cityCode 开户行城市代码
	 * @param refNo refNo
	 * @param smsToken 短信token
	 * @param valCode 短信验证码
	 * @param defaultFlag 是否默认卡
	 */
	public static JsonReData confirmCardBind(String bankId,String bankcardNo,String bankMobile,String cityCode,String refNo,String smsToken,String valCode,String defaultFlag){
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		DataOutputStream out = null;
		JsonReData redata=new JsonReData();
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect(); 
			out = new DataOutputStream(conn.getOutputStream());
			// Operation M005 repeats the binding details with the refNo and smsToken that
			// addCardSendSMS put in its result, plus valCode and the default flag.
			JSONObject json = JsonUtil.createJSONObject("M005");
			JSONObject param = new JSONObject();
			param.put("bankId", bankId);
			param.put("bankcardNo", bankcardNo);
			param.put("bankMobile", bankMobile);
			param.put("cityCode", cityCode);
			param.put("refNo", refNo);
			param.put("smsToken", smsToken);
			param.put("valCode", valCode);
			param.put("defaultFlag", defaultFlag);
			json.put("data", param);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer strbuff = new StringBuffer("");
			String strs ;
			while ((strs= reader.readLine()) != null) {
				strs = new String(strs.getBytes(), "UTF-8"); // utf-8编码，防止汉字乱码
				strbuff.append(strs);
			}
			JSONObject resultjson =new JSONObject(strbuff.toString());
			String respCode=resultjson.getString("respCode");
			String respMsg=resultjson.getString("respMsg");
			if("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da=(JSONObject) resultjson.get("data");
				// The new card's bankCardId becomes the default value as a String; callers read it
				// from there, not from the keyed data used by the SMS methods.
				redata.setDefaultValue(da.getString("bankCardId"));
			}else{
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace(); 
		} finally{
			JsonUtil.closeConn(out, reader, conn); 
		}
		return redata;
	}
		
	/**
	 * 获取绑定卡列表
	 */
	public static JsonReData getCardList(){
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		DataOutputStream out = null;
		JsonReData redata=new JsonReData();
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect(); 
			out = new DataOutputStream(conn.getOutputStream());
			// Operation M006 takes no arguments, so no "data" key is added to the envelope.
			JSONObject json = JsonUtil.createJSONObject("M006");
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer strbuff = new StringBuffer("");
			String strs ;
			while ((strs= reader.readLine()) != null) {
				strs = new String(strs.getBytes(), "UTF-8"); // utf-8编码，防止汉字乱码
				strbuff.append(strs);
			}
			JSONObject resultjson =new JSONObject(strbuff.toString());
			String respCode=resultjson.getString("respCode");
			String respMsg=resultjson.getString("respMsg");
			if("0000".equals(respCode)){
				redata.setSuss(true);
				List<BankCard> cardlist=new ArrayList<BankCard>();
				JSONObject da=(JSONObject) resultjson.get("data");
				// getJSONArray throws if "list" is absent or not an array; an empty array yields
				// an empty list with suss true.
				JSONArray listjson =da.getJSONArray("list");
				for (int i = 0; i < listjson.length(); i++) {
					JSONObject jsonobj = listjson.getJSONObject(i);
					BankCard card=new BankCard();
					// Every field is read with getString, so one card missing any of these keys
					// throws and the catch discards the whole list. With three cards where the
					// second lacks logoUrl, the result has suss false, no default value and no
					// respCode.
					card.setIdCard(jsonobj.getString("idCard"));
					card.setBankId(jsonobj.getString("bankId"));
					card.setBankName(jsonobj.getString("bankName"));
					card.setCardNo(jsonobj.getString("cardNo"));
					card.setCardType(jsonobj.getString("cardType"));
					card.setName(jsonobj.getString("name"));
					card.setIdentityNo(jsonobj.getString("identityNo"));
					card.setMobile(jsonobj.getString("mobile"));
					card.setOpenBankCityCode(jsonobj.getString("openBankCityCode"));
					card.setDefaultFlag(jsonobj.getString("defaultFlag"));
					card.setLogoUrl(jsonobj.getString("logoUrl"));
					cardlist.add(card);
				}
				// The default value holds a List<BankCard> in the order the service returned the
				// entries.
				redata.setDefaultValue(cardlist);
			}else{
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace(); 
		} finally{
			JsonUtil.closeConn(out, reader, conn); 
		}
		return redata;
	}	
		
	/**
	 * 获取绑定卡明细
	 * @param idCard 绑定卡ID
	 */
	public static JsonReData getCard(String idCard){
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		DataOutputStream out = null;
		JsonReData redata=new JsonReData();
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect(); 
			out = new DataOutputStream(conn.getOutputStream());
			// Operation M007 fetches one bound card by idCard, the same ID that each BankCard from
			// getCardList carries.
			JSONObject json = JsonUtil.createJSONObject("M007");
			JSONObject param = new JSONObject();
			param.put("idCard", idCard);
			json.put("data", param);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer strbuff = new StringBuffer("");
			String strs ;
			while ((strs= reader.readLine()) != null) {
				strs = new String(strs.getBytes(), "UTF-8"); // utf-8编码，防止汉字乱码
				strbuff.append(strs);
			}
			JSONObject resultjson =new JSONObject(strbuff.toString());
			String respCode=resultjson.getString("respCode");
			String respMsg=resultjson.getString("respMsg");
			if("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da=(JSONObject) resultjson.get("data");
				BankCard card=new BankCard();
				card.setIdCard(da.getString("idCard"));
				card.setBankId(da.getString("bankId"));
				card.setBankName(da.getString("bankName"));
				card.setCardNo(da.getString("cardNo"));
				card.setCardType(da.getString("cardType"));
				card.setName(da.getString("name"));
				card.setIdentityNo(da.getString("identityNo"));
				card.setMobile(da.getString("mobile"));
				card.setOpenBankCityCode(da.getString("openBankCityCode"));
				card.setDefaultFlag(da.getString("defaultFlag"));
				card.setLogoUrl(da.getString("logoUrl"));
				// The default value here is a single BankCard, filled like each list entry, so a
				// missing key again throws and leaves suss false.
				redata.setDefaultValue(card);
			}else{
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace(); 
		} finally{
			JsonUtil.closeConn(out, reader, conn); 
		}
		return redata;
	}	
	
	/**
	 * 获取支持的银行列表
	 */
	public static JsonReData getBankSupportList(){
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		DataOutputStream out = null;
		JsonReData redata=new JsonReData();
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect(); 
			out = new DataOutputStream(conn.getOutputStream());
			// Operation M008, like M006, sends only the envelope.
			JSONObject json = JsonUtil.createJSONObject("M008");
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer strbuff = new StringBuffer("");
			String strs ;
			while ((strs= reader.readLine()) != null) {
				strs = new String(strs.getBytes(), "UTF-8"); // utf-8编码，防止汉字乱码
				strbuff.append(strs);
			}
			JSONObject resultjson =new JSONObject(strbuff.toString());
			String respCode=resultjson.getString("respCode");
			String respMsg=resultjson.getString("respMsg");
			if("0000".equals(respCode)){
				redata.setSuss(true);
				List<BankSupport> bankSupportlist=new ArrayList<BankSupport>();
				JSONObject da=(JSONObject) resultjson.get("data");
				JSONArray listjson =da.getJSONArray("list");
				for (int i = 0; i < listjson.length(); i++) {
					JSONObject jsonobj = listjson.getJSONObject(i);
					BankSupport bankSupport=new BankSupport();
					bankSupport.setBankId(jsonobj.getString("bankId"));
					bankSupport.setBankName(jsonobj.getString("bankName"));
					// Limit amounts are kept as the strings the service sent, both the value and
					// its description; nothing is parsed to a number here.
					bankSupport.setDailyLimitAmt(jsonobj.getString("dailyLimitAmt"));
					bankSupport.setDailyLimitAmtDesc(jsonobj.getString("dailyLimitAmtDesc"));
					bankSupport.setOneLimitAmt(jsonobj.getString("oneLimitAmt"));
					bankSupport.setOneLimitAmtDesc(jsonobj.getString("oneLimitAmtDesc"));
					bankSupportlist.add(bankSupport);
				}
				redata.setDefaultValue(bankSupportlist);
			}else{
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace(); 
		} finally{
			JsonUtil.closeConn(out, reader, conn); 
		}
		return redata;
	}
		
	/**
	 * 更换银行卡发送短信
	 * @param idCard绑定卡ID
	 * @param bankMobile新的预留手机号
	 */
	public static JsonReData updateCardSendSMS(String idCard,String bankMobile){
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		DataOutputStream out = null;
		JsonReData redata=new JsonReData();
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect(); 
			out = new DataOutputStream(conn.getOutputStream());
			// Operation M018 targets an existing bound card by idCard with the new reserved
			// mobile, and its success reply has the same refNo and smsToken shape as M004.
			JSONObject json = JsonUtil.createJSONObject("M018");
			JSONObject param = new JSONObject();
			param.put("idCard", idCard);
			param.put("bankMobile", bankMobile);
			json.put("data", param);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer strbuff = new StringBuffer("");
			String strs ;
			while ((strs= reader.readLine()) != null) {
				strs = new String(strs.getBytes(), "UTF-8"); // utf-8编码，防止汉字乱码
				strbuff.append(strs);
			}
			JSONObject resultjson =new JSONObject(strbuff.toString());
			String respCode=resultjson.getString("respCode");
			String respMsg=resultjson.getString("respMsg");
			if("0000".equals(respCode)){
				redata.setSuss(true);
				JSONObject da=(JSONObject) resultjson.get("data");
				// As in addCardSendSMS, refNo is stored before smsToken is read, so a reply
				// missing only smsToken leaves refNo in the data with suss false.
				redata.putdata("refNo", da.getString("refNo"));
				redata.putdata("smsToken", da.getString("smsToken"));
			}else{
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
		} catch (Exception e) {
			redata.setSuss(false);
			e.printStackTrace(); 
		} finally{
			JsonUtil.closeConn(out, reader, conn); 
		}
		return redata;	
	}	
		
	/**
	 * 确认更换银行卡
	 * @param type 类型
	 * idCard绑定卡ID
	 * bankMobile预留手机号
	 * cityCode开户行城市代码
	 * refNo
	 * smsToken短信token
	 * valCode短信验证码
	 * defaultFlag是否默认卡
	 */
	public static JsonReData updateCardConfirm(String type,String idCard,String bankMobile,String cityCode,String refNo,String smsToken,String valCode,String defaultFlag){
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		DataOutputStream out = null;
		JsonReData redata=new JsonReData();
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect(); 
			out = new DataOutputStream(conn.getOutputStream());
			// Operation M019 sends type along with the card ID and the refNo, smsToken and valCode
			// supplied by updateCardSendSMS's result; only the response code is read back.
			JSONObject json = JsonUtil.createJSONObject("M019");
			JSONObject param = new JSONObject();
			param.put("type", type);
			param.put("idCard", idCard);
			param.put("bankMobile", bankMobile);
			param.put("cityCode", cityCode);
			param.put("refNo", refNo);
			param.put("smsToken", smsToken);
			param.put("valCode", valCode);
			param.put("defaultFlag", defaultFlag);
			json.put("data", param);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer strbuff = new StringBuffer("");
			String strs ;
			while ((strs= reader.readLine()) != null) {
				strs = new String(strs.getBytes(), "UTF-8"); // utf-8编码，防止汉字乱码
				strbuff.append(strs);
			}
			JSONObject resultjson =new JSONObject(strbuff.toString());
			String respCode=resultjson.getString("respCode");
			String respMsg=resultjson.getString("respMsg");
			if("0000".equals(respCode)){
				redata.setSuss(true);
			}else{
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
		} catch (Exception e) {
			// As in cardBinValidation, the catch only logs, so the returned object keeps just the
			// fields set before the failure.
			e.printStackTrace(); 
		} finally{
			JsonUtil.closeConn(out, reader, conn); 
		}
		return redata;
	}
		
	/**
	 * 解绑银行卡
	 * idCard绑定卡ID
	 * payPwd 支付密码
	 */
	public static JsonReData removeCard(String idCard,String payPwd){
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		DataOutputStream out = null;
		JsonReData redata=new JsonReData();
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect(); 
			out = new DataOutputStream(conn.getOutputStream());
			// Operation M021 sends the card ID and the payment password as given, inside the same
			// UTF-8 body as the other fields.
			JSONObject json = JsonUtil.createJSONObject("M021");
			JSONObject param = new JSONObject();
			param.put("idCard", idCard);
			param.put("payPwd", payPwd);
			json.put("data", param);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer strbuff = new StringBuffer("");
			String strs ;
			while ((strs= reader.readLine()) != null) {
				strs = new String(strs.getBytes(), "UTF-8"); // utf-8编码，防止汉字乱码
				strbuff.append(strs);
			}
			JSONObject resultjson =new JSONObject(strbuff.toString());
			String respCode=resultjson.getString("respCode");
			String respMsg=resultjson.getString("respMsg");
			// Success carries no payload, so callers learn the outcome from suss and respCode
			// alone.
			if("0000".equals(respCode)){
				redata.setSuss(true);
			}else{
				redata.setSuss(false);
				redata.setRespMsg(respMsg);
			}
			redata.setRespCode(respCode);
		} catch (Exception e) {
			// The catch leaves suss as it was, so an I/O or parse failure returns the object with
			// no respCode set by this method.
			e.printStackTrace(); 
		} finally{
			JsonUtil.closeConn(out, reader, conn); 
		}
		return redata;	
	}	
	
}
