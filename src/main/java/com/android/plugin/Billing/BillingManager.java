/*
 * Chooses a payment channel for the game and routes each purchase to the matching
 * BillingDispatcher call. Channel configs are registered by name into a shared map. A channel is
 * then picked from the numeric system type read through BillingConfig. When that matches no known
 * code, it is picked from the SIM operator type reported by SimTools, walking fixed fallback
 * chains that end at "dsf". The chosen name and config live in static fields that initSdk, pay,
 * getCurrentChannelConfig and the item lookups all overwrite, so registerChannel must run first
 * and every lookup may change the current channel.
 */
package com.android.plugin.Billing;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.plugin.SimTools;

public class BillingManager{

	/**
	 * Starts at 1 and is reset to 1 by initSdk. getSysType replaces it with the parsed
	 * BillingConfig cp id whenever that id is non-empty, so a value from setSysType only sticks
	 * while no cp id is configured.
	 */
	private static int sysType = 1;

	private static int payType = 1;

	/**
	 * Only read and written by its accessors; the payCategory locals in initSdk and getSimState
	 * shadow it and never write this field.
	 */
	private static int payCategory = 1;

	/**
	 * Name of the channel last selected, shared by every routing method. detectChannel clears it
	 * to null; findChannelConfig, initSdk, pay and getCurrentChannelConfig overwrite it;
	 * checkSimCard and getPayItem read it.
	 */
	private static String channelName = "cm";

	private static int loginStatus = 1;

	private static int reserved = 0;

	private static int orderType = 0;

	/**
	 * This and the following string and amount fields are only touched by their own setters and
	 * getters in this class.
	 */
	private static String payOrderId = "";

	private static String cpParam = "";

	private static String deviceId = "";

	private static String gameId = "";

	private static String callbackUrl = "";

	private static String extraInfo = "";

	private static String payParam = "";

	private static String productName = "";

	private static int payAmount = 0;

	private static int payFee = 0;

	private static String orderInfo = "";

	private static String payUrl = "";

	private static String transId = "";

	/**
	 * detectChannel compares these public codes against getSysType to pick a channel name, and
	 * both mmCode and mmAltCode map to "mm". Being public and non-final, they can be reassigned by
	 * other code before detection runs.
	 */
	public static int cmCode = 2105;

	public static int mmCode = 1021;

	public static int mmAltCode = 2196;

	public static int ctCode = 2108;

	public static int tyCode = 2142;

	public static int cuCode = 2046;

	public static int kdCode = 2141;

	public static int code1004 = 1004;

	public static int code1049 = 1049;

	public static int qqCode = 2118;

	public static int code2059 = 2059;

	public static int code2017 = 2017;

	/**
	 * Config of the channel last looked up. It may be null after any lookup that missed, and each
	 * pay branch rereads it before dispatching.
	 */
	private static ChannelConfig currentChannelConfig = null;

	/**
	 * Raw map from channel name to ChannelConfig, filled only by registerChannel; registering the
	 * same name again replaces the earlier config.
	 */
	private static java.util.HashMap channelConfigMap = new java.util.HashMap();

	/**
	 * Picks the first registered channel from the row selected by simState and records its name in
	 * channelName; e.g. simState 1 tries ct, ty, cu, kd, then dsf. pay only calls it with 0, 1 or
	 * 2, which keeps the row index in range.
	 */
	public static ChannelConfig findChannelConfig(Context context, int simState) {
		// fallback channel order per SIM state, the first registered one wins
		String[][] channelOrder = { { "cm", "mm", "ct", "ty", "dsf" }, { "ct", "ty", "cu", "kd", "dsf" },
				{ "cm", "mm", "cu", "kd", "dsf" } };
		ChannelConfig config = null;
		// Five matches each row's length. If no name is registered, the result is null and
		// channelName keeps its previous value.
		for (int i = 0; i < 5; i++) {
			String channel = channelOrder[simState][i];
			config = (ChannelConfig) channelConfigMap.get(channel);
			if (config != null) {
				channelName = channel;
				break;
			}
		}
		return config;
	}

