// Stands in for Realm's RealmObjectSchema: one stored class's rows during a migration.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.lang.reflect.Array;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final JsonArray rows;

    RealmObjectSchema(JsonArray rows) {
        this.rows = rows;
    }

    /**
     * Every row gets the field: zero or false for a primitive type, else null.
     */
    public RealmObjectSchema addField(String name, Class<?> type) {
        Object value = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        for (JsonElement row : rows) {
            row.getAsJsonObject().add(name, Realm.GSON.toJsonTree(value));
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (JsonElement row : rows) {
            function.apply(new DynamicRealmObject(row.getAsJsonObject()));
        }
        return this;
    }
}
