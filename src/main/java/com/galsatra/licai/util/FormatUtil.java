/*
 * Turns amounts into display text with thousands grouping, truncating extra digits instead of
 * rounding them. It also masks 11-character mobile numbers and parses grouped amount text back
 * into a Double.
 */
package com.galsatra.licai.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class FormatUtil {
	/**
	 * Non-numeric text makes the BigDecimal constructor throw NumberFormatException; only null and
	 * "" return "".
	 */
	public static String formatMoney(String money) {
		if (money == null || money.equals(""))
			return "";
		DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
		// With DOWN, "1234567.899" prints as "1,234,567.89", not "1,234,567.90".
		df.setRoundingMode(RoundingMode.DOWN);
		return df.format(new BigDecimal(money));
	}

	public static String formatMoney(Double money) {
		if (money == null)
			return "";
		DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
		df.setRoundingMode(RoundingMode.DOWN);
		// BigDecimal.valueOf takes the double's shortest decimal text, so 0.29 (stored as
		// 0.28999…) prints "0.29".
		return df.format(BigDecimal.valueOf(money));
	}

	public static String formatMobile(String mobile) {
		if (mobile == null) {
			mobile = "";
		} else if (mobile.length() == 11) {
			// "13812345678" becomes "138****5678"; strings of any other length are returned
			// unchanged.
			mobile = new StringBuilder(mobile.substring(0, 3)).append("****").append(mobile.substring(7)).toString();
		}
		return mobile;
	}
	
	public static String formatMoney1(String money) {
		if (money == null || money.equals(""))
			return "";
		// Pattern without decimals, so "1234.99" prints as "1,234".
		DecimalFormat df = new DecimalFormat("###,###,###,##0");
		df.setRoundingMode(RoundingMode.DOWN);
		return df.format(new BigDecimal(money));
	}

	public static String formatMoney1(Double money) {
		if (money == null)
			return "";
		DecimalFormat df = new DecimalFormat("###,###,###,##0");
		df.setRoundingMode(RoundingMode.DOWN);
		return df.format(new BigDecimal(money));
	}
	
	public static Double getMoney(String money) {
		// Null or empty input gives 0.0 instead of an exception.
		if (money == null || money.equals(""))
			return 0.0;
		// Commas are removed before parsing, so "1,234.50" gives 1234.5.
		money = money.replace(",", "");
		return Double.valueOf(money);
	}
}
