// Stand-in for the security-engine SDK's telephony service stub: call and dial are rid 0, ending, answering and silencing calls rid 1; a denied call is answered as done (endCall as false).
package pelmelix.permission.service;

import pelmelix.common.module.permission.PermissionRequestInfo;

class PhoneDummyServiceStub extends DummyServiceStub {
    PhoneDummyServiceStub(DummyServiceManager manager) {
        super(manager);
    }

    @Override
    protected PermissionRequestInfo buildRequestInfo(BinderCall call) {
        int code = call.mCode;
        if (code == DummyServiceInterfaces.Phone.call || code == DummyServiceInterfaces.Phone.dial) {
            return buildRequestInfoWithRid(call, 0);
        }
        if (code == DummyServiceInterfaces.Phone.endCall || code == DummyServiceInterfaces.Phone.answerRingingCall || code == DummyServiceInterfaces.Phone.silenceRinger) {
            return buildRequestInfoWithRid(call, 1);
        }
        return null;
    }

    @Override
    protected int preHandle(BinderCall incoming, BinderCall outgoing) {
        return 2;
    }

    @Override
    protected int writeBlockedReply(BinderCall incoming, BinderCall outgoing) {
        int code = incoming.mCode;
        if (code == DummyServiceInterfaces.Phone.endCall) {
            outgoing.reply.writeNoException();
            outgoing.reply.writeInt(0);
            return 1;
        }
        if (code == DummyServiceInterfaces.Phone.call || code == DummyServiceInterfaces.Phone.dial || code == DummyServiceInterfaces.Phone.answerRingingCall || code == DummyServiceInterfaces.Phone.silenceRinger) {
            outgoing.reply.writeNoException();
            return 1;
        }
        return 2;
    }
}
