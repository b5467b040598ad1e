/*
 * Starts a mobile payment: goAliPay stores the caller's Context and result Handler in static
 * fields, and if MobileSecurePayHelper detects the payment component, AliPay_pay builds the order
 * string, signs it with Rsa using the partner private key and passes it to MobileSecurePayer. The
 * payer's reply comes back to mHandler as message 1. There the status code and out_trade_no are
 * cut out of the reply text and the signature is checked with ResultChecker. The outcome goes to
 * the caller's Handler as what 1 (paid, obj is the order number), -1 (failed) or 0 (reply could
 * not be parsed, reported as cancelled). The Context is cast to Activity for dialogs, so it must
 * be an Activity. A new call replaces the static Context and Handler of any earlier one.
 */
package org.belvaren.PayManager.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.belvaren.PayManager.Util.OrderUtils;
import org.belvaren.PayManager.Util.PartnerInformation;

/**
 * 支付宝移动支付支付方式
 */
public class AliPay_Sdk {
	static String TAG = "AppDemo4";
	
	/**
	 * The "paying" dialog opened once pay starts; closed when the reply arrives, or before a new
	 * one is shown.
	 */
	private static ProgressDialog mProgress = null;
		
	static Context context = null;
	static Handler AlipayCallbackHandler = null;
	
	/**
	 * When detectMobile_sp returns false, no payment starts and the handler receives no message.
	 */
	public static void goAliPay(Context ctx,String orderid, String subject,String body,String price,Handler handler){
		context = ctx;
		AlipayCallbackHandler = handler;
		
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist)
			AliPay_pay(orderid, subject, body, price);
		
	}

	/**
	 * Setting the field to null after dismiss makes repeated calls do nothing; an exception from
	 * dismiss is only printed.
	 */
	public static void closeAliPayProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that initialises this class, so
	 * that thread must have one; replies from the payer are handled there.
	 */
	private static Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				Log.e(TAG, strRet);
				switch (msg.what) {
				case 1: {
					//关闭AliPay_pay方法所开启的进度条
					closeAliPayProgress();
					BaseHelper.log(TAG, strRet);
					try {
						// 获取交易状态码
						String tradeStatus = "resultStatus={";
						// Example: for a reply containing resultStatus={9000};memo=, adding the
						// length of "resultStatus={" (14 characters, brace included) moves past
						// the brace, and cutting up to "};memo=" leaves 9000. If either marker is
						// missing, indexOf returns -1 and substring throws into the catch below.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						// 获取订单号
						String out_trade_no = strRet.substring(strRet.indexOf("out_trade_no=\"")
								+ "out_trade_no=\"".length(), strRet
								.indexOf("\"&subject"));
						
						//先验签通知
						ResultChecker resultChecker = new ResultChecker(strRet);
						// A result of 1 is treated as a signature failure; any other value goes on
						// to the status check.
						int retVal = resultChecker.checkSign();	
						
						// 验签失败
						if (retVal == 1) {
							BaseHelper.showDialog((Activity)context,
									"提示",
									"您的订单信息已被非法篡改。", null);
						} else { // 验签成功。验签成功后再判断交易状态码
							if (tradeStatus.equals("9000")){//判断交易状态码，只有9000表示交易成功
								Message m = new Message();
								m.what = 1;
								m.obj = out_trade_no;
								AlipayCallbackHandler.sendMessage(m);								
							} else {
								Message m = new Message();
								m.what = -1;
								m.obj = "支付失败。交易状态码:" + tradeStatus;
								AlipayCallbackHandler.sendMessage(m);	
								BaseHelper.showDialog((Activity)context,"提示","支付失败。交易状态码:" + tradeStatus, null);		
							} 
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception while parsing or checking, such as a reply without the
						// expected markers, is reported to the caller as what 0 with a cancel
						// message.
						Message m = new Message();
						m.what = 0;
						m.obj = "支付取消";
						AlipayCallbackHandler.sendMessage(m);		
						BaseHelper.showDialog((Activity)context,"提示","支付取消", null);				
					} 

					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	/**
	 * 生成签名后的订单信息并发起支付
	 * 
	 * @param orderid
	 * @param subject
	 * @param body
	 * @param price
	 */
	private static void AliPay_pay(String orderid, String subject,String body,String price) {
		try {
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
					context);
			mspHelper.detectMobile_sp();

			// start pay for this order.
			String orderInfo = OrderUtils.generatOrderInfo(orderid, subject,body,price);
			// sign the order
			String signType = getSignType();
			// The signature covers orderInfo alone; the sign_type and URL-encoded sign fields are
			// appended after signing, giving orderInfo&sign_type="RSA"&sign="...".
			String strsign = sign(signType, orderInfo);
			// URL encode the sign
			strsign = URLEncoder.encode(strsign);
			// complete the whole order info, 
			String info = orderInfo + "&" + getSignType() + "&sign=" + "\""
					+ strsign + "\"";
			
			MobileSecurePayer msp = new MobileSecurePayer();
			// Passing mHandler with 1 makes the reply arrive as the case 1 message; the progress
			// dialog is only shown when pay returns true.
			boolean bRet = msp.pay(info, mHandler, 1, (Activity)context);
			if (bRet){
				// close the progress bar
				closeAliPayProgress();
				// create the progress bar
				mProgress = BaseHelper.showProgress(context, null, "正在支付", false, true);
			}

		} catch (Exception ex) {
			// Any failure while building, signing or starting the payment only shows a toast; the
			// caller's handler gets no message.
			Toast.makeText(context, "Failure calling remote service", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 对订单信息进行签名
	 * 
	 * @param signType
	 *            签名类型
	 * @param content
	 *            待签名订单信息
	 */
	private static String sign(String signType, String content) {
		// Signs with Rsa and PartnerInformation.privatekey whatever signType holds.
		return Rsa.sign(content, PartnerInformation.privatekey);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private static String getSignType() {
		return "sign_type=\"RSA\"";
	}
	/**
	 * get the charset we use. 获取字符集
	 * 
	 */
	String getCharset() {
		return "charset=\"utf-8\"";
	}

	/**
	 * True only when partner and seller are both non-null and non-empty.
	 */
	private static boolean checkInfo() {
		String partner = PartnerInformation.partner;
		String seller = PartnerInformation.seller;
		if (partner == null || partner.length() <= 0 || seller == null
				|| seller.length() <= 0)
			return false;

		return true;
	}

	static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		/**
		 * Turns cancelling the dialog into a back-key press on the activity, passing a null
		 * KeyEvent.
		 */
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	public boolean onItemLongClick(AdapterView<?> v, View sourceView, int p, long id) {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Finishes the stored context as an Activity; returning true marks the back key as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseHelper.log(TAG, "onKeyDown back");
			((Activity)context).finish();
			return true;
		}
		return false;
	}
}
