/*
 * Static input checks built on regular expressions, plus a filter that removes characters outside
 * the Basic Multilingual Plane and control characters.
 */
package com.telsano.gdchuanzhang.tools;

/**
 * 字符串校验与过滤工具
 */
public class StringTools {

	/**
	 * 密码只能由字母和数字组成，长度6-18位。注册页提示6-12位、找回密码页提示6-18位，
	 * 这里取较宽的6-18，两处提示的密码都能通过。
	 */
	public static boolean isMatchPassword(String password) {
		// matches must cover the whole string, so "abc123!" fails and "abc1234" passes.
		return password != null && password.matches("[A-Za-z0-9]{6,18}");
	}

	/**
	 * 是否全部由数字组成；null和空串返回false
	 */
	public static boolean isNumeric(String str) {
		// Only ASCII digits count, so a sign or a decimal point fails.
		return str != null && str.matches("[0-9]+");
	}

	public static boolean isEmail(String str) {
		return str != null
				&& str.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	/**
	 * 去除特殊字符：表情等基本平面以外的字符（服务器无法保存）和除换行、制表符以外的控制字符。
	 * 空格、换行、标点及邮箱中的@和.都保留。null原样返回。
	 */
	public static String replaceSpecialCharacter(String str) {
		if (str == null) {
			return null;
		}
		// \p{Cs} removes lone surrogate halves, which the code point range does not match.
		return str.replaceAll("[\\x{10000}-\\x{10FFFF}\\p{Cs}]|[\\p{Cc}&&[^\\n\\r\\t]]", "");
	}
}
