package com.newland.mtypex.module.common.emv;

import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.tlv.SimpleTLVPackage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Packs EMV transaction data to BER-TLV and back. The tags of a result class and the fields
 * holding them come from {@link EmvTagRef}; the start request's tags are in this class's own
 * table, each with its one or two field names. Fields are found by name, case-insensitively, in
 * the class or its superclasses. Values by field type: byte[] raw, int big-endian, boolean one
 * byte, String as BCD digits (an odd count padded with a trailing F, dropped when read) or ASCII.
 * unpack also hands every received element to the target's setExternalPackage when it has one.
 */
public class EmvPackager {
    private static final Charset ASCII = Charset.forName("ISO-8859-1");

    /** Start-request tags: tag, field name, other name of the same field. */
    private static final Object[][] REQUEST_TAGS = {
            {0x9F02, "amount", null},
            {0x9F03, "otherAmount", "cashbackAmount"},
            {0x9C, "transType", "flagType"},
            {0xDF7C, "transMode", "cardType"},
            {0xDF7D, "mediaType", "cardInterface"},
            {0xDF7E, "firstAfterReset", null},
            {0xDF7F, "step", "stepCode"},
            {0xDF75, "pinConfig", null},
            {0xDF76, "contextTags", "tagContext"},
            {0xDF77, "qPboc", null}};

    public EmvPackager() {
    }

    public Map<Integer, EmvTagRef> getSupportTagMapping() {
        return EmvTagRef.getTagRefs(EmvTransInfo.class);
    }

    public byte[] pack(Object obj) {
        TLVPackage tlv = new SimpleTLVPackage();
        try {
            for (Object[] t : REQUEST_TAGS) {
                Field f = named(obj.getClass(), (String) t[1], (String) t[2]);
                append(tlv, (Integer) t[0], f == null ? null : f.get(obj), false);
            }
            for (EmvTagRef ref : EmvTagRef.getTagRefs(obj.getClass()).values()) {
                Field f = named(obj.getClass(), ref.getFieldName(), null);
                append(tlv, ref.getTag(), f == null ? null : f.get(obj), ref.isAscii());
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        return tlv.pack();
    }

    public <T> T unpack(byte[] data, Class<T> cls, T target) {
        try {
            if (target == null) {
                Constructor<T> ctor = cls.getDeclaredConstructor();
                ctor.setAccessible(true);
                target = ctor.newInstance();
            }
            SimpleTLVPackage tlv = new SimpleTLVPackage();
            if (data != null) {
                tlv.unpack(data);
            }
            for (EmvTagRef ref : EmvTagRef.getTagRefs(cls).values()) {
                Field f = named(cls, ref.getFieldName(), null);
                byte[] value = tlv.getValue(ref.getTag());
                if (f != null && value != null) {
                    f.set(target, decode(f.getType(), value, ref.isAscii()));
                }
            }
            try {
                cls.getMethod("setExternalPackage", TLVPackage.class).invoke(target, tlv);
            } catch (NoSuchMethodException ignored) {
                // a result class without an external package
            }
            return target;
        } catch (Exception ex) {
            throw new IllegalArgumentException("unpack emv data failed!", ex);
        }
    }

    private static void append(TLVPackage tlv, int tag, Object value, boolean ascii) {
        if (value == null) {
            return;
        }
        byte[] v;
        if (value instanceof byte[]) {
            v = (byte[]) value;
        } else if (value instanceof Boolean) {
            v = new byte[]{(byte) ((Boolean) value ? 1 : 0)};
        } else if (value instanceof Number) {
            v = ISOUtils.intToBytes(((Number) value).intValue(), true);
        } else if (ascii) {
            v = value.toString().getBytes(ASCII);
        } else {
            String s = value.toString();
            v = ISOUtils.hex2byte(s.length() % 2 == 0 ? s : s + "F");
        }
        tlv.append(tag, v);
    }

    private static Object decode(Class<?> type, byte[] v, boolean ascii) {
        if (type == byte[].class) {
            return v;
        } else if (type == boolean.class || type == Boolean.class) {
            return v.length > 0 && v[0] != 0;
        } else if (type == int.class || type == Integer.class) {
            return ISOUtils.bytesToInt(v, 0, v.length, true);
        } else if (ascii) {
            return new String(v, ASCII);
        }
        String s = ISOUtils.hexString(v);
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == 'F' || s.charAt(end - 1) == 'f')) {
            end--;
        }
        return s.substring(0, end);
    }

    private static Field named(Class<?> cls, String name, String altName) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase(name) || f.getName().equalsIgnoreCase(altName)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }
}
