package com.newland.mtypex.message;

import com.newland.mtypex.codec.FieldCodec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A body field: its order (index), maximum length, fixed length (-1: variable) and codec.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MessageField {
    String description();

    int index();

    int maxLength();

    int fixedLength() default -1;

    Class<? extends FieldCodec> codec();
}
