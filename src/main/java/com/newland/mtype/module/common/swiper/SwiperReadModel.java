package com.newland.mtype.module.common.swiper;

/** Which tracks a swipe reads; READ_IC_SECOND_TRACK is the chip card's track-2 equivalent. */
public enum SwiperReadModel {
    READ_FIRST_TRACK, READ_SECOND_TRACK, READ_THIRD_TRACK, READ_IC_SECOND_TRACK
}
