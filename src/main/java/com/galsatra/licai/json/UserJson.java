/*
 * Sends account requests to a single endpoint, JsonUtil.strurl, as JSON POST bodies and turns each
 * JSON reply into a JsonReData. Every request method follows the same path: get a connection from
 * JsonUtil, connect, build an envelope with JsonUtil.createJSONObject and a request code such as
 * M015 or C001, usually attach a nested data object of parameters, write it as UTF-8, read the
 * whole reply and branch on respCode. A respCode of 0000 counts as success and copies chosen
 * fields from the reply's data object into the result. Any other code copies respMsg instead. Any
 * Exception is caught and printed, the connection pieces go to JsonUtil.closeConn in a finally
 * block, and the result object is then returned.
 */
package com.galsatra.licai.json;

import com.galsatra.licai.model.JsonReData;
import com.galsatra.licai.model.Ticket;
import com.galsatra.licai.model.User;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls share no state inside this class. Each call
 * opens its own connection and hands it to closeConn before returning.
 */
public class UserJson {
	
	/**登陆
	 * @param mobile
	 * @param pwd
	 * @return 返回safToken
	 */
	public static JsonReData login(String mobile, String pwd) {
		// conn, os and reader are declared outside the try so that finally can pass them to
		// closeConn. If an earlier step threw, some of them are still null there; for example, all
		// three are null when createHttpURLConnection fails.
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    // Created before the try so that it can be returned whatever happens. If an exception
	    // comes before the branch on respCode, it goes back with none of its setters called by
	    // this method.
	    JsonReData jsresult = new JsonReData();
        try {
            // Every method here posts to the same strurl. Only the request code passed to
            // createJSONObject and the data object tell the operations apart.
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            // The connection is opened before getOutputStream is called, and the body is written
            // only after that.
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // M015 is the request code. The mobile and pwd parameters go into a nested data object
            // under the key data, not at the top level of the envelope.
            JSONObject json = JsonUtil.createJSONObject("M015");
            JSONObject data = new JSONObject();
            data.put("mobile", mobile);
            data.put("pwd", pwd);
            json.put("data", data);
            // The JSON text is encoded explicitly as UTF-8 before writing, so the bytes sent do
            // not depend on the platform's default charset.
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            // getInputStream finishes the request and waits for the reply. With HttpURLConnection,
            // an HTTP error status makes it throw an IOException, which the catch below prints.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            // readLine strips line breaks, so input ends up as the reply body joined into one
            // string. An empty body gives an empty string, and the JSONObject constructor then
            // throws.
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            // The reply must have both respCode and respMsg. getString throws for a missing key,
            // so a reply without respMsg lands in the catch even when respCode is 0000.
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            // Only the exact string 0000 takes the success branch. For example, respCode 0001
            // takes the else branch, which stores respMsg and leaves suss false.
            if ("0000".equals(respCode)) {
                // data must be a JSON object. Any other type makes the cast throw
                // ClassCastException, and the catch handles it like any other Exception.
                JSONObject da = (JSONObject)result.get("data");
                // safToken is read before setSuss(true). A success reply without it therefore
                // throws first, and this method never sets suss to true for that reply.
                String safToken = da.getString("safToken");
                jsresult.setSuss(true);
                jsresult.setDefaultValue(safToken);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            // respCode is stored on both branches, so callers can see which server code came back.
            // It stays unset only when an exception occurs before this line.
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            // This catch only prints the trace and leaves suss as it was when the exception hit.
            e.printStackTrace();
        } finally {
        	// Runs on success and on failure alike, so the streams and connection reach closeConn
        	// even after an exception.
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }

	/**开户
	 * @param mobile
	 * @param refType
	 * @param refVal
	 * @param chid
	 * @param refId
	 * @param valCode
	 * @param smsToken
	 * @param pwd
	 * @return 返回safToken， actDesc
	 */
	public static JsonReData join(String mobile, String refType, String refVal, String chid, String refId, String valCode, String smsToken, String pwd) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // Same flow as login, with request code M001 and eight parameters.
            JSONObject json = JsonUtil.createJSONObject("M001");
            JSONObject data = new JSONObject();
            data.put("mobile", mobile);
            data.put("refType", refType);
            data.put("refVal", refVal);
            data.put("chid", chid);
            data.put("refId", refId);
            data.put("valCode", valCode);
            data.put("smsToken", smsToken);
            data.put("pwd", pwd);
            // confPwd gets the same pwd argument, so the confirmation field sent always matches
            // the password the caller passed.
            data.put("confPwd", pwd);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
            	// suss is set before safToken and actDesc are read. A success reply missing either
            	// one ends with suss set back to false by the catch and respCode unset.
            	jsresult.setSuss(true);
                JSONObject da = (JSONObject) result.get("data");
                String safToken = da.getString("safToken");
                String actDesc = da.getString("actDesc");
                // Unlike login, the two values are stored by key through putdata rather than as
                // the default value, so callers look up safToken and actDesc by name.
                jsresult.putdata("safToken", safToken);
                jsresult.putdata("actDesc", actDesc);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            // Unlike login, this catch sets suss to false, so any exception reports failure,
            // including one from a missing key in a success reply.
            jsresult.setSuss(false);
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }

	/**查询账户
	 * @return 返回 user 对象
	 */
	public static JsonReData getUser() {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // M002 sends no data object. The envelope from createJSONObject goes out unchanged.
            JSONObject json = JsonUtil.createJSONObject("M002");
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
                JSONObject da = (JSONObject)result.get("data");
                jsresult.setSuss(true);
                // The User is filled one field at a time and is stored on the result only after
                // all thirteen reads succeed.
                User user = new User();
                // All thirteen keys are required. One missing key aborts the call before a User is
                // stored: suss is set back to false and respCode is left unset.
                user.setMobile(da.getString("mobile"));
                user.setName(da.getString("name"));
                user.setShortMemCode(da.getString("shortMemCode"));
                user.setIdentityNo(da.getString("identityNo"));
                user.setNickName(da.getString("nickName"));
                user.setHeadUrl(da.getString("headUrl"));
                user.setIdentitySt(da.getString("identitySt"));
                user.setBankcardSt(da.getString("bankcardSt"));
                user.setPayPwdSt(da.getString("payPwdSt"));
                user.setMemberType(da.getString("memberType"));
                user.setNewFlag(da.getString("newFlag"));
                user.setStatus(da.getString("status"));
                user.setRegTime(da.getString("regTime"));
                // The whole User becomes the default value, so a caller casts getDefaultValue()
                // back to User.
                jsresult.setDefaultValue(user);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            jsresult.setSuss(false);
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }

	/**姓名校验
	 * @param name
	 * @param identityNo
	 * @return 无返回区域
	 */
	public static JsonReData nameValidation(String name, String identityNo) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // M014 sends name and identityNo. The success reply's data is never read, so the
            // outcome is only suss, respCode and, on failure, respMsg.
            JSONObject json = JsonUtil.createJSONObject("M014");
            JSONObject data = new JSONObject();
            data.put("name", name);
            data.put("identityNo", identityNo);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
            	jsresult.setSuss(true);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            // Unlike getUser, this catch does not touch suss, so an exception before the branch
            // leaves the result as it was created.
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }

