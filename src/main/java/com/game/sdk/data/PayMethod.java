/*
 * Data holder for one pay method. Every field has a setter, but only id, method and name have
 * getters to read them back; unset ints stay 0 and unset strings null.
 */
package com.game.sdk.data;

/**
 * One pay method from /order/payInfo. id is the pay type put on the order (8 is the QR-code
 * method); method is its key ("qrcode", ...), which also names its icon "ug_icon_" + method; name
 * is the text shown.
 */
public class PayMethod {

    private int id;
    private String name;
    private String method;
    private int discount;
    private int balance;

    public int getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }
}
