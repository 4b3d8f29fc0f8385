package com.newland.mtypex.protocol;

import com.newland.mtypex.codec.FieldCodec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A body field: its order (start), maximum length, fixed length (len, -1: variable) and codec (type).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Component {
    int start();

    int maxlen();

    int len() default -1;

    Class<? extends FieldCodec> type();

    String desc();
}
