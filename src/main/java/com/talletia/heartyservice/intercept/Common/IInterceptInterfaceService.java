/*
 * Defines a Binder interface for a service that keeps phone-number black and white lists and
 * decides whether calls or SMS messages are intercepted, together with the marshalling that
 * carries each call between processes. A client gets an implementation from Stub.asInterface. In
 * the same process that is the service object itself; otherwise it is a Proxy that writes the
 * interface token and arguments into a Parcel, sends them under a numeric transaction code, and
 * reads back an exception header and an int result. On the service side, Stub.onTransact checks
 * the token, reads the arguments in the same order, calls the abstract method a concrete subclass
 * supplies and writes the result. Booleans cross the boundary as ints, and the transaction codes
 * and argument orders in Proxy and onTransact must stay in step or calls decode wrongly.
 */
package com.talletia.heartyservice.intercept.Common;

import java.util.List;

/**
 * Every method declares RemoteException because the Proxy implementation forwards it to another
 * process, where the transaction itself can fail.
 */
public interface IInterceptInterfaceService extends android.os.IInterface {
    /**
     * Abstract service-side base: a subclass supplies the eleven interface methods, and incoming
     * transactions arrive at onTransact, which unpacks them and calls those methods on this same
     * object.
     */
    public static abstract class Stub extends android.os.Binder
            implements com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService {
        /**
         * Interface token naming this contract; Proxy writes it before the arguments, the
         * constructor registers it and onTransact checks it, each with the same text, so all
         * copies must agree or token checks reject otherwise valid calls.
         */
        private static final java.lang.String DESCRIPTOR = "com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService";
        /**
         * One transaction code per method, from 0x1 to 0xb with no gaps; the Proxy methods and the
         * onTransact cases use the same numbers, partly as literals, so changing a code here means
         * changing it in both places too.
         */
        static final int TRANSACTION_addNumbersToBlackList = 0x9;
        static final int TRANSACTION_addNumbersToWhiteList = 0xa;
        static final int TRANSACTION_addToBlackList = 0x4;
        static final int TRANSACTION_addToWhiteList = 0x5;
        static final int TRANSACTION_getNumberState = 0x1;
        static final int TRANSACTION_needIntercept = 0x6;
        static final int TRANSACTION_needInterceptSms = 0xb;
        static final int TRANSACTION_removeFromBlackList = 0x2;
        static final int TRANSACTION_removeFromWhiteList = 0x3;
        static final int TRANSACTION_removeNumbersFromBlackList = 0x7;
        static final int TRANSACTION_removeNumbersFromWhiteList = 0x8;

        /**
         * Client-side implementation that turns each method call into one synchronous transaction
         * on the remote Binder; it holds no state besides that Binder.
         */
        private static class Proxy implements com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote Binder, so handing this proxy's binder to asInterface again
             * simply wraps the same connection in a new Proxy.
             */
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Sends the whole list and one name in a single transaction and returns, unchanged,
             * the int the service-side implementation produced for the code 0x9 case.
             */
            public int addNumbersToBlackList(java.util.List<java.lang.String> numbers,
                                             java.lang.String name) throws android.os.RemoteException {
                // Both parcels are taken from a shared pool and must be handed back with recycle,
                // which the finally block does even when transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    // The token goes first; onTransact calls enforceInterface before reading any
                    // argument and refuses a parcel whose token differs.
                    data.writeInterfaceToken("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    data.writeStringList(numbers);
                    data.writeString(name);
                    // Flag 0 makes this a blocking two-way call, so reply already holds the
                    // service's answer when transact returns.
                    mRemote.transact(0x9, data, reply, 0);
                    // Reads the exception header the service wrote; after writeNoException it is
                    // clear, otherwise the remote exception is rethrown here and the result int is
                    // never read.
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int addNumbersToWhiteList(java.util.List<java.lang.String> numbers,
                                             java.lang.String name) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    data.writeStringList(numbers);
                    data.writeString(name);
                    mRemote.transact(0xa, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The rule int travels after number and name, the same order in which the code 0x4
             * case reads them back.
             */
            public boolean addToBlackList(java.lang.String number, java.lang.String name,
                                          int rule) throws android.os.RemoteException {
                boolean result = false;
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    data.writeString(number);
                    data.writeString(name);
                    data.writeInt(rule);
                    mRemote.transact(0x4, data, reply, 0);
                    reply.readException();
                    // Decodes the reply as a boolean: 0 gives false and any other value true; the
                    // service side writes 1 for true, so for example a reply of 1 returns true.
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean addToWhiteList(java.lang.String number,
                                          java.lang.String name) throws android.os.RemoteException {
                boolean result = false;
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    data.writeString(number);
                    data.writeString(name);
                    mRemote.transact(0x5, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the same token this proxy writes at the start of every request.
             */
            public java.lang.String getInterfaceDescriptor() {
                return "com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService";
            }

            /**
             * Unlike the boolean calls, this returns the raw int from the service unchanged; its
             * meaning is decided by the implementation.
             */
            public int getNumberState(java.lang.String number) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    data.writeString(number);
                    mRemote.transact(0x1, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends phoneNumber then slotId, the order the code 6 case reads them, and decodes the
             * int reply as a boolean.
             */
            public boolean needIntercept(java.lang.String phoneNumber,
                                         int slotId) throws android.os.RemoteException {
                boolean result = false;
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    data.writeString(phoneNumber);
                    data.writeInt(slotId);
                    mRemote.transact(0x6, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean needInterceptSms(java.lang.String address, java.lang.String body,
                                            int type, int slotId) throws android.os.RemoteException {
                boolean result = false;
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    // Four fields in a fixed order, address, body, type, slot; the code 0xb case
                    // reads exactly this sequence, so adding a field means editing both sides
                    // together.
                    data.writeInterfaceToken("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    data.writeString(address);
                    data.writeString(body);
                    data.writeInt(type);
                    data.writeInt(slotId);
                    mRemote.transact(0xb, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Only the list is sent, with no name, matching the code 7 case, which reads a single
             * string list.
             */
            public int removeNumbersFromBlackList(java.util.List<java.lang.String> numbers)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    data.writeStringList(numbers);
                    mRemote.transact(0x7, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int removeNumbersFromWhiteList(java.util.List<java.lang.String> numbers)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    data.writeStringList(numbers);
                    mRemote.transact(0x8, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Single-number counterpart of removeNumbersFromBlackList; the int reply is decoded as
             * a boolean rather than returned as a number.
             */
            public boolean removeFromBlackList(java.lang.String number) throws android.os.RemoteException {
                boolean result = false;
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    data.writeString(number);
                    mRemote.transact(0x2, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean removeFromWhiteList(java.lang.String number) throws android.os.RemoteException {
                boolean result = false;
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    data.writeString(number);
                    mRemote.transact(0x3, data, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    if (value != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the token so that queryLocalInterface in asInterface
            // returns it for callers in the same process, which then call it directly without
            // parcels.
            attachInterface(this, "com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
        }

        /**
         * Chooses between the local object and a Proxy for the given Binder, so callers never need
         * to know which process the service lives in.
         */
        public static com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService asInterface(
                android.os.IBinder obj) {
            // A null Binder yields null rather than a proxy, so callers must check the result
            // before use.
            if (obj == null) {
                return null;
            }
            // The instanceof test means a local object registered under this token that does not
            // implement the interface is ignored, and the code falls through to building a Proxy.
            android.os.IInterface localInterface = obj.queryLocalInterface("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
            if ((localInterface != null)
                    && ((localInterface instanceof com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService))) {
                return (com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService) localInterface;
            }
            // The Binder belongs to another process, or is not a usable local object, so every
            // call goes through parcels.
            return new Proxy(obj);
        }

        /**
         * The stub is itself the Binder handed out to clients, so no separate Binder object
         * exists.
         */
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Runs in the service's process for each incoming call: checks the token, reads arguments
         * in the order the Proxy wrote them, calls the matching abstract method on this object,
         * then writes a clear exception header followed by the result. Returning true reports the
         * code as handled.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            // Shared locals reused by several cases; in case 0x4, value first holds the incoming
            // rule and is then overwritten with the encoded result.
            String number;
            String name;
            int value;
            switch (code) {
                default:
                    // Codes not listed below fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                // This code asks for the interface name: the reply carries the token, and unlike
                // every other case no token is checked in data and no exception header is written.
                case 1598968902:
                    reply.writeString("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    return true;
                case TRANSACTION_getNumberState:
                    data.enforceInterface("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    String stateNumber = data.readString();
                    int state = getNumberState(stateNumber);
                    // The exception header must come before the result because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case TRANSACTION_removeFromBlackList:
                    data.enforceInterface("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    String blackNumber = data.readString();
                    boolean removedFromBlack = removeFromBlackList(blackNumber);
                    reply.writeNoException();
                    // Booleans are encoded by hand as 1 or 0, pairing with the Proxy's nonzero
                    // test.
                    int blackResult = 0;
                    if (removedFromBlack)
                        blackResult = 1;
                    reply.writeInt(blackResult);
                    return true;
                case TRANSACTION_removeFromWhiteList:
                    data.enforceInterface("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    String whiteNumber = data.readString();
                    boolean removedFromWhite = removeFromWhiteList(whiteNumber);
                    reply.writeNoException();
                    int whiteResult = 0;
                    if (removedFromWhite)
                        whiteResult = 1;
                    reply.writeInt(whiteResult);
                    return true;
                case TRANSACTION_addToBlackList:
                    data.enforceInterface("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    number = data.readString();
                    name = data.readString();
                    // The third value read is the rule argument of addToBlackList.
                    value = data.readInt();
                    boolean addedToBlack = addToBlackList(number, name, value);
                    reply.writeNoException();
                    // Reuses value: it held the incoming rule and now holds the encoded result,
                    // e.g. 1 when addToBlackList returned true.
                    value = 0;
                    if (addedToBlack)
                        value = 1;
                    reply.writeInt(value);
                    return true;
                case TRANSACTION_addToWhiteList:
                    data.enforceInterface("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    String whiteListNumber = data.readString();
                    name = data.readString();
                    boolean addedToWhite = addToWhiteList(whiteListNumber, name);
                    reply.writeNoException();
                    value = 0;
                    if (addedToWhite)
                        value = 1;
                    reply.writeInt(value);
                    return true;
                // From here on the cases use literal codes, which equal the TRANSACTION constants
                // declared above.
                case 6:
                    data.enforceInterface("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    String phoneNumber = data.readString();
                    int slotId = data.readInt();
                    boolean intercept = needIntercept(phoneNumber, slotId);
                    reply.writeNoException();
                    value = 0;
                    if (intercept)
                        value = 1;
                    reply.writeInt(value);
                    return true;
                case 7:
                    data.enforceInterface("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    // The list is rebuilt as a new ArrayList from the parcel, so the
                    // implementation receives its own list rather than the client's object.
                    List<String> blackNumbers = data.createStringArrayList();
                    int blackRemovedCount = removeNumbersFromBlackList(blackNumbers);
                    reply.writeNoException();
                    reply.writeInt(blackRemovedCount);
                    return true;
                case 8:
                    data.enforceInterface("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    List<String> whiteNumbers = data.createStringArrayList();
                    int whiteRemovedCount = removeNumbersFromWhiteList(whiteNumbers);
                    reply.writeNoException();
                    reply.writeInt(whiteRemovedCount);
                    return true;
                // The list is read before the name because the Proxy writes it first.
                case 9:
                    data.enforceInterface("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    List<String> newBlackNumbers = data.createStringArrayList();
                    String blackName = data.readString();
                    int blackAddedCount = addNumbersToBlackList(newBlackNumbers, blackName);
                    reply.writeNoException();
                    reply.writeInt(blackAddedCount);
                    return true;
                case 0xa:
                    data.enforceInterface("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    List<String> newWhiteNumbers = data.createStringArrayList();
                    String whiteName = data.readString();
                    int whiteAddedCount = addNumbersToWhiteList(newWhiteNumbers, whiteName);
                    reply.writeNoException();
                    reply.writeInt(whiteAddedCount);
                    return true;
                // Reads address, body, type and slot in the Proxy's order, then encodes the
                // boolean result as 1 or 0.
                case 0xb:
                    data.enforceInterface("com.talletia.heartyservice.intercept.Common.IInterceptInterfaceService");
                    String address = data.readString();
                    String body = data.readString();
                    int type = data.readInt();
                    int smsSlotId = data.readInt();
                    boolean interceptSms = needInterceptSms(address, body, type, smsSlotId);
                    reply.writeNoException();
                    value = 0;
                    if (interceptSms)
                        value = 1;
                    reply.writeInt(value);
                    return true;
            }
        }
    }

    public abstract int addNumbersToBlackList(List<String> numbers, String name) throws android.os.RemoteException;

    public abstract int addNumbersToWhiteList(List<String> numbers, String name) throws android.os.RemoteException;

    public abstract boolean addToBlackList(String number, String name, int rule) throws android.os.RemoteException;

    public abstract boolean addToWhiteList(String number, String name) throws android.os.RemoteException;

    /**
     * The parameter name here differs from the Proxy's, which has no effect on the wire since only
     * the order and types of arguments are sent.
     */
    public abstract int getNumberState(String phoneNumber) throws android.os.RemoteException;

    public abstract boolean needIntercept(String phoneNumber, int slotId) throws android.os.RemoteException;

    public abstract boolean needInterceptSms(String address, String body, int type, int slotId) throws android.os.RemoteException;

    /**
     * For a remote caller the stub encodes this boolean as 1 or 0, and the Proxy turns any nonzero
     * reply back into true.
     */
    public abstract boolean removeFromBlackList(String number) throws android.os.RemoteException;

    public abstract boolean removeFromWhiteList(String number) throws android.os.RemoteException;

    public abstract int removeNumbersFromBlackList(List<String> numbers) throws android.os.RemoteException;

    public abstract int removeNumbersFromWhiteList(List<String> numbers) throws android.os.RemoteException;
}
