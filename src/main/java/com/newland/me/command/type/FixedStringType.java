package com.newland.me.command.type;

/**
 * String field in GBK whose padding (trailing NUL or space bytes) is dropped when read.
 */
public class FixedStringType extends StringType {
    @Override
    public Object decode(byte[] src, int offset, int length) throws Exception {
        int end = offset + length;
        while (end > offset && (src[end - 1] == 0 || src[end - 1] == ' ')) {
            end--;
        }
        return new String(src, offset, end - offset, CHARSET);
    }
}
