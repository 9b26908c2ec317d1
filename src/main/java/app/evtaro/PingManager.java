/*
 * Runs the system ping command against a host and judges the reply TTLs. ping starts the process
 * with a 0.2 s interval and a deadline, then waits for it to exit. It parses each reply line into
 * a PingResult queued per address in pingResults and returns the first TTL that isCommonTtl
 * rejects, or 64. A handler thread started in the constructor flushes pingResults on message 0
 * once no addresses are pending.
 */
package app.evtaro;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class PingManager {
    /**
     * Shared by ping and the handler thread; flushResults locks it, and ping clears it at the
     * start of each call.
     */
    private final HashMap<String, LinkedBlockingQueue<PingResult>> pingResults = new HashMap<>();
    private LinkedBlockingQueue<String> pendingAddresses = new LinkedBlockingQueue<>();
    private Handler handler;


    PingManager(){
        HandlerThread handlerThread = new HandlerThread("ping_handler_thread");
        handlerThread.start();
        // Message 0 retries every 10 ms while pendingAddresses has entries, then flushes.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        if (pendingAddresses.isEmpty()) {
                            flushResults();
                        } else {
                            handler.sendEmptyMessageDelayed(0, 10);
                        }
                        break;
                }
            }
        };
    }

    /**
     * One parsed reply line; addPingReplies always sets errRate to 0, and time records when the
     * line was parsed.
     */
    private class PingResult {
        public long time;
        public String address;
        int ttl;
        int avgTime;
        float errRate;

        PingResult(String address, int ttl, int avgTime, float errRate) {
            this.time = System.currentTimeMillis();
            this.address = address;
            this.ttl = ttl;
            this.avgTime = avgTime;
            this.errRate = errRate;
        }

        @Override
        public String toString() {
            return "aveTTL=" + ttl + ",aveTime=" + avgTime + ",errRate=" + (int) errRate;
        }
    }


    /**
     * Keeps only lines containing icmp_seq, ttl and time, which skips headers and the summary.
     * Each kept line appends one result to the host's queue, which is created on the first reply.
     */
    private void addPingReplies(String address, ArrayList<String> replys){
        PingResult result;

        if(!replys.isEmpty()){
            for (String reply : replys) {
                if (!reply.contains("icmp_seq") || !reply.contains("ttl") || !reply.contains("time")) {
                    continue;
                }
                int[] resultTemp = parseReplyLine(reply);
                LinkedBlockingQueue<PingResult> queue = pingResults.get(address);
                if (queue == null) {
                    queue = new LinkedBlockingQueue<>();
                }
                result = new PingResult(address,resultTemp[0],resultTemp[1],0.0f);
                queue.add(result);
                pingResults.put(address, queue);
            }
        }
    }

    /**
     * "ttl=64" splits into two parts and gives 64. A token without exactly one '=' gives 0, while
     * non-numeric text after the '=' throws.
     */
    private int parseTtl(String ttl) {
        String[] content = ttl.split("=");
        if (content.length != 2) {
            return 0;
        } else {
            return Integer.parseInt(content[1]);
        }
    }

    /**
     * Decimal times are truncated, so "time=1.23" gives 1.
     */
    private int parseTime(String stime) {
        String[] content = stime.split("=");
        if (content.length != 2) {
            return 0;
        } else {
            return (int) Float.parseFloat(content[1]);
        }
    }

    /**
     * Splits on single spaces and tests ttl before time, so a token holding both is read as a TTL.
     * Example: "64 bytes from host: icmp_seq=1 ttl=64 time=1.23 ms" gives {64, 1}; missing fields
     * stay 0.
     */
    private int[] parseReplyLine(String reply) {
        String[] contents = reply.split(" ");
        int[] result = new int[2];
        for (String c : contents) {
            if (c.contains("ttl")) {
                result[0] = parseTtl(c);
            } else if (c.contains("time")) {
                result[1] = parseTime(c);
            }
        }
        return result;
    }


   /**
    * Only 64 and 255 count as common; any other TTL is treated as unusual by ping's caller.
    */
   static boolean isCommonTtl(int ttl){
        if(ttl == 64 || ttl == 255){
            return true;
        }
        return false;
    }

    /**
     * Walks every address's queue while holding the pingResults lock, then empties the map.
     */
    private void flushResults(){
        synchronized(pingResults){
            Iterator iter = pingResults.keySet().iterator();
            String address;

            while (iter.hasNext()) {
                address = (String) iter.next();
                String msg = "address=" + address + ",";

                LinkedBlockingQueue<PingResult> results = pingResults.get(address);
                Iterator pingResultIter = results.iterator();
                while (pingResultIter.hasNext()) {
                    PingResult pingResult = (PingResult) pingResultIter.next();
                    msg = msg + pingResult.toString() + ",";
                }
            }
            pingResults.clear();
        }
    }

    /**
     * A count of 0 or less omits -c, so the delay alone bounds the run; ping(-1, 1, host) runs
     * "ping -i 0.2  -w 1  host". The output is read only after the process exits.
     */
    int ping(int count,int delay,String host){
        pingResults.clear();
        int time = 64;

        String timeParam = "";
        if(count > 0){
            timeParam = "-c"+count;
        }
        String command = "ping "+"-i 0.2 " + timeParam +" -w "+delay +" "+" "+host;
        Process process = null;
        BufferedReader responseReader = null;
        try {
            process = Runtime.getRuntime().exec(command);
            process.waitFor();
            responseReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String readLine;
            ArrayList<String> replys = new ArrayList<>();
            while (true){
                readLine = responseReader.readLine();
                Logger.info("PingManager","readLine =  "+readLine);
                if(readLine != null){
                    replys.add(readLine + "\r\n");
                }else{
                    break;
                }
            }

            addPingReplies(host,replys);
            process.destroy();
        } catch (Throwable e) {
            Logger.important("PingManager", "startPing exception = " + e.toString());
        } finally {
            if (responseReader != null) {
                try {
                    responseReader.close();
                } catch (Throwable e) {

                }
            }
        }

        // Example: reply TTLs 64, 64, 57 return 57. All-common TTLs, no replies or an exec failure
        // leave the default 64.
        LinkedBlockingQueue<PingResult> es = pingResults.get(host);

        if(es != null && es.size() > 0){
            Iterator<PingResult> iterator = es.iterator();

            while(iterator.hasNext()){
                PingResult next = iterator.next();
                if(next != null){
                    if(!isCommonTtl(next.ttl)){
                        time = next.ttl;
                        break;
                    }
                }
            }

        }

        return time;

    }
}
