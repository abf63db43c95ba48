// Stand-in for the SMS gateway: no message leaves the machine; each code is logged and the last
// one for a phone can be handed to a caller in the same process.
package com.obvazo.lab.stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class SmsGateway {
    private static final long VALID_MS = 5 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> sentAt = new HashMap<>();
    private final Map<String, String> log = new HashMap<>();

    /** Sends a fresh random 6-digit code to the phone (logs it) and remembers it. */
    synchronized String send(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        log.put(phone, code);
        sentAt.put(phone, System.currentTimeMillis());
        System.out.println("[sms stand-in] code " + code + " sent to " + phone);
        return code;
    }

    synchronized String lastCode(String phone) {
        return log.get(phone);
    }

    /** True when the code is the one last sent to this phone and not expired; use consumes it. */
    synchronized boolean check(String phone, String code, boolean use) {
        String sent = phone == null ? null : codes.get(phone);
        boolean ok = sent != null && sent.equals(code) && System.currentTimeMillis() - sentAt.get(phone) < VALID_MS;
        if (ok && use) {
            codes.remove(phone);
            sentAt.remove(phone);
        }
        return ok;
    }
}
