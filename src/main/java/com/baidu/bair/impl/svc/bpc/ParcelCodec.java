/*
 * Writes one value per call into a Parcel, led by a kind marker: 1 for a built-in value, 2 for a
 * reflected object, 3 for null or a value that can't be written. Each value then starts with 1001
 * and its type tag. Reflected fields also carry their declared-field index, and -1001 ends the
 * object. readObject reads the marker and passes it to readByType and readBuiltin, so both sides
 * must keep writeBuiltin's layout.
 */
package com.baidu.bair.impl.svc.bpc;

import android.os.Parcel;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Writes and reads values to a Parcel. Built-in values are tagged with the hash code
 * of their lower-cased class name; other objects are written field by field.
 */
public final class ParcelCodec {
    /**
     * Writes nothing when dest is null. It also writes nothing for a non-built-in object with no
     * declared fields, because both its header and its terminator are skipped.
     */
    public static void writeObject(Parcel dest, Object obj) {
        if (dest != null) {
            if (obj == null) {
                dest.writeInt(3);
            } else if (isSupported(obj)) {
                // Remembers where the marker goes, so a failed write can become a null marker.
                int pos = dest.dataPosition();
                dest.writeInt(1);
                // writeBuiltin writes nothing when it returns false, so rewinding to pos and
                // writing 3 just overwrites the 1. An empty LinkedList, for example, ends up as
                // the single int 3.
                if (!writeBuiltin(dest, -1, obj)) {
                    dest.setDataPosition(pos);
                    dest.writeInt(3);
                }
            } else {
                // getDeclaredFields covers only the object's own class, not inherited fields, and
                // readByType maps indices back through the same array.
                Field[] fields = obj.getClass().getDeclaredFields();
                if (fields.length > 0) {
                    dest.writeInt(2);
                    dest.writeString(obj.getClass().getName());
                }

                for (int i = 0; i < fields.length; i++) {
                    try {
                        fields[i].setAccessible(true);
                        // Each field is written as 1001, type tag, index i, value. A null or
                        // unsupported field writes nothing and keeps whatever the no-argument
                        // constructor gives it when read back.
                        writeBuiltin(dest, i, fields[i].get(obj));
                        fields[i].setAccessible(false);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

                if (fields.length > 0) {
                    // Terminator: readByType loops while it reads 1001, so any other int ends the
                    // field list.
                    dest.writeInt(-1001);
                }
            }
        }
    }

    public static Object readObject(Parcel src) throws RuntimeException {
        Object result;
        if (src == null) {
            result = null;
        } else {
            if (src.dataPosition() >= src.dataSize()) {
                throw new RuntimeException("reach to end");
            }

            int type = src.readInt();
            result = readByType(src, type);
        }
        return result;
    }

    /**
     * Kind 3 and any unknown kind give null, and kind 1 also gives null when the next int is not
     * 1001.
     */
    private static Object readByType(Parcel src, int type) {
        Object result = null;
        switch (type) {
            case 1:
                int tag = src.readInt();
                if (tag == 1001) {
                    int builtinType = src.readInt();
                    result = readBuiltin(src, builtinType);
                }
                break;
            case 2:
                String className = src.readString();

                try {
                    // Needs a class reachable with Class.forName that has an accessible
                    // no-argument constructor. If either reflective step fails, the error is
                    // printed, null is returned, and that object's field data is left unread in
                    // the Parcel.
                    Class clazz = Class.forName(className);
                    result = clazz.newInstance();
                    Field[] fields = result.getClass().getDeclaredFields();

                    // Each pass reads 1001, the type tag, the field index and the value, and the
                    // -1001 written by writeObject stops the loop.
                    while (src.readInt() == 1001) {
                        int fieldType = src.readInt();
                        int fieldIdx = src.readInt();
                        Object fieldResult = readBuiltin(src, fieldType);
                        try {
                            // The index is the field's position in this class's getDeclaredFields
                            // array, so writer and reader must see the same field layout.
                            fields[fieldIdx].setAccessible(true);
                            fields[fieldIdx].set(result, fieldResult);
                            fields[fieldIdx].setAccessible(false);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
        }
        return result;
    }

    /**
     * Maps a type tag from writeBuiltin to the matching Parcel read; an unknown tag returns null
     * and reads nothing.
     */
    private static Object readBuiltin(Parcel src, int type) {
        switch (type) {
            case -1319843724:
                return src.readValue(boolean.class.getClassLoader());
            case -498327128:
                return src.readFloat();
            case 2919:
                return src.createByteArray();
            case 110459540:
                byte[] data = src.createByteArray();
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(data, 0, data.length);
                return parcel;
            case 398507100:
                return src.readByte();
            case 399748528:
                return src.readLong();
            case 403185623:
                List result = new LinkedList();
                // Reads into a LinkedList, to match the LinkedList cast in writeBuiltin.
                src.readList(result, LinkedList.class.getClassLoader());
                return result;
            case 573496714:
                return src.readInt();
            case 1227622382:
                return src.readHashMap(HashMap.class.getClassLoader());
            case 1677420037:
                return src.readDouble();
            case 2111392325:
                return src.readString();
            default:
                return null;
        }
    }

    /**
     * Writes 1001, the type tag, the index when idx is not -1, and then the value, and returns
     * true. It returns false without writing when obj is null or no case accepts it. The tag is
     * the hash of the lower-cased runtime class name, so values of other classes land on tags no
     * case matches.
     */
    private static boolean writeBuiltin(Parcel src, int idx, Object obj) {
        if (obj == null) {
            return false;
        }
        boolean succ = false;
        int typeId = obj.getClass().getName().toLowerCase().hashCode();
        switch (typeId) {
            case -1319843724:
                src.writeInt(1001);
                src.writeInt(typeId);
                if (-1 != idx) {
                    src.writeInt(idx);
                }
                src.writeValue(obj);
                return true;
            case -498327128:
                src.writeInt(1001);
                src.writeInt(typeId);
                if (-1 != idx) {
                    src.writeInt(idx);
                }
                src.writeFloat(((Float) obj).floatValue());
                return true;
            case 2919:
                src.writeInt(1001);
                src.writeInt(typeId);
                if (-1 != idx) {
                    src.writeInt(idx);
                }
                src.writeByteArray((byte[]) obj);
                return true;
            case 110459540:
                src.writeInt(1001);
                src.writeInt(typeId);
                if (-1 != idx) {
                    src.writeInt(idx);
                }
                src.writeByteArray(((Parcel) obj).marshall());
                return true;
            case 398507100:
                src.writeInt(1001);
                src.writeInt(typeId);
                if (-1 != idx) {
                    src.writeInt(idx);
                }
                src.writeByte(((Byte) obj).byteValue());
                return true;
            case 399748528:
                src.writeInt(1001);
                src.writeInt(typeId);
                if (-1 != idx) {
                    src.writeInt(idx);
                }
                src.writeLong(((Long) obj).longValue());
                return true;
            case 403185623:
                // Only lists whose first element is a built-in type are written.
                List list = (LinkedList) obj;
                // Only the first element is checked, so later elements of other types still go to
                // writeList; an empty list fails the check and is not written.
                if (list.size() > 0 && isSupportedType(list.get(0).getClass().getName().toLowerCase().hashCode())) {
                    src.writeInt(1001);
                    src.writeInt(typeId);
                    if (-1 != idx) {
                        src.writeInt(idx);
                    }
                    src.writeList((List) obj);
                    return true;
                }
                break;
            case 573496714:
                src.writeInt(1001);
                src.writeInt(typeId);
                if (-1 != idx) {
                    src.writeInt(idx);
                }
                src.writeInt(((Integer) obj).intValue());
                return true;
            case 1227622382:
                // Only maps with string keys and built-in values are written.
                Map map = (Map) obj;
                Iterator iterator = map.keySet().iterator();
                // Only the first key and its value are checked, and an empty map has no first
                // entry, so it is not written.
                if (iterator.hasNext()) {
                    Object key = iterator.next();
                    Object value = ((Map) obj).get(key);

                    if ((key.getClass().getName().toLowerCase().hashCode() == 2111392325) && (isSupported(value))) {
                        src.writeInt(1001);
                        src.writeInt(typeId);
                        if (-1 != idx) {
                            src.writeInt(idx);
                        }
                        src.writeMap((Map) obj);
                        return true;
                    }
                }
                break;
            case 1677420037:
                src.writeInt(1001);
                src.writeInt(typeId);
                if (-1 != idx) {
                    src.writeInt(idx);
                }
                src.writeDouble(((Double) obj).doubleValue());
                return true;
            case 2111392325:
                src.writeInt(1001);
                src.writeInt(typeId);
                if (-1 != idx) {
                    src.writeInt(idx);
                }
                src.writeString((String) obj);
                return true;
        }
        return succ;
    }

    /**
     * Uses the same lower-cased class-name hash that writeBuiltin switches on. For lists and maps,
     * a true result here does not mean writeBuiltin will accept the value.
     */
    private static boolean isSupported(Object obj) {
        int typeId = obj.getClass().getName().toLowerCase().hashCode();
        return isSupportedType(typeId);
    }

    private static boolean isSupportedType(int typeId) {
        boolean result = false;
        switch (typeId) {
            case -1319843724:
            case -498327128:
            case 2919:
            case 110459540:
            case 398507100:
            case 399748528:
            case 403185623:
            case 573496714:
            case 1677420037:
            case 1227622382:
            case 2111392325:
                result = true;
        }
        return result;
    }
}
