/*
 * Runs one network request per tracking URL, reusing the same task object for the whole batch.
 * run() loops over one of two sets. The first holds URL strings, each stored through
 * ReportTrackerManager to get an id; the second holds DnsBean records that were stored earlier.
 * For each entry the loop loads mDnsBean and calls super.run(), which sends a request for the
 * current getUrl(). getUrl, getId and onAddHeaders all read mDnsBean, so they reflect whichever
 * URL is being sent. isLastRequest turns true just before the final request.
 */
package com.zendalia.ssp.base.core.report.track;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.request.host.bean.DnsBean;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.net.HttpURLConnection;
import java.util.Set;

class ReportTrackerTask extends AbsNetTask {

    private Set<String> mTracks;
    private Set<DnsBean> mDnsBeans;

    private boolean mIsAdhub = false;
    /**
     * Set once the loop counter reaches the set size and never reset, so it stays true after the
     * batch ends.
     */
    private boolean isLastRequest = false;
    private byte[] entity =  null;

    /**
     * Defaults to true, so both URL-string constructors walk mTracks; only the DnsBean constructor
     * can pick the stored-record branch.
     */
    private boolean mIsAddTrack = true;



    ReportTrackerTask(Set<String> mTracks) {
        super(ReqType.Get);
        this.mTracks = mTracks;
        setReTry(true);
    }



    ReportTrackerTask(Set<String> mTracks,boolean isAdhub) {

        super(ReqType.Get);
        this.mIsAdhub = isAdhub;
        this.mTracks = mTracks;
        setReTry(true);
    }



    ReportTrackerTask(boolean isAddTrack, Set<DnsBean>mDnsBeans) {
        super(ReqType.Get);
        this.mIsAddTrack = isAddTrack;
        this.mDnsBeans = mDnsBeans;
        setReTry(true);
    }
    @Override
    protected byte[] getEntity() {
        // When no entity was set, the body is an empty array rather than null.
        return entity != null ? entity : new byte[0];
    }

    public void setEntity(byte[] entity) {
        this.entity = entity;
    }
    public void setReqType(ReqType reqType) {
        this.reqType = reqType ;
    }

    public void setIsGzip(boolean isGzip) { this.isGzipRequest = isGzip;}


    @Override
    public ITask.LaunchMode getLaunchMode() {
        return ITask.LaunchMode.ADD_NEW;
    }

    @Override
    protected String getUrl() {
        return mDnsBean.url;
    }
    protected long getId() {
        return mDnsBean.id;
    }

    @Override
    protected void onAddHeaders(HttpURLConnection urlConnection) {

        try {
            String userAgent = null;
            //get UA from local prop
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // getDefaultUserAgent exists from API 17; if it throws, the http.agent system
                // property is used instead.
                try {
                    userAgent = WebSettings.getDefaultUserAgent(Utils.getContext());
                } catch (Exception e) {
                    userAgent = System.getProperty("http.agent");
                }
            } else {
                userAgent = System.getProperty("http.agent");
            }

            // If neither source gives a value, no user-agent header is set and the connection
            // keeps its default.
            if (!TextUtils.isEmpty(userAgent)) {
                urlConnection.setRequestProperty("user-agent", userAgent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * Set host header for dns src domain
         * */
        if (!TextUtils.isEmpty(mDnsBean.host)) {
            urlConnection.setRequestProperty("Host", mDnsBean.host);
        }
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }


    @Override
    public void run() {
        int count = 0;
        if(mIsAddTrack){
            // Each string becomes a new DnsBean with a trimmed URL; addTracker stores it first and
            // returns the id used later to delete it on success.
            for (String track : mTracks) {
                mDnsBean = new DnsBean();
                mDnsBean.url = track.trim();

                mDnsBean.id = ReportTrackerManager.getInstance().addTracker(mDnsBean.url);
                // URLs containing that domain get is_failed=0 on a first send, while the resend
                // branch appends is_failed=1 instead.
                if(!TextUtils.isEmpty(mDnsBean.url) && mDnsBean.url.contains("nubia.com")){
                    mDnsBean.url += "&is_failed=0";
                }
                LogUtils.i("send url:" +mDnsBean.url);
                count++;
                // With 3 tracks, count runs 1, 2, 3, so the flag turns true only before the third
                // super.run(); an empty set never enters the loop and leaves it false.
                if (count == mTracks.size()) {
                    isLastRequest = true;
                }
                super.run();
            }
        }else {
            for (DnsBean dns : mDnsBeans) {
                // The stored bean itself is reused, so appending the flag changes its url field in
                // place.
                mDnsBean = dns;
                mDnsBean.url = dns.url;
                if(!TextUtils.isEmpty(mDnsBean.url) && mDnsBean.url.contains("nubia.com")){
                    mDnsBean.url += "&is_failed=1";
                }
                mDnsBean.id = dns.id;
                LogUtils.i("send url:" +mDnsBean.url);
                count++;
                // Same counting rule as the first branch, measured against mDnsBeans.
                if (count == mDnsBeans.size()) {
                    isLastRequest = true;
                }
                super.run();
            }
        }
    }

    boolean isLastRequest() {
        return isLastRequest;
    }






}
