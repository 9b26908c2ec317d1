/*
 * Hand-written protobuf message with a builder, getters, a serializer and a parser. Singular
 * fields live in one Object array indexed by field number, where null means unset, and a type
 * string tells toByteArray and parseFrom which encoding each number uses. The repeated field 23 is
 * kept in a separate list. Messages come from Builder, which fills a private working instance and
 * copies it on build, or from parseFrom; the message class itself has no setters.
 */
package com.avast.android.offerwall.internal.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The offerwall request message, written once against the protobuf 2.5 runtime:
 *
 * <pre>
 * message ClientParameters {
 *   optional int64 actionType = 1;
 *   optional int64 element = 2;
 *   optional int64 actualTimestamp = 3;
 *   optional int64 product = 4;
 *   optional string mobilePartnerID = 5;
 *   optional string applicationId = 6;
 *   optional string googleAccount = 7;
 *   optional string androidHardwareId = 8;
 *   optional string amsGuid = 9;
 *   optional int32 licenseType = 10;
 *   optional string programLanguageIsoCode = 11;
 *   optional int64 internalVersion = 12;
 *   optional string marketingVersion = 13;
 *   optional string offerwallVersion = 14;
 *   optional int32 deviceType = 15;
 *   optional string googleAdvertisingId = 16;
 *   optional bool googleAdvertisingLimitedTrackingEnabled = 17;
 *   optional string mobileCarrier = 18;
 *   optional string deviceManufacturer = 19;
 *   optional string deviceModel = 20;
 *   optional int32 screenDpi = 21;
 *   optional string setClientIp = 22;
 *   repeated string installedAndroidPackages = 23;
 * }
 * </pre>
 */
public final class OfferwallProto {

    /**
     * Holder for the nested message class only; never instantiated.
     */
    private OfferwallProto() {
    }

    /**
     * Instances come only from Builder.build or parseFrom, since the constructor is private, and
     * nothing in the class changes a message once it is returned.
     */
    public static final class ClientParameters {
        /** Type of each field number: L int64, I int32, B bool, S string, R repeated string. */
        private static final String TYPES = "?LLLLSSSSSISLSSISBSSSISR";

        /**
         * Sized to the type string, 24 slots: slot 0 is unused because field numbers start at 1,
         * slots 1 to 22 hold boxed Long, Integer, Boolean or String values, and slot 23 stays null
         * because the repeated field uses the list below.
         */
        private final Object[] values = new Object[TYPES.length()];
        private final List<String> installedAndroidPackages = new ArrayList<String>();

        private ClientParameters() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Presence test behind each getter, so an unset field reads as the proto default of 0,
         * false or the empty string instead of null.
         */
        private boolean has(int field) {
            return values[field] != null;
        }

        public long getActionType() {
            return has(1) ? (Long) values[1] : 0L;
        }

        public long getElement() {
            return has(2) ? (Long) values[2] : 0L;
        }

        public long getActualTimestamp() {
            return has(3) ? (Long) values[3] : 0L;
        }

        public long getProduct() {
            return has(4) ? (Long) values[4] : 0L;
        }

        public String getMobilePartnerID() {
            return has(5) ? (String) values[5] : "";
        }

        public String getApplicationId() {
            return has(6) ? (String) values[6] : "";
        }

        public String getGoogleAccount() {
            return has(7) ? (String) values[7] : "";
        }

        public String getAndroidHardwareId() {
            return has(8) ? (String) values[8] : "";
        }

        public String getAmsGuid() {
            return has(9) ? (String) values[9] : "";
        }

        public int getLicenseType() {
            return has(10) ? (Integer) values[10] : 0;
        }

        public String getProgramLanguageIsoCode() {
            return has(11) ? (String) values[11] : "";
        }

        public long getInternalVersion() {
            return has(12) ? (Long) values[12] : 0L;
        }

        public String getMarketingVersion() {
            return has(13) ? (String) values[13] : "";
        }

        public String getOfferwallVersion() {
            return has(14) ? (String) values[14] : "";
        }

        public int getDeviceType() {
            return has(15) ? (Integer) values[15] : 0;
        }

        public String getGoogleAdvertisingId() {
            return has(16) ? (String) values[16] : "";
        }

        public boolean getGoogleAdvertisingLimitedTrackingEnabled() {
            return has(17) ? (Boolean) values[17] : false;
        }

        public String getMobileCarrier() {
            return has(18) ? (String) values[18] : "";
        }

        public String getDeviceManufacturer() {
            return has(19) ? (String) values[19] : "";
        }

        public String getDeviceModel() {
            return has(20) ? (String) values[20] : "";
        }

        public int getScreenDpi() {
            return has(21) ? (Integer) values[21] : 0;
        }

        public String getSetClientIp() {
            return has(22) ? (String) values[22] : "";
        }

        public List<String> getInstalledAndroidPackagesList() {
            // Read-only view of the live list; callers cannot add to it.
            return Collections.unmodifiableList(installedAndroidPackages);
        }

