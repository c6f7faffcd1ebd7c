/*
 * Room type converters that store string lists, string sets and lists of Change as Gson JSON text,
 * and float arrays as raw bytes. Each save method has a restore partner that reads back exactly
 * the JSON or byte layout it writes. A new Gson is built on every call, so conversions share no
 * state.
 */
package cn.lorriren.repository.persistent;

import androidx.room.TypeConverter;

import cn.lorriren.domain.core.entity.Change;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.List;

public class DataConverter implements Serializable {
    @TypeConverter
    public static List<String> restoreList(String listOfString){
        return new Gson().fromJson(listOfString,new TypeToken<List<String>>() {}.getType());
    }
    @TypeConverter
    public static String saveList(List<String> listOfString){
        return new Gson().toJson(listOfString);
    }
    @TypeConverter
    public static HashSet<String> toStringsHashSet(String json) {
        Type type = new TypeToken<HashSet<String>>() {
        }.getType();
        return (new Gson()).fromJson(json, type);
    }
    @TypeConverter
    public static String toString(HashSet<String> stringsHashMap) {
        return (new Gson()).toJson(stringsHashMap);
    }

    @TypeConverter
    public static List<Change> restoreModification(String listOfString) {
        return new Gson().fromJson(listOfString, new TypeToken<List<Change>>() {}.getType());
    }

    @TypeConverter
    public static String toString(List<Change> objects) {
        return new Gson().toJson(objects);
    }

    @TypeConverter
    public byte[] floatArrayToByteArray(float[] fs) {
        // Each float takes four bytes, so three floats give a 12-byte array. ByteBuffer's default
        // big-endian order fixes the layout that byteArrayToFloatArray reads back.
        final ByteBuffer buffer = ByteBuffer.wrap(new byte[fs.length * 4]);
        buffer.asFloatBuffer().put(fs);
        return buffer.array();
    }

    @TypeConverter
    public float[] byteArrayToFloatArray(byte[] bs) {
        final FloatBuffer floatBuffer = ByteBuffer.wrap(bs).asFloatBuffer();
        // The float view's limit is the byte length divided by four, rounded down. So 10 bytes
        // yield two floats, and the last two bytes are ignored.
        float[] array = new float[floatBuffer.limit()];
        floatBuffer.get(array);
        return array;
    }
}
