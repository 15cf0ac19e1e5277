// Stand-in for the Tencent GDT user-action SDK (com.qq.gdt.action): GDTAction, the action reporter. Keeps what it was
// sent (its own calls and the ActionUtils ones) in `sent`.
package com.qq.gdt.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class GDTAction {
    /**
     * Every call, for tests, as {name, arguments...}: {"init", userActionSetId, secretKey, channel}, {"start"},
     * {"logAction", action, params (null when none)}, {"setUserUniqueId", id}, and the ActionUtils calls:
     * {"onLogin", method, success}, {"onRegister", method, success}, {"onCreateRole", roleId},
     * {"onUpdateLevel", level}, {"onCheckout", type, name, id, count, isVirtual, virtualCurrency, currency, success},
     * {"onPurchase", type, name, id, count, channel, currency, value, success}.
     */
    public static final List<Object[]> sent = Collections.synchronizedList(new ArrayList<Object[]>());

    /**
     * The context is ignored in this stub, while the SDK's init uses it.
     */
    public static void init(Context context, String userActionSetId, String secretKey, String channel) {
        sent.add(new Object[]{"init", userActionSetId, secretKey, channel});
    }

    public static void start() {
        sent.add(new Object[]{"start"});
    }

    public static void logAction(String action) {
        sent.add(new Object[]{"logAction", action, null});
    }

    public static void logAction(String action, JSONObject params) {
        sent.add(new Object[]{"logAction", action, params});
    }

    public static void setUserUniqueId(String id) {
        sent.add(new Object[]{"setUserUniqueId", id});
    }
}
