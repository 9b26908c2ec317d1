/*
 * Holds one package's permission settings as plain int fields and moves them between
 * ContentValues, a one-row MatrixCursor and a Parcel. Twenty-six core permission fields always
 * travel. Five optional ones (bgCapture, bgActivityStart, onLockScreenTop, read_clipboard,
 * get_all_packages) are parceled only when checkFeatureSupport reports feature 21, 22 or 23, and
 * the cursor leaves them out entirely. The Parcel constructor must read exactly what writeToParcel
 * wrote, in the same order and under the same feature checks, so both ends of a transfer must
 * agree on feature support.
 */
package com.talletia.privacy;

import android.content.ContentValues;
import android.database.MatrixCursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;

public class ZTEPackagePermissionSetting implements Parcelable {

    /**
     * Optional field under feature 21. Like the other four optional fields, it has no cursor
     * column.
     */
    public int bgCapture;

    /**
     * Optional field, paired with get_all_packages under feature 23. The two are always parceled
     * together, read_clipboard first.
     */
    public int read_clipboard;

    public int get_all_packages;
    /**
     * Null when built from ContentValues without a pkgName key; it goes through writeString and
     * readString, which carry null.
     */
    public String pkgName;
    /**
     * Left at 0 when the ContentValues has no uid key, whereas a missing core permission falls
     * back to -2.
     */
    public int uid;
    /**
     * First of the 26 core permissions, which run through body_sensors; each is always parceled
     * and always gets a cursor column.
     */
    public int send_sms;
    public int call_phone;
    public int write_contacts;
    public int read_contacts;
    public int read_calllog;
    public int write_calllog;
    public int read_sms;
    public int write_sms;
    public int receive_sms;
    public int receive_mms;
    public int receive_wap_push;
    public int read_phone_state;

    public int access_internet;
    public int access_fine_location;
    public int access_coarse_location;
    public int record_audio;

    public int read_calendar;
    public int write_calendar;

    public int bluetooth;
    public int change_wifi_state;
    public int change_net_state;

    public int camera;

    public int send_mms;
    public int read_exstorage;
    public int write_exstorage;
    public int body_sensors;

    /**
     * Lists every field, optional ones included, whatever the feature support, so it can show
     * values that are never parceled.
     */
    @Override
    public String toString() {
        return "ZTEPackagePermissionSetting [pkgName=" + pkgName + ", uid="
                + uid + ", send_sms=" + send_sms
                + ", call_phone=" + call_phone + ", write_contacts="
                + write_contacts + ", read_contacts=" + read_contacts
                + ", read_sms=" + read_sms
                + ", write_sms=" + write_sms + ", receive_sms=" + receive_sms + ", receive_mms="
                + receive_mms + ", receive_wap_push="
                + receive_wap_push + ", read_phone_state=" + read_phone_state
                + ", access_fine_location="
                + access_fine_location + ", access_coarse_location=" + access_coarse_location
                + ", access_internet="
                + access_internet
                + ", read_calendar=" + read_calendar
                + ", write_calendar=" + write_calendar + ", read_calllog=" + read_calllog
                + ", write_calllog="
                + write_calllog + ", record_audio=" + record_audio + ", bluetooth=" + bluetooth
                + ", change_net_state="
                + change_net_state + ", change_wifi_state=" + change_wifi_state
                + ", camera=" + camera + ", send_mms=" + send_mms + ", read_exstorage="
                + read_exstorage
                + ", write_exstorage=" + write_exstorage + ", body_sensors=" + body_sensors
                + ", bgCapture=" + bgCapture
                + ", bgActivityStart=" + bgActivityStart
                + ",onLockScreenTop=" + onLockScreenTop
                + ", read_clipboard=" + read_clipboard
                + ", get_all_packages=" + get_all_packages + "]";
    }

    /**
     * Optional field, paired with onLockScreenTop under feature 22 and parceled before it.
     */
    public int bgActivityStart;

    public int onLockScreenTop;

