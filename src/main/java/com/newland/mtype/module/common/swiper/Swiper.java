package com.newland.mtype.module.common.swiper;

import com.newland.mtype.Module;
import com.newland.mtype.module.common.pin.WorkingKey;

/** The magnetic stripe reader: hands out the tracks of the card just swiped, encrypted. */
public interface Swiper extends Module {
    SwipResult readEncryptResult(SwiperReadModel[] readModels, WorkingKey key, String algorithm);
}
