/*
 * Validates mobile-phone and ID-card formats with whole-string regular expressions.
 */
package com.selvetro.abcmap;

import java.util.regex.Pattern;

/**
 * 手机号和身份证号的格式校验
 */
public class RegexUtils {

	/**
	 * 手机号：可带国家代码（如+86），11位，13至19开头
	 */
	public static boolean checkMobile(String mobile) {
		// Pattern.matches needs the whole string to match, so "+86 13912345678" fails on the
		// space.
		return Pattern.matches("(\\+\\d+)?1[3-9]\\d{9}", mobile);
	}

	/**
	 * 身份证号：15位数字，或17位数字加一位数字或X
	 */
	public static boolean checkIdCard(String idCard) {
		return Pattern.matches("\\d{15}|\\d{17}[\\dXx]", idCard);
	}
}
