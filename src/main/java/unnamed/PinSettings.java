package unnamed;

import com.newland.mtype.module.common.pin.PinManageType;

/** PIN entry settings of the reader. */
final class PinSettings {

    private PinSettings() {
    }

    /** The key management the PIN block is encrypted under (DUKPT, as for chip PINs). */
    static final class PinKeyConfig {
        static PinManageType pinKey = PinManageType.DUKPT;
    }
}
