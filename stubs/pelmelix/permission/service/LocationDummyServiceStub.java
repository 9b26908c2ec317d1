// Stand-in for the security-engine SDK's location service stub: location update requests are rid 6; a denied one is answered as done without reaching the service.
package pelmelix.permission.service;

import pelmelix.common.module.permission.PermissionRequestInfo;

class LocationDummyServiceStub extends DummyServiceStub {
    LocationDummyServiceStub(DummyServiceManager manager) {
        super(manager);
    }

    @Override
    protected PermissionRequestInfo buildRequestInfo(BinderCall call) {
        return call.mCode == DummyServiceInterfaces.Location.requestLocationUpdates ? buildRequestInfoWithRid(call, 6) : null;
    }

    @Override
    protected int preHandle(BinderCall incoming, BinderCall outgoing) {
        return 2;
    }

    @Override
    protected int writeBlockedReply(BinderCall incoming, BinderCall outgoing) {
        if (incoming.mCode == DummyServiceInterfaces.Location.requestLocationUpdates) {
            outgoing.reply.writeNoException();
            return 1;
        }
        return 2;
    }
}
