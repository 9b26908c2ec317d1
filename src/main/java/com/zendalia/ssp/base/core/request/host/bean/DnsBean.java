package com.zendalia.ssp.base.core.request.host.bean;

import java.util.List;

/**
 * One url to send, with the ips of its host to retry on.
 */
public class DnsBean {
    public long id;
    public String url;
    public String host;
    public List<String> ipList;
    /**
     * Index of the next ip of ipList to try.
     */
    public int position;
}
