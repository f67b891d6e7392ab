// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (not served here). Values come from the defaults
// XML (setDefaultsAsync) and from what the stand-in server hands out: fetchAndActivate POSTs
//   https://firebaseremoteconfig.googleapis.com/v1/projects/<package name>/namespaces/firebase:fetch
// with JSON {"appInstanceId", "appId", "packageName"} and reads {"entries": {"key": "value", ...}, "state": "..."}
// (the shape of the real REST fetch). Fetched values are kept in memory for the app's run and reused within the minimum
// fetch interval; a failed fetch fails the task and leaves the active values (at first: the defaults) as they were.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Fetched values are activated only when they differ from the active ones. Defaults that fail to
 * parse fail the task here and keep the earlier defaults. The real client persists fetched values,
 * lets settings set the fetch timeout and sends the project number, Firebase app id and API key.
 */
public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final String FETCH_URL =
            "https://firebaseremoteconfig.googleapis.com/v1/projects/%s/namespaces/firebase:fetch";
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final String appInstanceId = UUID.randomUUID().toString();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long lastFetchMillis;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads the defaults from an XML resource: {@code <defaultsMap><entry><key/><value/></entry>...}. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resourceId);
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals("key")) key = parser.getText().trim();
                    else if (tag.equals("value")) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("entry")) {
                        if (key != null) read.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Encountered an error while parsing the defaults XML file.", e);
            // A defaults file that fails to parse fails the task here and leaves the earlier
            // defaults in place; the real client logs the error and sets whatever it parsed
            // without failing the task.
            return Tasks.forException(e);
        } finally {
            if (parser != null) parser.close();
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    /** Fetches (or reuses values fetched within the minimum interval) and activates them; true when they changed. */
    public Task<Boolean> fetchAndActivate() {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> values;
                    synchronized (FirebaseRemoteConfig.this) {
                        long interval = settings.getMinimumFetchIntervalInSeconds() * 1000;
                        values = fetched != null && System.currentTimeMillis() - lastFetchMillis < interval ? fetched : null;
                    }
                    if (values == null) {
                        values = fetch();
                        synchronized (FirebaseRemoteConfig.this) {
                            fetched = values;
                            lastFetchMillis = System.currentTimeMillis();
                        }
                    }
                    boolean changed;
                    synchronized (FirebaseRemoteConfig.this) {
                        // A new fetch whose values equal the active ones gives false here; the
                        // real client decides by fetch time, so a freshly fetched config activates
                        // and gives true even when its values are the same.
                        changed = !values.equals(active);
                        if (changed) active = new HashMap<>(values);
                    }
                    source.setResult(changed);
                } catch (Exception e) {
                    Log.w(TAG, "Fetch failed, the active values are kept: " + e);
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    private Map<String, String> fetch() throws IOException {
        String packageName = context.getPackageName();
        // The package name fills both the project path and appId here and no API key header is
        // sent; the real client uses the Firebase project number, the Firebase app id and the
        // app's API key.
        HttpURLConnection connection = (HttpURLConnection) new URL(String.format(FETCH_URL, packageName)).openConnection();
        try {
            // Connect and read timeouts are fixed at 10 seconds here; the real client defaults to
            // 60 seconds and takes the fetch timeout from FirebaseRemoteConfigSettings.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            JSONObject body = new JSONObject();
            body.put("appInstanceId", appInstanceId);
            body.put("appId", packageName);
            body.put("packageName", packageName);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("Remote Config fetch: HTTP " + code);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            }
            JSONObject response = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            JSONObject entries = response.optJSONObject("entries");
            if (entries != null) {
                for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, String.valueOf(entries.get(key)));
                }
            }
            return values;
        } catch (org.json.JSONException e) {
            throw new IOException("Remote Config fetch: bad response", e);
        } finally {
            connection.disconnect();
        }
    }

    public synchronized String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        if (defaults.containsKey(key)) return defaults.get(key);
        return "";
    }

    public synchronized boolean getBoolean(String key) {
        for (Map<String, String> values : new Map[]{active, defaults}) {
            String value = values.get(key);
            if (value == null) continue;
            if (TRUE.matcher(value.trim()).matches()) return true;
            if (FALSE.matcher(value.trim()).matches()) return false;
        }
        return false;
    }

    public synchronized long getLong(String key) {
        for (Map<String, String> values : new Map[]{active, defaults}) {
            String value = values.get(key);
            if (value == null) continue;
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException ignored) {
                // not a whole number here: the next source is asked
            }
        }
        return 0L;
    }
}
