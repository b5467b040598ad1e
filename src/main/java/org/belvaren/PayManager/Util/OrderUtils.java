package org.belvaren.PayManager.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class OrderUtils {

	/**
	 * @return product id, channel id, the time to the second and three random digits
	 */
	public static String GenerateOrderId(String productId, String channelId) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		return productId + channelId + time + String.format(Locale.US, "%03d", new Random().nextInt(1000));
	}

	/**
	 * The Alipay order string, before it is signed: its out_trade_no is followed by its subject.
	 */
	public static String generatOrderInfo(String orderid, String subject, String body, String price) {
		return "partner=\"" + PartnerInformation.partner + "\""
				+ "&seller=\"" + PartnerInformation.seller + "\""
				+ "&out_trade_no=\"" + orderid + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\"";
	}
}
