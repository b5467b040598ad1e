/*
 * Shows a payment-choice dialog built in code, with SMS and Alipay buttons plus either a UnionPay
 * or a YeePay button, and reports each outcome to a static PaymentCallback. Callers register the
 * callback with setCallback and open the dialog with start, which stores the UnionPay flag in a
 * static before the activity exists so that onCreate can read it. Alipay results come back through
 * the handler, YeePay and UnionPay return through onActivityResult, and a further result path
 * arrives as a new intent carrying orderId and payResult extras. The callback is used without a
 * null check on most paths, so it must be set before the dialog is shown.
 */
package com.android.plugin.Billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.unionpay.upomp.lthj.Info.Star_Upomp;
import com.unionpay.upomp.lthj.Info.resultParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.belvaren.PayManager.Util.OrderUtils;
import org.belvaren.PayManager.Util.PartnerInformation;
import org.belvaren.PayManager.Util.dip_px_Util;
import org.belvaren.PayManager.alipay.AliPay_Sdk;
import org.belvaren.PayManager.yeepay.YeePay_Sdk;
import org.xmlpull.v1.XmlPullParserException;

public class BillingUI extends Activity implements View.OnClickListener {
	
	/**
	 * Shared by every instance, so the last registered callback receives all results.
	 */
	static PaymentCallback callback = null;
	
	/**
	 * Set only through start. When it is true, the UnionPay button is built and the YeePay button
	 * is not.
	 */
	private static boolean useUnionPay = true;
	private static boolean useYeePay = true;
	/**
	 * Height of the dialog in dp. onCreate raises it to 380, and nothing here sets it back to 270.
	 */
	private static int dialogHeight = 270;
	/**
	 * Holds the live instance, which is the context for layout and SDK calls. onDestroy clears it.
	 */
	private static Activity activity;
	
	private Button closeButton = null;
	private Button alipayButton = null;
	private Button yeepayButton = null;
	private Button unionpayButton = null;
	private Button smsButton = null;
	/**
	 * Passed to the Alipay SDK so that its result is delivered back to this activity.
	 */
	Handler handler = new ResultHandler(this);

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 7 dp gives 10.5 +
	 * 0.5 = 11.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Looks the resource up by name in the app's own package. getIdentifier returns 0 when no
	 * resource matches.
	 */
	public static int getResourceId(Context context, String resourceName,
			String resourceType) {
		return context.getResources().getIdentifier(resourceName, resourceType,
				context.getPackageName());
	}
	
	/**
	 * The flag must be stored before startActivity, because the new instance reads it in onCreate
	 * to choose its buttons.
	 */
	public static void start(Activity activity, boolean useUnionPay) {
		BillingUI.useUnionPay = useUnionPay;
		activity.startActivity(new Intent(activity, BillingUI.class));
	}


