/*
 * Holds one package's default permission grant values, read either from a row of the
 * permissiondefault table or from a Parcel, and turns them into a map keyed by permission name.
 * The columns come in groups: a GROUP_ value followed by the values for each permission in that
 * group. readPackagePermissionDefaultSetting fills the fields by column position, so the cursor
 * must have been queried with PERMISSION_ALL_PROJECTION in its exact order.
 * convertGrantSettingToMap then resolves each group, and a non-negative group value replaces every
 * member value of that group. writeToParcel and the Parcel constructor move the same 41 values in
 * the same order, so an instance can be passed through a Parcel intact.
 */
package com.talletia.heartyservice.permission.refactor;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * The grant fields are package-private and mutable, so code in this package reads and assigns them
 * directly; the class itself defines no getters and does no range checking.
 */
public class PackagePermissionDefaultSetting implements Parcelable {
    /**
     * Name of the table whose rows this class models; nothing in this class reads it, so it is for
     * callers that build the query.
     */
    static final String TABLE_PERMISSION_DEFAULT = "permissiondefault";
    static final String PERMISSION_NAME = "name";
    /**
     * Column list for the query; its 41 entries match cursor indices 0 to 40 in
     * readPackagePermissionDefaultSetting, with the package name at 0 and each GROUP_ column
     * placed before its members. Adding, removing or reordering an entry shifts every later index
     * and needs matching changes in the cursor reader, both Parcel methods and the map builder.
     */
    static final String[] PERMISSION_ALL_PROJECTION = {
            PERMISSION_NAME, "GROUP_SMS", "receive_wap_push", "receive_sms", "receive_mms", "send_sms", "send_mms",
            "read_sms", "read_cell_broadcasts", "write_sms", "GROUP_NETWORK", "bluetooth",
            "change_net_state", "change_wifi_state", "GROUP_PHONE", "read_phone_state",
            "call_phone", "read_calllog", "write_calllog", "add_voicemail", "use_sip",
            "process_outging_calls", "GROUP_CONTACTS", "read_contacts", "write_contacts", "get_acconts",
            "GROUP_LOCATION", "access_fine_location", "access_coarse_location", "GROUP_CALENDAR", "read_calendar",
            "write_calendar", "GROUP_MICROPHONE", "record_audio", "GROUP_CAMERA", "camera", "GROUP_SENSORS",
            "body_sensors", "GROUP_STORAGE", "read_exstorage", "write_exstorage"
    };
    /**
     * Package the setting applies to; it comes from column 0 and is the first value in the Parcel.
     */
    public String pkgName;
    /**
     * Every grant value starts at -2, so a field that is never assigned reads as negative; for a
     * GROUP_ field this means the group value is ignored and the per-permission values are used
     * instead.
     */
    int GROUP_SMS = -2;
    int receive_wap_push = -2;
    int receive_sms = -2;
    int receive_mms = -2;
    int send_sms = -2;
    int send_mms = -2;
    int read_sms = -2;
    int read_cell_broadcasts = -2;
    int write_sms = -2;
    int GROUP_NETWORK = -2;
    int bluetooth = -2;
    int change_net_state = -2;
    int change_wifi_state = -2;
    int GROUP_PHONE = -2;
    int read_phone_state = -2;
    int call_phone = -2;
    int read_calllog = -2;
    int write_calllog = -2;
    int add_voicemail = -2;
    int use_sip = -2;
    int process_outging_calls = -2;
    int GROUP_CONTACTS = -2;
    int read_contacts = -2;
    int write_contacts = -2;
    int get_acconts = -2;
    int GROUP_LOCATION = -2;
    int access_fine_location = -2;
    int access_coarse_location = -2;
    int GROUP_CALENDAR = -2;
    int read_calendar = -2;
    int write_calendar = -2;
    int GROUP_MICROPHONE = -2;
    int record_audio = -2;

    int GROUP_CAMERA = -2;
    int camera = -2;

    int GROUP_SENSORS = -2;
    int body_sensors = -2;