	/**
	 * Looks the item up under the current channelName. On a miss it shows a payment-failed toast
	 * and calls payFail itself, so callers only need to act on a non-null result.
	 */
	public static PayInfo getPayItem(Context context, int payIndex, ReqCallBack callback) {
		PayInfo item = getPayItemByChannel(channelName, payIndex);
		if (item == null) {
			showToast(context, "支付失败");
			callback.payFail();
		}

		return item;

	}

	/**
	 * Besides returning the item at payIndex, this overwrites currentChannelConfig with the
	 * looked-up config, even when that is null.
	 */
	public static PayInfo getPayItemByChannel(String Channel, int payIndex) {
		currentChannelConfig = (ChannelConfig) BillingManager.channelConfigMap.get(Channel);
		if (currentChannelConfig != null) {
			if (currentChannelConfig.payItems != null) {
				return (PayInfo) currentChannelConfig.payItems.get(payIndex);
			}
		}
		return null;
	}

	/**
	 * Maps the system type to a channel name and returns null when it matches none of the codes.
	 * Because channelName is cleared first, a null result also leaves the shared field null, which
	 * pay and getCurrentChannelConfig treat as the signal to fall back on the SIM operator.
	 */
	public static String detectChannel() {
		channelName = null;

		if (getSysType() == cmCode) {
			channelName = "cm";
		} else if (getSysType() == mmCode || getSysType() == mmAltCode) {
			channelName = "mm";
		} else if (getSysType() == ctCode) {
			channelName = "ct";
		} else if (getSysType() == tyCode) {
			channelName = "ty";
		} else if (getSysType() == cuCode) { // unicom
			channelName = "cu";
		} else if (getSysType() == kdCode) {
			channelName = "kd";
		} else if (getSysType() == qqCode) {
			channelName = "qq";
		}

		return channelName;
	}

	public static void setSysType(int sysType) {
		BillingManager.sysType = sysType;
	}

	/**
	 * Prepares the channel for later payments, either the one named by the system type or one
	 * chosen from the SIM operator's fallback chain, and runs PayState init only for cm, mm and
	 * cu.
	 */
	public static void initSdk(Context context) {
		// Both types are reset to 1 first; getSysType below still prefers the BillingConfig cp id
		// over this value.
		BillingManager.setSysType(1);
		BillingManager.setPayType(1);

		// Nothing is selected or initialised when InitChecker refuses.
		if (InitChecker.canInit(context)) {
			BillingManager.channelName = BillingManager.detectChannel();
			Log.e("InitSdk", " ____________ ChannelName=" + BillingManager.channelName);
			if (BillingManager.channelName != null) {
				// The detected channel must already be registered, because for cm, mm and cu
				// getParams is called on the looked-up config without a null check; the other
				// channels only store their config.
				if (channelName.equals("cm")) {
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					PayState.initCm(context, currentChannelConfig.getParams());
				} else if (channelName.equals("mm")) {// 移动
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					PayState.initMm(context, currentChannelConfig.getParams());
				} else if (channelName.equals("ct")) {// 电信
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				} else if (channelName.equals("ty")) {
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				} else if (channelName.equals("cu")) {
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					PayState.initCu(context, currentChannelConfig.getParams());
				} else if (channelName.equals("kd")) {
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				} else if (channelName.equals("qq")) {
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				}
			} else {
				// No system-type match, so the operator type derived from the network operator
				// picks a fallback chain.
				SimTools btool = SimTools.getInstance(context);
				String CurNetOpr = btool.getNetworkOperator();
				int payCategory = btool.getOperatorType(CurNetOpr);
				// Operator type 1 initialises cm and mm when each is registered but finishes on
				// mm, or on dsf when mm is missing; e.g. with only cm registered, cm is
				// initialised yet channelName ends as dsf.
				if (payCategory == 1) {
					channelName = "cm";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					if (currentChannelConfig != null) {
						PayState.initCm(context, currentChannelConfig.getParams());
					}
					channelName = "mm";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					if (currentChannelConfig != null) {
						PayState.initMm(context, currentChannelConfig.getParams());
					} else {
						channelName = "dsf";
						currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					}
				} else if (payCategory == 2) { // telecom
					channelName = "ct";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					if (currentChannelConfig == null) {
						channelName = "ty";
						currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					}

					if (currentChannelConfig == null) {
						channelName = "dsf";
						currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					}

				} else if (payCategory == 0) { // unicom
					channelName = "cu";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					if (currentChannelConfig != null) {
						PayState.initCu(context, currentChannelConfig.getParams());
					} else {
						channelName = "kd";
						currentChannelConfig = (ChannelConfig) channelConfigMap.get("kd");
					}

					if (currentChannelConfig == null) {
						channelName = "dsf";
						currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
						if (currentChannelConfig == null) {
							Log.e("InitSdk", " ____________________ operationBilling== null");
						}
					}
				} else {
					// Any other operator type initialises each of cm, mm and cu that is registered
					// and finishes on cu, or on dsf when cu is missing.
					BillingManager.channelName = "cm";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					if (currentChannelConfig != null) {
						PayState.initCm(context, currentChannelConfig.getParams());
					}
					channelName = "mm";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					if (currentChannelConfig != null) {
						PayState.initMm(context, currentChannelConfig.getParams());
					}
					channelName = "cu";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					if (currentChannelConfig != null) {
						PayState.initCu(context, currentChannelConfig.getParams());
					}

					if (currentChannelConfig == null) {
						channelName = "dsf";
						currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					}
				}
			}
		}

	}

