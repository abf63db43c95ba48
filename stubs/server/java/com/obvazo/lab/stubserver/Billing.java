// Stand-in for the third-party payment channels and the LianLian pay accounts (billing): it keeps
// what the client asked for and answers as those services would, but no payment ever completes
// and no account is ever opened under it.
package com.obvazo.lab.stubserver;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class Billing {

    /** A third-party payment that was started and stays unpaid. */
    static final class Pending {
        String token;
        String orderNo;
        String channel;
        String method = "";
        BigDecimal amt;
        String txnSeqno;
    }

    /** A LianLian account application; the card-binding page it leads to never opens an account. */
    static final class Application {
        String applyId;
        String time;
        boolean submitted;
    }

    private final Map<String, Pending> byToken = new HashMap<>();
    private final Map<Integer, Application> applications = new HashMap<>();

    Pending start(String orderNo, String channel, BigDecimal amt) {
        Pending p = new Pending();
        p.token = UUID.randomUUID().toString().replace("-", "");
        p.orderNo = orderNo;
        p.channel = channel;
        p.amt = amt;
        byToken.put(p.token, p);
        return p;
    }

    Pending byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    Pending byTxn(String txn) {
        return byToken.values().stream().filter(p -> txn.equals(p.txnSeqno)).findFirst().orElse(null);
    }

    /** The user's application, made on first ask. */
    Application application(int uid) {
        return applications.computeIfAbsent(uid, k -> {
            Application a = new Application();
            a.applyId = "LA" + uid + System.currentTimeMillis();
            a.time = State.now();
            return a;
        });
    }

    Application byApplyId(String applyId) {
        return applications.values().stream().filter(a -> a.applyId.equals(applyId)).findFirst().orElse(null);
    }
}
