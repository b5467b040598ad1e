/*
 * Pulls the signed order and its signature out of an Alipay result string and verifies them
 * against PartnerInformation.publickey.
 */
package org.belvaren.PayManager.alipay;

import java.net.URLDecoder;

import org.belvaren.PayManager.Util.PartnerInformation;

/**
 * Checks the signature of an Alipay result: resultStatus={..};memo={..};result={order&sign_type="RSA"&sign="..."}.
 */
public class ResultChecker {
	public static final int RESULT_CHECK_SIGN_SUCCEED = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;

	private final String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/**
	 * @return RESULT_CHECK_SIGN_SUCCEED when the order in the result carries Alipay's valid
	 *         signature, else RESULT_CHECK_SIGN_FAILED
	 */
	public int checkSign() {
		try {
			// Takes the part between "result={" and the last closing brace.
			String result = mContent.substring(mContent.indexOf("result={") + "result={".length(), mContent.lastIndexOf("}"));
			// The signed content is everything before &sign_type=; if that marker is missing,
			// indexOf gives -1 and the substring throws.
			String content = result.substring(0, result.indexOf("&sign_type="));
			String start = "&sign=\"";
			// The signature sits between &sign=" and the last quote, and is URL-decoded before the
			// check.
			String sign = result.substring(result.indexOf(start) + start.length(), result.lastIndexOf("\""));
			if (Rsa.doCheck(content, URLDecoder.decode(sign, "UTF-8"), PartnerInformation.publickey)) {
				return RESULT_CHECK_SIGN_SUCCEED;
			}
		} catch (Exception e) {
			// Any parse failure ends in RESULT_CHECK_SIGN_FAILED, just as a bad signature does.
			BaseHelper.log("ResultChecker", "no signed order in the result: " + e);
		}
		return RESULT_CHECK_SIGN_FAILED;
	}
}