	/**设置交易密码
	 * @param payPwd
	 * @return 无返回区域
	 */
	public static JsonReData setJYPwd(String payPwd) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // M009 sends the one payPwd argument twice, once as payPwd and once as confPayPwd, so
            // the two always match.
            JSONObject json = JsonUtil.createJSONObject("M009");
            JSONObject data = new JSONObject();
            data.put("payPwd", payPwd);
            data.put("confPayPwd", payPwd);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
            	// No data is read on success; suss and respCode are the whole answer.
            	jsresult.setSuss(true);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            // This catch leaves suss unchanged, as in login.
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }
	
	/**更改交易密码
	 * @param payPwd
	 * @param newPayPwd
	 * @return 无返回区域
	 */
	public static JsonReData updateJYPwd(String payPwd, String newPayPwd) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // M010 sends the current payPwd and newPayPwd, with confPayPwd copied from newPayPwd.
            // For example, updateJYPwd(a, b) sends payPwd a, newPayPwd b and confPayPwd b.
            JSONObject json = JsonUtil.createJSONObject("M010");
            JSONObject data = new JSONObject();
            data.put("payPwd", payPwd);
            data.put("newPayPwd", newPayPwd);
            data.put("confPayPwd", newPayPwd);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
            	// As in setJYPwd, success carries no data, only suss and respCode.
            	jsresult.setSuss(true);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }
	
	/**重置交易密码
	 * @param newPayPwd
	 * @param confPayPwd
	 * @param smsCertCode
	 * @param identityCertCode
	 * @return 无返回区域
	 */
	public static JsonReData resetJYPwd(String newPayPwd, String confPayPwd, String smsCertCode, String identityCertCode) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // M011 takes confPayPwd from its own argument instead of copying newPayPwd. Both are
            // sent as given, and this method does not compare them.
            JSONObject json = JsonUtil.createJSONObject("M011");
            JSONObject data = new JSONObject();
            data.put("newPayPwd", newPayPwd);
            data.put("confPayPwd", confPayPwd);
            // smsCertCode and identityCertCode are passed through unchanged; no format is checked
            // here.
            data.put("smsCertCode", smsCertCode);
            data.put("identityCertCode", identityCertCode);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
            	jsresult.setSuss(true);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }
	
	/**修改登陆密码
	 * @param loginPwd
	 * @param newLoginPwd
	 * @return 无返回区域
	 */
	public static JsonReData updatePwd(String loginPwd, String newLoginPwd) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // M012 follows the updateJYPwd pattern for the login password: confLoginPwd is set to
            // newLoginPwd, so only two distinct values are sent.
            JSONObject json = JsonUtil.createJSONObject("M012");
            JSONObject data = new JSONObject();
            data.put("loginPwd", loginPwd);
            data.put("newLoginPwd", newLoginPwd);
            data.put("confLoginPwd", newLoginPwd);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
            	jsresult.setSuss(true);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }
	
	/**重置登陆密码
	 * @param newLoginPwd
	 * @param confLoginPwd
	 * @param smsCertCode
	 * @param identityCertCode
	 * @param mobile
	 * @return 无返回区域
	 */
	public static JsonReData resetPwd(String newLoginPwd, String confLoginPwd, String smsCertCode, String identityCertCode, String mobile) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // M013 is the only reset method here that also sends mobile. confLoginPwd comes from
            // its own argument rather than being copied from newLoginPwd.
            JSONObject json = JsonUtil.createJSONObject("M013");
            JSONObject data = new JSONObject();
            data.put("mobile", mobile);
            data.put("newLoginPwd", newLoginPwd);
            data.put("confLoginPwd", confLoginPwd);
            data.put("smsCertCode", smsCertCode);
            data.put("identityCertCode", identityCertCode);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
            	jsresult.setSuss(true);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }

	/**发送验证码
	 * @param mobile
	 * @param type
	 * @return 返回 smsToken
	 */
	public static JsonReData sendSMS(String mobile, String type) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // C001 sends mobile and type. Both are passed through unchanged and not checked here.
            JSONObject json = JsonUtil.createJSONObject("C001");
            JSONObject data = new JSONObject();
            data.put("mobile", mobile);
            data.put("type", type);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
                JSONObject da = (JSONObject)result.get("data");
                // smsToken is read before setSuss(true), so a success reply without it throws and
                // suss is never set to true for that reply.
                String smsToken = da.getString("smsToken");
                jsresult.setSuss(true);
                // The token becomes the default value. join and validationSMS each take a
                // parameter with the same name, smsToken.
                jsresult.setDefaultValue(smsToken);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }

	/**检查手机号
	 * @param mobile
	 * @return 返回 chkResult
	 */
	public static JsonReData checkMobile(String mobile) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // C002 sends only mobile.
            JSONObject json = JsonUtil.createJSONObject("C002");
            JSONObject data = new JSONObject();
            data.put("mobile", mobile);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
                JSONObject da = (JSONObject)result.get("data");
                String chkResult = da.getString("chkResult");
                jsresult.setSuss(true);
                // chkResult is returned as the raw string from the reply; this method does not
                // interpret it.
                jsresult.setDefaultValue(chkResult);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }

	/**短信检验
	 * @param mobile
	 * @param valCode
	 * @param smsToken
	 * @return 返回 identFlag， certCode
	 */
	public static JsonReData validationSMS(String mobile, String valCode, String smsToken) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // C005 sends mobile, valCode and smsToken together in one data object.
            JSONObject json = JsonUtil.createJSONObject("C005");
            JSONObject data = new JSONObject();
            data.put("mobile", mobile);
            data.put("valCode", valCode);
            data.put("smsToken", smsToken);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
            	// suss is set before identFlag and certCode are read. A success reply missing
            	// either one ends with suss set back to false by the catch and respCode unset.
            	jsresult.setSuss(true);
                JSONObject da = (JSONObject)result.get("data");
                // identFlag and certCode are stored by name with putdata, as in join, not as the
                // default value.
                jsresult.putdata("identFlag", da.getString("identFlag"));
                jsresult.putdata("certCode", da.getString("certCode"));
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            // As in join, this catch sets suss to false, so any exception reports failure.
            jsresult.setSuss(false);
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }

	/**获取通信 ID
	 * @param devVer
	 * @param systemVer
	 * @param imei
	 * @return 返回 devId
	 */
	public static JsonReData getDevId(String devVer, String systemVer, String imei) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // C003 sends devVer, systemVer and imei as given.
            JSONObject json = JsonUtil.createJSONObject("C003");
            JSONObject data = new JSONObject();
            data.put("devVer", devVer);
            data.put("systemVer", systemVer);
            data.put("imei", imei);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
                JSONObject da = (JSONObject)result.get("data");
                String devId = da.getString("devId");
                jsresult.setSuss(true);
                // devId becomes the default value only on success. On the else branch, only
                // respMsg is set.
                jsresult.setDefaultValue(devId);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            // This catch leaves suss unchanged, as in login.
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }
	
	/**用户反馈
	 * @param content
	 * @param mobile
	 * @return 无返回区域
	 */
	public static JsonReData feedback(String content, String mobile) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // C009 sends mobile and content. Only the outcome fields are filled in, since the
            // reply's data is not read.
            JSONObject json = JsonUtil.createJSONObject("C009");
            JSONObject data = new JSONObject();
            data.put("mobile", mobile);
            data.put("content", content);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
            	jsresult.setSuss(true);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }
	
	/**查看抵用券
	 * @return 返回  { list [ticket]} 即 List<Ticket>
	 */
	public static JsonReData getTicketList() {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // M016 sends no data object, like getUser.
            JSONObject json = JsonUtil.createJSONObject("M016");
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(),"UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
            	// The list is built in full before setSuss(true). If any ticket lacks one of its
            	// nine keys, the loop throws and no list is stored.
            	List<Ticket> ticketlist = new ArrayList<Ticket>();
                JSONObject da = (JSONObject) result.get("data");
                // list must be a JSON array inside data; getJSONArray throws if it is missing or
                // of another type.
                JSONArray listjson = da.getJSONArray("list");
                // Tickets keep the order of the reply's array. An empty array gives an empty list
                // with suss set to true.
                for (int i = 0; i < listjson.length(); i++) {
                	JSONObject jsonobj = listjson.getJSONObject(i);
                	Ticket ticket = new Ticket();
                	ticket.setTckId(jsonobj.getString("tckId"));
                	ticket.setStatus(jsonobj.getString("status"));
                	ticket.setRate(jsonobj.getString("rate"));
                	ticket.setProfitPeriod(jsonobj.getString("profitPeriod"));
                	ticket.setStartTime(jsonobj.getString("startTime"));
                	ticket.setEndTime(jsonobj.getString("endTime"));
                	ticket.setExpireDate(jsonobj.getString("expireDate"));
                	ticket.setActivityChannel(jsonobj.getString("activityChannel"));
                	ticket.setProdName(jsonobj.getString("prodName"));
                	ticketlist.add(ticket);
                }
                jsresult.setSuss(true);
                // The List of Ticket becomes the default value, so a caller casts
                // getDefaultValue() back to List.
                jsresult.setDefaultValue(ticketlist);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            // This catch leaves suss unchanged, unlike getUser, which sets it to false.
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }
	

	/**退出登录
	 * @param devInf
	 * @return 无返回区域
	 */
	public static JsonReData loginout(String devInf) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // M017 sends devInf. The reply's data is not read, so only suss, respCode and respMsg
            // are filled in.
            JSONObject json = JsonUtil.createJSONObject("M017");
            JSONObject data = new JSONObject();
            data.put("devInf", devInf);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
            	jsresult.setSuss(true);
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }

	/**检查身份证
	 * @param identityNo
	 * @param mobile
	 * @return		返回 certCode
	 */
	public static JsonReData checkIdentityNo(String identityNo, String mobile) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // M020 sends identityNo and mobile. On success, certCode becomes the default value.
            JSONObject json = JsonUtil.createJSONObject("M020");
            JSONObject data = new JSONObject();
            data.put("identityNo", identityNo);
            data.put("mobile", mobile);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
            	// suss is set before certCode is read, so a success reply without certCode ends
            	// with suss set back to false by the catch and respCode unset.
            	jsresult.setSuss(true);
                JSONObject da = (JSONObject) result.get("data");
                jsresult.setDefaultValue(da.getString("certCode"));
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            jsresult.setSuss(false);
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }

	/**检查口令是否正确
	 * @param pwd
	 * @return 返回值   result
	 */
	public static JsonReData checkPwd(String pwd) {
		HttpURLConnection conn = null;
		DataOutputStream os = null;
	    BufferedReader reader = null;
	    JsonReData jsresult = new JsonReData();
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            os = new DataOutputStream(conn.getOutputStream());
            // C012 sends pwd. suss only reports that respCode was 0000. The result string from the
            // reply is passed back unchanged as the default value for the caller to read.
            JSONObject json = JsonUtil.createJSONObject("C012");
            JSONObject data = new JSONObject();
            data.put("pwd", pwd);
            json.put("data", data);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer input = new StringBuffer("");
            String line;
            while ((line = reader.readLine()) != null) {
                input.append(new String(line.getBytes(), "UTF-8"));
            }
            JSONObject result = new JSONObject(input.toString());
            String respCode = result.getString("respCode");
            String respMsg = result.getString("respMsg");
            if ("0000".equals(respCode)) {
                JSONObject da = (JSONObject) result.get("data");
                // setSuss(true) runs before result is read, so a success reply without result
                // throws, and the catch below sets suss back to false.
                jsresult.setSuss(true);
                jsresult.setDefaultValue(da.getString("result"));
            } else {
            	jsresult.setSuss(false);
            	jsresult.setRespMsg(respMsg);
            }
            jsresult.setRespCode(respCode);
        } catch (Exception e) {
            jsresult.setSuss(false);
            e.printStackTrace();
        } finally {
        	JsonUtil.closeConn(os, reader, conn);
        }
        return jsresult;
    }
	
	/**
	 * Runs login with fixed arguments and prints whatever getDefaultValue returns. login sets that
	 * value only on its success path. The cast to String matches the safToken login stores there.
	 */
	public static void main(String[] args) {
		JsonReData login = login("10000000000", "password");
		String safToken = (String)login.getDefaultValue();
		System.out.println(safToken);
	}
}
