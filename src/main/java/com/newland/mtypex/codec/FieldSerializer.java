/*
 * Reads the annotated fields of a class by reflection once and caches them, sorted, with their
 * order, fixed width and codec. That list is used both to write an object's body in pack and to
 * fill a new reply object in unpack. requestInfo, responseClassOf and intermediateClassOf find the
 * command code and reply classes by walking up the class hierarchy. The spec lists and codec
 * instances live in static concurrent maps shared by every caller and thread.
 */
package com.newland.mtypex.codec;

import com.newland.mtypex.core.request.RequestInfo;
import com.newland.mtypex.message.CommandDefine;
import com.newland.mtypex.message.MessageField;
import com.newland.mtypex.message.ResponseEntity;
import com.newland.mtypex.packet.CommandPacket;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponsePacket;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one serializer of the three annotation families (@CommandDefine/@MessageField,
 * @CommandPacket/@PacketField, @Packet/@Component). Fields go in their order (index, tag,
 * start). A fixed-length field (fixedLength, len, or minLength == maxLength) is written raw;
 * numbers are right-aligned in it, other values zero-padded on the right. A variable field is a
 * 2-byte BCD length followed by its bytes. A body that ends early leaves the remaining fields
 * unset.
 */
public final class FieldSerializer {

    /**
     * Filled lazily by specs; two threads may build the same class's list at once, and the later
     * put replaces the earlier.
     */
    private static final Map<Class<?>, List<FieldSpec>> SPECS = new ConcurrentHashMap<Class<?>, List<FieldSpec>>();
    /**
     * One codec instance per codec class is reused for every field, object and thread, so a codec
     * should keep no per-call state.
     */
    private static final Map<Class<?>, FieldCodec> CODECS = new ConcurrentHashMap<Class<?>, FieldCodec>();

    private FieldSerializer() {
    }

    /**
     * Command code and reply class from whichever class annotation the request's class (or a
     * superclass) carries.
     */
    public static RequestInfo requestInfo(Class<?> requestClass) {
        // A subclass's annotation wins over its superclass's; on one class Packet is checked
        // first, then CommandDefine, then CommandPacket.
        for (Class<?> c = requestClass; c != null; c = c.getSuperclass()) {
            Packet packet = c.getAnnotation(Packet.class);
            if (packet != null) {
                return new RequestInfo(packet.cmd(), packet.response());
            }
            CommandDefine define = c.getAnnotation(CommandDefine.class);
            if (define != null) {
                return new RequestInfo(define.code(), define.response());
            }
            CommandPacket cp = c.getAnnotation(CommandPacket.class);
            if (cp != null) {
                return new RequestInfo(cp.code(), cp.responseClass());
            }
        }
        throw new IllegalArgumentException("no command annotation on " + requestClass.getName());
    }

    public static Class<?> responseClassOf(Object request) {
        return requestInfo(request.getClass()).getResponseClass();
    }

