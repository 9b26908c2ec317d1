// Stand-in for the security-engine SDK's result of a junk scan: the junk found, by kind.
package pelmelix.fg.module.cleanV2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RubbishHolder {
    private final List<RubbishEntity> mApkRubbishes = new ArrayList<RubbishEntity>();
    /** By key (package name and description, or description). */
    private final Map<String, RubbishEntity> mInstallRubbishes = new LinkedHashMap<String, RubbishEntity>();
    private final Map<String, RubbishEntity> mSystemRubbishes = new LinkedHashMap<String, RubbishEntity>();
    private final Map<String, RubbishEntity> mUnInstallRubbishes = new LinkedHashMap<String, RubbishEntity>();

    void add(String key, RubbishEntity entity) {
        switch (entity.getRubbishType()) {
        case RubbishEntity.TYPE_APK:
            mApkRubbishes.add(entity);
            break;
        case RubbishEntity.TYPE_SYSTEM:
            mSystemRubbishes.put(key, entity);
            break;
        case RubbishEntity.TYPE_UNINSTALLED:
            mUnInstallRubbishes.put(key, entity);
            break;
        default:
            mInstallRubbishes.put(key, entity);
            break;
        }
    }

    public List<RubbishEntity> getmApkRubbishes() {
        return mApkRubbishes;
    }

    public Map<String, RubbishEntity> getmInstallRubbishes() {
        return mInstallRubbishes;
    }

    public Map<String, RubbishEntity> getmSystemRubbishes() {
        return mSystemRubbishes;
    }

    public Map<String, RubbishEntity> getmUnInstallRubbishes() {
        return mUnInstallRubbishes;
    }
}
