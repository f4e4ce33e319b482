/*
 * Polls a development scene server over HTTP and downloads resource files whose MD5 differs from
 * the local copy, then tells the UI that resources changed. A small state machine drives it. start
 * creates the Volley queue and enters ConnectState, which requests /version. A successful reply
 * calls startResourcePolling, which enters PollingState and launches a background thread that
 * keeps calling the current state's idle. PollingState requests /all-resources and compares
 * hashes; changed files move to DownloadState, which fetches them one at a time and then returns
 * to PollingState for the next round. The running flag, set by start and stop, gates the poll
 * thread and new poll requests.
 */
package co.midalor.sdk.ui;

import android.content.Context;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.Constants;
import co.midalor.util.logger.RaveLog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RaveSceneClient {

    private static final String TAG = "RaveSceneClient";

    /**
     * Method names listed in the order of Volley's Request.Method constants, starting at GET for
     * 0.
     */
    private static final String[] METHOD_LOOKUP = {
            "GET",
            "POST",
            "PUT",
            "DELETE",
            "HEAD",
            "OPTIONS",
            "TRACE",
            "PATCH"
    };

    private static final String CLIENT_VERSION = "1.0";
    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Milliseconds PollingState.idle sleeps on each turn of the poll thread's loop.
     */
    private static final int POLL_DELAY = 250;
    /**
     * Volley disk cache limit of 5 MB (5 × 1024 × 1024 bytes) in the app cache directory.
     */
    private static final int NETWORK_DISK_CACHE_SIZE = 1024 * 1024 * 5;

    private static final int DEFAULT_SERVER_PORT = 5000;

    /**
     * A shared 1 KB read buffer, static, used by getMd5OfFile.
     */
    static byte[] buffer = new byte[1024];

    private Context context;

    /**
     * True only when a host setting exists. When it is false, start sets running but never
     * connects.
     */
    private boolean enabled = false;

    private String host;
    private int port;

    /**
     * Read by the poll thread, which also locks on it. setState swaps it from network callbacks.
     */
    private State currentState;

    private Thread pollingThread;

    private volatile boolean running = false;

    /**
     * Volatile so the poll thread sees the stop request that startResourcePolling sets before it
     * joins.
     */
    private volatile boolean killPollThread;

    // Map of hashes per filename
    private HashMap<String, String> fileHashes;

    private RequestQueue queue;

    public RaveSceneClient(Context context) {
        this.context = context;

        String hostSetting = RaveSettings.get(RaveSettings.General.SceneServerHost);
        if (hostSetting == null) {
            host = null;
        } else {
            String[] urlAndPort = hostSetting.split(":");
            host = urlAndPort[0];
            if (urlAndPort.length > 1) {
                port = Integer.parseInt(urlAndPort[1]);
            } else {
                port = DEFAULT_SERVER_PORT;
            }
        }

        enabled = host != null;
        fileHashes = new HashMap<String, String>();

        // States are created once and reused, so each setState only calls start() on an existing
        // object.
        currentState = new IdleState();
        connectState = new ConnectState();
        pollState = new PollingState();
        downloadState = new DownloadState();
    }

    public void setState(State s) {
        currentState = s;
        // Entering a state immediately runs its start, which for the network states queues a
        // request.
        if (currentState != null) currentState.start();
    }

    public void start() {

        synchronized (this) {
            running = true;
        }

        if (enabled) {

            // The queue is built on the first start only and reused on later restarts.
            if (queue == null) {
                createClient();
            }

            connect();
        }
    }

    public void stop() {
        synchronized (this) {
            running = false;
        }
    }

    private void createClient() {
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), NETWORK_DISK_CACHE_SIZE);

        BasicNetwork network = new BasicNetwork(new HurlStack());

        // One network dispatcher thread, so queued requests are sent one after another.
        queue = new RequestQueue(cache, network, 1);

        queue.start();
    }

    public void connect() {
        setState(connectState);
    }

    /**
     * Any earlier poll thread is told to stop and waited on until it finishes. The flag is
     * then cleared so the new thread can run.
     */
    public synchronized void startResourcePolling() {

        // Kill polling thread
        if (pollingThread != null) {
            // The old thread checks this flag on each loop turn, and join blocks until it returns.
            killPollThread = true;

            try {
                pollingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The flag is reset only after join, so the old thread cannot miss it and the new
            // thread does not see it set.
            killPollThread = false;

            pollingThread = null;
        }

        setState(pollState);

        pollingThread = new Thread(new Runnable() {

            public void run() {
                // Poll at background priority
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // PollingState.idle sleeps between turns. In the other states idle returns at
                // once, and the loop only repeats the call.
                while (running && !killPollThread) {
                    // Locks the current state object so an idle call does not run alongside other
                    // code that synchronizes on the same state.
                    synchronized (currentState) {
                        currentState.idle();
                    }
                }
            }
        });

        pollingThread.start();
    }

    public static String getMd5OfFile(String filePath) {
        String returnVal = "";
        try {
            InputStream input = new FileInputStream(filePath);
            MessageDigest md5Hash = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while (numRead != -1) {
                // read returns -1 at end of file, which ends the loop. Zero-length reads are
                // skipped by the check that follows.
                numRead = input.read(buffer);
                if (numRead > 0) md5Hash.update(buffer, 0, numRead);
            }
            input.close();

            byte[] md5Bytes = md5Hash.digest();
            for (int i = 0; i < md5Bytes.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so
                // each byte becomes exactly two digits; for example, 0x0A gives 266, which is
                // "10a" and then "0a".
                returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Any failure leaves the hex built so far, "" if it failed before hashing; hex is
        // upper-cased, hence the equalsIgnoreCase comparison with server hashes.
        return returnVal.toUpperCase(Locale.getDefault());
    }

    private ConnectState connectState;

    private PollingState pollState;

    private DownloadState downloadState;

    interface State {
        void start();
        void idle();
    }

    class IdleState implements State {
        @Override
        public void start() {

        }

        @Override
        public void idle() {
        }
    }

    class ConnectState implements State, RaveServerJSONResponseHandler {

        @Override
        public void start() {
            // A new request each connect: a Volley request delivers its response once.
            queueRequest(createJSONGETRequest("/version", null, this));
        }

        @Override
        public void idle() {

        }

        @Override
        public void onResponse(JSONObject json, RaveException ex) {
            if (json != null) {
                json.optString("scene-server-version");

                // Only a successful JSON reply starts polling. After an error nothing more is
                // queued until connect is called again.
                startResourcePolling();
            }
        }
    }

    class PollingState implements State, RaveServerJSONResponseHandler {
        @Override
        public void start() {
            // A new request each poll: a Volley request delivers its response once.
            if (running) {
                // After stop, no further poll request is queued, so the poll cycle ends.
                queueRequest(createJSONGETRequest("/all-resources", null, this));
            }
        }

        @Override
        public void idle() {
            if (running && !killPollThread) {
                try {
                    Thread.sleep(POLL_DELAY);
                } catch (InterruptedException e) {
                    RaveLog.e(TAG, "Error", e);
                }
            }
        }

        @Override
        public void onResponse(JSONObject json, RaveException ex) {
            if (json != null) {
                JSONArray resources = json.optJSONArray("resources");

                if (resources == null) {
                    RaveLog.w(TAG, "No resources");
                    return;
                }

                ArrayList<String> changedFiles = new ArrayList<String>(resources.length());

                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resource = resources.optJSONObject(i);

                    String filePath = resource.optString("file_path");
                    // Entries whose path resolves outside the resources folder, such as "../x",
                    // are skipped before any hashing or download.
                    if (!isInsideResourcesFolder(getCompleteFilename(filePath))) {
                        RaveLog.w(TAG, "Ignoring resource outside resources folder: " + filePath);
                        continue;
                    }
                    resource.optLong("last_modified");
                    resource.optLong("file_size");
                    String serverMd5 = resource.optString("md5_hash");
                    // The cache is checked first. The file on disk is hashed only the first time a
                    // path is seen.
                    String localMd5 = fileHashes.get(filePath);

                    if (localMd5 == null) {
                        String completeFilename = getCompleteFilename(filePath);
                        File file = new File(completeFilename);

                        if (file.exists()) {
                            localMd5 = getMd5OfFile(completeFilename);

                            if (localMd5 != null) {
                                fileHashes.put(filePath, localMd5);
                            }
                        }
                    }

                    // A missing local file leaves localMd5 null, which never matches, so the file
                    // is queued for download. The server hash is recorded up front so the next
                    // poll does not queue it again.
                    if (!serverMd5.equalsIgnoreCase(localMd5)) {
                        fileHashes.put(filePath, serverMd5);
                        changedFiles.add(filePath);
                    }
                }

                if (changedFiles.size() > 0) {
                    downloadState.changedFiles = changedFiles;

                    setState(downloadState);
                } else {
                    // No changes means the next /all-resources request is queued straight away
                    // from this callback.
                    start();
                }
            }
        }
    }

    private String getCompleteFilename(String filename) {
        // A separator is added only when missing. For example, "img/a.png" and "/img/a.png" both
        // give …/resources/img/a.png.
        boolean needsSlash = !filename.startsWith(File.separator);

        return Constants.getSkinDefaultDirectoryPath(context) + "/resources" + (needsSlash ? File.separator : "") + filename;
    }

    private boolean isInsideResourcesFolder(String completeFilename) {
        try {
            String base = new File(Constants.getSkinDefaultDirectoryPath(context) + "/resources").getCanonicalPath();
            String target = new File(completeFilename).getCanonicalPath();
            // Comparing canonical paths resolves ".." and links. Requiring base plus a separator
            // rejects both the folder itself and sibling names such as "resources2".
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private String buildFullURL(String path) {
        return "http://" + host + ":" + port + path;
    }

    /**
     * Synchronized, so requests from the poll thread and from callbacks are added to the shared
     * queue one at a time.
     */
    public synchronized <T> void queueRequest(Request<T> request) {

        try {
            request.getBody();
        } catch (Exception ignore) {
        }

        queue.add(request);
    }

    public JsonObjectRequest createJSONGETRequest(String path, JSONObject payload, final RaveServerJSONResponseHandler responseHandler) {
        return createJSONRequest(Request.Method.GET, path, payload, responseHandler);
    }

    public JsonObjectRequest createJSONRequest(int method, String path, JSONObject payload, final RaveServerJSONResponseHandler responseHandler) {
        return new JsonObjectRequest(
                method,
                buildFullURL(path),
                payload,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        responseHandler.onResponse(json, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        RaveLog.e(TAG, "Error sending request: " + e);
                        if (responseHandler != null) {
                            // Connection and timeout failures become RaveNoNetworkException. Every
                            // other Volley error is wrapped in a plain RaveException.
                            if (e instanceof NoConnectionError || e instanceof TimeoutError) {
                                responseHandler.onResponse(null, new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
                            } else {
                                responseHandler.onResponse(null, new RaveException(e));
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Content-type", CONTENT_TYPE_JSON);
                extraHeaders.put("Accept-Language", Locale.getDefault().toString());
                extraHeaders.put("User-Agent", "MidaLor SDK Client/3.12.2");
                extraHeaders.put("scene-client-version", CLIENT_VERSION);
                return extraHeaders;
            }
        };
    }

    public Request<byte[]> createBinaryGETRequest(String path, final BinaryResponseHandler responseHandler) {
        return new Request<byte[]>(Request.Method.GET, buildFullURL(path), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError e) {
                RaveLog.e(TAG, "Error", e);

                // On failure the handler gets null, which DownloadState treats as missing content
                // before moving on to the next file.
                responseHandler.onResponse(null);
            }
        }) {

            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // A null cache entry means Volley does not cache the downloaded bytes.
                return Response.success(response.data, null);
            }

            @Override
            protected void deliverResponse(byte[] data) {
                responseHandler.onResponse(data);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Content-type", CONTENT_TYPE_JSON);
                extraHeaders.put("Accept-Language", Locale.getDefault().toString());
                extraHeaders.put("User-Agent", "MidaLor SDK Client/3.12.2");
                extraHeaders.put("scene-client-version", CLIENT_VERSION);
                return extraHeaders;
            }
        };
    }

    class DownloadState implements State, BinaryResponseHandler {

        /**
         * The work list, consumed from the front. Index 0 is always the file whose request is in
         * flight.
         */
        public ArrayList<String> changedFiles;

        @Override
        public void start() {
            downloadResource();
        }

        public void downloadResource() {
            try {
                String filename = changedFiles.get(0);

                // The path is URL-encoded as a query value, so separators and spaces survive the
                // trip to the server.
                Request<byte[]> request = createBinaryGETRequest("/resource-content?filepath=" + URLEncoder.encode(filename, "UTF-8"), this);
                queueRequest(request);
            } catch (UnsupportedEncodingException e) {
                RaveLog.e(TAG, "Error", e);
            }
        }

        @Override
        public void onResponse(byte[] data) {

            String filename = changedFiles.get(0);

            // The folder check is repeated before writing, because this list was built during an
            // earlier poll.
            if (data != null && !isInsideResourcesFolder(getCompleteFilename(filename))) {
                RaveLog.e(TAG, "Resource outside resources folder: " + filename);
            } else if (data != null) {
                String completeFilename = getCompleteFilename(filename);

                File file = new File(completeFilename);

                File folder = file.getParentFile();

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                try {
                    FileOutputStream fos = new FileOutputStream(completeFilename);
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                } catch (Exception e) {
                    // Dropping the hash after a failed write makes the next poll hash the file on
                    // disk again, which brings it back for download.
                    fileHashes.remove(filename);
                    RaveLog.e(TAG, "Error", e);
                }
            } else {
                fileHashes.remove(filename);
                RaveLog.e(TAG, "No content for " + filename);
            }

            // The current file is removed whether it succeeded or failed, so one bad file never
            // stalls the list.
            changedFiles.remove(0);

            if (changedFiles.isEmpty()) {

                // Cache reset and view refresh run once, on the UI thread of the current activity,
                // only after the last file is handled.
                MidaLor.getManager().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RaveAssetsContext.getInstance().resetCachedResources();
                        MidaLor.getManager().getSceneViewManager().onResourcesChanged();
                    }
                });

                // Going back to pollState queues a new /all-resources request, which starts the
                // next comparison round.
                setState(pollState);
            } else {
                downloadResource();
            }

        }

        @Override
        public void idle() {
        }
    }

    public interface RaveServerJSONResponseHandler {
        void onResponse(JSONObject json, RaveException ex);
    }

    public interface BinaryResponseHandler {
        void onResponse(byte[] data);
    }
}
