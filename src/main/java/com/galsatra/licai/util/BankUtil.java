/*
 * Maps codes to display text by linear search over fixed tables: bank ids to bank names, and city
 * codes from AddressData to a "province,city" pair.
 */
package com.galsatra.licai.util;

import com.renvotec.view.wheelcity.AddressData;

/**
 * Display names for bank ids and account-opening city codes.
 */
public class BankUtil {
    /**
     * BANK_IDS and BANK_NAMES are parallel arrays: the name at index i belongs to the id at index
     * i, so entries must be added or removed in both at once.
     */
    private static final String[] BANK_IDS = {
        "ICBC", "ABC", "BOC", "CCB", "COMM", "CMB", "CIB", "CEB", "SPDB", "PSBC"
    };
    private static final String[] BANK_NAMES = {
        "工商银行", "农业银行", "中国银行", "建设银行", "交通银行", "招商银行", "兴业银行", "光大银行", "浦发银行", "邮储银行"
    };

    /**
     * The bank's name, or "银行卡" for an empty or unknown id.
     */
    public static String getBankName(String bankId) {
        for (int i = 0; i < BANK_IDS.length; i++) {
            // equalsIgnoreCase is false for null, so a null id falls through to the default like
            // an unknown one; "cmb" matches CMB.
            if (BANK_IDS[i].equalsIgnoreCase(bankId)) {
                return BANK_NAMES[i];
            }
        }
        return "银行卡";
    }

    /**
     * "province,city" for a code of AddressData.C_ID, e.g. "北京市,市区" for "1101"; "" when the
     * code is unknown.
     */
    public static String getCity(String cityCode) {
        for (int i = 0; i < AddressData.C_ID.length; i++) {
            for (int j = 0; j < AddressData.C_ID[i].length; j++) {
                // Each code is turned into text with String.valueOf, so cityCode must match it
                // exactly, with no padding or spaces; the scan goes province by province and the
                // first match wins.
                if (String.valueOf(AddressData.C_ID[i][j]).equals(cityCode)) {
                    return AddressData.PROVINCES[i] + "," + AddressData.CITIES[i][j];
                }
            }
        }
        return "";
    }
}
