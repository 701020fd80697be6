// Stands in for Realm's RealmSchema: the stored classes, by name, during a migration.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class RealmSchema {

    private final JsonObject objects;

    RealmSchema(JsonObject objects) {
        this.objects = objects;
    }

    public RealmObjectSchema get(String className) {
        if (!objects.has(className)) {
            objects.add(className, new JsonArray());
        }
        return new RealmObjectSchema(objects.getAsJsonArray(className));
    }
}
