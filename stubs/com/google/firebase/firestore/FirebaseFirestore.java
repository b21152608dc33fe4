// Stand-in for Firebase Firestore (com.google.firebase:firebase-firestore), which no registry here serves.
// Documents live in memory, loaded from the JSON file that the system property "firebase.stub.data" names
// (section "firestore": {"<collection>": {"<docId>": {fields}}}). Without a readable file the backend is out of
// reach, as when offline: every read fails with UNAVAILABLE.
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
    Task<DocumentSnapshot> read(String collection, String id) {
        if (server == null) {
            return Tasks.forException(new FirebaseFirestoreException("Failed to get document: the client is offline.",
                    FirebaseFirestoreException.Code.UNAVAILABLE));
        }
        Object docs = server.get(collection);
        Object data = docs instanceof Map ? ((Map<String, Object>) docs).get(id) : null;
        return Tasks.forResult(new DocumentSnapshot(data instanceof Map ? (Map<String, Object>) data : null));
    }
}
