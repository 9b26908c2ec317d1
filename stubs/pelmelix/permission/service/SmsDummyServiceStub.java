// Stand-in for the security-engine SDK's SMS service stub: reading the SIM's messages is rid 4 (as the SMS provider), sending rid 5; a denied read gets an empty list, a denied send is answered as done.
package pelmelix.permission.service;

import android.os.Parcelable;

import java.util.ArrayList;

import pelmelix.common.module.permission.PermissionRequestInfo;

class SmsDummyServiceStub extends DummyServiceStub {
    SmsDummyServiceStub(DummyServiceManager manager) {
        super(manager);
    }

    private static boolean isSend(int code) {
        return code == DummyServiceInterfaces.Sms.sendData || code == DummyServiceInterfaces.Sms.sendText || code == DummyServiceInterfaces.Sms.sendMultipartText;
    }

    @Override
    protected PermissionRequestInfo buildRequestInfo(BinderCall call) {
        if (call.mCode == DummyServiceInterfaces.Sms.getAllMessagesFromIccEf) {
            return buildRequestInfoWithRid(call, 4);
        }
        return isSend(call.mCode) ? buildRequestInfoWithRid(call, 5) : null;
    }

    @Override
    protected int preHandle(BinderCall incoming, BinderCall outgoing) {
        return 2;
    }

    @Override
    protected int writeBlockedReply(BinderCall incoming, BinderCall outgoing) {
        if (incoming.mCode == DummyServiceInterfaces.Sms.getAllMessagesFromIccEf) {
            outgoing.reply.writeNoException();
            outgoing.reply.writeTypedList(new ArrayList<Parcelable>());
            return 1;
        }
        if (isSend(incoming.mCode)) {
            outgoing.reply.writeNoException();
            return 1;
        }
        return 2;
    }
}