    /**
     * Copies each known key from the ContentValues. A present key must hold a value that
     * getAsInteger can convert, because the Integer result is unboxed into an int and a null there
     * throws NullPointerException. Missing core permissions become -2 and missing optional ones
     * become 0. No feature check is made here, unlike the no-argument constructor, which gives
     * optional fields -2 only when their feature is supported.
     */
    public ZTEPackagePermissionSetting(ContentValues cv) {
        pkgName = cv.getAsString("pkgName");
        if (cv.containsKey("uid")) {
            uid = cv.getAsInteger("uid");
        }
        if (cv.containsKey("send_sms")) {
            send_sms = cv.getAsInteger("send_sms");
        } else {
            send_sms = -2;
        }
        if (cv.containsKey("call_phone")) {
            call_phone = cv.getAsInteger("call_phone");
        } else {
            call_phone = -2;
        }
        if (cv.containsKey("write_contacts")) {
            write_contacts = cv.getAsInteger("write_contacts");
        } else {
            write_contacts = -2;
        }
        if (cv.containsKey("read_contacts")) {
            read_contacts = cv.getAsInteger("read_contacts");
        } else {
            read_contacts = -2;
        }
        if (cv.containsKey("read_sms")) {
            read_sms = cv.getAsInteger("read_sms");
        } else {
            read_sms = -2;
        }
        if (cv.containsKey("write_sms")) {
            write_sms = cv.getAsInteger("write_sms");
        } else {
            write_sms = -2;
        }
        if (cv.containsKey("receive_sms")) {
            receive_sms = cv.getAsInteger("receive_sms");
        } else {
            receive_sms = -2;
        }
        if (cv.containsKey("receive_mms")) {
            receive_mms = cv.getAsInteger("receive_mms");
        } else {
            receive_mms = -2;
        }
        if (cv.containsKey("receive_wap_push")) {
            receive_wap_push = cv.getAsInteger("receive_wap_push");
        } else {
            receive_wap_push = -2;
        }
        if (cv.containsKey("read_phone_state")) {
            read_phone_state = cv.getAsInteger("read_phone_state");
        } else {
            read_phone_state = -2;
        }
        if (cv.containsKey("access_fine_location")) {
            access_fine_location = cv
                    .getAsInteger("access_fine_location");
        } else {
            access_fine_location = -2;
        }
        if (cv.containsKey("access_coarse_location")) {
            access_coarse_location = cv
                    .getAsInteger("access_coarse_location");
        } else {
            access_coarse_location = -2;
        }
        if (cv.containsKey("access_internet")) {
            access_internet = cv.getAsInteger("access_internet");
        } else {
            access_internet = -2;
        }
        if (cv.containsKey("read_calendar")) {
            read_calendar = cv.getAsInteger("read_calendar");
        } else {
            read_calendar = -2;
        }
        if (cv.containsKey("write_calendar")) {
            write_calendar = cv.getAsInteger("write_calendar");
        } else {
            write_calendar = -2;
        }
        if (cv.containsKey("read_calllog")) {
            read_calllog = cv.getAsInteger("read_calllog");
        } else {
            read_calllog = -2;
        }
        if (cv.containsKey("write_calllog")) {
            write_calllog = cv.getAsInteger("write_calllog");
        } else {
            write_calllog = -2;
        }
        if (cv.containsKey("record_audio")) {
            record_audio = cv.getAsInteger("record_audio");
        } else {
            record_audio = -2;
        }
        if (cv.containsKey("bluetooth")) {
            bluetooth = cv.getAsInteger("bluetooth");
        } else {
            bluetooth = -2;
        }
        if (cv.containsKey("change_net_state")) {
            change_net_state = cv.getAsInteger("change_net_state");
        } else {
            change_net_state = -2;
        }
        if (cv.containsKey("change_wifi_state")) {
            change_wifi_state = cv.getAsInteger("change_wifi_state");
        } else {
            change_wifi_state = -2;
        }
        if (cv.containsKey("camera")) {
            camera = cv.getAsInteger("camera");
        } else {
            camera = -2;
        }
        if (cv.containsKey("send_mms")) {
            send_mms = cv.getAsInteger("send_mms");
        } else {
            send_mms = -2;
        }
        if (cv.containsKey("read_exstorage")) {
            read_exstorage = cv.getAsInteger("read_exstorage");
        } else {
            read_exstorage = -2;
        }
        if (cv.containsKey("write_exstorage")) {
            write_exstorage = cv.getAsInteger("write_exstorage");
        } else {
            write_exstorage = -2;
        }
        if (cv.containsKey("body_sensors")) {
            body_sensors = cv.getAsInteger("body_sensors");
        } else {
            body_sensors = -2;
        }

        // The optional fields fall back to 0 here, not -2, so a missing bgCapture key reads
        // differently from a missing core permission.
        if (cv.containsKey("bgCapture")) {
            bgCapture = cv.getAsInteger("bgCapture");
        } else {
            bgCapture = 0;
        }
        if (cv.containsKey("bgActivityStart")) {
            bgActivityStart = cv.getAsInteger("bgActivityStart");
        } else {
            bgActivityStart = 0;
        }

        if (cv.containsKey("onLockScreenTop")) {
            onLockScreenTop = cv.getAsInteger("onLockScreenTop");
        } else {
            onLockScreenTop = 0;
        }

        if (cv.containsKey("read_clipboard")) {
            read_clipboard = cv.getAsInteger("read_clipboard");
        } else {
            read_clipboard = 0;
        }

        if (cv.containsKey("get_all_packages")) {
            get_all_packages = cv.getAsInteger("get_all_packages");
        } else {
            get_all_packages = 0;
        }
    }

