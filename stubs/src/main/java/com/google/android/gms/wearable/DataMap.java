package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Wearable DataMap (part of the Wearable connection stand-in: the served class comes in
 * one AAR with the Play-services-bound API, so it is written here). A typed key-value map that turns
 * into bytes and back, as data items and messages carry it.
 */
public class DataMap {
    private static final int T_STRING = 1;
    private static final int T_INT = 2;
    private static final int T_LONG = 3;
    private static final int T_BOOLEAN = 4;
    private static final int T_FLOAT = 5;
    private static final int T_DOUBLE = 6;
    private static final int T_BYTES = 7;
    private static final int T_MAP = 8;
    private static final int T_STRINGS = 9;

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

    public void putFloat(String key, float value) {
        map.put(key, value);
    }

    public void putDouble(String key, double value) {
        map.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        map.put(key, value);
    }

    public void putDataMap(String key, DataMap value) {
        map.put(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        map.put(key, value);
    }

    public void putAll(DataMap other) {
        map.putAll(other.map);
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

    public float getFloat(String key) {
        Object value = map.get(key);
        return value instanceof Float ? (Float) value : 0f;
    }

    public double getDouble(String key) {
        Object value = map.get(key);
        return value instanceof Double ? (Double) value : 0d;
    }

    public byte[] getByteArray(String key) {
        Object value = map.get(key);
        return value instanceof byte[] ? (byte[]) value : null;
    }

    public DataMap getDataMap(String key) {
        Object value = map.get(key);
        return value instanceof DataMap ? (DataMap) value : null;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringArrayList(String key) {
        Object value = map.get(key);
        return value instanceof ArrayList ? (ArrayList<String>) value : null;
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public Object remove(String key) {
        return map.remove(key);
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public void clear() {
        map.clear();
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
            } else if (value instanceof Boolean) {
                out.writeByte(T_BOOLEAN);
                out.writeBoolean((Boolean) value);
            } else if (value instanceof Float) {
                out.writeByte(T_FLOAT);
                out.writeFloat((Float) value);
            } else if (value instanceof Double) {
                out.writeByte(T_DOUBLE);
                out.writeDouble((Double) value);
            } else if (value instanceof byte[]) {
                out.writeByte(T_BYTES);
                out.writeInt(((byte[]) value).length);
                out.write((byte[]) value);
            } else if (value instanceof DataMap) {
                out.writeByte(T_MAP);
                ((DataMap) value).write(out);
            } else {
                out.writeByte(T_STRINGS);
                ArrayList<?> list = (ArrayList<?>) value;
                out.writeInt(list.size());
                for (Object item : list) {
                    writeString(out, String.valueOf(item));
                }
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
                case T_FLOAT:
                    result.map.put(key, in.readFloat());
                    break;
                case T_DOUBLE:
                    result.map.put(key, in.readDouble());
                    break;
                case T_BYTES: {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    result.map.put(key, data);
                    break;
                }
                case T_MAP:
                    result.map.put(key, read(in));
                    break;
                case T_STRINGS: {
                    int size = in.readInt();
                    ArrayList<String> list = new ArrayList<>(size);
                    for (int j = 0; j < size; j++) {
                        list.add(readString(in));
                    }
                    result.map.put(key, list);
                    break;
                }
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
    public boolean equals(Object o) {
        if (!(o instanceof DataMap)) {
            return false;
        }
        return Arrays.equals(toByteArray(), ((DataMap) o).toByteArray());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(toByteArray());
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
