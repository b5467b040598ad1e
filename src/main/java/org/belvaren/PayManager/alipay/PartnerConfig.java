/*
 * Declares an empty class with no fields or methods.
 */
package org.belvaren.PayManager.alipay;

public class PartnerConfig {
}