    /**
     * The class of a request's intermediate ('08') replies: a reply-marked class nested in the
     * request class other than its final reply class (or that class's base), or else the final reply class.
     */
    public static Class<?> intermediateClassOf(Object request) {
        Class<?> finalClass = responseClassOf(request);
        for (Class<?> c = request.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> nested : c.getDeclaredClasses()) {
                // The isAssignableFrom test skips the final reply class and any of its supertypes,
                // so a nested base of the reply is never taken; the request's own nested classes
                // are searched before its superclass's.
                if (!nested.isAssignableFrom(finalClass) && (nested.isAnnotationPresent(DataResponse.class)
                        || nested.isAnnotationPresent(ResponseEntity.class)
                        || nested.isAnnotationPresent(ResponsePacket.class))) {
                    return nested;
                }
            }
        }
        return finalClass;
    }

    /**
     * The annotated fields of obj, encoded in order.
     */
    public static byte[] pack(Object obj) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (FieldSpec spec : specs(obj.getClass())) {
            Object value = spec.field.get(obj);
            // A null field and a codec returning null both count as empty data.
            byte[] data = value == null ? new byte[0] : codec(spec.codec).encode(value);
            if (data == null) {
                data = new byte[0];
            }
            if (spec.fixed >= 0) {
                byte[] fixed = new byte[spec.fixed];
                // Numbers keep their low bytes: encoded 00 00 01 2C in a 2-byte field gives 01 2C,
                // and 2C alone gives 00 2C.
                if (value instanceof Number) {
                    int n = Math.min(data.length, fixed.length);
                    System.arraycopy(data, data.length - n, fixed, fixed.length - n, n);
                } else {
                    // Other values keep their first bytes: 41 42 in a 4-byte field gives 41 42 00
                    // 00, and longer data is cut at the right.
                    System.arraycopy(data, 0, fixed, 0, Math.min(data.length, fixed.length));
                }
                out.write(fixed);
            } else {
                // A variable field is prefixed with its byte count in BCD, so 18 bytes give 00 18.
                out.write(toBcd(data.length));
                out.write(data);
            }
        }
        return out.toByteArray();
    }

    /**
     * A new instance of cls with its annotated fields decoded from body.
     */
    public static <T> T unpack(Class<T> cls, byte[] body) throws Exception {
        // cls needs a no-argument constructor of any visibility, else getDeclaredConstructor
        // throws.
        Constructor<T> ctor = cls.getDeclaredConstructor();
        ctor.setAccessible(true);
        T obj = ctor.newInstance();
        int off = 0;
        for (FieldSpec spec : specs(cls)) {
            int len;
            if (spec.fixed >= 0) {
                len = spec.fixed;
            } else {
                // Too few bytes left for the length prefix ends decoding; this field and later
                // ones keep their constructor values.
                if (off + 2 > body.length) {
                    break;
                }
                len = fromBcd(body, off);
                off += 2;
            }
            // A field longer than what remains is not set, and decoding stops there.
            if (off + len > body.length) {
                break;
            }
            // The field's bytes are copied out so the codec sees offset 0 and the exact length, as
            // FieldCodec requires.
            byte[] data = new byte[len];
            System.arraycopy(body, off, data, 0, len);
            off += len;
            set(spec.field, obj, codec(spec.codec).decode(data, 0, len));
        }
        return obj;
    }

    private static void set(Field field, Object obj, Object value) throws IllegalAccessException {
        Class<?> t = field.getType();
        // Decoded numbers are narrowed to the field's integral type, so 300 into a byte field
        // gives 44; other field types get the value unchanged.
        if (value instanceof Number) {
            Number n = (Number) value;
            if (t == byte.class || t == Byte.class) {
                value = n.byteValue();
            } else if (t == short.class || t == Short.class) {
                value = n.shortValue();
            } else if (t == int.class || t == Integer.class) {
                value = n.intValue();
            } else if (t == long.class || t == Long.class) {
                value = n.longValue();
            }
        }
        // Null into a primitive field is skipped, leaving its default, since Field.set would
        // reject it.
        if (value == null && t.isPrimitive()) {
            return;
        }
        field.set(obj, value);
    }

    private static FieldCodec codec(Class<? extends FieldCodec> cls) throws Exception {
        FieldCodec codec = CODECS.get(cls);
        // Built lazily with the codec's no-argument constructor; a race may create a second
        // instance, and the later one stays cached.
        if (codec == null) {
            Constructor<? extends FieldCodec> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            codec = ctor.newInstance();
            CODECS.put(cls, codec);
        }
        return codec;
    }

    private static List<FieldSpec> specs(Class<?> cls) {
        List<FieldSpec> list = SPECS.get(cls);
        if (list != null) {
            return list;
        }
        list = new ArrayList<FieldSpec>();
        // Superclass fields are gathered too, after the subclass's own, stopping at Object.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                FieldSpec spec = null;
                MessageField mf = f.getAnnotation(MessageField.class);
                PacketField pf = f.getAnnotation(PacketField.class);
                Component cf = f.getAnnotation(Component.class);
                // When a field carries several annotations, MessageField wins over PacketField,
                // and PacketField over Component; fixed is -1 for a variable field.
                if (mf != null) {
                    spec = new FieldSpec(f, mf.index(), mf.fixedLength() > 0 ? mf.fixedLength() : -1, mf.codec());
                } else if (pf != null) {
                    spec = new FieldSpec(f, pf.tag(), pf.minLength() == pf.maxLength() ? pf.maxLength() : -1, pf.codec());
                } else if (cf != null) {
                    spec = new FieldSpec(f, cf.start(), cf.len() > 0 ? cf.len() : -1, cf.type());
                }
                if (spec != null) {
                    f.setAccessible(true);
                    list.add(spec);
                }
            }
        }
        // Collections.sort is stable, so fields with equal order keep the order they were gathered
        // in.
        Collections.sort(list, new Comparator<FieldSpec>() {
            @Override
            public int compare(FieldSpec a, FieldSpec b) {
                return a.order < b.order ? -1 : (a.order == b.order ? 0 : 1);
            }
        });
        SPECS.put(cls, list);
        return list;
    }

    /** Four BCD digits in two bytes, high digits first: 300 gives 0x03 0x00. */
    private static byte[] toBcd(int n) {
        return new byte[]{(byte) (((n / 1000 % 10) << 4) | (n / 100 % 10)),
                (byte) (((n / 10 % 10) << 4) | (n % 10))};
    }

    private static int fromBcd(byte[] b, int off) {
        int hi = b[off] & 0xff;
        int lo = b[off + 1] & 0xff;
        // Reverses toBcd: 0x12 0x34 gives 1234. A nibble above 9 still counts by its value, so
        // 0x01 0x2C gives 132.
        return (hi >> 4) * 1000 + (hi & 0xf) * 100 + (lo >> 4) * 10 + (lo & 0xf);
    }

    /**
     * One field's place in the wire layout: order is the sort key, and fixed is the byte width or
     * -1 for a length-prefixed field.
     */
    private static final class FieldSpec {
        final Field field;
        final int order;
        final int fixed;
        final Class<? extends FieldCodec> codec;

        FieldSpec(Field field, int order, int fixed, Class<? extends FieldCodec> codec) {
            this.field = field;
            this.order = order;
            this.fixed = fixed;
            this.codec = codec;
        }
    }
}
