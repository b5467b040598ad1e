package com.unionpay.upomp.lthj.Info;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the UnionPay plugin's response parser: it reads the response code out of the
 * plugin's response XML.
 */
public class resultParser {

	/**
	 * @return the text of the first respCode element, or "" when there is none
	 */
	public static String getResult(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "respCode".equals(parser.getName())) {
				return parser.nextText();
			}
		}
		return "";
	}
}