    /**
     * Defines the cursor schema: value2MatrixCursor adds values by position, one per name, 29 in
     * all. A reordered or extended list must be matched there, or values land under the wrong
     * column names.
     */
    private static final String[] CURSOR_COLUMNS = {"packageName",
            "uid", "SEND_SMS",
            "CALL_PHONE", "PROCESS_OUTGOING_CALLS",
            "READ_CONTACTS",
            "WRITE_CONTACTS",
            "READ_CALL_LOG",
            "WRITE_CALL_LOG",
            "READ_SMS", "WRITE_SMS",
            "RECEIVE_SMS",
            "RECEIVE_MMS",
            "RECEIVE_WAP_PUSH",
            "READ_PHONE_STATE",
            "INTERNET",
            "ACCESS_FINE_LOCATION",
            "ACCESS_COARSE_LOCATION",
            "RECORD_AUDIO",
            "READ_CALENDAR",
            "WRITE_CALENDAR",
            "BLUETOOTH_ADMIN",
            "CHANGE_NETWORK_STATE",
            "CHANGE_WIFI_STATE",
            "CAMERA", "ZTE_SEND_MMS",
            "READ_EXSTORAGE",
            "WRITE_EXSTORAGE",
            "BODY_SENSORS"
    };

    /**
     * Builds a cursor with a single row and an initial capacity of 1. Each add fills the next
     * column in CURSOR_COLUMNS order, so pkgName goes under packageName and uid under uid.
     * call_phone is added twice to cover two columns.
     */
    public MatrixCursor value2MatrixCursor() {
        MatrixCursor cursor = new MatrixCursor(CURSOR_COLUMNS, 1);
        MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
        // the PROCESS_OUTGOING_CALLS column is filled with call_phone
        rowBuilder.add(pkgName).add(uid).add(send_sms).add(call_phone)
                .add(call_phone).add(read_contacts).add(write_contacts)
                .add(read_calllog).add(write_calllog).add(read_sms)
                .add(write_sms).add(receive_sms).add(receive_mms).add(receive_wap_push)
                .add(read_phone_state).add(access_internet).add(access_fine_location)
                .add(access_coarse_location).add(record_audio).add(read_calendar)
                .add(write_calendar).add(bluetooth).add(change_net_state).add(change_wifi_state)
                .add(camera).add(send_mms).add(read_exstorage).add(write_exstorage)
                .add(body_sensors);
        return cursor;
    }

