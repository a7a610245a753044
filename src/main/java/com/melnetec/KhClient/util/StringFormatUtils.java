/*
 * Static helpers that check user input with regular expressions or length rules, and turn raw
 * strings into display text such as grouped amounts, a dashed country-code phone number or a
 * localized order-status label. The methods keep no shared state and don't call one another, so
 * they can be used in any order. Most checks return false on null or empty input, but
 * formatPhoneNumber and validateInput need a non-null argument.
 */
package com.melnetec.KhClient.util;

import android.content.Context;
import android.text.TextUtils;

import com.melnetec.KhClient.R;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFormatUtils {

	/**
	 * 验证用户名的合法性
	 * 用户名合法性：[a-z][A-Z][0-9] 长度4-20
	 * @param username
	 * @return
	 */
	public static boolean validateUsername(String username) {
		if (username == null || "".equals(username)) {
			return false;
		}
		// matches() needs the whole string to fit, so "abc" (3 chars) and "user_01" (underscore)
		// fail while "User01" passes.
		String regex = "^[A-Za-z0-9]{4,20}$";
		return Pattern.compile(regex).matcher(username).matches();
	}

	/**
	 * 检验邮箱合法性
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		if (email == null || "".equals(email)) {
			return false;
		}
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return Pattern.compile(regex).matcher(email).matches();
	}

	/**
	 * 格式化电话
	 * @param telNumber
	 * @return
	 */
	public static String formatPhoneNumber(String telNumber) {
		// A leading country code "855" gets a dash after it: "855123" becomes "855-123".
		if (telNumber.startsWith("855")) {
			return telNumber.replaceFirst("855", "855-");
		}
		return telNumber;
	}

	/**
	 * 验证姓名
	 * @param name
	 * @return
	 */
	public static boolean validateName(String name) {
		if (name == null || "".equals(name)) {
			return false;
		}
		if (name.length() > 50) {
			return false;
		}
		// find() looks for any one of these symbols anywhere in the name. The hyphen is last and ^
		// is not first, so both are literal, and a name like "Smith-Jones" is rejected.
		String regex = "[+~@$%*=<>;:!'\"’”{}^-]";
		Matcher matcher = Pattern.compile(regex).matcher(name);
		if (!matcher.find()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 验证输入内容特殊符号过滤
	 * @param input
	 * @return
	 */
	public static boolean validateInput(String input) {
		// Same symbol set as validateName but with no null or length check, so an empty string has
		// nothing to find and passes.
		String regex = "[+~@$%*=<>;:!'\"’”{}^-]";
		Matcher matcher = Pattern.compile(regex).matcher(input);
		if (!matcher.find()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 验证地址表单 柬埔寨地址 联系人手机 8-10位数字
	 * @param countryCode 855 国际
	 * @param phone 
	 * @return
	 */
	public static boolean validatePhoneForDistrict(String phone, String countryCode) {
		// Only the length is tested, not that the characters are digits, and any country code
		// other than "855" fails.
		if ("855".equals(countryCode) && !TextUtils.isEmpty(phone) && (phone.length() >= 8 && phone.length() <= 10)) {
			return true;
		}
		return false;
	}

	/**
	 * 验证地址表单 柬埔寨地址 邮编 4位数字
	 * @param countryCode 855 国际
	 * @param postalcode 邮编
	 * @return
	 */
	public static boolean validatePostalCodeForDistrict(String postalcode, String countryCode) {
		if ("855".equals(countryCode) && !TextUtils.isEmpty(postalcode) && (postalcode.length() == 4)) {
			return true;
		}
		return false;
	}

	/**
	 * 字符串空判定
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 订单状态 
	 * @param status
	 * @return
	 */
	public static String formatOrderStatus(String status, Context context) {
		if ("PENDING".equals(status)) {
			return context.getString(R.string.Request_Pickup);
		} else if ("PUSAT_DISPATCH".equals(status)) {
			return context.getString(R.string.Scheduling);
		} else if ("DISPATCH".equals(status)) {
			return context.getString(R.string.Scheduled);
		} else if ("GOT".equals(status)) {
			return context.getString(R.string.Completed);
		} else if ("CANCEL_ORDER".equals(status)) {
			return context.getString(R.string.Cancelled);
		}
		// Null or any unlisted status gives an empty label.
		return "";
	}

	/**
	 * 验证电话号码
	 *
	 * @param str
	 *            电话号码
	 *
	 * @return 验证通过返回true
	 */
	public static boolean isPhoneNumber(String str) {
		if (str == null || "".equals(str)) {
			return false;
		}
		Pattern regex;
		// Empty input was already rejected above, so in effect 1 to 15 digits are accepted, with
		// no sign or spaces.
		regex = Pattern.compile("^\\d{0,15}$");
		return regex.matcher(str).matches();
	}

	/**
	 * Shipping Rate
	 * @param shippingRate
	 * @return
	 */
	public static String formatShippingRate(String shippingRate) {
		if (TextUtils.isEmpty(shippingRate))
			return shippingRate;
		DecimalFormat amountFormat;
		// The pattern keeps as many decimals as the input shows, up to two: "1234.5" gives
		// "1,234.5", "1234.567" rounds to "1,234.57" and "1234" gives "1,234". A dot at index 0,
		// as in ".5", takes the whole-number branch.
		if (shippingRate.indexOf(".") > 0) {
			if (shippingRate.length() - shippingRate.indexOf(".") - 1 == 0) {
				amountFormat = new DecimalFormat("###,##0."); //无浮点
			} else if (shippingRate.length() - shippingRate.indexOf(".") - 1 == 1) {
				amountFormat = new DecimalFormat("###,##0.0"); //保留1位浮点小数
			} else {
				amountFormat = new DecimalFormat("###,##0.00"); //保留2位浮点小数
			}
		} else {
			amountFormat = new DecimalFormat("###,##0"); //无浮点
		}

		// If parsing fails the amount stays 0, so text like "abc" is shown as "0".
		double amount = 0;
		try {
			amount = Double.parseDouble(shippingRate);
		} catch (Exception e) {

		}
		return amountFormat.format(amount);
	}

	/**
	 * 空时替换
	 * @param textA
	 * @param textB
	 * @return
	 */
	public static String formatEmptyString(String textA, String textB) {
		if (!TextUtils.isEmpty(textA)) {
			return textA;
		} else {
			return textB;
		}
	}

	/**
	 * 去掉0
	 * @param mobile
	 * @return
	 */
	public static String trimPhoneNumberPrefix(String mobile) {
		// Only one leading zero is removed: "0012" becomes "012".
		if (mobile == null || !mobile.startsWith("0")) {
			return mobile;
		} else {
			return mobile.substring(1, mobile.length());
		}
	}

}
