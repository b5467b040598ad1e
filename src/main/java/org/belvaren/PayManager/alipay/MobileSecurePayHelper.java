package org.belvaren.PayManager.alipay;

import android.app.Activity;
import android.content.Context;

/**
 * Finds the Alipay service on the device.
 */
public class MobileSecurePayHelper {
	private final Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * @return whether the Alipay service is installed; when it is not, the user is told so
	 */
	public boolean detectMobile_sp() {
		boolean exists = mContext.getPackageManager().resolveService(MobileSecurePayer.serviceIntent(), 0) != null;
		if (!exists) {
			BaseHelper.showDialog((Activity) mContext, "提示", "未安装支付宝服务，无法使用支付宝支付。", null);
		}
		return exists;
	}
}
