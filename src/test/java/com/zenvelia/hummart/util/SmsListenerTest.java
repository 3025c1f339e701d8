package com.zenvelia.hummart.util;

import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SmsListenerTest {

    /** A GSM SMS-DELIVER PDU (7-bit text) from the given short-code sender. */
    public static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);                       // no service centre address
        out.write(0x04);                    // SMS-DELIVER
        out.write(sender.length());
        out.write(0x81);
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);                       // protocol id
        out.write(0);                       // GSM 7-bit
        out.write(new byte[] {0x62, 0x21, 0x21, 0x00, 0x00, 0x00, 0x00}, 0, 7);
        out.write(text.length());
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(acc & 0xff);
                acc >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) out.write(acc & 0xff);
        return out.toByteArray();
    }

    static String receive(String sender, String text) {
        String[] got = {null};
        SmsListener listener = new SmsListener();
        listener.setSmsListener(code -> got[0] = code);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu(sender, text)});
        intent.putExtra("format", "3gpp");
        listener.onReceive(RuntimeEnvironment.getApplication(), intent);
        return got[0];
    }

    @Test
    public void messagesFromOtherSendersAreIgnored() {
        assertNull(receive("12345", "Your code is 4821."));
    }
}
