/*
 * Runs a two-step payment. init_validation_info saves the activity, callback class, view and user
 * id in static fields and shows a loading dialog. A background thread then builds an OrderInfo,
 * posts its sign source to PartnerInformation.QmoneyServerUrl and stores the returned signature.
 * The thread reports to handler with validation_success or validation_fails. On success, handler
 * builds a PayRequest whose callback is the given class's package and full name, and hands it to
 * PayService.pay. All of this state is static, so a second call before the first finishes
 * overwrites the fields the handler reads.
 */
package org.belvaren.PayManager.qmoney;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.qmoney.third.OrderInfo;
import com.qmoney.third.PayRequest;
import com.qmoney.ui.PayService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.belvaren.PayManager.Util.PartnerInformation;

public class Qmoney_Sdk {
	private static String TAG = "Qmoney_Sdk";
	/**
	 * Message codes sent from the worker thread and matched in handler's switch.
	 */
	public static final int validation_success = 1;
	public static final int validation_fails = -1;
	public static Activity mActivity = null;
	public static ProgressDialog dialog = null;
	private static OrderInfo QmoneyOrderinfo = null;
	private static PayRequest mRequest = null;
	private static Class myPayclass = null;
	private static View myPayview = null;
	/**
	 * Holds "0000" until init_validation_info sets it to the caller's user id.
	 */
	private static String myUserid = "0000";
	
	
	/**
	 * 快钱支付
	 * 
	 * @param activity
	 * @param paycls
	 * @param payView
	 * @param orderId
	 * @param orderPrice
	 * @param productName
	 */
	public static void init_validation_info(final Activity activity, final Class paycls, final View payView,
			final String orderId, final String orderPrice,final String productName,final String userid) {
		
		Qmoney_Sdk.mActivity = activity;
		myPayclass = paycls;
		myPayview = payView;
		myUserid = userid;
		// The dialog is created on the calling thread and dismissed by handler on both outcomes.
		dialog = ProgressDialog.show(activity, "提示", "正在加载数据");
		new Thread(new Runnable() {
			@Override
			public void run() {
				QmoneyOrderinfo = new OrderInfo();
				// The pattern gives a 14-digit local timestamp from year down to second, used as
				// the merchant order time.
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				String date = format.format(new Date());
				
				QmoneyOrderinfo = new OrderInfo();
				QmoneyOrderinfo.setOrderId(orderId);
				QmoneyOrderinfo.setAmt(orderPrice);
				QmoneyOrderinfo.setMerchantName(PartnerInformation.MerchantName);
				QmoneyOrderinfo.setProductName(productName);
				QmoneyOrderinfo.setUnitPrice(PartnerInformation.QmoneyUnitPrice);
				// The amount comes from orderPrice, while the quantity is fixed at 1 and the unit
				// price comes from PartnerInformation.
				QmoneyOrderinfo.setTotal("1");
				QmoneyOrderinfo.setMerchantOrderTime(date);
				
				String orderSignSrc = PayService.generateOrderSignSrc(QmoneyOrderinfo);
				// A blocking network call, which is why this runs on a separate thread; it returns
				// null on any error.
				String orderSign = getServerData(PartnerInformation.QmoneyServerUrl, orderSignSrc);
				QmoneyOrderinfo.setOrderSign(orderSign);
				
				// A null result (request failed) and an empty response body are both treated as a
				// validation failure.
				if (orderSign == null || "".equals(orderSign)) {
					handler.sendEmptyMessage(validation_fails);// 验证失败
				} else {
					handler.sendEmptyMessage(validation_success);// 验证成功
				}
			}
		}).start();

	}
	/**
	 * Bound to the Looper of the thread that initialises the class, so the dialog, Toast and pay
	 * calls run there rather than on the worker thread.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure only shows a toast; the order is not retried.
			case validation_fails:// 验证失败
				dialog.dismiss();
				Toast.makeText(mActivity, "服务器验证失败，请稍后再试。", Toast.LENGTH_SHORT).show();
				break;

			case validation_success:// 验证成功
				dialog.dismiss();
				// Class.getPackage can return null for a class with no package, in which case
				// getName throws here.
				String pkgname = getClassPkg(myPayclass);
				// The callback class name is the fully qualified getName value, matching the
				// package passed just before it.
				mRequest = getPayRequest(mActivity, myPayclass, myPayview, 
						pkgname, myPayclass.getName(), "YOUR_MEMBER_CODE", 
						"YOUR_MERCHANT_ID", myUserid, null, null, null, 
						"https://mobile.99bill.com:443/payment", QmoneyOrderinfo);
				pay(mRequest);
				break;
			}

		}
	};

	/**
	 * 支付请求
	 */
	private static void pay(PayRequest request) {
		PayService.pay(request);
	}

