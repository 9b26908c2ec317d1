/*
 * Carries a phone number's operator, province and offered data plans between processes: the three
 * fields are written in order and the plans rebuilt with createTypedArrayList of Product.CREATOR.
 * ISellListener's onFetchProducts transports it, and each Product flattens its seven fields
 * itself.
 */
package com.opera.max.sdk.traffic_sell;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The data plans the sell service offers for a phone number, with the number's operator
 * ("CM", "CU", "CT") and province.
 */
public class ProductList implements Parcelable {
    public String operator;
    public String province;
    /**
     * May be null; it then travels as a -1 count and comes back as null.
     */
    public List<Product> products;

    public ProductList() {
    }

    /**
     * Must read exactly in the order writeToParcel writes: operator, province, products.
     */
    protected ProductList(Parcel in) {
        operator = in.readString();
        province = in.readString();
        products = in.createTypedArrayList(Product.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operator);
        dest.writeString(province);
        dest.writeTypedList(products);
    }

    public static final Creator<ProductList> CREATOR = new Creator<ProductList>() {
        @Override
        public ProductList createFromParcel(Parcel in) {
            return new ProductList(in);
        }

        @Override
        public ProductList[] newArray(int size) {
            return new ProductList[size];
        }
    };

    /**
     * One data plan: flowNum is in MB, prices in yuan.
     */
    public static class Product implements Parcelable {
        /**
         * Same names and types as buyTraffic's flowType, flowPeriod and flowNum parameters, so a
         * chosen plan's values can be passed straight to it.
         */
        public int flowType;
        public String flowPeriod;
        public double flowNum;
        public String title;
        public String desc;
        /**
         * Doubles, so prices such as 9.9 are binary approximations and need rounding for display.
         */
        public double original_price;
        public double price;

        public Product() {
        }

        /**
         * Mirrors writeToParcel field by field; the ints, doubles and strings must stay at the
         * same positions or every later field is read wrong.
         */
        protected Product(Parcel in) {
            flowType = in.readInt();
            flowPeriod = in.readString();
            flowNum = in.readDouble();
            title = in.readString();
            desc = in.readString();
            original_price = in.readDouble();
            price = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(flowType);
            dest.writeString(flowPeriod);
            dest.writeDouble(flowNum);
            dest.writeString(title);
            dest.writeString(desc);
            dest.writeDouble(original_price);
            dest.writeDouble(price);
        }

        public static final Creator<Product> CREATOR = new Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel in) {
                return new Product(in);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };
    }
}