    /**
     * uid stays 0 and pkgName stays null until a caller assigns them. checkFeatureSupport runs on
     * every construction, so the optional defaults depend on the feature state at that moment.
     */
    public ZTEPackagePermissionSetting() {
        send_sms = -2;
        call_phone = -2;
        write_contacts = -2;
        read_contacts = -2;
        read_sms = -2;
        write_sms = -2;
        receive_sms = -2;
        receive_mms = -2;
        receive_wap_push = -2;
        read_phone_state = -2;
        access_fine_location = -2;
        access_coarse_location = -2;
        access_internet = -2;
        read_calendar = -2;
        write_calendar = -2;
        read_calllog = -2;
        write_calllog = -2;
        record_audio = -2;
        bluetooth = -2;
        change_net_state = -2;
        change_wifi_state = -2;
        camera = -2;
        send_mms = -2;
        read_exstorage = -2;
        write_exstorage = -2;
        body_sensors = -2;

        // optional permissions only get a default when their feature is supported
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(21)) {
            // Example: when feature 21 is unsupported, bgCapture keeps the int default 0 instead
            // of -2.
            bgCapture = -2;
        }
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
            bgActivityStart = -2;
            onLockScreenTop = -2;
        }
        if (ZTEPrivacyManagerUtils.checkFeatureSupport(23)) {
            read_clipboard = -2;
            get_all_packages = -2;
        }
    }

    /**
     * Lets Parcel readers rebuild instances through the private Parcel constructor; newArray only
     * allocates an array of the requested size, with null slots.
     */
    public static final Creator<ZTEPackagePermissionSetting> CREATOR = new Creator<ZTEPackagePermissionSetting>() {
        @Override
        public ZTEPackagePermissionSetting createFromParcel(Parcel source) {
            return new ZTEPackagePermissionSetting(source);
        }

        @Override
        public ZTEPackagePermissionSetting[] newArray(int size) {
            return new ZTEPackagePermissionSetting[size];
        }
    };

    /**
     * Does not chain to the no-argument constructor, so any optional field that is not read keeps
     * the int default 0, not -2. The read order must match writeToParcel one value at a time,
     * because a Parcel carries no field names.
     */
    private ZTEPackagePermissionSetting(Parcel source) {
        pkgName = source.readString();
        uid = source.readInt();
        send_sms = source.readInt();
        call_phone = source.readInt();
        write_contacts = source.readInt();
        read_contacts = source.readInt();
        read_sms = source.readInt();
        write_sms = source.readInt();
        receive_sms = source.readInt();
        receive_mms = source.readInt();
        receive_wap_push = source.readInt();
        read_phone_state = source.readInt();
        access_fine_location = source.readInt();
        access_coarse_location = source.readInt();
        access_internet = source.readInt();
        read_calendar = source.readInt();
        write_calendar = source.readInt();
        read_calllog = source.readInt();
        write_calllog = source.readInt();
        record_audio = source.readInt();
        bluetooth = source.readInt();
        // Wi-Fi state comes before network state here and in writeToParcel, unlike the declaration
        // order. Swapping one side alone would exchange the two values.
        change_wifi_state = source.readInt();
        change_net_state = source.readInt();
        camera = source.readInt();
        send_mms = source.readInt();
        read_exstorage = source.readInt();
        write_exstorage = source.readInt();
        body_sensors = source.readInt();

        // optional fields are only parceled when their feature is supported
        try {
            // Each optional group has its own try, so an exception from the feature check or from
            // the read is logged and leaves that group at 0 while later groups are still tried. If
            // writer and reader disagree on feature support, the following ints are read into the
            // wrong fields: a writer with only feature 21 and a reader with only feature 22 puts
            // bgCapture's value into bgActivityStart.
            if (ZTEPrivacyManagerUtils.checkFeatureSupport(21)) {
                bgCapture = source.readInt();
            }
        } catch (Exception e) {
            Log.e("HS_PERM_TAG", "source ex", e);
        }

        try {
            // Both feature-22 fields sit under one check, so they are present or absent together.
            if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
                bgActivityStart = source.readInt();
                onLockScreenTop = source.readInt();
            }
        } catch (Exception e) {
            Log.e("HS_PERM_TAG", "source1 ex", e);
        }

        try {
            // The last group read; any ints left after it in the Parcel are not consumed here.
            if (ZTEPrivacyManagerUtils.checkFeatureSupport(23)) {
                read_clipboard = source.readInt();
                get_all_packages = source.readInt();
            }
        } catch (Exception e) {
            Log.e("HS_PERM_TAG", "source ex", e);
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes pkgName, uid, the 26 core permissions, then each optional group whose feature is
        // supported, in the order the Parcel constructor reads them; any change here must be made
        // there too.
        dest.writeString(pkgName);
        dest.writeInt(uid);
        dest.writeInt(send_sms);
        dest.writeInt(call_phone);
        dest.writeInt(write_contacts);
        dest.writeInt(read_contacts);
        dest.writeInt(read_sms);
        dest.writeInt(write_sms);
        dest.writeInt(receive_sms);
        dest.writeInt(receive_mms);
        dest.writeInt(receive_wap_push);
        dest.writeInt(read_phone_state);
        dest.writeInt(access_fine_location);
        dest.writeInt(access_coarse_location);
        dest.writeInt(access_internet);
        dest.writeInt(read_calendar);
        dest.writeInt(write_calendar);
        dest.writeInt(read_calllog);
        dest.writeInt(write_calllog);
        dest.writeInt(record_audio);
        dest.writeInt(bluetooth);
        // Must stay before change_net_state to match the read order in the Parcel constructor.
        dest.writeInt(change_wifi_state);
        dest.writeInt(change_net_state);
        dest.writeInt(camera);
        dest.writeInt(send_mms);
        dest.writeInt(read_exstorage);
        dest.writeInt(write_exstorage);
        dest.writeInt(body_sensors);
        // A failed check is logged and that group is not written, while the later groups are still
        // tried; the reader then has to skip the same group, or its ints shift into other fields.
        try {
            if (ZTEPrivacyManagerUtils.checkFeatureSupport(21)) {
                dest.writeInt(bgCapture);
            }
        } catch (Exception e) {
            Log.e("HS_PERM_TAG", "dest ex", e);
        }

        try {
            if (ZTEPrivacyManagerUtils.checkFeatureSupport(22)) {
                dest.writeInt(bgActivityStart);
                dest.writeInt(onLockScreenTop);
            }
        } catch (Exception e) {
            Log.e("HS_PERM_TAG", "dest1 ex", e);
        }

        try {
            if (ZTEPrivacyManagerUtils.checkFeatureSupport(23)) {
                dest.writeInt(read_clipboard);
                dest.writeInt(get_all_packages);
            }
        } catch (Exception e) {
            Log.e("HS_PERM_TAG", "dest ex", e);
        }
    }
}
