package com.zendalia.ssp.base.core.sdk.CommonAd;

/**
 * 非多广告位SDK广告行为回调接口
 */
public interface CommonChageAd {

	/**
	 * 广告已经执行展示
	 * 
	 * @param adSlotId
	 *            （结构化）广告位ID
	 * @param quuid
	 *            该次请求的全局唯一标识
	 * @param guid
	 *            本次请求广告的标识
	 * @param id 
	 * 				广告id，可使用Util调用查询结构化的广告数据
	 * @param isApi
	 *            是否是来自API的请求
	 */
	public abstract void onAdShow(String adSlotId, String quuid, String guid, String id, int isApi);

	/**
	 * 广告点击回调
	 * 
	 * @param adSlotId
	 *            （结构化）广告位ID
	 * @param quuid
	 *            该次请求的全局唯一标识
	 * @param guid
	 *            本次请求广告的标识
	 * @param id 
	 * 				广告id，可使用Util调用查询结构化的广告数据
	 * @param isApi
	 *            是否是来自API的请求
	 */
	public abstract void onAdClick(String adSlotId, String quuid, String guid, String id, int isApi);
	
	/**
	 *  广告详情页回调
	 * @param adSlotId
	 *            （结构化）广告位ID
	 * @param quuid
	 *            该次请求的全局唯一标识
	 * @param guid
	 *            本次请求广告的标识
	 * @param id 
	 * 				广告id，可使用Util调用查询结构化的广告数据
	 * @param isApi
	 *            是否是来自API的请求
	 */
	public abstract void onAdDetailShow(String adSlotId, String quuid, String guid, String id, int isApi);
	

	/**
	 * 开始下载
	 * 
	 * @param adSlotId
	 *            （结构化）广告位ID
	 * @param quuid
			该次请求的全局唯一标识
	 * @param guid
	 *            本次请求广告的标识
	 * @param id 
	 * 				广告id，可使用Util调用查询结构化的广告数据
	 * @param isApi
	 *            是否是来自API的请求
	 */
	public abstract void onAppStartDownload(String adSlotId, String quuid, String guid, String id, int isApi);

	/**
	 * 下载完成
	 * 
	 * @param adSlotId
	 *            （结构化）广告位ID
	 * @param quuid
			该次请求的全局唯一标识
	 * @param guid
	 *            本次请求广告的标识
	 * @param id 
	 * 				广告id，可使用Util调用查询结构化的广告数据
	 * @param isApi
	 *            是否是来自API的请求
	 */
	public abstract void onAppDownloadComplete(String adSlotId, String quuid, String guid, String id, int isApi);

	/**
	 * 安装完成
	 * 
	 * @param adSlotId
	 *            （结构化）广告位ID
	 * @param quuid
			该次请求的全局唯一标识
	 * @param guid
	 *            本次请求广告的标识
	 * @param id 
	 * 				广告id，可使用Util调用查询结构化的广告数据
	 * @param isApi
	 *            是否是来自API的请求
	 */
	public abstract void onAppInstallComplete(String adSlotId, String quuid, String guid, String id, int isApi);

	/**
	 * 下载安装完成后激活应用
	 * 
	 * @param adSlotId
	 *            （结构化）广告位ID
	 * @param quuid
			该次请求的全局唯一标识
	 * @param guid
	 *            本次请求广告的标识
	 * @param id 
	 * 				广告id，可使用Util调用查询结构化的广告数据
	 * @param isApi
	 *            是否是来自API的请求
	 */
	public abstract void onActivate(String adSlotId, String quuid, String guid, String id, int isApi);
}
