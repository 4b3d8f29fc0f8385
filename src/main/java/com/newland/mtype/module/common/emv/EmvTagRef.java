package com.newland.mtype.module.common.emv;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Which field of a result class holds the value of an EMV tag, and how the value is written: byte[]
 * fields raw, Integer fields as an unsigned big-endian number, String fields as BCD digits (a
 * trailing 'F' filler dropped) or, when ascii, as ASCII text. The tags 0xDF70-0xDF74 carry the
 * device's own results.
 */
public class EmvTagRef {
    private static final List<EmvTagRef> TABLE = Arrays.asList(
            new EmvTagRef(0x5A, EmvTransInfo.class, "cardNo", false),
            new EmvTagRef(0x57, EmvTransInfo.class, "track_2_eqv_data", false),
            new EmvTagRef(0x5F34, EmvTransInfo.class, "cardSequenceNumber", false),
            new EmvTagRef(0x5F24, EmvTransInfo.class, "cardExpirationDate", false),
            new EmvTagRef(0x9F1E, EmvTransInfo.class, "interface_device_serial_number", true),
            new EmvTagRef(0xDF31, EmvTransInfo.class, "scriptExecuteRslt", false),
            new EmvTagRef(0xDF70, EmvTransInfo.class, "executeRslt", false),
            new EmvTagRef(0xDF71, EmvTransInfo.class, "errorcode", false),
            new EmvTagRef(0xDF72, EmvTransInfo.class, "ksn", false),
            new EmvTagRef(0xDF73, EmvTransInfo.class, "onLinePin", false),
            new EmvTagRef(0xDF74, EmvTransInfo.class, "pboc_55_DATA", false),
            new EmvTagRef(0x5A, EmvCardInfo.class, "cardNo", false),
            new EmvTagRef(0x9F1E, EmvCardInfo.class, "interface_device_serial_number", true),
            new EmvTagRef(0x5F34, EmvCardInfo.class, "cardSequenceNumber", false),
            new EmvTagRef(0x5F24, EmvCardInfo.class, "cardExpirationDate", false));

    private final int tag;
    private final Class<?> owner;
    private final String fieldName;
    private final boolean ascii;

    private EmvTagRef(int tag, Class<?> owner, String fieldName, boolean ascii) {
        this.tag = tag;
        this.owner = owner;
        this.fieldName = fieldName;
        this.ascii = ascii;
    }

    public int getTag() {
        return tag;
    }

    /** The class whose field this is. */
    public Class<?> getOwner() {
        return owner;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isAscii() {
        return ascii;
    }

    /** Tag to reference, for the fields of the class (and of its superclasses), in table order. */
    public static Map<Integer, EmvTagRef> getTagRefs(Class<?> clazz) {
        Map<Integer, EmvTagRef> refs = new LinkedHashMap<Integer, EmvTagRef>();
        for (EmvTagRef ref : TABLE) {
            if (ref.owner.isAssignableFrom(clazz)) {
                refs.put(ref.tag, ref);
            }
        }
        return Collections.unmodifiableMap(refs);
    }
}
