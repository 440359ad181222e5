// Stand-in for Realm 0.x (not served): objects are kept in memory per class and, on
// commitTransaction(), written to the configuration's file as JSON {className: [object, ...]};
// cancelTransaction() drops them, so they are read again as last committed.
// getInstance() reads that file, so a Realm opened later on the same configuration sees them.
package io.realm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private final File file;
    private final JSONObject saved;
    private final Map<String, List<? extends RealmObject>> objects = new HashMap<String, List<? extends RealmObject>>();

    private Realm(File file, JSONObject saved) {
        this.file = file;
        this.saved = saved;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        File file = configuration.getFile();
        JSONObject saved = null;
        if (file.exists()) {
            saved = JSON.parseObject(read(file));
        }
        return new Realm(file, saved != null ? saved : new JSONObject());
    }

    /**
     * Does nothing in this stub, and no later write checks for it. Realm opens a write transaction
     * here, and a write made outside one throws IllegalStateException.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        for (Map.Entry<String, List<? extends RealmObject>> entry : objects.entrySet()) {
            saved.put(entry.getKey(), JSON.toJSON(entry.getValue()));
        }
        write(file, saved.toJSONString());
    }

    public void cancelTransaction() {
        objects.clear();
    }

    public <E extends RealmObject> E createObjectFromJson(Class<E> clazz, String json) {
        E object = JSON.parseObject(json, clazz);
        objectsOf(clazz).add(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> objectsOf(Class<E> clazz) {
        List<E> list = (List<E>) objects.get(clazz.getName());
        if (list == null) {
            JSONArray array = saved.getJSONArray(clazz.getName());
            list = array != null ? new ArrayList<E>(array.toJavaList(clazz)) : new ArrayList<E>();
            objects.put(clazz.getName(), list);
        }
        return list;
    }

    private static String read(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void write(File file, String text) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
