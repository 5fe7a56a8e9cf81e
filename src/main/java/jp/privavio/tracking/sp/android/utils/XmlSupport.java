/*
 * Finds the first start tag with the given name in an XML string by walking pull-parser events in
 * document order, and returns that element's text. nextText throws XmlPullParserException when the
 * element holds child elements. Reaching the end of the document without a match gives null.
 */
package jp.privavio.tracking.sp.android.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XMLユーティリティ: reads one element's text from the tracking server's XML answers.
 */
public final class XmlSupport {

	private XmlSupport() {
	}

	/**
	 * 指定タグの最初の要素のテキストを返します。
	 * 
	 * @param xml
	 *            XML文字列 (null なら NullPointerException)
	 * @param tagName
	 *            タグ名
	 * @return テキスト (空要素なら ""), 要素がなければ null
	 * @throws XmlPullParserException
	 *             XMLが不正な場合
	 * @throws IOException
	 *             読み込みに失敗した場合
	 */
	public static String parse(String xml, String tagName) throws XmlPullParserException,
			IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
			if (ev == XmlPullParser.START_TAG && tagName.equals(parser.getName())) {
				return parser.nextText();
			}
		}
		return null;
	}
}
