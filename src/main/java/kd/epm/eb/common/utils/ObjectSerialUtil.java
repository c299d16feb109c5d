/*
 * Turns an object into Base64 text using Java serialization, and back again. Both directions wrap
 * I/O failures in IllegalStateException.
 */
package kd.epm.eb.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * 对象与字符串互转：Java 序列化后做 Base64。
 */
public class ObjectSerialUtil {

    private ObjectSerialUtil() {
    }

    public static String toByteSerialized(Object obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream before the bytes are read below. Closing flushes
        // any buffered data, so the output is complete.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            // Objects that are not Serializable end up here, because writeObject throws
            // NotSerializableException, which is an IOException.
            throw new IllegalStateException("serialize failed: " + e.getMessage(), e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object deSerializedBytes(String str) {
        // Text that is not valid Base64 throws IllegalArgumentException from the decoder. That
        // exception is not wrapped.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("deserialize failed: " + e.getMessage(), e);
        }
    }
}
