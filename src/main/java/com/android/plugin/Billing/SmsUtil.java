/*
 * Reads the device's line-1 phone number and sends plain text messages through the default
 * SmsManager.
 */
package com.android.plugin.Billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.plugin.LogUtil;
import com.android.plugin.SimTools;

public class SmsUtil {

    private static TelephonyManager telephonyManager = null;

    /**
     * Caches the number into SimTools.phoneNumber only when the telephony service returns one; a
     * null result is passed back unchanged.
     */
    public static String getPhoneNumber(Context context) {

        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String number = telephonyManager.getLine1Number();
        if (number != null) {
            SimTools.phoneNumber = number;
        }
        return number;
    }

    public static void sendSms(Context iContext, String to, String content) {
        // A null context is only logged, and execution continues into getBroadcast with it.
        if (iContext == null) {
            LogUtil.log("SmsSenderUtil", "context == null");
        }
        Intent sent = new Intent("sms_sent");
        Intent delivered = new Intent("delivery");
        // Both pending intents use request code 0 and no flags, so repeated sends reuse the same
        // "sms_sent" and "delivery" broadcasts rather than distinct ones.
        PendingIntent pi_send = PendingIntent.getBroadcast(iContext, 0, sent, 0);
        PendingIntent pi_delivery = PendingIntent.getBroadcast(iContext, 0,
                delivered, 0);
        SmsManager sm = SmsManager.getDefault();
        sm.sendTextMessage(to, null, content, pi_send, pi_delivery);

    }

}
