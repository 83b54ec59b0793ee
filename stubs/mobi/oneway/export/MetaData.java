// Stand-in for the ad SDK's MetaData: a commit logs what it would send to the ad service.
package mobi.oneway.export;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
    private String category;
    private final Map<String, String> values = new LinkedHashMap<>();

    public void setCategory(String category) {
        this.category = category;
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void commit() {
        if (!Ad.OnewaySdk.isConfigured()) {
            throw new IllegalStateException("MetaData commit before OnewaySdk.configure");
        }
        Log.i(Ad.OnewaySdk.TAG, "MetaData commit: " + category + " " + values);
    }
}