    int GROUP_STORAGE = -2;
    int read_exstorage = -2;
    int write_exstorage = -2;
    /**
     * Rebuilds instances through the private Parcel constructor, which reads the values in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<PackagePermissionDefaultSetting> CREATOR =
            new Parcelable.Creator<PackagePermissionDefaultSetting>() {
                @Override
                public PackagePermissionDefaultSetting createFromParcel(Parcel in) {
                    return new PackagePermissionDefaultSetting(in);
                }

                @Override
                public PackagePermissionDefaultSetting[] newArray(int size) {
                    return new PackagePermissionDefaultSetting[size];
                }
            };

    /**
     * Lists the package name and all 40 grant values for logging; group fields are shown with
     * their raw values and are not resolved into their members as convertGrantSettingToMap does.
     */
    @Override
    public String toString() {
            return "PackagePermissionDefaultSetting [pkgName=" + pkgName + ",GROUP_SMS,= " + GROUP_SMS + ",receive_wap_push:" + receive_wap_push + ",receive_sms:"
                    + receive_sms + ",receive_mms:" + receive_mms + ",send_sms:" + send_sms + ",send_mms:" + send_mms + ",read_sms:"
                    + read_sms + ",read_cell_broadcasts:" + read_cell_broadcasts + ",write_sms:" + write_sms + ",GROUP_NETWORK,= " + GROUP_NETWORK + ",bluetooth:"
                    + bluetooth + ",change_net_state:" + change_net_state + "change_wifi_state:" + change_wifi_state + ",GROUP_PHONE,= " + GROUP_PHONE + ",read_phone_state:"
                    + read_phone_state + ",call_phone:" + call_phone + "read_calllog:" + read_calllog + ",write_calllog:" + write_calllog + ",add_voicemail:"
                    + add_voicemail + ",use_sip:" + use_sip + ",process_outging_calls:" + process_outging_calls + ",GROUP_CONTACTS,= " + GROUP_CONTACTS + ",read_contacts:"
                    + read_contacts + ",write_contacts:" + write_contacts + "get_acconts:" + get_acconts + ",GROUP_LOCATION,= " + GROUP_LOCATION + ",access_fine_location:"
                    + access_fine_location + ",access_coarse_location:" + access_coarse_location + ",GROUP_CALENDAR,= " + GROUP_CALENDAR + ",read_calendar:" + read_calendar + ",write_calendar:" + write_calendar
                    + ",GROUP_MICROPHONE,= " + GROUP_MICROPHONE + ",record_audio:" + record_audio + ",GROUP_CAMERA,= " + GROUP_CAMERA + ",camera:" + camera
                    + ",GROUP_SENSORS,= " + GROUP_SENSORS + ",body_sensors:" + body_sensors + ",GROUP_STORAGE,= " + GROUP_STORAGE + ",read_exstorage:" + read_exstorage + ",write_exstorage:" + write_exstorage + "]";
    }

