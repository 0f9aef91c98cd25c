/*
 * Gives one lazily created shared Gson wrapper for turning JSON into objects and back, along with
 * two helpers: one builds a pool of numbers, the other fetches a sample book string from
 * TicketGenerator.
 */
package sgn.zendenex;

import java.util.ArrayList;

public class JsonConverter {
    private static JsonConverter instance;

    public com.google.gson.Gson parser = new com.google.gson.Gson();

    private JsonConverter() {

    }

    public static JsonConverter getInstance() {
        if (instance == null) {
            instance = new JsonConverter();
        }
        return instance;
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return parser.fromJson(json, classOfT);
    }

    public String toJson(Object object) {
        // A null object returns null instead of being handed to Gson.
        if (object == null) {
            return null;
        }
        return parser.toJson(object);
    }

    public static ArrayList<Integer> createNumberPool() {
        ArrayList<Integer> pool = new ArrayList<>();
        // The pool holds 90 entries, 1 through 90 in ascending order.
        for (int i = 1; i <= 90; i++) {
            pool.add(i);
        }
        return pool;
    }

    public String getSampleBookString() {
        return TicketGenerator.getInstance().buildSampleBookString();
    }
}
