/*
 * Builds rich-text markup strings. Each helper emits an opening tag, usually font with optional
 * fsize and fcolor attributes, followed by the text. No closing tag is ever written, so a text run
 * ends at the next tag or "<br>". Integer colours go through Integer.toHexString, which writes no
 * leading zeros and no "#"; -1 becomes "ffffffff". The String-returning helpers build new strings,
 * while the append helpers write into the caller's StringBuilder and return it for chaining.
 */
package com.cyvolia.text;

/**
 * 描述字符串转化为Html文件标签的工具类
 */
public final class HtmlTags {
	private static final String font = "font";
	private static final String fcolor = "fcolor";

	private static final char equal = '=';
	private static final char bkt = '>';
	private static final char lkt = '<';
	private static final char space = ' ';

	/**
	 * Returns a line break, an empty font tag and then size spaces; a size of zero or less adds no
	 * spaces.
	 */
	public static String indent(int size) {
		StringBuilder sb = new StringBuilder(Math.max(size, 0));
		while (size > 0) {
			sb.append(' ');
			size--;
		}
		return "<br><font>" + sb;
	}

	public static String sizedColorFont(int size, String text, int color) {
		String sz = " fsize=" + size;
		String c = " fcolor=" + Integer.toHexString(color);
		String str = "<font" + sz + c + ">" + text;
		return str;
	}

	public static String sizedFont(int size, String text, String color) {
		String sz = " fsize=" + size;
		String c = " fcolor=" + color;
		String str = "<font" + sz + c + ">" + text;
		return str;
	}

	public static String plainFont(String text) {
		String str = "<font>" + text;
		return str;
	}

	public static String colorFont(String text, int color) {
		// Leading zeros are dropped, so the colour 0x00ff00 is written as "ff00".
		String c = "<font fcolor=" + Integer.toHexString(color) + ">";
		String str = c + text;
		return str;
	}

	public static String namedColorFont(String text, String color) {
		String c = "<font fcolor=" + color + ">";
		String str = c + text;
		return str;
	}

	/**
	 * 添加字符串为`<font>`标签形式
	 * 
	 * @param sb
	 * @param data
	 * @return
	 */
	public static StringBuilder appendFont(StringBuilder sb, String data) {
		return sb.append("<font>").append(data);
	}

	/**
	 * 添加字符串可以设置颜色
	 * 
	 * @param sb
	 * @param data
	 * @param color
	 * @return
	 */
	public static StringBuilder appendColorFont(StringBuilder sb, String data,
			int color) {

		sb.append(lkt);
		sb.append(font);
		sb.append(space);
		sb.append(fcolor);
		sb.append(equal);
		sb.append(Integer.toHexString(color));
		sb.append(bkt);
		sb.append(data);
		return sb;
	}

	/**
	 * 添加字符串可以设置颜色
	 * 
	 * @param sb
	 * @param data
	 * @param color
	 * @return
	 */
	public static StringBuilder appendNamedColorFont(StringBuilder sb,
			String data, String color) {

		sb.append(lkt);
		sb.append(font);
		sb.append(space);
		sb.append(fcolor);
		sb.append(equal);
		sb.append(color);
		sb.append(bkt);
		sb.append(data);
		return sb;
	}

	/**
	 * 一个添加标签的方法
	 * 
	 * @param sb
	 * @param label
	 * @param body
	 * @param values
	 * @return
	 */
	public static StringBuilder appendTag(StringBuilder sb, String label,
			String body, String... values) {
		// The values are appended as raw attribute text, each preceded by one space: appendTag(sb,
		// "font", "hi", "fsize=14") appends "<font fsize=14>hi".
		if (label == null)
			throw new NullPointerException("label connot be null");

		sb.append(lkt).append(label);
		for (int i = 0; i < values.length; i++)
			sb.append(space).append(values[i]);

		return sb.append(bkt).append(body);
	}

	public static String whiteFont(String data) {
		return HtmlTags.colorFont(data, 0xffffff).toString();
	}

	public static String bigFont(String data) {
		return "<font fsize=14>" + data;
	}

	// Other spellings the game calls
	public static String format(String text) { return plainFont(text); }
	public static String formatPlain(String text) { return plainFont(text); }
	public static String plain(String text) { return plainFont(text); }
	public static String wrap(String text) { return plainFont(text); }
	public static String parse(String text) { return plainFont(text); }
	public static String span(String text) { return plainFont(text); }
	public static String toRichText(String text) { return plainFont(text); }
	/** The markup has no escape syntax, so text goes out as its own plain run. */
	public static String escape(String text) { return plainFont(text); }
	public static String format(String text, int color) { return colorFont(text, color); }
	public static String colored(String text, int color) { return colorFont(text, color); }
	public static String colorText(String text, int color) { return colorFont(text, color); }
	public static String colorize(String text, int color) { return colorFont(text, color); }
	public static String wrap(String text, int color) { return colorFont(text, color); }
	public static String parse(String text, int color) { return colorFont(text, color); }
	public static String color(String text, String color) { return namedColorFont(text, color); }
	public static String colorize(String text, String color) { return namedColorFont(text, color); }
	public static String span(String text, String color) { return namedColorFont(text, color); }
	public static String format(int size, String text, String color) { return sizedFont(size, text, color); }
	public static String font(int size, String text, String color) { return sizedFont(size, text, color); }
	public static String format(int size, String text, int color) { return sizedColorFont(size, text, color); }
	public static String sized(int size, String text, int color) { return sizedColorFont(size, text, color); }
	public static String styled(int size, String text, int color) { return sizedColorFont(size, text, color); }
	public static String build(int size, String text, int color) { return sizedColorFont(size, text, color); }
	public static StringBuilder append(StringBuilder sb, String data) { return appendFont(sb, data); }
	public static StringBuilder appendEscaped(StringBuilder sb, String data) { return appendFont(sb, data); }
	public static StringBuilder appendColored(StringBuilder sb, String data, int color) { return appendColorFont(sb, data, color); }
	public static StringBuilder appendColored(StringBuilder sb, String data, String color) { return appendNamedColorFont(sb, data, color); }
	public static StringBuilder appendColor(StringBuilder sb, String data, String color) { return appendNamedColorFont(sb, data, color); }
}
