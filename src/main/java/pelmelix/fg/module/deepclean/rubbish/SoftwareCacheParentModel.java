/*
 * Pairs a package name with its cache detail models and a total size.
 */
package pelmelix.fg.module.deepclean.rubbish;

import java.util.List;

public class SoftwareCacheParentModel {
	public  String pkg;
	public  List<SoftwareCacheDetailModel> models;
	public  long totalSize;
}
