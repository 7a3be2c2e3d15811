/*
 * A key-value map in insertion order that holds only strings, ints, longs and booleans, unlike
 * Play services' DataMap, which also takes floats, doubles, byte arrays, assets, lists and nested
 * maps. Its bytes use this class's own layout, so only this fromByteArray reads them back.
 */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Wearable DataMap (part of the Wearable connection stand-in: the served class comes in
 * one AAR with the Play-services-bound API, so it is written here). A typed key-value map (strings,
 * ints, longs, booleans) that turns into bytes and back, as data items and messages carry it.
 */
public class DataMap {
    private static final int T_STRING = 1;
    private static final int T_INT = 2;
    private static final int T_LONG = 3;
    private static final int T_BOOLEAN = 4;

    private final Map<String, Object> map = new LinkedHashMap<>();

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public void putLong(String key, long value) {
        map.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) map.get(key);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = map.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        Object value = map.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = map.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            write(out);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataMap fromByteArray(byte[] bytes) {
        try {
            return read(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to convert data", e);
        }
    }

    /**
     * Layout: the entry count, then per entry a length-prefixed UTF-8 key, a type byte and the
     * value; a string also carries a presence flag so a null survives. For example, "a" mapped to
     * "b" gives count 1, key length 1, 'a', type 1, true, length 1, 'b'.
     */
    private void write(DataOutputStream out) throws IOException {
        out.writeInt(map.size());
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            writeString(out, entry.getKey());
            Object value = entry.getValue();
            if (value == null || value instanceof String) {
                out.writeByte(T_STRING);
                out.writeBoolean(value != null);
                if (value != null) {
                    writeString(out, (String) value);
                }
            } else if (value instanceof Integer) {
                out.writeByte(T_INT);
                out.writeInt((Integer) value);
            } else if (value instanceof Long) {
                out.writeByte(T_LONG);
                out.writeLong((Long) value);
            } else {
                out.writeByte(T_BOOLEAN);
                out.writeBoolean((Boolean) value);
            }
        }
    }

    private static DataMap read(DataInputStream in) throws IOException {
        DataMap result = new DataMap();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = readString(in);
            int type = in.readByte();
            switch (type) {
                case T_STRING:
                    result.map.put(key, in.readBoolean() ? readString(in) : null);
                    break;
                case T_INT:
                    result.map.put(key, in.readInt());
                    break;
                case T_LONG:
                    result.map.put(key, in.readLong());
                    break;
                case T_BOOLEAN:
                    result.map.put(key, in.readBoolean());
                    break;
                default:
                    throw new IOException("Unknown type " + type + " for " + key);
            }
        }
        return result;
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(data.length);
        out.write(data);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
