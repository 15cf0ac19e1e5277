/*
 * A serializable description of a purchase: product, price, currency, role and server details,
 * notify URL, pay type and order type, plus a nested UOrderResult. UOrderResult is also
 * Serializable, so the whole object graph can go through Java serialization. All fields are set
 * and read through plain accessors with no validation.
 */
package com.game.sdk.data;

import java.io.Serializable;

public class UOrder implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -4874446542923682179L;

    private String cpOrderID;//CP游戏订单号
    private String currency;//币种
    private String extra;//附加数据
    private UOrderResult orderResult;
    private String payNotifyUrl; //支付回调地址
    /**
     * payType is a primitive int, but its accessors use Integer. getPayType autoboxes it, so it is
     * never null, while setPayType(null) throws NullPointerException on unboxing.
     */
    private int payType;//支付类型
    /**
     * price is a boxed Integer and stays null until set, so callers that unbox it must set it
     * first.
     */
    private Integer price;//金额
    private String productDesc;//商品的描述
    private String productID;//商品ID
    private String productName;//游戏中对应的商品名字
    private String roleID;//角色的ID
    private String roleLevel;//角色的等级
    private String roleName;//角色的名称
    private String serverID;//服务器分组ID
    private String serverName;//服务器分组名称
    /**
     * Defaults to 1. It follows the same boxing rule as payType, so setOrderType(null) throws.
     */
    private int orderType = 1; //订单类型
    private String vip; // cp角色vip等级

    public UOrder() {

    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExtra() {
        return extra;
    }

    public UOrderResult getOrderResult() {
        return orderResult;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public Integer getPayType() {
        return payType;
    }

    public Integer getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOrderResult(UOrderResult orderResult) {
        this.orderResult = orderResult;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