	// 创建快钱请求
	private static PayRequest getPayRequest(Activity activity,
			Class<?> myclass, View v, String callbackPackageName,
			String callbackClassName, String memberCode, String merchantId,
			String partnerUserId, String userCardBankId, String userCardType,
			String userCardId, String url, OrderInfo orderInfo) {
		PayRequest payRequest = new PayRequest(activity, myclass, v,
				callbackPackageName, callbackClassName, memberCode, merchantId,
				partnerUserId, userCardBankId, userCardType, userCardId, url,
				orderInfo);
		return payRequest;
	}
	
	// 找到指定对象的所在的项目名称
		private static String getClassPkg(Class cls) {
			// The package name identifies where the payment service should return; the class name
			// is supplied separately.
			Package pkg = cls.getPackage(); // 获得包对象
			String name = pkg.getName(); // 获得包名
			return name;
		}

	/**
	 * 从服务器获取数据
	 * 
	 * @param url
	 * @param str
	 * @return
	 */
	private static String getServerData(String url, String str) {
		// POSTs str as the body and returns the response lines joined without line breaks, for
		// example a body of "abc" then "def" on two lines gives "abcdef"; returns null for a
		// non-200 status, a malformed URL or an IOException.
		StringBuffer sb = new StringBuffer();
		HttpURLConnection uc = null;
		InputStreamReader is = null;
		BufferedReader br = null;
		try {
			URL mUrl = new URL(url);
			uc = (HttpURLConnection) mUrl.openConnection();// 打开连接
			// 4500 ms limits only the connection phase.
			uc.setConnectTimeout(4500);
			uc.setDoOutput(true);
			uc.setDoInput(true);
			uc.setRequestMethod("POST");// 指定方法：POST
			uc.setUseCaches(false);
			// Redirects are not followed, so a 3xx response reaches the status check and fails it.
			uc.setInstanceFollowRedirects(false);
			// 指定内容类型为xml
			uc.setRequestProperty("Content-Type", "text/xml;charset=" + "utf-8");
			uc.connect();// 连接
			OutputStreamWriter out = new OutputStreamWriter(
					uc.getOutputStream());
			out.write(str);// 请求内容
			out.flush();
			out.close();
			int code = uc.getResponseCode();
			// Any other status returns null without reading the body; the finally block still
			// disconnects.
			if (code != 200) {// 如果响应码是200说明服务器数据接受成功
				Log.e(TAG, "resultCode error:" + code);
				return null;
			}
			is = new InputStreamReader(uc.getInputStream(), "utf-8");// 获取服务器端的数据

			br = new BufferedReader(is);
			String result;
			while ((result = br.readLine()) != null) {// 循环获取服务器端的数据
				sb.append(result);// 写入返回结果中
			}
			Log.e(TAG, "resultCode right:" + sb.toString());
			return sb.toString();// 返回结果
		} catch (MalformedURLException e) {// 异常处理
			Log.e(TAG, "getServerData1:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "getServerData2:" + e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early returns, releasing the connection and both
			// readers.
			if (uc != null) {
				uc.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after one of the caught exceptions.
		return null;
	}

}
