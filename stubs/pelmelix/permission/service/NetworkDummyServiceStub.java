// Stand-in for the security-engine SDK's Wi-Fi service stub: the connection info query is rid 8; a denied one is answered with no info.
package pelmelix.permission.service;

import pelmelix.common.module.permission.PermissionRequestInfo;

class NetworkDummyServiceStub extends DummyServiceStub {
    NetworkDummyServiceStub(DummyServiceManager manager) {
        super(manager);
    }

    @Override
    protected PermissionRequestInfo buildRequestInfo(BinderCall call) {
        return call.mCode == DummyServiceInterfaces.Network.getConnectionInfo ? buildRequestInfoWithRid(call, 8) : null;
    }

    @Override
    protected int preHandle(BinderCall incoming, BinderCall outgoing) {
        return 2;
    }

    @Override
    protected int writeBlockedReply(BinderCall incoming, BinderCall outgoing) {
        if (incoming.mCode == DummyServiceInterfaces.Network.getConnectionInfo) {
            // a null parcelable
            outgoing.reply.writeNoException();
            outgoing.reply.writeInt(0);
            return 1;
        }
        return 2;
    }
}
