/*
 * Mutable holder for two app counts and one long cache value.
 */
package com.talletia.heartyservice.common.datatype;

public class ExaminationOptimizableResult
{
    public int auto_run_app_num;

    public int exist_cache_app_num;

    public long appcache;

    public ExaminationOptimizableResult()
    {
    }
}
