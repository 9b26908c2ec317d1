package com.jallaren.antivirus.cloud.model;

import static org.junit.Assert.assertEquals;

import com.jallaren.antivirus.cloud.listener.ResultListener;
import com.jallaren.antivirus.common.Value;
import com.sun.net.httpserver.HttpServer;
import com.zendalia.ssp.TestAdServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudScannerTest {

    @Test
    public void truncatedReplyEndsTheScanAsAFailure() throws Exception {
        byte[] reply = CloudPayloadCodec.encodeBytes("<Reply><SClass id=\"1\"".getBytes(StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String serverUrl = Value.CLOUD_SERVER_URL;
        Value.CLOUD_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/CloudScan/";
        List<String> results = new CopyOnWriteArrayList<>();
        CloudScanner scanner = CloudScanner.getInstance(RuntimeEnvironment.getApplication());
        scanner.setApkList(new ArrayList<>());
        scanner.startCloudScan(new ResultListener() {
            public void onSuccess(int result) { results.add("success " + result); }
            public void onFailure(int error) { results.add("failure " + error); }
        }, Value.CLOUD_COMMAND_FAST_SCAN, null);
        TestAdServer.waitFor(() -> !results.isEmpty());
        server.stop(0);
        Value.CLOUD_SERVER_URL = serverUrl;
        assertEquals("[failure 4]", results.toString());
    }
}
