package org.belvaren.PayManager.Util;

/**
 * The merchant's accounts and the product on sale, set by the host before it opens the chooser.
 * The accounts and keys are the merchant's own and ship empty.
 */
public class PartnerInformation {
	/** Alipay partner id and seller account. */
	public static String partner = "";
	public static String seller = "";
	/** The merchant's RSA private key (PKCS#8, base64) that signs Alipay orders. */
	public static String privatekey = "";
	/** Alipay's RSA public key (X.509, base64) that checks its results. */
	public static String publickey = "";

	public static String ProductId = "";
	public static String ChannelId = "";
	public static String ProductName = "";
	public static String ProductDescribe = "";
	/** In yuan, such as "12.5". */
	public static String ProductPrice = "0";
	/** The order id that UnionPay is given. */
	public static String UnionOrderId = "";
}
