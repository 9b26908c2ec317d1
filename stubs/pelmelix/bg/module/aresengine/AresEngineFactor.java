// Stand-in for the security engine's factory through which the host app hands over its stores.
package pelmelix.bg.module.aresengine;

import pelmelix.common.module.aresengine.AbsSysDao;
import pelmelix.common.module.aresengine.CallLogEntity;
import pelmelix.common.module.aresengine.ContactEntity;
import pelmelix.common.module.aresengine.ICallLogDao;
import pelmelix.common.module.aresengine.IContactDao;
import pelmelix.common.module.aresengine.IEntityConverter;
import pelmelix.common.module.aresengine.IKeyWordDao;
import pelmelix.common.module.aresengine.ILastCallLogDao;
import pelmelix.common.module.aresengine.ISmsDao;
import pelmelix.common.module.aresengine.SmsEntity;

public abstract class AresEngineFactor {
    public abstract IContactDao<? extends ContactEntity> getBlackListDao();

    public abstract IContactDao<? extends ContactEntity> getWhiteListDao();

    public abstract IContactDao<? extends ContactEntity> getPrivateListDao();

    public abstract ISmsDao<? extends SmsEntity> getSmsDao();

    public abstract ISmsDao<? extends SmsEntity> getPrivateSmsDao();

    public abstract ICallLogDao<? extends CallLogEntity> getCallLogDao();

    public abstract ICallLogDao<? extends CallLogEntity> getPrivateCallLogDao();

    public abstract AbsSysDao getSysDao();

    public abstract ILastCallLogDao getLastCallLogDao();

    public abstract IEntityConverter getEntityConverter();

    public abstract IKeyWordDao getKeyWordDao();

    /** The engine's own controller. */
    public PhoneDeviceController getPhoneDeviceController() {
        return new PhoneDeviceController();
    }
}