    /**
     * Builds a map from permission name to grant value, with one entry for each of the 30 keys
     * below. In each group the GROUP_ value wins over the members whenever it is zero or greater;
     * otherwise each member's own column is used. Example: with GROUP_SMS = 1 and receive_sms = 0,
     * RECEIVE_SMS maps to 1; with GROUP_SMS = -2 it maps to 0. A member left at its -2 default is
     * still put in the map, so callers get -2 rather than a missing key. Each call creates a new
     * map.
     */
    HashMap<String, Integer> convertGrantSettingToMap() {
        HashMap<String, Integer> grantSettings = new HashMap<String, Integer>();
        // This one flag is reassigned at the start of each group, so every block must set it from
        // its own GROUP_ field before its puts. Otherwise a group would inherit the previous
        // group's decision.
        boolean isUsingGroupSetting = GROUP_SMS >= 0;
        grantSettings.put("android.permission.RECEIVE_WAP_PUSH", isUsingGroupSetting ? GROUP_SMS : receive_wap_push);
        grantSettings.put("android.permission.RECEIVE_SMS", isUsingGroupSetting ? GROUP_SMS : receive_sms);
        grantSettings.put("android.permission.RECEIVE_MMS", isUsingGroupSetting ? GROUP_SMS : receive_mms);
        grantSettings.put("android.permission.SEND_SMS", isUsingGroupSetting ? GROUP_SMS : send_sms);
        // This key is not in the platform's standard permission list; the send_mms value is stored
        // under the name exactly as written.
        grantSettings.put("android.permission.ZTE_SEND_MMS", isUsingGroupSetting ? GROUP_SMS : send_mms);
        grantSettings.put("android.permission.READ_SMS", isUsingGroupSetting ? GROUP_SMS : read_sms);
        grantSettings.put("android.permission.READ_CELL_BROADCASTS", isUsingGroupSetting ? GROUP_SMS : read_cell_broadcasts);
        grantSettings.put("android.permission.WRITE_SMS", isUsingGroupSetting ? GROUP_SMS : write_sms);

        // The network group covers the bluetooth, network-state and Wi-Fi state values; the
        // bluetooth column is stored under the BLUETOOTH_ADMIN key.
        isUsingGroupSetting = GROUP_NETWORK >= 0;
        grantSettings.put("android.permission.BLUETOOTH_ADMIN", isUsingGroupSetting ? GROUP_NETWORK : bluetooth);
        grantSettings.put("android.permission.CHANGE_NETWORK_STATE", isUsingGroupSetting ? GROUP_NETWORK : change_net_state);
        grantSettings.put("android.permission.CHANGE_WIFI_STATE", isUsingGroupSetting ? GROUP_NETWORK : change_wifi_state);

        // The phone group has the most members, seven; its voicemail key lies outside the
        // android.permission prefix used by the other keys.
        isUsingGroupSetting = GROUP_PHONE >= 0;
        grantSettings.put("android.permission.READ_PHONE_STATE", isUsingGroupSetting ? GROUP_PHONE : read_phone_state);
        grantSettings.put("android.permission.CALL_PHONE", isUsingGroupSetting ? GROUP_PHONE : call_phone);
        grantSettings.put("android.permission.READ_CALL_LOG", isUsingGroupSetting ? GROUP_PHONE : read_calllog);
        grantSettings.put("android.permission.WRITE_CALL_LOG", isUsingGroupSetting ? GROUP_PHONE : write_calllog);
        grantSettings.put("com.android.voicemail.permission.ADD_VOICEMAIL", isUsingGroupSetting ? GROUP_PHONE : add_voicemail);
        grantSettings.put("android.permission.USE_SIP", isUsingGroupSetting ? GROUP_PHONE : use_sip);
        grantSettings.put("android.permission.PROCESS_OUTGOING_CALLS", isUsingGroupSetting ? GROUP_PHONE : process_outging_calls);

        isUsingGroupSetting = GROUP_CONTACTS >= 0;
        grantSettings.put("android.permission.READ_CONTACTS", isUsingGroupSetting ? GROUP_CONTACTS : read_contacts);
        grantSettings.put("android.permission.WRITE_CONTACTS", isUsingGroupSetting ? GROUP_CONTACTS : write_contacts);
        grantSettings.put("android.permission.GET_ACCOUNTS", isUsingGroupSetting ? GROUP_CONTACTS : get_acconts);

        isUsingGroupSetting = GROUP_LOCATION >= 0;
        grantSettings.put("android.permission.ACCESS_FINE_LOCATION", isUsingGroupSetting ? GROUP_LOCATION : access_fine_location);
        grantSettings.put("android.permission.ACCESS_COARSE_LOCATION", isUsingGroupSetting ? GROUP_LOCATION : access_coarse_location);

        isUsingGroupSetting = GROUP_CALENDAR >= 0;
        grantSettings.put("android.permission.READ_CALENDAR", isUsingGroupSetting ? GROUP_CALENDAR : read_calendar);
        grantSettings.put("android.permission.WRITE_CALENDAR", isUsingGroupSetting ? GROUP_CALENDAR : write_calendar);

        isUsingGroupSetting = GROUP_MICROPHONE >= 0;
        grantSettings.put("android.permission.RECORD_AUDIO", isUsingGroupSetting ? GROUP_MICROPHONE : record_audio);

        isUsingGroupSetting = GROUP_CAMERA >= 0;
        grantSettings.put("android.permission.CAMERA", isUsingGroupSetting ? GROUP_CAMERA : camera);

        isUsingGroupSetting = GROUP_SENSORS >= 0;
        grantSettings.put("android.permission.BODY_SENSORS", isUsingGroupSetting ? GROUP_SENSORS : body_sensors);

        // Storage is the last group resolved, and its two keys close the set of 30 entries.
        isUsingGroupSetting = GROUP_STORAGE >= 0;
        grantSettings.put("android.permission.READ_EXTERNAL_STORAGE", isUsingGroupSetting ? GROUP_STORAGE : read_exstorage);
        grantSettings.put("android.permission.WRITE_EXTERNAL_STORAGE", isUsingGroupSetting ? GROUP_STORAGE : write_exstorage);

        // Only keys for fields that the projection also carries appear here; pkgName is not part
        // of the map.
        return grantSettings;
    }

