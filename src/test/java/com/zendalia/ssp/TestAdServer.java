package com.zendalia.ssp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zendalia.ssp.base.core.common.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A local ad server on 127.0.0.1 that Config points at: answers by path prefix and records every
 * request path.
 */
public class TestAdServer {
    /**
     * Paths are appended on the server thread and read on the test thread, and copy-on-write lets
     * both proceed without locking.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The response body for each path prefix. A path that matches no prefix gets an empty body.
     */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Status code per path prefix; 200 otherwise. */
    public final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestAdServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            String body = "";
            int status = 200;
            // Every matching prefix is applied in turn, so when several keys match, the one the
            // map iterates last decides.
            for (Map.Entry<String, Integer> e : statuses.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    status = e.getValue();
                }
            }
            for (Map.Entry<String, String> e : answers.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    body = e.getValue();
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows. A length of 0 would instead
            // mean a chunked body of unknown length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The property is set only after the server has started, so the URL it names is already
        // being served.
        System.setProperty(Config.SERVER_PROPERTY, url("/"));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public boolean hit(String path) {
        // Matches recorded paths by prefix, so hit("/ssp") is true for any request under that
        // path.
        return requests.stream().anyMatch(p -> p.startsWith(path));
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(Config.SERVER_PROPERTY);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor advances the looper clock by 50 ms and runs any delayed messages that fall
            // due. The real sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A final idle runs whatever was posted just as the condition became true or the time ran
        // out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Call before a test: the SDK's singletons keep the first test's application otherwise. The
     * main thread is named as on a device ("main"), which the SDK's visibility check expects.
     */
    public static void resetSdk() throws Exception {
        // Renames the thread that runs the test, so later code on this thread sees the name
        // "main".
        Thread.currentThread().setName("main");
        String[][] fields = {
                {"com.zendalia.ssp.sdk.inf.AdInfFactory", "sInstance"},
                {"com.zendalia.ssp.base.core.report.db.DatabaseManager", "sInstance"},
                {"com.zendalia.ssp.base.core.request.ad.RequestAdManager", "mInstance"},
                {"com.zendalia.ssp.base.core.report.error.ReportErrorManager", "mInstance"},
                {"com.zendalia.ssp.base.core.common.Config", "mAppId"},
                {"com.zendalia.ssp.base.utils.Utils", "mContext"},
                {"com.zendalia.ssp.base.core.download.DownLoadManager", "manager"},
                {"com.zendalia.ssp.base.core.download.database.DownloadDBManager", "mInstance"},
                {"com.zendalia.ssp.base.core.download.receiver.DownloadReceiver", "mPackageIntentFilter"},
                {"com.zendalia.ssp.base.core.download.receiver.DownloadReceiver", "mDownloadIntentFilter"},
                {"com.zendalia.ssp.base.core.download.receiver.DownloadReceiver", "mNetWorkChangeIntentFilter"},
        };
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // Every listed field is static, so it is set with a null target. Class.forName or
            // getDeclaredField throws if a listed class or field does not exist, failing the test
            // at once.
            field.set(null, null);
        }
    }
}
