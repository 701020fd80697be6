// Stands in for Realm's DynamicRealmObject: one stored row, by field name, during a migration.
package io.realm;

import com.google.gson.JsonObject;

public class DynamicRealmObject {

    private final JsonObject row;

    DynamicRealmObject(JsonObject row) {
        this.row = row;
    }

    public void setBoolean(String fieldName, boolean value) {
        row.addProperty(fieldName, value);
    }

    public void setInt(String fieldName, long value) {
        row.addProperty(fieldName, value);
    }
}