	public static void showToast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	public static void setChannelName(String channelName) {
		BillingManager.channelName = channelName;
	}

	/**
	 * Must be called for each channel before initSdk, pay or the item lookups, which only find
	 * channels present in the map.
	 */
	public static void registerChannel(String channelName, ChannelConfig config) {
		BillingManager.channelConfigMap.put(channelName, config);
	}

	/**
	 * Returns true when payCategory matches the operator type the current channel requires: mm
	 * needs 1, ct and ty need 2, cu and kd need 0. On a mismatch it shows a toast asking for the
	 * right SIM, calls payFail itself and returns false, so the caller must not report the failure
	 * again.
	 */
	public static boolean checkSimCard(Context context, ReqCallBack callback, int payCategory) {
		boolean has = false;
		if ("mm".equals(BillingManager.channelName)) {
			if (payCategory != 1) {
				showToast(context, "请插入移动卡");
				callback.payFail();

			} else {
				has = true;
			}

		} else if ("ct".equals(channelName) || "ty".equals(channelName)) {
			if (payCategory != 2) {
				showToast(context, "请插入电信卡");
				callback.payFail();
			} else {
				has = true;
			}

		} else if ("cu".equals(channelName) || "kd".equals(channelName)) {
			if (payCategory != 0) {
				showToast(context, "请插入联通卡");
				callback.payFail();
			} else {
				has = true;
			}

		} else {
			// Any other channel name, null included, passes without a check.
			has = true;
		}

		return has;

	}

	public static int getPayType() {
		return payType;
	}

	/**
	 * Operator type derived from the current network operator. The callers treat 1, 2 and 0 as the
	 * three operator groups and -1 as no usable SIM.
	 */
	public static int getSimState(Context context) {
		SimTools simTools = SimTools.getInstance(context);
		int payCategory = simTools.getOperatorType(simTools.getNetworkOperator());
		return payCategory;
	}

	/**
	 * Resolves the config through getCurrentChannelConfig, which also rewrites channelName and
	 * currentChannelConfig. Returns the item's amount, or 0 when there is no config, no item list
	 * or payIndex is past the end.
	 */
	public static int getItemPrice(Context context, int payIndex) {
		ChannelConfig config = getCurrentChannelConfig(context);
		if (config != null) {
			if (config.payItems != null) {
				if (payIndex < config.payItems.size()) {
					return ((PayInfo) config.payItems.get(payIndex)).getAmount();
				}
			}
		}

		return 0;
	}

