/*
 * Carries the order history between processes as a Parcelable: the list is written with
 * writeTypedList and rebuilt with createTypedArrayList of OrderInfo.CREATOR, so each order
 * flattens itself field by field. ISellListener's onFetchHistory sends and receives it.
 */
package com.opera.max.sdk.traffic_sell;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The data-plan orders the sell service has recorded, newest first.
 */
public class HistoryOrderList implements Parcelable {
    /**
     * May be null; the typed list calls write a null list as a -1 count and read it back as null.
     */
    public List<OrderInfo> list;

    public HistoryOrderList() {
    }

    protected HistoryOrderList(Parcel in) {
        list = in.createTypedArrayList(OrderInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    /**
     * Parcelable requires this static field; ISellListener.Stub calls it to rebuild the list on
     * the receiving side.
     */
    public static final Creator<HistoryOrderList> CREATOR = new Creator<HistoryOrderList>() {
        @Override
        public HistoryOrderList createFromParcel(Parcel in) {
            return new HistoryOrderList(in);
        }

        @Override
        public HistoryOrderList[] newArray(int size) {
            return new HistoryOrderList[size];
        }
    };

    /**
     * One order: status_code is one of TrafficTradeManager.OrderCode, pay_type one of its Constant.
     */
    public static class OrderInfo implements Parcelable {
        public String timestamp;
        public String status;
        public String title;
        public String phone;
        public double price;
        public String pay_type;
        /**
         * Kept as a raw int; nothing here checks it against the known codes.
         */
        public int status_code;

        public OrderInfo() {
        }

        protected OrderInfo(Parcel in) {
            // Reads fields in the exact order writeToParcel writes them; since both sides of the
            // binder call rely on it, a field added to one method must be added to the other at
            // the same position.
            timestamp = in.readString();
            status = in.readString();
            title = in.readString();
            phone = in.readString();
            price = in.readDouble();
            pay_type = in.readString();
            status_code = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(timestamp);
            dest.writeString(status);
            dest.writeString(title);
            dest.writeString(phone);
            dest.writeDouble(price);
            dest.writeString(pay_type);
            dest.writeInt(status_code);
        }

        public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
            @Override
            public OrderInfo createFromParcel(Parcel in) {
                return new OrderInfo(in);
            }

            @Override
            public OrderInfo[] newArray(int size) {
                return new OrderInfo[size];
            }
        };
    }
}
