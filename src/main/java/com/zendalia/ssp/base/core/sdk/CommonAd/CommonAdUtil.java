/*
 * Offers a static lookup that fetches a stored ad by id through the shared database manager.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

import com.zendalia.ssp.base.utils.Utils;

/**
 * 业务功能接口(非多广告位SDK)
 */
public class CommonAdUtil {


	/**  
	 * 根据广告id查询广告对象
	 * @param adId  
	 * 属性说明：
	 * 	1.广告请求结果中返回的
	 */
	public static CommonAd query(String adId){
		return CommonAdDBManager.getInstance(Utils.getContext()).query(adId);
	}
	
}