	public static void setPayType(int payType) {
		BillingManager.payType = payType;
	}

	/**
	 * Runs one purchase for item payIndex and reports the outcome through callback, either
	 * directly with a toast and payFail or through the chosen channel's BillingDispatcher method.
	 * A channel named by the system type is used as is; otherwise dsf is tried first, then the
	 * operator's own channels, then payAlipay through findChannelConfig when BillingSdkInterface
	 * allows it.
	 */
	public static void pay(Context context, int payIndex, ReqCallBack callback) {

		// A null callback is rejected up front because every failure path below reports through
		// it.
		if (callback == null) {
			throw new NullPointerException(" pay callback is null ");
		}

		channelName = BillingManager.detectChannel();
		SimTools simTools = SimTools.getInstance(context);
		int simState = simTools.getOperatorType(simTools.getNetworkOperator());
		Log.e(" SdkReq", " _________________ ChannelName=" + BillingManager.channelName);
		if (channelName != null) {
			currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
			PayInfo payInfo = getPayItemByChannel(channelName, payIndex);
			if (payInfo != null && currentChannelConfig != null) {
				// cm and qq are dispatched without any SIM check; every other detected channel
				// needs a known operator type and a matching SIM.
				if ("cm".equals(channelName)) {

					BillingDispatcher.payCm(context, callback, currentChannelConfig.getParams(), payInfo);
				} else if ("qq".equals(channelName)) {
					BillingDispatcher.payQq(context, callback, currentChannelConfig.getParams(), payInfo);
				} else {

					// -1 means no usable operator was found, so the purchase fails before
					// checkSimCard is asked.
					if (simState == -1) {
						showToast(context, "请插入正确的SIM卡");
						callback.payFail();
					} else {
						// When checkSimCard returns false it has already shown a toast and called
						// payFail, so nothing else happens here.
						if (checkSimCard(context, callback, simState)) {
							if ("ct".equals(BillingManager.channelName)) {
								BillingDispatcher.payCt(context, callback, currentChannelConfig.getParams(), payInfo);
							} else if ("ty".equals(BillingManager.channelName)) {
								BillingDispatcher.payTy(context, callback, currentChannelConfig.getParams(), payInfo);
							} else if ("mm".equals(BillingManager.channelName)) {
								BillingDispatcher.payMm(context, callback, currentChannelConfig.getParams(), payInfo);
							} else if ("cu".equals(BillingManager.channelName)) {
								BillingDispatcher.payCu(context, callback, currentChannelConfig.getParams(), payInfo);
							} else if ("kd".equals(BillingManager.channelName)) {
								BillingDispatcher.payKd(context, callback, currentChannelConfig.getParams(), payInfo);
							}
						}

					}
				}
			} else {
				showToast(context, "支付失败");
				callback.payFail();
			}
		} else { // dsf first
			// dsf takes priority whenever the system type matched no channel and dsf is
			// registered; its item is passed on without a null check.
			BillingManager.channelName = "dsf";
			BillingManager.currentChannelConfig = (ChannelConfig) BillingManager.channelConfigMap.get(BillingManager.channelName);
			if (BillingManager.currentChannelConfig != null) {

				PayInfo payInfo = BillingManager.getPayItemByChannel(BillingManager.channelName, payIndex);
				BillingDispatcher.payDsf(context, BillingManager.getSysType(), callback, currentChannelConfig.getParams(), payInfo);

			} else {
				// Operator type 1 tries cm, then mm, then payAlipay. The null checks are bare
				// because getPayItem already reports a missing item by itself.
				if (simState == 1) {
					BillingManager.channelName = "cm";
					BillingManager.currentChannelConfig = (ChannelConfig) BillingManager.channelConfigMap.get(BillingManager.channelName);
					if (BillingManager.currentChannelConfig != null) {

						PayInfo payInfo = BillingManager.getPayItem(context, payIndex, callback);
						if (payInfo != null) {
							BillingDispatcher.payCm(context, callback, BillingManager.currentChannelConfig.getParams(), payInfo);
						}
					} else {
						BillingManager.channelName = "mm";
						BillingManager.currentChannelConfig = (ChannelConfig) BillingManager.channelConfigMap.get(BillingManager.channelName);
						if (BillingManager.currentChannelConfig != null) {
							PayInfo payInfo = BillingManager.getPayItem(context, payIndex, callback);
							if (payInfo != null) {
								BillingDispatcher.payMm(context, callback, BillingManager.currentChannelConfig.getParams(), payInfo);
							}

						} else {

							if (BillingSdkInterface.isAliPayOk(context)) {
								// findChannelConfig sets channelName to the channel it found,
								// which is why the item lookup below reads channelName rather than
								// a fixed name.
								BillingManager.currentChannelConfig = BillingManager.findChannelConfig(context, simState);
								if (BillingManager.currentChannelConfig != null) {
									PayInfo payInfo = BillingManager.getPayItemByChannel(BillingManager.channelName, payIndex);
									BillingDispatcher.payAlipay(context, callback, currentChannelConfig.getParams(), payInfo);
									// The return skips the payment-failed toast below, which runs
									// when no fallback config exists or payAlipay is not
									// available.
									return;
								}

							}
							showToast(context, "支付失败");
							callback.payFail();
						}
					}

				} else if (simState == 2) {
					BillingManager.channelName = "ct";
					BillingManager.currentChannelConfig = (ChannelConfig) BillingManager.channelConfigMap.get(BillingManager.channelName);
					if (BillingManager.currentChannelConfig != null) {
						PayInfo payInfo = BillingManager.getPayItem(context, payIndex, callback);
						if (payInfo != null) {
							BillingDispatcher.payCt(context, callback, BillingManager.currentChannelConfig.getParams(), payInfo);
						}

					} else {
						BillingManager.channelName = "ty";
						BillingManager.currentChannelConfig = (ChannelConfig) BillingManager.channelConfigMap.get(BillingManager.channelName);
						if (BillingManager.currentChannelConfig != null) {

							PayInfo payInfo = BillingManager.getPayItem(context, payIndex, callback);
							if (payInfo != null) {
								BillingDispatcher.payTy(context, callback, BillingManager.currentChannelConfig.getParams(), payInfo);
							}

						} else {
							if (BillingSdkInterface.isAliPayOk(context)) {
								BillingManager.currentChannelConfig = BillingManager.findChannelConfig(context, simState);
								if (BillingManager.currentChannelConfig != null) {

									PayInfo payInfo = BillingManager.getPayItemByChannel(BillingManager.channelName, payIndex);
									BillingDispatcher.payAlipay(context, callback, currentChannelConfig.getParams(), payInfo);
									return;
								}

							}
							showToast(context, "支付失败");
							callback.payFail();
						}
					}

				} else if (simState == 0) {
					BillingManager.channelName = "cu";
					BillingManager.currentChannelConfig = (ChannelConfig) BillingManager.channelConfigMap.get(BillingManager.channelName);
					if (BillingManager.currentChannelConfig != null) {
						PayInfo payInfo = BillingManager.getPayItem(context, payIndex, callback);
						if (payInfo != null) {
							BillingDispatcher.payCu(context, callback, BillingManager.currentChannelConfig.getParams(), payInfo);
						}
					} else {
						BillingManager.channelName = "kd";
						BillingManager.currentChannelConfig = (ChannelConfig) BillingManager.channelConfigMap.get("kd");
						if (BillingManager.currentChannelConfig != null) {

							PayInfo payInfo = BillingManager.getPayItem(context, payIndex, callback);
							if (payInfo != null) {
								BillingDispatcher.payKd(context, callback, BillingManager.currentChannelConfig.getParams(), payInfo);
							}

						} else {
							if (BillingSdkInterface.isAliPayOk(context)) {
								BillingManager.currentChannelConfig = BillingManager.findChannelConfig(context, simState);
								if (BillingManager.currentChannelConfig != null) {

									PayInfo payInfo = BillingManager.getPayItemByChannel(BillingManager.channelName, payIndex);
									BillingDispatcher.payAlipay(context, callback, currentChannelConfig.getParams(), payInfo);
									return;
								}

							}
							showToast(context, "支付失败");
							callback.payFail();
						}
					}

				} else {
					// Any other operator type only tries cm before payAlipay, and unlike the
					// branches above it does not go through findChannelConfig.
					BillingManager.channelName = "cm";
					BillingManager.currentChannelConfig = (ChannelConfig) BillingManager.channelConfigMap.get(BillingManager.channelName);
					if (BillingManager.currentChannelConfig != null) {

						PayInfo payInfo = BillingManager.getPayItem(context, payIndex, callback);
						if (payInfo != null) {
							BillingDispatcher.payCm(context, callback, BillingManager.currentChannelConfig.getParams(), payInfo);
						}

					} else {
						if (BillingSdkInterface.isAliPayOk(context)) {
							BillingDispatcher.payAlipay(context, callback, BillingManager.currentChannelConfig.getParams(), null);
						} else {
							showToast(context, "支付失败");
							callback.payFail();
						}
					}
				}
			}
		}

	}

