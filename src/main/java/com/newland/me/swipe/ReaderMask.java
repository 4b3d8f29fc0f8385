/*
 * The reader bit mask the open-card-reader commands share: 1 swiper, 2 IC card, 4 contactless.
 */
package com.newland.me.swipe;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import java.util.ArrayList;
import java.util.List;

final class ReaderMask {
	static final int SWIPER = 1;
	static final int ICCARD = 2;
	static final int RFCARD = 4;

	private ReaderMask() {
	}

	/**
	 * Sets one bit per type, so duplicates change nothing and an empty array gives 0.
	 * COMMON_RFCARD and COMMON_NCCARD are the same constant, so either one sets bit 4. Any other
	 * type, such as COMMON_CARDREADER, throws.
	 */
	static byte of(ModuleType[] types) {
		int mask = 0;
		for (ModuleType type : types) {
			if (type == ModuleType.COMMON_SWIPER) {
				mask |= SWIPER;
			} else if (type == ModuleType.COMMON_ICCARD) {
				mask |= ICCARD;
			} else if (type == ModuleType.COMMON_RFCARD || type == ModuleType.COMMON_NCCARD) {
				mask |= RFCARD;
			} else {
				throw new IllegalArgumentException("not supported reader:" + type);
			}
		}
		return (byte) mask;
	}

	/**
	 * Unlike the ModuleType overload, this one rejects nothing: every value that is neither SWIPER
	 * nor ICCARD sets the contactless bit.
	 */
	static byte of(OpenCardType[] types) {
		int mask = 0;
		for (OpenCardType type : types) {
			if (type == OpenCardType.SWIPER) {
				mask |= SWIPER;
			} else if (type == OpenCardType.ICCARD) {
				mask |= ICCARD;
			} else {
				mask |= RFCARD;
			}
		}
		return (byte) mask;
	}

	/**
	 * Output order is always swiper, IC card, contactless, and bits above 4 are ignored. Mask 7
	 * gives all three types, and 0 gives an empty array.
	 */
	static ModuleType[] toModuleTypes(byte mask) {
		List<ModuleType> types = new ArrayList<ModuleType>();
		if ((mask & SWIPER) != 0) {
			types.add(ModuleType.COMMON_SWIPER);
		}
		if ((mask & ICCARD) != 0) {
			types.add(ModuleType.COMMON_ICCARD);
		}
		if ((mask & RFCARD) != 0) {
			types.add(ModuleType.COMMON_RFCARD);
		}
		return types.toArray(new ModuleType[types.size()]);
	}
}
