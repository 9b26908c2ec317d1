package pelmelix.fg.module.deepclean.rubbish;

import java.util.List;

import pelmelix.fg.module.deepclean.APKModel;

/**
 * Groups the per-category result lists that onScanFinish passes on.
 */
public class SdcardScanResultHolder {
	
	public static final int MODEL_TYPE_UNSELECTED = 0;
	public static final int MODEL_TYPE_SELECTED = 1;
	public static final int MODEL_TYPE_DELETED = 2;
	
	public List<SystemRubbishTypeModel> mSystemRubbishList;
	public List<SoftwareCacheDetailModel> mDetailUnistallSoftRubbishList;
	public List<SoftwareCacheDetailModel> mDetailCacheSoftRubbishList;
	public List<APKModel> mApkModelList;
}
