// Stand-in for Cloud Functions for Firebase (com.google.firebase:firebase-functions), which no registry here serves,
// with the app's callable "relayApi" {method, path, form}, run on a background thread: it sends the request to the
// app's API (base URL from the system property "firebase.stub.relayBaseUrl", default the code's own
// https://api.vpnprovider.example/api/; form: the fields, sent url-encoded) and answers {httpStatus, body}
// (body: the JSON answer as a map, or its text); and "getDynamicConfig" {ip}, which answers {config} from the Firestore
// stand-in's document server_configs/<ip>, or {config: false} when no server has that ip or its config is empty.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseFunctions {
    public static final String RELAY_URL_PROPERTY = "firebase.stub.relayBaseUrl";
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();
    final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "functions-stub");
        thread.setDaemon(true);
        return thread;
    });

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    Task<HttpsCallableResult> call(String name, Object data) {
        if ("getDynamicConfig".equals(name)) return Tasks.call(executor, () -> new HttpsCallableResult(dynamicConfig((Map<?, ?>) data)));
        if (!"relayApi".equals(name)) return Tasks.forException(new FirebaseException("NOT_FOUND: no function " + name));
        return Tasks.call(executor, () -> new HttpsCallableResult(relay((Map<?, ?>) data)));
    }

    private Map<String, Object> dynamicConfig(Map<?, ?> params) throws Exception {
        DocumentSnapshot server = Tasks.await(FirebaseFirestore.getInstance().collection("server_configs")
                .document(String.valueOf(params.get("ip"))).get(Source.SERVER));
        Object config = server.exists() ? server.getData().get("config") : null;
        return Collections.singletonMap("config", config instanceof String && !((String) config).isEmpty() ? config : false);
    }

    private Map<String, Object> relay(Map<?, ?> params) throws Exception {
        String base = System.getProperty(RELAY_URL_PROPERTY, "https://api.vpnprovider.example/api/");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + params.get("path")).openConnection();
        connection.setRequestMethod(String.valueOf(params.get("method")));
        StringBuilder form = new StringBuilder();
        for (Map.Entry<?, ?> field : ((Map<?, ?>) params.get("form")).entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(field.getKey()), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) in.transferTo(bytes);
        }
        String text = bytes.toString(StandardCharsets.UTF_8);
        Object body;
        try {
            body = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(text, Object.class);
        } catch (RuntimeException notJson) {
            body = text;
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("httpStatus", status);
        answer.put("body", body);
        return answer;
    }
}