        /**
         * Writes the set singular fields in ascending field number, then each package name as
         * field 23; e.g. a message holding only actionType 5 encodes as two bytes, tag 8 (field 1
         * shifted left three, wire type 0) and varint 5.
         */
        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                // Stops before the last index, field 23, since its slot is always null and its
                // values come from the list.
                for (int field = 1; field < TYPES.length() - 1; field++) {
                    Object value = values[field];
                    if (value == null) {
                        continue;
                    }
                    switch (TYPES.charAt(field)) {
                        case 'L':
                            out.writeInt64(field, (Long) value);
                            break;
                        case 'I':
                            out.writeInt32(field, (Integer) value);
                            break;
                        case 'B':
                            out.writeBool(field, (Boolean) value);
                            break;
                        // Covers 'S', the only other type among fields 1 to 22.
                        default:
                            out.writeString(field, (String) value);
                            break;
                    }
                }
                // Each entry is written as its own field-23 record in list order, so duplicates
                // and order survive a round trip through parseFrom.
                for (String packageName : installedAndroidPackages) {
                    out.writeString(TYPES.length() - 1, packageName);
                }
                // CodedOutputStream buffers internally; without flush the byte array could lack
                // the tail of the message.
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                // Rethrown unchecked so toByteArray needs no throws clause.
                throw new RuntimeException("Serializing to a byte array threw an IOException", e);
            }
        }

        /** Unknown fields are skipped; an optional field read twice keeps its last value. */
        public static ClientParameters parseFrom(byte[] data) throws InvalidProtocolBufferException {
            ClientParameters message = new ClientParameters();
            CodedInputStream in = CodedInputStream.newInstance(data);
            try {
                // readTag returns 0 at end of input, which ends the loop.
                for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                    // Drops the three wire-type bits; e.g. tag 42 gives field 5, a string.
                    int field = tag >>> 3;
                    // Field numbers of 24 and above map to '?' and fall through to skipField.
                    switch (field < TYPES.length() ? TYPES.charAt(field) : '?') {
                        case 'L':
                            message.values[field] = in.readInt64();
                            break;
                        case 'I':
                            message.values[field] = in.readInt32();
                            break;
                        case 'B':
                            message.values[field] = in.readBool();
                            break;
                        case 'S':
                            message.values[field] = in.readString();
                            break;
                        case 'R':
                            // Each occurrence appends, so repeated entries accumulate.
                            message.installedAndroidPackages.add(in.readString());
                            break;
                        default:
                            in.skipField(tag);
                            break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage());
            }
            return message;
        }

        /**
         * Each builder owns one working message; setters write into it and return the builder for
         * chaining.
         */
        public static final class Builder {
            private final ClientParameters message = new ClientParameters();

            private Builder() {
            }

            public Builder setActionType(long value) {
                message.values[1] = value;
                return this;
            }

            public Builder setElement(long value) {
                message.values[2] = value;
                return this;
            }

            public Builder setActualTimestamp(long value) {
                message.values[3] = value;
                return this;
            }

            public Builder setProduct(long value) {
                message.values[4] = value;
                return this;
            }

            /**
             * A null argument clears the field, because presence means a non-null slot: the getter
             * then returns the empty string and toByteArray omits the field.
             */
            public Builder setMobilePartnerID(String value) {
                message.values[5] = value;
                return this;
            }

            public Builder setApplicationId(String value) {
                message.values[6] = value;
                return this;
            }

            public Builder setGoogleAccount(String value) {
                message.values[7] = value;
                return this;
            }

            public Builder setAndroidHardwareId(String value) {
                message.values[8] = value;
                return this;
            }

            public Builder setAmsGuid(String value) {
                message.values[9] = value;
                return this;
            }

            public Builder setLicenseType(int value) {
                message.values[10] = value;
                return this;
            }

            public Builder setProgramLanguageIsoCode(String value) {
                message.values[11] = value;
                return this;
            }

            public Builder setInternalVersion(long value) {
                message.values[12] = value;
                return this;
            }

            public Builder setMarketingVersion(String value) {
                message.values[13] = value;
                return this;
            }

            public Builder setOfferwallVersion(String value) {
                message.values[14] = value;
                return this;
            }

            public Builder setDeviceType(int value) {
                message.values[15] = value;
                return this;
            }

            public Builder setGoogleAdvertisingId(String value) {
                message.values[16] = value;
                return this;
            }

            public Builder setGoogleAdvertisingLimitedTrackingEnabled(boolean value) {
                message.values[17] = value;
                return this;
            }

            public Builder setMobileCarrier(String value) {
                message.values[18] = value;
                return this;
            }

            public Builder setDeviceManufacturer(String value) {
                message.values[19] = value;
                return this;
            }

            public Builder setDeviceModel(String value) {
                message.values[20] = value;
                return this;
            }

            public Builder setScreenDpi(int value) {
                message.values[21] = value;
                return this;
            }

            public Builder setSetClientIp(String value) {
                message.values[22] = value;
                return this;
            }

            /**
             * Appends; duplicates are kept and nothing removes entries.
             */
            public Builder addInstalledAndroidPackages(String value) {
                message.installedAndroidPackages.add(value);
                return this;
            }

            /**
             * Copies the working state into a new message, so later setter calls on this builder
             * do not change messages already built; the slots hold immutable boxes and strings, so
             * copying their references keeps the two apart.
             */
            public ClientParameters build() {
                ClientParameters result = new ClientParameters();
                System.arraycopy(message.values, 0, result.values, 0, message.values.length);
                result.installedAndroidPackages.addAll(message.installedAndroidPackages);
                return result;
            }
        }
    }
}