    /**
     * Used by the cursor reader; it leaves pkgName null and every grant value at -2 until fields
     * are assigned.
     */
    public PackagePermissionDefaultSetting() {
    }

    /**
     * Builds a setting from the cursor's current row. The caller must have positioned the cursor
     * on a row and queried with PERMISSION_ALL_PROJECTION, because columns are read by index, not
     * by name. The cursor is neither moved nor closed here, so iterating over rows and closing the
     * cursor stay with the caller.
     */
    static PackagePermissionDefaultSetting readPackagePermissionDefaultSetting(Cursor cursor) {
        PackagePermissionDefaultSetting pkgPermsDefaultSetting = new PackagePermissionDefaultSetting();
        pkgPermsDefaultSetting.pkgName = cursor.getString(0);
        // From index 1 onward the reads follow PERMISSION_ALL_PROJECTION one for one: GROUP_SMS is
        // at 1 and its eight members are at 2 to 9.
        pkgPermsDefaultSetting.GROUP_SMS = cursor.getInt(1);
        pkgPermsDefaultSetting.receive_wap_push = cursor.getInt(2);
        pkgPermsDefaultSetting.receive_sms = cursor.getInt(3);
        pkgPermsDefaultSetting.receive_mms = cursor.getInt(4);
        pkgPermsDefaultSetting.send_sms = cursor.getInt(5);
        pkgPermsDefaultSetting.send_mms = cursor.getInt(6);
        pkgPermsDefaultSetting.read_sms = cursor.getInt(7);
        pkgPermsDefaultSetting.read_cell_broadcasts = cursor.getInt(8);
        pkgPermsDefaultSetting.write_sms = cursor.getInt(9);

        // GROUP_NETWORK at index 10 starts the next group; each later group likewise begins with
        // its GROUP_ column.
        pkgPermsDefaultSetting.GROUP_NETWORK = cursor.getInt(10);
        pkgPermsDefaultSetting.bluetooth = cursor.getInt(11);
        pkgPermsDefaultSetting.change_net_state = cursor.getInt(12);
        pkgPermsDefaultSetting.change_wifi_state = cursor.getInt(13);

        pkgPermsDefaultSetting.GROUP_PHONE = cursor.getInt(14);
        pkgPermsDefaultSetting.read_phone_state = cursor.getInt(15);
        pkgPermsDefaultSetting.call_phone = cursor.getInt(16);
        pkgPermsDefaultSetting.read_calllog = cursor.getInt(17);
        pkgPermsDefaultSetting.write_calllog = cursor.getInt(18);
        pkgPermsDefaultSetting.add_voicemail = cursor.getInt(19);
        pkgPermsDefaultSetting.use_sip = cursor.getInt(20);
        pkgPermsDefaultSetting.process_outging_calls = cursor.getInt(21);

        pkgPermsDefaultSetting.GROUP_CONTACTS = cursor.getInt(22);
        pkgPermsDefaultSetting.read_contacts = cursor.getInt(23);
        pkgPermsDefaultSetting.write_contacts = cursor.getInt(24);
        pkgPermsDefaultSetting.get_acconts = cursor.getInt(25);
        pkgPermsDefaultSetting.GROUP_LOCATION = cursor.getInt(26);
        pkgPermsDefaultSetting.access_fine_location = cursor.getInt(27);
        pkgPermsDefaultSetting.access_coarse_location = cursor.getInt(28);

        pkgPermsDefaultSetting.GROUP_CALENDAR = cursor.getInt(29);
        pkgPermsDefaultSetting.read_calendar = cursor.getInt(30);
        pkgPermsDefaultSetting.write_calendar = cursor.getInt(31);

        pkgPermsDefaultSetting.GROUP_MICROPHONE = cursor.getInt(32);
        pkgPermsDefaultSetting.record_audio = cursor.getInt(33);

        pkgPermsDefaultSetting.GROUP_CAMERA = cursor.getInt(34);
        pkgPermsDefaultSetting.camera = cursor.getInt(35);

        pkgPermsDefaultSetting.GROUP_SENSORS = cursor.getInt(36);
        pkgPermsDefaultSetting.body_sensors = cursor.getInt(37);

        // Storage is the last group, and write_exstorage at index 40 is the final entry in the
        // projection.
        pkgPermsDefaultSetting.GROUP_STORAGE = cursor.getInt(38);
        pkgPermsDefaultSetting.read_exstorage = cursor.getInt(39);
        pkgPermsDefaultSetting.write_exstorage = cursor.getInt(40);


        return pkgPermsDefaultSetting;
    }

