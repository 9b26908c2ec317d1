// Stand-in for the security-engine SDK's phone identity service stub: device id, subscriber id, line number and SIM serial are rid 7; a denied query is answered with null.
package pelmelix.permission.service;

import pelmelix.common.module.permission.PermissionRequestInfo;

class DeviceInfoDummyServiceStub extends DummyServiceStub {
    DeviceInfoDummyServiceStub(DummyServiceManager manager) {
        super(manager);
    }

    private static boolean isQuery(int code) {
        return code == DummyServiceInterfaces.DeviceInfo.getDeviceId || code == DummyServiceInterfaces.DeviceInfo.getSubscriberId
                || code == DummyServiceInterfaces.DeviceInfo.getLine1Number || code == DummyServiceInterfaces.DeviceInfo.getSimSerialNumber;
    }

    @Override
    protected PermissionRequestInfo buildRequestInfo(BinderCall call) {
        return isQuery(call.mCode) ? buildRequestInfoWithRid(call, 7) : null;
    }

    @Override
    protected int preHandle(BinderCall incoming, BinderCall outgoing) {
        return 2;
    }

    @Override
    protected int writeBlockedReply(BinderCall incoming, BinderCall outgoing) {
        if (isQuery(incoming.mCode)) {
            outgoing.reply.writeNoException();
            outgoing.reply.writeString(null);
            return 1;
        }
        return 2;
    }
}
