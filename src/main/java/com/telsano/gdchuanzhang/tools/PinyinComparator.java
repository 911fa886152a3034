/*
 * Orders Friend objects by nickname. Each name is converted through pinyin4j to uppercase pinyin
 * without tones. Names group by first letter A to Z, with "#" after all letters, and ties within a
 * group break on the whole pinyin string. getLetter uses the same conversion and letter rule, so
 * its result agrees with the sort order.
 */
package com.telsano.gdchuanzhang.tools;

import com.telsano.gdchuanzhang.entity.Friend;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

/**
 * 按昵称的拼音给好友排序：先比首字母（A-Z，其它开头的归到 "#"，排在最后），同一字母内再比整个拼音。
 */
public class PinyinComparator implements Comparator<Friend> {

	/**
	 * One shared format, set up once in the static block and read by every toPinyin call.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	@Override
	public int compare(Friend f1, Friend f2) {
		// Pinyin is recomputed on every comparison, so sorting converts each name many times.
		String pinyin1 = toPinyin(f1.getNickName());
		String pinyin2 = toPinyin(f2.getNickName());
		String letter1 = letterOf(pinyin1);
		String letter2 = letterOf(pinyin2);
		// When the groups differ, "#" goes after any letter; otherwise letters compare
		// alphabetically, so B comes before Z and Z before "#".
		if (!letter1.equals(letter2)) {
			if (letter1.equals("#")) {
				return 1;
			} else if (letter2.equals("#")) {
				return -1;
			}
			return letter1.compareTo(letter2);
		}
		// Within the same group, including two "#" names, the full strings compare in String
		// order, so ZHANG comes before ZHAO.
		return pinyin1.compareTo(pinyin2);
	}

	/** 好友昵称拼音的首字母（大写 A-Z），不是字母开头或昵称为空时为 "#" */
	public static String getLetter(Friend friend) {
		return letterOf(toPinyin(friend.getNickName()));
	}

	private static String letterOf(String pinyin) {
		// An empty string or a start such as a digit gives "#"; for example "3D" becomes "#".
		if (pinyin.length() > 0 && pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z') {
			return pinyin.substring(0, 1);
		}
		return "#";
	}

	/** 汉字换成大写无声调拼音（多音字取第一个读音），其它字符转大写后照抄 */
	private static String toPinyin(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// trim drops outer spaces, so " Li" still groups under L; inner spaces stay.
		for (char c : text.trim().toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// No readings, such as for Latin letters or digits, sends the character to the else
			// branch; a polyphonic character uses its first reading.
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
