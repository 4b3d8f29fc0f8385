package com.newland.mtype.common;

/** Constants of the device protocol. */
public final class Const {
    private Const() {
    }

    /**
     * The two-byte product ids a device reports in its device info, one per model. The values
     * are this SDK's own numbering; the device stand-in reports one of them.
     */
    public static final class PidLists {
        public static final byte[] ME30 = {0x00, 0x01};
        public static final byte[] ME31 = {0x00, 0x02};
        public static final byte[] ME11 = {0x00, 0x03};
        public static final byte[] IM81 = {0x00, 0x04};
        public static final byte[] ME30C = {0x00, 0x05};
        public static final byte[] ME30S = {0x00, 0x06};
        public static final byte[] ME31_NEW = {0x00, 0x07};

        private PidLists() {
        }
    }
}
