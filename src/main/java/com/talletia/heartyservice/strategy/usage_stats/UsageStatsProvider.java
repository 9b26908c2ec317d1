package com.talletia.heartyservice.strategy.usage_stats;

import com.talletia.heartyservice.strategy.UserStrategyProvider;

/**
 * How often and how long each app was used (table userstats, columns in
 * UsageStatsProviderSettings): content://com.talletia.heartyservice.UsageStatsProvider/userstats.
 */
public class UsageStatsProvider extends UserStrategyProvider {

    public UsageStatsProvider() {
        super("usage_stats.db", "userstats", "CREATE TABLE userstats (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pkg_name TEXT, appname TEXT, click_time INTEGER DEFAULT 0, foreground_time INTEGER DEFAULT 0)");
    }
}
