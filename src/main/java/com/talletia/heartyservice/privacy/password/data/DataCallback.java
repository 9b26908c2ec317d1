package com.talletia.heartyservice.privacy.password.data;

/**
 * A callback interface that all data sources must implement.
 *
 * @param <T> the type of data.
 */
public interface DataCallback<T> {

    /**
     * Invoked when data is loaded from the data source.
     *
     * @param data the data obtained from the data source.
     *             当从数据源获取加载所用的数据时调用此方法
     */
    void onLoaded(T data);

    /**
     * Invoked when data is not available in data source.
     */
    void onDataNotAvailable(String msgFormat, Object... args);
}
