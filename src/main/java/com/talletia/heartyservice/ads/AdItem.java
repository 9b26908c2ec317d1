/*
 * Holds one ad's text, image, links and tracking data, plus the view size and touch points
 * recorded when the ad is shown and tapped. setShowPlace, setDownPlace and setUpPlace fill those
 * numbers, and getLandingUrl or replaceUrl then put them into the URL placeholders. The setters
 * must run first for real values to appear; before that every placeholder becomes 0. Fields are
 * package-private, so other classes in this package can fill them directly. canHandleDeepLink asks
 * the package manager whether any installed activity opens the deep link.
 */
package com.talletia.heartyservice.ads;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.List;

public final class AdItem {
	String title;
	String content;
	String deepLinkUrl;
	long expiredTime;
	String imageUrl;
	String landingUrl;
	AdNotify adNotify;
	boolean landingUrlHaveMacro;
	String interactionType;
	
    Bitmap imageIcon;
    
    int reqWidth;
    int reqHeight;
    int realWidth;
    int realHeight;
    
    int downX;
    int downY;
    int upX;
    int upY;
    
    boolean canHandleDeepLink = false;
    

    public String getContent(){
    	return content;
    }

    public String getImageUrl(){
    	return imageUrl;
    }

    public String getLandingUrl(){
    	// Placeholders are swapped only when the flag is set; for example, with realWidth 320,
    	// "a?w=__WIDTH__" becomes "a?w=320".
    	if (landingUrlHaveMacro){
    		return landingUrl.replace("__REQ_WIDTH__", ""+reqWidth)
            .replace("__REQ_HEIGHT__", ""+reqHeight)
            .replace("__WIDTH__", ""+realWidth)
            .replace("__HEIGHT__", ""+realHeight)
            .replace("__DOWN_X__", ""+downX)
            .replace("__DOWN_Y__", ""+downY)
            .replace("__UP_X__", ""+upX)
            .replace("__UP_Y__", ""+upY)
            ;
    	}
    	
    	return landingUrl;
    }

    //替换常规宏
    public String replaceUrl(String url){
    		// Does the same substitution as getLandingUrl but on any URL and without checking a
    		// flag, so a URL with no placeholders comes back unchanged.
    		return url.replace("__REQ_WIDTH__", ""+reqWidth)
    				.replace("__REQ_HEIGHT__", ""+reqHeight)
    				.replace("__WIDTH__", ""+realWidth)
    				.replace("__HEIGHT__", ""+realHeight)
    				.replace("__DOWN_X__", ""+downX)
    				.replace("__DOWN_Y__", ""+downY)
    				.replace("__UP_X__", ""+upX)
    				.replace("__UP_Y__", ""+upY)
    				;
    }

    public String getTitle(){
    	return title;
    }
    
    public Bitmap getImageIcon(){
    	return imageIcon;
    }
    
    public boolean isLandingUrlHaveMacro(){
    	return landingUrlHaveMacro;
    }
    
    @Override
    public String toString() {
	return "title=" + title + " content=" + content
		+ " expiredTime=" + expiredTime
		+ " landingUrlHaveMacro="+landingUrlHaveMacro+" interactionType="+interactionType + "\n"
		+ "imageUrl=" + imageUrl + "\n" + "landingUrl=" + landingUrl
		+ " deepLinkUrl="+deepLinkUrl+"\n"
		+ " adNotify=" + adNotify;
    }
    
	public int getReqWidth() {
		return reqWidth;
	}

	public int getReqHeight() {
		return reqHeight;
	}

	public int getRealHeight() {
		return realHeight;
	}

	public int getRealWidth() {
		return realWidth;
	}

	public int getDownX() {
		return downX;
	}

	public int getDownY() {
		return downY;
	}

	public int getUpX() {
		return upX;
	}

	public int getUpY() {
		return upY;
	}

	public String getInteractionType() {
		return interactionType;
	}

	public void setShowPlace(View view){
		// Requested and real size both come from the view's current size, so a view not yet laid
		// out gives 0 for all four.
		realHeight = view.getHeight();
		realWidth = view.getWidth();
		reqHeight = view.getHeight();
		reqWidth = view.getWidth();
	}
	
	public void setDownPlace(int downX,int downY){
		this.downX = downX;
		this.downY = downY;
	}
	
	public void setUpPlace(int upX, int upY){
		this.upX = upX;
		this.upY = upY;
	}

	
	public String getDeepLinkUrl() {
		return deepLinkUrl;
	}

	public boolean isDeepLinkUrl(){
		return StringUtils.hasText(deepLinkUrl);
	}
	
	/**
	 * 是否有安装能够处理deepLink的应用
	 */
	public boolean canHandleDeepLink(){

		boolean hasActivity = false;
		try{
			Log.d("HsAdsTag", "isDeepLinkUrl = "+isDeepLinkUrl());
			if (!isDeepLinkUrl()){
				return hasActivity;
			}
		
			// Only a true result is cached; after a false one, each later call asks the package
			// manager again, so an app installed later is noticed.
			if (canHandleDeepLink){//视为一旦可以就不在变化
				hasActivity = canHandleDeepLink;
				return hasActivity;
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW,
				    Uri.parse(deepLinkUrl));

			PackageManager pm = HeartyServiceApp.getPackageManagerInstance();
			if (pm==null)
			return hasActivity;
			
			// With flags 0 the query is not limited to default-category activities, so any
			// activity that resolves the ACTION_VIEW intent counts.
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			hasActivity = !list.isEmpty();
			canHandleDeepLink = hasActivity;
			Log.d("HsAdsTag", "canHandleDeepLink = "+canHandleDeepLink);
		}catch(Exception ex){
			Log.e("HsAdsTag", "canHandleDeepLink ex= ", ex);
		}
		
		return hasActivity;
	}
	
}
