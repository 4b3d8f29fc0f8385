package com.newland.mtypex.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Command code and reply class of a command; read by {@link com.newland.mtypex.codec.FieldSerializer}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface Packet {
    byte[] cmd();

    Class<?> response();
}
