package com.newland.mtypex.packet;

import com.newland.mtypex.codec.FieldCodec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A body field: its order (tag), maximum and minimum length (equal: fixed length) and codec.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PacketField {
    String description();

    int tag();

    int maxLength();

    int minLength() default 0;

    Class<? extends FieldCodec> codec();
}
