/*
 * Handles SMS-received broadcasts by rebuilding the messages from the PDUs in the intent extras.
 * When the sender of the last message matches one fixed address, it strips the body to its digits
 * and passes them to the listener set through setSmsListener. The listener lives in an instance
 * field, so only the receiver object it was set on forwards anything; without a listener, matching
 * messages are dropped. Any failure while decoding is caught and logged.
 */
package com.zenvelia.hummart.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsListener extends BroadcastReceiver {
    private customListener smsListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("XXX", "onReceive");
        Log.i("XXX", "onReceive Action -> " + intent.getAction());

        final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(SMS_RECEIVED)) {
            final Bundle bundle = intent.getExtras();
            Log.i("XXX", "onReceive bundle -> " + bundle);
            if (bundle != null) {
                try
                {
                    // A long message arrives as several PDUs; the loop keeps only the last part's
                    // sender and body, so the forwarded digits come from that part alone.
                    Object[] pdusArray = (Object[]) bundle.get("pdus");
                    SmsMessage msgs[]=new SmsMessage[pdusArray.length];
                    Log.i("XXX", "onReceive msgs -> " + msgs);
                    // Both start empty, so with no PDUs the sender check fails and nothing is
                    // forwarded.
                    String sender = "",msgBody="";
                    for(int i=0; i<msgs.length; i++){
                        msgs[i]=SmsMessage.createFromPdu((byte[]) pdusArray[i]);
                        sender=msgs[i].getOriginatingAddress();
                        msgBody=msgs[i].getMessageBody();
                        Log.i("XXX", "onReceive msg received");
                    }
                    // Only messages from the OTP sender are forwarded, reduced to their digits
                    if (sender.equalsIgnoreCase("99095"))
                        if (smsListener != null) {
                            // Every non-digit is removed, so a body of "Code: 48 21" becomes
                            // "4821".
                            smsListener.onSmsListener(msgBody.replaceAll("[^0-9]", ""));
                        }

                }
                catch(Exception e)
                {
                    Log.d("Exception caught",e.getMessage());
                }
            }

        }
    }

    /**
     * Callback that receives the digits taken from a matching message.
     */
    public interface customListener {
        void onSmsListener(String message);
    }



    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setSmsListener(customListener eventListener) {
        this.smsListener = eventListener;
    }

}