    /**
     * Returns 0 because only a string and ints are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; Parcel values carry no
     * names, so any difference in order would put values into the wrong fields.
     */
    private PackagePermissionDefaultSetting(Parcel in) {
        pkgName = in.readString();
        GROUP_SMS = in.readInt();
        receive_wap_push = in.readInt();
        receive_sms = in.readInt();
        receive_mms = in.readInt();
        send_sms = in.readInt();
        send_mms = in.readInt();
        read_sms = in.readInt();
        read_cell_broadcasts = in.readInt();
        write_sms = in.readInt();
        GROUP_NETWORK = in.readInt();
        bluetooth = in.readInt();
        change_net_state = in.readInt();
        change_wifi_state = in.readInt();
        GROUP_PHONE = in.readInt();
        read_phone_state = in.readInt();
        call_phone = in.readInt();
        read_calllog = in.readInt();
        write_calllog = in.readInt();
        add_voicemail = in.readInt();
        use_sip = in.readInt();
        process_outging_calls = in.readInt();
        GROUP_CONTACTS = in.readInt();
        read_contacts = in.readInt();
        write_contacts = in.readInt();
        get_acconts = in.readInt();
        GROUP_LOCATION = in.readInt();
        access_fine_location = in.readInt();
        access_coarse_location = in.readInt();
        GROUP_CALENDAR = in.readInt();
        read_calendar = in.readInt();
        write_calendar = in.readInt();
        GROUP_MICROPHONE = in.readInt();
        record_audio = in.readInt();
        GROUP_CAMERA = in.readInt();
        camera = in.readInt();
        GROUP_SENSORS = in.readInt();
        body_sensors = in.readInt();
        GROUP_STORAGE = in.readInt();
        read_exstorage = in.readInt();
        write_exstorage = in.readInt();
    }

    /**
     * Writes pkgName and then the 40 grant values in projection order; flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeInt(GROUP_SMS);
        dest.writeInt(receive_wap_push);
        dest.writeInt(receive_sms);
        dest.writeInt(receive_mms);
        dest.writeInt(send_sms);
        dest.writeInt(send_mms);
        dest.writeInt(read_sms);
        dest.writeInt(read_cell_broadcasts);
        dest.writeInt(write_sms);
        dest.writeInt(GROUP_NETWORK);
        dest.writeInt(bluetooth);
        dest.writeInt(change_net_state);
        dest.writeInt(change_wifi_state);
        dest.writeInt(GROUP_PHONE);
        dest.writeInt(read_phone_state);
        dest.writeInt(call_phone);
        dest.writeInt(read_calllog);
        dest.writeInt(write_calllog);
        dest.writeInt(add_voicemail);
        dest.writeInt(use_sip);
        dest.writeInt(process_outging_calls);
        dest.writeInt(GROUP_CONTACTS);
        dest.writeInt(read_contacts);
        dest.writeInt(write_contacts);
        dest.writeInt(get_acconts);
        dest.writeInt(GROUP_LOCATION);
        dest.writeInt(access_fine_location);
        dest.writeInt(access_coarse_location);
        dest.writeInt(GROUP_CALENDAR);
        dest.writeInt(read_calendar);
        dest.writeInt(write_calendar);
        dest.writeInt(GROUP_MICROPHONE);
        dest.writeInt(record_audio);
        dest.writeInt(GROUP_CAMERA);
        dest.writeInt(camera);
        dest.writeInt(GROUP_SENSORS);
        dest.writeInt(body_sensors);
        dest.writeInt(GROUP_STORAGE);
        dest.writeInt(read_exstorage);
        // The last write must stay matched with the last read in the Parcel constructor, so any
        // new field must be added at the same position in both.
        dest.writeInt(write_exstorage);
    }
}
