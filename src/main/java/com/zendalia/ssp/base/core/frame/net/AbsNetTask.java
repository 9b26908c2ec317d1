/*
 * Base for HTTP tasks run by the scheduler. run() checks connectivity and the network mode set in
 * RequestAdManager, then execute() opens the connection. getHttpResult follows redirects and
 * retries timeouts, and a 200–399 response goes to the NetTaskListener. Subclasses supply the URL,
 * headers and body. For POST the body is written while the connection is being prepared, before
 * the response is read. On success, pending error and exception reports are also sent. With retry
 * on, failures coded -1284, -1283 or 503 run execute again after swapping the host in mDnsBean for
 * its next IP.
 */
package com.zendalia.ssp.base.core.frame.net;

import android.text.TextUtils;

import com.zendalia.ssp.base.core.frame.net.http.HttpResult;

import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.report.error.ReportErrorManager;
import com.zendalia.ssp.base.core.report.exception.ReportExceptionManager;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.request.host.RequestIpManager;
import com.zendalia.ssp.base.core.request.host.bean.DnsBean;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public abstract class AbsNetTask implements ITask {

    /**
     * Connect timeout in milliseconds (30 s). HTTPS connections also use it as their read timeout.
     */
    private static final int HTTP_TIMEOUT = 30 * 1000; // milliseconds

    /**
     * Read timeout, applied only to plain HTTP connections.
     */
    private static final int SOCKET_TIMEOUT = 30 * 1000;

    public enum ReqType {
        Get, Post
    }


    public AbsNetTask(ReqType type) {
        reqType = type;
    }

    /**
     * Holds the request URL, host, candidate IP list and next IP position. reTry reads it without
     * a null check, so it must be set whenever setReTry(true) is used.
     */
    protected DnsBean mDnsBean;

    public ReqType reqType;

    /**
     * When true, the POST body is gzipped and gzip/deflate responses are accepted; when false,
     * Accept-Encoding is sent empty.
     */
    public boolean isGzipRequest = true;


    private NetTaskListener mListener;

    /**
     * Off by default. It is read only by onErrorReceived to decide whether to switch IP and run
     * again.
     */
    private boolean isReTry = false;

    protected void setReTry(boolean isReTry) {
        this.isReTry = isReTry;
    }

    @Override
    public void run() {
        LogUtils.i("RequestAdManager.getInstance().mNetType:" + RequestAdManager.getInstance().mNetType);
        if (!NetworkUtils.isNetworkConnected(Utils.getContext())) {
            LogUtils.e("没有网络连接，网络任务中断");
            if (mListener != null) {
                mListener.onNetworkError();
            }
        } else if (RequestAdManager.getInstance().mNetType == 0) {
            LogUtils.e("当前为不使用网络");
        } else {
            // 当前网络类型不允许请求时，取消本次网络请求，并通知Listener网络异常
            if (!NetworkUtils.isRequstByMobile(RequestAdManager.getInstance().mNetType)) {
                LogUtils.e("仅wifi下使用网络任务");
                if (mListener != null) {
                    mListener.onNetworkError();
                }
            } else {
                execute();
            }
        }
    }

    public void setListener(NetTaskListener l) {
        mListener = l;
    }

    /**
     * 执行网络请求
     */
    private void execute() {
        // The listener gets status 0 before connecting, 1 once the connection is prepared (for
        // POST the body has already been sent), and 3 after the response is read.
        HttpResult httpResult = null;
        try {
            String url = this.getUrl();
            if (mListener != null) {
                mListener.onAdStatusChange(0);
            }

            HttpURLConnection connection = openConnection(url);

            if (mListener != null) {
                mListener.onAdStatusChange(1);
            }

            LogUtils.e("AbsNetTask request url  : " + url);

            httpResult = getHttpResult(connection, 1, 1);

            if (mListener != null) {
                mListener.onAdStatusChange(3);
            }

            // Null comes from an empty URL, mode 0, exhausted timeout retries or too many
            // redirects. Where a cause already reported to the listener, no further callback is
            // made here.
            if (httpResult == null) {

                LogUtils.e("  httpResult  == null");
                LogUtils.e("  url  " + getUrl());
                return;

            }
            int resultCode = httpResult.getCode();

            LogUtils.e("resultCode  : " + resultCode);

            // Codes 200 to 399 count as success. For example, 302 left over after redirect
            // handling still reaches onDataReceived, while 404 goes to onErrorReceived.
            if (resultCode < 200 || resultCode >= 400) {
                String eroMsg = "NetException:" + HttpResult.getMsgByErrorCode(resultCode);
                onErrorReceived(eroMsg, resultCode);
                return;
            }

            if (mListener != null) {
                mListener.onDataReceived(httpResult);
            }

            // These pending reports are sent only after a successful response.
            ReportErrorManager.getInstance().reportHisEros();
            ReportErrorManager.getInstance().reportInstallFailedErrors();
            ReportExceptionManager.getInstance().reportException();

        } catch (UnknownHostException e) {
            onErrorReceived(LogUtils.getThrowable(e), -1284);
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            onErrorReceived(LogUtils.getThrowable(e), -1283);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            onErrorReceived(LogUtils.getThrowable(e), -1);
        } finally {
            // The result is closed as soon as onDataReceived returns, so the listener must consume
            // it inside that callback.
            if (httpResult != null) {
                httpResult.close();
            }
        }

    }

    /**
     * 处理重定向及超时重试
     */
    private HttpResult getHttpResult(HttpURLConnection connection, int RedirectsNum, int reTryNum)
            throws Exception {

        HttpResult httpResult = null;
        if (connection == null) {
            LogUtils.e("connection == null");
            if (mListener != null) {
                mListener.onNetworkError();
            }
            return null;
        }

        if (RequestAdManager.getInstance().mNetType == 0) {

            LogUtils.e("getHttpResult 当前为不使用网络");
            return null;
        }

        // Both counters start at 1. Responses are read at redirect levels 1 to 4, so the original
        // request plus three redirects are followed; a fourth redirect hits the limit. Timeouts
        // are retried at levels 1 and 2, giving three attempts in total.
        if (RedirectsNum < 5) {

            try {
                httpResult = new HttpResult(connection);

                int resultCode = httpResult.getCode();

                // 如果重定向
                if (resultCode > 300 && resultCode < 400) {

                    String location = connection.getHeaderField("Location");

                    if (!TextUtils.isEmpty(location)) {

                        LogUtils.e("重定向 ： " + location);

                        // The current response is closed before the next connection opens. The new
                        // connection uses the same reqType, so a POST body is sent again.
                        httpResult.close();
                        HttpURLConnection re_connection = openConnection(location);

                        httpResult = getHttpResult(re_connection, ++RedirectsNum, reTryNum);
                    } else {
                        LogUtils.e(" location  == null");
                    }

                }
            } catch (SocketTimeoutException e) {

                if (reTryNum < 3) {
                    // A timeout retries the subclass URL from the start, not the redirect target,
                    // and keeps the current redirect count.
                    HttpURLConnection conn = openConnection(getUrl());

                    httpResult = getHttpResult(conn, RedirectsNum, reTryNum + 1);
                    e.printStackTrace();
                } else {
                    LogUtils.e("已达到重试上限");
                    if (mListener != null) {
                        // After three timed-out attempts, the listener hears onNetworkError and
                        // null is returned.
                        mListener.onNetworkError();
                    }
                    httpResult = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }

        } else {
            LogUtils.e("循环重定向超过5次");

            // On the redirect limit, the listener gets code -1 and null is returned, so execute
            // stops without another callback.
            if (mListener != null) {

                mListener.onErrorReceived("循环重定向超过5次： " + getUrl(), -1);
            }
        }

        return httpResult;
    }

    protected void setGzipRequest(boolean gzipRequest) {
        isGzipRequest = gzipRequest;
    }

    /**
     * Returns null for an empty URL or mode 0. getHttpResult turns that null into onNetworkError.
     */
    public HttpURLConnection openConnection(String url) throws Exception {

        LogUtils.i("openConnection  url:" + url);

        if (TextUtils.isEmpty(url)) {
            LogUtils.e("url == null");
            return null;
        }
        if (RequestAdManager.getInstance().mNetType == 0) {

            LogUtils.e("openConnection 当前为不使用网络");
            return null;
        }

        HttpURLConnection connection = null;

        URL httpUrl = new URL(url);

        HttpURLConnection url_connection;

        if (url.substring(0, url.indexOf(":")).equals("https")) {
            url_connection = getHttpsURLConnection(httpUrl);
        } else {
            url_connection = getHttpURLConnection(httpUrl);
        }

        LogUtils.i("openConnection  end url:" + url);

        connection = dealWithHttpConnection(url_connection);

        return connection;
    }

    /**
     * 处理http connection
     */
    private HttpURLConnection dealWithHttpConnection(HttpURLConnection connection) throws Exception {

        LogUtils.i("dealWithHttpConnection  start reqType:" + reqType);
        if (RequestAdManager.getInstance().mNetType == 0) {
            LogUtils.e("dealWithHttpConnection 当前为不使用网络");
            return null;
        }

        // Request properties have to be set here, because getOutputStream below opens the
        // connection.
        if (isGzipRequest) {

            connection.addRequestProperty("Content-Type", "text/html");

            connection.addRequestProperty("Accept-Encoding", "gzip,deflate");
        } else {
            connection.addRequestProperty("Accept-Encoding", "");
        }
        // The subclass adds its headers after the defaults, so it can add more headers but cannot
        // remove the defaults.
        onAddHeaders(connection);
        switch (reqType) {

            case Get:

                connection.setRequestMethod("GET");

                break;
            case Post:

                connection.setRequestMethod("POST");
                // 发送POST请求必须设置如下两行
                connection.setDoOutput(true);
                connection.setDoInput(true);

                // 获取URLConnection对象对应的输出流
                OutputStream outputStream = null;
                // The stream is closed whether or not writing succeeds, and any failure is
                // rethrown to the caller.
                try {
                    outputStream = connection.getOutputStream();

                    byte[] data;

                    if (isGzipRequest) {
                        data = SystemUtils.gZip(getEntity());
                    } else {
                        data = getEntity();
                    }

                    // A null or empty entity sends a POST with no body.
                    if (data != null && data.length > 0) {
                        outputStream.write(data);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    FileUtils.close(outputStream);
                }

                break;

            default:
                break;
        }

        LogUtils.i("dealWithHttpConnection  end:");
        return connection;
    }

    private HttpURLConnection getHttpURLConnection(URL url) throws IOException {

        LogUtils.i("getHttpURLConnection start openConnection ");
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        LogUtils.i("getHttpURLConnection end openConnection ");

        httpURLConnection.setConnectTimeout(HTTP_TIMEOUT);

        httpURLConnection.setReadTimeout(SOCKET_TIMEOUT);

        httpURLConnection.setInstanceFollowRedirects(true);

        httpURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
        return httpURLConnection;
    }

    private HttpsURLConnection getHttpsURLConnection(URL url)
            throws IOException, NoSuchAlgorithmException, KeyManagementException {

        LogUtils.i("start openConnection ");
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
        LogUtils.i("end openConnection ");

        httpsURLConnection.setConnectTimeout(HTTP_TIMEOUT);

        httpsURLConnection.setReadTimeout(HTTP_TIMEOUT);

        // 使用系统默认的证书校验
        SSLContext sslContext = SSLContext.getInstance("SSL");
        // Passing nulls makes the context use the default key managers, trust managers and random
        // source.
        sslContext.init(null, null, null);

        httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());

        httpsURLConnection.setInstanceFollowRedirects(true);

        httpsURLConnection.setRequestProperty("Accept-Charset", "UTF-8");

        return httpsURLConnection;
    }

    /**
     * 设置body内容
     */
    protected abstract byte[] getEntity();

    /**
     * 处理http header头
     */
    protected abstract void onAddHeaders(HttpURLConnection conn);

    /**
     * 子类实现获取url地址
     */
    protected abstract String getUrl() throws Exception;

    /**
     * 是否需要重试 如果是重试，将会调用execute方法进行执行
     */
    private void onErrorReceived(String erroMsg, int errorCode) {

        // Only network-level failures and HTTP 503 are retried. Every other error goes straight to
        // the listener.
        if (isReTry && (errorCode == -1284
                || errorCode == -1283
                || errorCode == HttpURLConnection.HTTP_UNAVAILABLE)) {

            // Each retry calls execute again and moves the IP position forward, so the repetition
            // stops once every IP has been tried.
            if (reTry()) {
                execute();
                return;
            }
        }

        if (mListener != null) {
            mListener.onErrorReceived(erroMsg, errorCode);
        }
    }

    /**
     * 换用host对应的下一个ip重试
     */
    private boolean reTry() {

        if (mDnsBean.ipList == null || mDnsBean.ipList.isEmpty()) {

            mDnsBean.host = mDnsBean.url.replaceAll("https?://(.+?)/.+", "$1");

            mDnsBean.ipList = RequestIpManager.getInstance().getIpList(mDnsBean.host);

        }

        if (mDnsBean.ipList != null && !mDnsBean.ipList.isEmpty() && mDnsBean.position < mDnsBean.ipList.size()) {

            String newIp = mDnsBean.ipList.get(mDnsBean.position);

            mDnsBean.url = mDnsBean.url.replaceAll("(https?://).+?(/.+)", "$1" + newIp + "$2");

            // Moving the position forward means each IP is tried once. When it reaches the list
            // size, reTry returns false and the error goes to the listener.
            mDnsBean.position = mDnsBean.position + 1;

            return true;
        }
        return false;
    }

}
