// Stands in for Realm's Realm: an object store held in memory and saved as a JSON file.
// File: {"schemaVersion":3,"objects":{"ProfileDB":[{"uuid":"u1","firstName":"A",...}],...}}, one
// array per class simple name, one object per row mapping each public field to its value; a link
// holds the linked row's primary key (or null), a RealmList an array of primary keys. A field
// missing from a row keeps the value the class's constructor gives it.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Map<String, Realm> OPEN = new HashMap<>();
    private static File filesDir;
    private static RealmConfiguration defaultConfig;

    private final File file;
    private final long version;
    // Rows of classes not yet used in this run, still in file form
    private JsonObject raw = new JsonObject();
    private final Map<Class<?>, List<RealmObject>> live = new HashMap<>();

    /**
     * Forgets the open stores, so the next open reads the files again.
     */
    public static synchronized void init(Context context) {
        // Unlike Realm.init, which sets a default configuration for default.realm, this sets none,
        // so getDefaultInstance fails until setDefaultConfiguration is called.
        filesDir = context.getFilesDir();
        OPEN.clear();
    }

    public static void setDefaultConfiguration(RealmConfiguration config) {
        defaultConfig = config;
    }

    /**
     * Every thread shares the one store of a file.
     */
    public static synchronized Realm getDefaultInstance() {
        return open(defaultConfig);
    }

    public static synchronized void compactRealm(RealmConfiguration config) {
        open(config).write();
    }

    private static Realm open(RealmConfiguration config) {
        if (!OPEN.containsKey(config.name)) {
            OPEN.put(config.name, new Realm(config));
        }
        return OPEN.get(config.name);
    }

    private Realm(RealmConfiguration config) {
        file = new File(filesDir, config.name);
        version = config.schemaVersion;
        if (file.exists()) {
            JsonObject data;
            try {
                data = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), "UTF-8"), JsonObject.class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            raw = data.getAsJsonObject("objects");
            long stored = data.get("schemaVersion").getAsLong();
            // A stored version above the configured one is accepted here, whereas Realm throws
            // when the configured schema version is lower than the file's.
            if (stored < version) {
                config.migration.migrate(new DynamicRealm(new RealmSchema(raw)), stored, version);
                write();
            }
        }
    }

    /**
     * Does nothing, so the instance stays usable; Realm counts opens per thread and rejects any
     * use of a closed instance.
     */
    public void close() {
    }

    /**
     * Does nothing, and there is no rollback: objects change as soon as their fields are set, in
     * or out of a transaction, whereas Realm throws on writes outside one.
     */
    public void beginTransaction() {
    }

    public synchronized void commitTransaction() {
        // Writes the whole store, with every change made since the last write, whether or not a
        // transaction was begun.
        write();
    }

    public synchronized <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(new RealmResults<>((List<E>) objects(type)));
    }

    public synchronized <E extends RealmObject> E createObject(Class<E> type) {
        // Takes no primary key value and needs no transaction; Realm throws for a class with a
        // primary key, which must use createObject(type, key).
        return (E) create(type, true);
    }

    /**
     * Inserts the object or overwrites the stored one with its primary key, linked objects too;
     * returns the stored object.
     */
    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // A class without a primary key is inserted here as a new object, whereas Realm throws
        // IllegalArgumentException.
        return (E) copy(object, new IdentityHashMap<>(), true);
    }

    public synchronized void insertOrUpdate(Collection<? extends RealmObject> objects) {
        Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
        for (RealmObject object : objects) {
            copy(object, done, true);
        }
    }

    /**
     * A deep copy that belongs to no store.
     */
    public synchronized <E extends RealmObject> E copyFromRealm(E object) {
        // Copies objects that belong to no store too, whereas Realm accepts only managed objects.
        return (E) copy(object, new IdentityHashMap<>(), false);
    }

    /**
     * Links to the deleted object become null and lists drop it.
     */
    synchronized void delete(RealmObject object) {
        objects(object.getClass()).remove(object);
        object.realm = null;
        for (List<RealmObject> rows : live.values()) {
            for (RealmObject row : rows) {
                for (Field field : fields(row.getClass())) {
                    Object value = get(field, row);
                    if (value == object) {
                        set(field, row, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(item -> item == object);
                    }
                }
            }
        }
    }

    /**
     * The stored rows of a class, read from the file form on first use: fields first, then links,
     * so rows that link each other find one another.
     */
    private synchronized List<RealmObject> objects(Class<?> type) {
        List<RealmObject> rows = live.get(type);
        if (rows == null) {
            rows = new ArrayList<>();
            live.put(type, rows);
            JsonElement stored = raw.remove(type.getSimpleName());
            JsonArray array = stored == null ? new JsonArray() : stored.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                create(type, true);
            }
            for (boolean links : new boolean[] {false, true}) {
                for (int i = 0; i < array.size(); i++) {
                    JsonObject json = array.get(i).getAsJsonObject();
                    for (Field field : fields(type)) {
                        if (json.has(field.getName()) && links == isLink(field)) {
                            set(field, rows.get(i), read(field, json.get(field.getName())));
                        }
                    }
                }
            }
        }
        return rows;
    }

    private Object read(Field field, JsonElement json) {
        if (field.getType() == RealmList.class) {
            Class<?> type = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            RealmList<RealmObject> list = new RealmList<>();
            for (JsonElement item : json.getAsJsonArray()) {
                RealmObject row = find(type, GSON.fromJson(item, primaryKey(type).getType()));
                if (row != null) {
                    list.add(row);
                }
            }
            return list;
        }
        if (isLink(field)) {
            return find(field.getType(), GSON.fromJson(json, primaryKey(field.getType()).getType()));
        }
        return GSON.fromJson(json, field.getGenericType());
    }

    private synchronized void write() {
        JsonObject objects = raw.deepCopy();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : live.entrySet()) {
            JsonArray array = new JsonArray();
            for (RealmObject row : entry.getValue()) {
                JsonObject json = new JsonObject();
                for (Field field : fields(entry.getKey())) {
                    Object value = get(field, row);
                    if (value instanceof RealmList) {
                        List<Object> keys = new ArrayList<>();
                        for (Object item : (RealmList<?>) value) {
                            keys.add(key((RealmObject) item));
                        }
                        value = keys;
                    } else if (value instanceof RealmObject) {
                        value = key((RealmObject) value);
                    }
                    json.add(field.getName(), GSON.toJsonTree(value));
                }
                array.add(json);
            }
            objects.add(entry.getKey().getSimpleName(), array);
        }
        JsonObject data = new JsonObject();
        data.addProperty("schemaVersion", version);
        data.add("objects", objects);
        try {
            Files.write(file.toPath(), GSON.toJson(data).getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies the object graph, each object once; into the store it reuses the stored object with
     * the same primary key.
     */
    private RealmObject copy(RealmObject object, Map<RealmObject, RealmObject> done, boolean toStore) {
        if (object == null || done.containsKey(object)) {
            return done.get(object);
        }
        Class<?> type = object.getClass();
        RealmObject target = !toStore ? null : object.realm == this ? object : find(type, key(object));
        if (target == null) {
            target = create(type, toStore);
        }
        done.put(object, target);
        for (Field field : fields(type)) {
            Object value = get(field, object);
            if (value instanceof RealmList) {
                RealmList<RealmObject> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(copy((RealmObject) item, done, toStore));
                }
                value = list;
            } else if (value instanceof RealmObject) {
                value = copy((RealmObject) value, done, toStore);
            }
            set(field, target, value);
        }
        return target;
    }

    private RealmObject create(Class<?> type, boolean stored) {
        try {
            RealmObject object = (RealmObject) type.getDeclaredConstructor().newInstance();
            if (stored) {
                object.realm = this;
                objects(type).add(object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private RealmObject find(Class<?> type, Object key) {
        for (RealmObject row : objects(type)) {
            if (key != null && key.equals(key(row))) {
                return row;
            }
        }
        return null;
    }

    private static Object key(RealmObject object) {
        Field field = primaryKey(object.getClass());
        return field == null ? null : get(field, object);
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static boolean isLink(Field field) {
        return field.getType() == RealmList.class || RealmObject.class.isAssignableFrom(field.getType());
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
