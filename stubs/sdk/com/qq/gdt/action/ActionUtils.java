// Stand-in for the Tencent GDT user-action SDK (com.qq.gdt.action): ActionUtils, the standard game actions. Kept in
// GDTAction.sent.
package com.qq.gdt.action;

/**
 * Each method here only appends its own name and arguments, in call order, to GDTAction.sent. The
 * Tencent user-action SDK reports these actions to its tracking service instead.
 */
public class ActionUtils {
    public static void onLogin(String method, boolean success) {
        GDTAction.sent.add(new Object[]{"onLogin", method, success});
    }

    public static void onRegister(String method, boolean success) {
        GDTAction.sent.add(new Object[]{"onRegister", method, success});
    }

    public static void onCreateRole(String roleId) {
        GDTAction.sent.add(new Object[]{"onCreateRole", roleId});
    }

    public static void onUpdateLevel(int level) {
        GDTAction.sent.add(new Object[]{"onUpdateLevel", level});
    }

    public static void onCheckout(String type, String name, String id, int count, boolean isVirtual,
                                  String virtualCurrency, String currency, boolean success) {
        GDTAction.sent.add(new Object[]{"onCheckout", type, name, id, count, isVirtual, virtualCurrency, currency, success});
    }

    public static void onPurchase(String type, String name, String id, int count, String channel, String currency,
                                  int value, boolean success) {
        GDTAction.sent.add(new Object[]{"onPurchase", type, name, id, count, channel, currency, value, success});
    }
}
