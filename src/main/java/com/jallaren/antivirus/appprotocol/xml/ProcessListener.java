package com.jallaren.antivirus.appprotocol.xml;

public interface ProcessListener {

    /**
     * 报告一个进度事件.
     *
     * @param id             请求包id
     * @param curValue       当前值
     * @param totalValue     总值
     */
    void onProgress(int id, int curValue, int totalValue);

    void onStatus(int id, int errorId);
}