	public static void setCpParam(String cpParam) {
		BillingManager.cpParam = cpParam;
	}

	public static int getPayCategory() {
		return payCategory;
	}

	/**
	 * Resolves the current config in the same channel order as initSdk but runs no PayState init,
	 * leaving the choice in channelName and currentChannelConfig. The result is null only when no
	 * candidate on the chosen chain is registered.
	 */
	public static ChannelConfig getCurrentChannelConfig(Context context) {
		channelName = BillingManager.detectChannel();

		if (channelName != null) {
			currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);

		} else {
			int simState = getSimState(context);
			if (simState == 1) {
				channelName = "cm";
				currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);

				if (currentChannelConfig == null) {
					channelName = "mm";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				}

				if (currentChannelConfig == null) {
					channelName = "dsf";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				}
			} else if (simState == 2) {
				channelName = "ct";
				currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				if (currentChannelConfig == null) {
					channelName = "ty";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				}

				if (currentChannelConfig == null) {
					channelName = "dsf";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				}
			} else if (simState == 0) {
				channelName = "cu";
				currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				if (currentChannelConfig == null) {
					channelName = "kd";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get("kd");
				}

				if (currentChannelConfig == null) {
					channelName = "dsf";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				}
			} else {
				// An unrecognised operator type walks every chain in turn: cm, mm, ct, ty, cu, kd
				// and finally dsf.
				channelName = "cm";
				currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				if (currentChannelConfig == null) {
					channelName = "mm";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				}
				if (currentChannelConfig == null) {
					channelName = "ct";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					if (currentChannelConfig == null) {
						channelName = "ty";
						currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					}
				}
				if (currentChannelConfig == null) {
					channelName = "cu";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					if (currentChannelConfig == null) {
						channelName = "kd";
						currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
					}
				}

				if (currentChannelConfig == null) {
					channelName = "dsf";
					currentChannelConfig = (ChannelConfig) channelConfigMap.get(channelName);
				}

			}

		}

		return currentChannelConfig;
	}

	/**
	 * Returns the item's goods name, or an empty string when no config, item list or index is
	 * found.
	 */
	public static String getItemName(Context context, int payIndex) {
		ChannelConfig config = getCurrentChannelConfig(context);
		if (config != null) {
			if (config.payItems != null) {
				if (payIndex < config.payItems.size()) {
					return ((PayInfo) config.payItems.get(payIndex)).getGoodsName();
				}
			}
		}

		return "";
	}

	public static void setPayCategory(int payCategory) {
		BillingManager.payCategory = payCategory;
	}

	public static void setDeviceId(String deviceId) {
		BillingManager.deviceId = deviceId;
	}

	/**
	 * On every call, a non-empty BillingConfig cp id is parsed into sysType. A non-numeric id
	 * therefore throws NumberFormatException here and in every caller, detectChannel included;
	 * otherwise the last stored sysType is returned.
	 */
	public static int getSysType() {
		String tempBillingCPId = BillingConfig.getCpId();

		if (tempBillingCPId != null && !"".equals(tempBillingCPId)) {
			sysType = Integer.parseInt(tempBillingCPId);
		}
		return sysType;
	}

	/**
	 * Parses the item's price text as an int and returns 0 when there is no item or the text is
	 * null or empty. Text that is not a plain integer throws NumberFormatException.
	 */
	public static int getItemPriceText(Context context, int payIndex) {
		ChannelConfig config = getCurrentChannelConfig(context);
		if (config != null) {
			if (config.payItems != null) {
				if (payIndex < config.payItems.size()) {
					PayInfo item = null;
					item = (PayInfo) config.payItems.get(payIndex);
					final String tempText = item.getPrice();
					if (tempText != null && !"".equals(tempText)) {
						return Integer.parseInt(item.getPrice());
					}

				}
			}
		}

		return 0;
	}

	public static String getCpParam(Context context) {
		return cpParam;
	}

	public static void setLoginStatus(int loginStatus) {
		BillingManager.loginStatus = loginStatus;
	}

	public static void setPayOrderId(String payOrderId) {
		BillingManager.payOrderId = payOrderId;
	}

	public static int getLoginStatus() {
		return loginStatus;
	}

	/**
	 * Prefers BillingConfig's app id and caches it into deviceId; when that id is null or empty,
	 * the last value given to setDeviceId is returned.
	 */
	public static String getDeviceId(Context context) {
		final String tempAppId = BillingConfig.getAppId();

		if (tempAppId != null && !"".equals(tempAppId)) {
			deviceId = tempAppId;
		}

		return deviceId;
	}

	/**
	 * Returns the item's notify URL, or null when no config, item list or index is found.
	 */
	public static String getItemCode(Context context, int payIndex) {
		ChannelConfig config = getCurrentChannelConfig(context);
		if (config != null) {
			if (config.payItems != null) {
				if (payIndex < config.payItems.size()) {
					return ((PayInfo) config.payItems.get(payIndex)).getNotifyUrl();
				}
			}
		}

		return null;
	}

	public static void setGameId(String gameId) {
		BillingManager.gameId = gameId;
	}

	public static void setOrderType(int orderType) {
		BillingManager.orderType = orderType;
	}

	public static int getOrderType() {
		return orderType;
	}

	public static void setPayAmount(int payAmount) {
		BillingManager.payAmount = payAmount;
	}

	public static void setCallbackUrl(String callbackUrl) {
		BillingManager.callbackUrl = callbackUrl;
	}

	public static String getPayOrderId() {
		return payOrderId;
	}

	public static void setPayFee(int payFee) {
		BillingManager.payFee = payFee;
	}

	public static void setExtraInfo(String extraInfo) {
		BillingManager.extraInfo = extraInfo;
	}

	public static String getGameId() {
		return gameId;
	}

	public static void setPayParam(String payParam) {
		BillingManager.payParam = payParam;
	}

	public static String getCallbackUrl() {
		return callbackUrl;
	}

	public static void setProductName(String productName) {
		BillingManager.productName = productName;
	}

	public static String getOrderInfo() {
		return orderInfo;
	}

	public static void setOrderInfo(String orderInfo) {
		BillingManager.orderInfo = orderInfo;
	}

	public static String getTransId() {
		return transId;
	}

	public static void setTransId(String transId) {
		BillingManager.transId = transId;
	}

	public static String getPayUrl() {
		return payUrl;
	}

	public static void setPayUrl(String payUrl) {
		BillingManager.payUrl = payUrl;
	}

	public static int getPayAmount() {
		return payAmount;
	}

	public static int getPayFee() {
		return payFee;
	}

}
