/*
 * Bundles public result lists of system rubbish models, software cache detail models and APK
 * models, with three integer codes named unselected, selected and deleted.
 */
package pelmelix.fg.module.deepclean.rubbish;

import java.util.List;

public class SdcardScanResultHolder {
	
	public static final int MODEL_TYPE_UNSELECTED = 0;
	public static final int MODEL_TYPE_SELECTED = 1;
	public static final int MODEL_TYPE_DELETED = 2;
	
	public List<SystemRubbishTypeModel> mSystemRubbishList;
	public List<SoftwareCacheDetailModel> mUnistallSoftRubbishList;
	public List<SoftwareCacheDetailModel> mCacheSoftRubbishList;
	public List<APKModel> mApkModelList;
}
