/*
 * Shadows INetworkStatsService.Stub.asInterface so any binder gets one shared service, whose
 * sessions filter the static USAGES list by template, time range and, for history, uid. Summaries
 * add matching byte counts into a NetworkStats, per uid or as one total, while history records
 * each match into hourly buckets. Tests fill USAGES with addUsage before the code under test reads
 * it.
 */
package com.talletia.heartyservice.main;

import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The phone's network statistics service ("netstats"), which Robolectric lacks: the app reaches it
 * through INetworkStatsService.Stub.asInterface and reads it through a session. It answers from the
 * per-app, per-interface byte counts that a run gives it with addUsage (none by default), counted at
 * the time they are given. An interface named wlan... is Wi-Fi; any other is the mobile data of the
 * SIM whose subscriber id addUsage names.
 */
@Implements(className = "android.net.INetworkStatsService$Stub", isInAndroidSdk = false)
public class ShadowNetworkStatsService {

    /**
     * Static, so every session reads the same counts; only reset empties it.
     */
    private static final List<Usage> USAGES = new ArrayList<>();

    /**
     * Default answers every other call; only openSession is overridden, returning a new Session
     * each time.
     */
    private static final INetworkStatsService SERVICE = new INetworkStatsService.Default() {
        @Override
        public INetworkStatsSession openSession() {
            return new Session();
        }
    };

    /** Bytes that app uid moved over iface (of the SIM subscriberId when it is mobile) just now. */
    public static void addUsage(int uid, String iface, String subscriberId, long rxBytes, long txBytes) {
        // Stamped with wall-clock time, so the usage falls only in a query window that includes
        // the moment it was added.
        USAGES.add(new Usage(uid, iface, subscriberId, rxBytes, txBytes, System.currentTimeMillis()));
    }

    @Implementation
    protected static INetworkStatsService asInterface(IBinder binder) {
        // The binder argument is ignored.
        return SERVICE;
    }

    @Resetter
    public static void reset() {
        USAGES.clear();
    }

    private static final class Usage {
        final int uid;
        final String iface;
        final String subscriberId;
        final long rxBytes;
        final long txBytes;
        final long time;

        Usage(int uid, String iface, String subscriberId, long rxBytes, long txBytes, long time) {
            this.uid = uid;
            this.iface = iface;
            this.subscriberId = subscriberId;
            this.rxBytes = rxBytes;
            this.txBytes = txBytes;
            this.time = time;
        }

        /**
         * A usage matches when its time lies in [start, end], both ends inclusive, and its
         * interface fits the template's rule.
         */
        boolean matches(NetworkTemplate template, long start, long end) {
            if (time < start || time > end) {
                return false;
            }
            // For example wlan0 counts as Wi-Fi and rmnet0 as mobile.
            boolean wifi = iface.startsWith("wlan");
            if (template.getMatchRule() == NetworkTemplate.MATCH_WIFI) {
                return wifi;
            }
            // Any rule other than Wi-Fi or mobile matches nothing, and a mobile template never
            // matches a Wi-Fi interface.
            if (template.getMatchRule() != NetworkTemplate.MATCH_MOBILE || wifi) {
                return false;
            }
            // A mobile template without subscriber ids takes the mobile usage of every SIM.
            if (template.getSubscriberIds().isEmpty()) {
                return true;
            }
            // Otherwise the usage's subscriber id must equal one of the template's; Objects.equals
            // lets a null id match a null entry.
            for (String id : template.getSubscriberIds()) {
                if (Objects.equals(id, subscriberId)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final class Session extends INetworkStatsSession.Default {
        @Override
        public NetworkStats getSummaryForNetwork(NetworkTemplate template, long start, long end) {
            return summary(template, start, end, false);
        }

        @Override
        public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end, boolean includeTags) {
            return summary(template, start, end, true);
        }

        @Override
        public NetworkStatsHistory getHistoryForUid(NetworkTemplate template, int uid, int set, int tag, int fields) {
            // History without a range covers all time, from Long.MIN_VALUE to Long.MAX_VALUE.
            return getHistoryIntervalForUid(template, uid, set, tag, fields, Long.MIN_VALUE, Long.MAX_VALUE);
        }

        @Override
        public NetworkStatsHistory getHistoryIntervalForUid(NetworkTemplate template, int uid, int set, int tag,
                int fields, long start, long end) {
            // Buckets are one hour, 3,600,000 ms, wide.
            NetworkStatsHistory history = new NetworkStatsHistory(60 * 60 * 1000L);
            for (Usage usage : USAGES) {
                if (usage.uid == uid && usage.matches(template, start, end)) {
                    // Each usage is recorded over the single millisecond [time, time + 1), so all
                    // its bytes go to the bucket holding time.
                    history.recordData(usage.time, usage.time + 1, new NetworkStats.Entry(NetworkStats.IFACE_ALL,
                            uid, NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE, NetworkStats.METERED_NO,
                            NetworkStats.ROAMING_NO, NetworkStats.DEFAULT_NETWORK_NO, usage.rxBytes, 0,
                            usage.txBytes, 0, 0));
                }
            }
            return history;
        }

        private static NetworkStats summary(NetworkTemplate template, long start, long end, boolean perUid) {
            // The stats are stamped with elapsed realtime and start with no preallocated rows.
            NetworkStats stats = new NetworkStats(SystemClock.elapsedRealtime(), 0);
            for (Usage usage : USAGES) {
                if (usage.matches(template, start, end)) {
                    // With perUid each app keeps its own row; otherwise all rows share UID_ALL and
                    // combineValues adds them into one. For example, Wi-Fi rx of 100 for uid 10001
                    // and 50 for uid 10002 gives two rows per uid, or one row of 150.
                    stats.combineValues(NetworkStats.IFACE_ALL, perUid ? usage.uid : NetworkStats.UID_ALL,
                            NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE, usage.rxBytes, 0, usage.txBytes, 0, 0);
                }
            }
            return stats;
        }
    }
}