	/**
	 * Decodes the "xml" byte extra as UTF-8 and parses out a response code. Any parse or encoding
	 * exception leaves the code as an empty string, which is then reported as a failure. A null
	 * intent is treated as a cancellation.
	 */
	private void handlePayResult(Intent intent) {
		if (intent != null) {
			byte[] xmlbyte = intent.getExtras().getByteArray("xml");
			String respCode = "";
			try {
				respCode = resultParser.getResult(new String(xmlbyte,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if ("0000".equals(respCode)) {
				// 银联联网支付成功
				callback.onPaySucceeded("Unionbank");
			} else {
				callback.onPayFailed();
			}
		} else {
			callback.onPayCancelled();
		}

	}

	private void setClickListener(View.OnClickListener onClickListener) {
		bindClickListeners(onClickListener);
	}
	
	public static void setCallback(PaymentCallback callback) {
		BillingUI.callback = callback;
	}

	/**
	 * Only one of the YeePay and UnionPay buttons is ever created, so both are null-checked. The
	 * other three buttons always exist once onCreate has run.
	 */
	private void bindClickListeners(View.OnClickListener onClickListener) {
		closeButton.setOnClickListener(onClickListener);
		smsButton.setOnClickListener(onClickListener);
		alipayButton.setOnClickListener(onClickListener);
		if (yeepayButton != null)
			yeepayButton.setOnClickListener(onClickListener);

		if (unionpayButton != null)
			unionpayButton.setOnClickListener(onClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 200 is the one passed to goYeePay, so YeePay results trigger no callback
		// here. Every result, whatever its code, closes the dialog.
		if( requestCode != 200 ){//判断是易宝支付操作 不是易宝操作则是银联支付操作
			handlePayResult(data);
		}
		
		this.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This is the only callback use that checks for null.
		if (callback != null) {
			callback.onPayCancelled();
		}
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity. Any view that matches none of the named buttons falls
		// through to the SMS branch, which reports a start and closes the dialog.
		if (v == closeButton) {
			callback.onPayCancelled();
			this.finish();
		} else if (v == alipayButton) {
			callback.onPayStarted("alipay");
			// A fresh order id is generated on each click, so tapping twice starts two separate
			// orders.
			AliPay_Sdk.goAliPay(activity,OrderUtils.GenerateOrderId(PartnerInformation.ProductId, PartnerInformation.ChannelId),
					PartnerInformation.ProductName, PartnerInformation.ProductDescribe, PartnerInformation.ProductPrice, handler);
		} else if( v== yeepayButton ) {
			callback.onPayStarted("yeepay");
			YeePay_Sdk.goYeePay(activity, OrderUtils.GenerateOrderId(PartnerInformation.ProductId, PartnerInformation.ChannelId),PartnerInformation.ProductName,
					PartnerInformation.ProductDescribe, PartnerInformation.ProductPrice,200);
		} else if ( v == unionpayButton ){
			callback.onPayStarted("unionbank");
			// 银联金额以分为单位
			float TotalPrice = Float.parseFloat(PartnerInformation.ProductPrice) * 100;
			
			String priceString = String.valueOf(Math.round(TotalPrice));
			
			// UnionPay uses the preset UnionOrderId rather than a generated one.
			Star_Upomp.init_validation_info(activity, PartnerInformation.UnionOrderId,priceString,PartnerInformation.ProductDescribe);
		} else {
			callback.onPayStarted("sms");
			this.finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		
		activity = this;
		
		// useYeePay is never changed here, so this condition holds and the height becomes 380 dp.
		if (useUnionPay || useYeePay) {
			dialogHeight = 380;
		}
		
		FrameLayout rootLayout;
        FrameLayout.LayoutParams rootParams;
        
        LinearLayout.LayoutParams titleCloseBtnParams;
        LinearLayout.LayoutParams contentParams;
        LinearLayout.LayoutParams paymentOfSMSLayoutParams;
        LinearLayout.LayoutParams buttonsLayoutParams;
        
        LinearLayout paymentOfSMSLayout;
        LinearLayout buttonsLayout;
        LinearLayout contentLayout;
        
        RelativeLayout.LayoutParams smsParams;
        RelativeLayout.LayoutParams alipayParams;
        RelativeLayout.LayoutParams yeepayParams;
        RelativeLayout.LayoutParams unionpayParams;

		// The root is 300 dp wide and dialogHeight tall. The close button sits at index 0, and the
		// content is added at index 1, so the content is drawn above it.
		rootLayout = new FrameLayout(activity);
		rootParams = new FrameLayout.LayoutParams(dpToPx(activity, 300), dpToPx(activity, dialogHeight));
		rootLayout.setBackgroundResource(getResourceId(activity, "sdk_bg", "drawable"));
		rootLayout.setLayoutParams(rootParams);
	        
		titleCloseBtnParams = new LinearLayout.LayoutParams(dip_px_Util.dip2px(activity, 40),dip_px_Util.dip2px(activity, 40));
		titleCloseBtnParams.leftMargin = dip_px_Util.dip2px(activity, 10);
		
		closeButton = new Button(activity);
		closeButton.setBackgroundResource(getResourceId(activity, "sdk_title_closebtn", "drawable"));
		closeButton.setLayoutParams(titleCloseBtnParams);
		
		rootLayout.addView(closeButton, 0);
				
		paymentOfSMSLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(paymentOfSMSLayoutParams);
		
		smsParams = new RelativeLayout.LayoutParams(dip_px_Util.dip2px(activity, 120),dip_px_Util.dip2px(activity, 110));
	
		contentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// The 100 dp top margin pushes the SMS and Alipay row below the close-button area.
		contentParams.topMargin = dip_px_Util.dip2px(activity, 100);
		
		paymentOfSMSLayout = new LinearLayout(activity);
		paymentOfSMSLayout.setOrientation(LinearLayout.HORIZONTAL);
		paymentOfSMSLayout.setLayoutParams(contentParams);
		paymentOfSMSLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		smsButton = new Button(activity);
		smsButton.setBackgroundResource(getResourceId(activity, "sms", "drawable"));
	    smsButton.setLayoutParams(smsParams);
       
        paymentOfSMSLayout.addView(smsButton);
		
		alipayParams = new RelativeLayout.LayoutParams(dip_px_Util.dip2px(activity, 120),dip_px_Util.dip2px(activity, 110));
	
		alipayButton = new Button(activity);
		alipayButton.setBackgroundResource(getResourceId(activity, "sdk_ali_paybtn", "drawable"));
		alipayButton.setLayoutParams(alipayParams);
      
		paymentOfSMSLayout.addView(alipayButton);
       
		buttonsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// The second row holds at most one button, 10 dp below the first row.
		buttonsLayoutParams.topMargin = dip_px_Util.dip2px(activity, 10);
		
        buttonsLayout = new LinearLayout(activity);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setLayoutParams(buttonsLayoutParams);
        buttonsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        
		// UnionPay takes precedence, so YeePay is offered only when useUnionPay is false.
		if (useUnionPay) {
        	
        	unionpayParams = new RelativeLayout.LayoutParams(dip_px_Util.dip2px(activity, 120),dip_px_Util.dip2px(activity, 110));
        	
        	unionpayButton = new Button(activity);
        	unionpayButton.setBackgroundResource(getResourceId(activity, "sdk_yinlian_paybtn", "drawable"));
        	unionpayButton.setLayoutParams(unionpayParams);
        
        	buttonsLayout.addView(unionpayButton);
        	
		} else if (useYeePay) {
		
			yeepayParams = new RelativeLayout.LayoutParams(dip_px_Util.dip2px(activity, 120),dip_px_Util.dip2px(activity, 110));
		
			yeepayButton = new Button(activity);
        	yeepayButton.setBackgroundResource(getResourceId(activity, "sdk_yee_paybtn", "drawable"));
        	yeepayButton.setLayoutParams(yeepayParams);
        
        	buttonsLayout.addView(yeepayButton);
        }
        
        contentLayout.addView(paymentOfSMSLayout);
        contentLayout.addView(buttonsLayout);
        
		rootLayout.addView(contentLayout,  1);
		
		// The same size as rootParams, centered in the window so the layout shows as a dialog.
		FrameLayout.LayoutParams dialogLayoutParams = new FrameLayout.LayoutParams(dpToPx(activity, 300), dpToPx(activity, dialogHeight));
		dialogLayoutParams.gravity = Gravity.CENTER;
		
		setContentView(rootLayout, dialogLayoutParams);
		
		/**
		 * 设置onclick事件
		 */
		setClickListener(this);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the destroyed activity is not kept alive.
        activity = null;
    }

	@Override
	protected void onNewIntent(Intent intent) {
		String orderId = intent.getStringExtra("orderId");
		String payResult = intent.getStringExtra("payResult");
		// Both extras must be present and non-empty, or the intent is ignored. A payResult that is
		// not numeric makes Integer.parseInt throw.
		if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(payResult)) {
			// 1 means success, 0 means cancellation, and any other number is reported as a
			// failure.
			switch (Integer.parseInt(payResult)) {
			case 0:
				callback.onPayCancelled();
				break;
			case 1:
				callback.onPaySucceeded("Qmoney");
				break;
			case 2:
				callback.onPayFailed();
				break;
			default:
				callback.onPayFailed();
				break;
			}
			super.onNewIntent(intent);
		}
	}
	
}
