/*
 * Carries the outcome of one server reply: a success flag, a response code and message, an untyped
 * defaultValue and a map of named text fields. A fresh instance reports failure with the
 * network-error message, so a caller that never gets a parsed reply still has something to show.
 */
package com.galsatra.licai.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of one server round trip. suss stays false and respMsg keeps the network-error text
 * unless a reply is parsed.
 */
public class JsonReData {
    private boolean suss = false;
    private String respCode;
    private String respMsg = "网络连接失败，请稍后再试";
    private Object defaultValue;
    /**
     * putdata overwrites the value of an existing key, getData returns null for a key never put,
     * and getDatas hands out this live map, so changes made through it show up in getData.
     */
    private Map<String, String> datas = new HashMap<String, String>();

    public boolean isSuss() {
        return suss;
    }

    public void setSuss(boolean suss) {
        this.suss = suss;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void putdata(String key, String value) {
        datas.put(key, value);
    }

    public String getData(String key) {
        return datas.get(key);
    }

    public Map<String, String> getDatas() {
        return datas;
    }
}
