/*
 * Holds a serializable copy of one product's flow and price details plus the phone and operator
 * used at payment, so the payment fragment can receive it through its arguments and read it back
 * after recreation.
 */
package com.opera.max.sdk.traffic_sell;

import java.io.Serializable;

class SellPaymentInfo implements Serializable {

    /**
     * Fixed so serialized copies in a Bundle do not depend on a compiler-computed version id.
     */
    private static final long serialVersionUID = 1L;
    private int mFlowType;// 流量类型
    private String mFlowPeriod; // 流量有效时间
    private double mFlowNum; // 商品流量
    private String mTitle; // 标题，流量商品，如：10M 国内流量包
    private String mDesc;// 商品备注
    private double mOriginalPrice;// 商品原价，单位：元
    private double mFee;// 商品售价，单位：元
    private String mPhone; // 支付时手机号码
    private String mOperator; // 支付时手机运营商
    private String userName;

    /**
     * Copies every product field at construction, so the object does not follow later changes to
     * the product. A null product throws NullPointerException. userName is not set here and stays
     * null until setUserName is called.
     */
    public SellPaymentInfo(ProductList.Product mSellProduct, String mOperator, String phone) {
        this.mFlowType = mSellProduct.flowType;
        this.mFlowPeriod = mSellProduct.flowPeriod;
        this.mFlowNum = mSellProduct.flowNum;
        this.mTitle = mSellProduct.title;
        this.mDesc = mSellProduct.desc;
        this.mOriginalPrice = mSellProduct.original_price;
        this.mFee = mSellProduct.price;
        this.mOperator = mOperator;
        this.mPhone = phone;
    }

    public int getFlowType() {
        return mFlowType;
    }

    public String getFlowPeriod() {
        return mFlowPeriod;
    }

    public double getFlowNum() {
        return mFlowNum;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Returns mDesc, the product remark; the payment screen shows an empty string when it is empty
     * or null.
     */
    public String getDdesc() {
        return mDesc;
    }

    public void setDdesc(String mDdesc) {
        this.mDesc = mDdesc;
    }

    public double getOriginalPrice() {
        return mOriginalPrice;
    }

    public void setOriginalPrice(double mOriginalPrice) {
        this.mOriginalPrice = mOriginalPrice;
    }

    public double getFee() {
        return mFee;
    }

    public void setFee(double mFee) {
        this.mFee = mFee;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getOperator() {
        return mOperator;
    }

    public void setOperator(String mOperator) {
        this.mOperator = mOperator;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
