// Stand-in for Firebase Firestore (com.google.firebase:firebase-firestore), which no registry here serves.
// Documents live in memory, loaded from the JSON file that the system property "firebase.stub.data" names
// (section "firestore": {"<collection>": {"<docId>": {fields}}}). Without a readable file the backend is out of
// reach, as when offline: SERVER reads fail with UNAVAILABLE, DEFAULT reads fall back to the documents read before.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FirebaseFirestore {
    public static final String DATA_FILE_PROPERTY = "firebase.stub.data";
    private static FirebaseFirestore instance;

    private final String dataFile;
    private final Map<String, Object> server;
    private final Map<String, DocumentSnapshot> cache = new HashMap<>();

    private FirebaseFirestore(String dataFile) {
        this.dataFile = dataFile;
        this.server = readSection(dataFile, "firestore");
    }

    public static synchronized FirebaseFirestore getInstance() {
        String file = System.getProperty(DATA_FILE_PROPERTY);
        if (instance == null || !Objects.equals(file, instance.dataFile)) {
            instance = new FirebaseFirestore(file);
        }
        return instance;
    }

    /** The named section of the data file (numbers as Long/Double, like Firestore), or null if it cannot be read. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> readSection(String file, String section) {
        if (file == null) return null;
        try (Reader reader = new FileReader(file)) {
            Map<String, Object> root = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create().fromJson(reader, Map.class);
            Object value = root == null ? null : root.get(section);
            return value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
        } catch (Exception e) {
            return null;
        }
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    @SuppressWarnings("unchecked")
    Task<DocumentSnapshot> read(String collection, String id, Source source) {
        String path = collection + "/" + id;
        synchronized (cache) {
            if (source != Source.CACHE && server != null) {
                Object docs = server.get(collection);
                Object data = docs instanceof Map ? ((Map<String, Object>) docs).get(id) : null;
                DocumentSnapshot snapshot = new DocumentSnapshot(
                        data instanceof Map ? new HashMap<>((Map<String, Object>) data) : null);
                cache.put(path, snapshot);
                return Tasks.forResult(snapshot);
            }
            DocumentSnapshot cached = source == Source.SERVER ? null : cache.get(path);
            if (cached != null) return Tasks.forResult(cached);
            return Tasks.forException(new FirebaseFirestoreException(source == Source.SERVER
                    ? "Failed to get document from server: the client is offline."
                    : "Failed to get document from cache.", FirebaseFirestoreException.Code.UNAVAILABLE));
        }
    }
}
