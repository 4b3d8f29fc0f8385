/*
 * The swiper: reads the tracks of the card just swiped, enciphered by the named algorithm under a
 * working key, through the device's track-reading command (11 02).
 */
package com.newland.me.module.swiper;

import com.newland.me.command.device.SwipeRequest;
import com.newland.me.command.device.SwipeRequest.SwipeResponse;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.ModuleOwner;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SwiperModule extends AbstractModule implements Swiper {
	/**
	 * Sent to the device as the swipe's own wait; the host then waits TIMEOUT_SECONDS + 3, that is
	 * 33 s, for the reply.
	 */
	private static final int TIMEOUT_SECONDS = 30;

	public SwiperModule(ModuleOwner context) {
		super(context);
	}

	@Override
	public SwipResult readEncryptResult(SwiperReadModel[] readModels, WorkingKey key, String algorithm) {
		// The current time in the US locale's digits as yyMMddHHmmss, for example 12 digits,
		// packed into BCD (two digits per byte, so 6 bytes) for the request.
		byte[] now = ISOUtils.str2bcd(new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date()), true);
		// Only the swiper reader is named. The read models, algorithm, working key and timestamp
		// go into the request, and the two trailing fields are left empty.
		SwipeResponse rsp = executeWithTimeout(new SwipeRequest(new ModuleType[] { ModuleType.COMMON_SWIPER }, TIMEOUT_SECONDS,
				readModels, (byte) 0xFF, algorithm, key, now, new byte[0], new byte[0]), TIMEOUT_SECONDS + 3,
				TimeUnit.SECONDS);
		// No response at all becomes a SWIP_FAILED result rather than an exception.
		if (rsp == null) {
			return new SwipResult(SwipResultType.SWIP_FAILED);
		}
		// Any result other than SUCCESS is handed back as it is, with no card data.
		if (rsp.getSwipResult() != SwipResultType.SUCCESS) {
			return new SwipResult(rsp.getSwipResult());
		}
		// On success the account, the three tracks, valid date, service code, KSN and extra info
		// are copied from the response; the sixth argument is passed as null.
		return new SwipResult(rsp.getAccount(), ModuleType.COMMON_SWIPER, rsp.getFirstTrackData(),
				rsp.getSecondTrackData(), rsp.getThirdTrackData(), null, rsp.getValidDate(), rsp.getServiceCode(),
				rsp.getKsn(), rsp.getExtInfo());
	}

	@Override
	public String getExModuleType() {
		// The swiper is a standard module, so it has no extension type name, and isStandardModule
		// gives true.
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_SWIPER;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}
}
