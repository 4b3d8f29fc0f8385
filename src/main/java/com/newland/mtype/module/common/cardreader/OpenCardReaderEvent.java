package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;

/** The outcome of opening the card readers: the readers a card was presented to, cancelled, or failed. */
public class OpenCardReaderEvent extends AbstractProcessDeviceEvent {
    private ModuleType[] openedCardReaders;
    private SwipResultType swipResultType;
    private Account account;

    /** Cancelled by the user. */
    public OpenCardReaderEvent() {
        super();
    }

    public OpenCardReaderEvent(ModuleType[] openedCardReaders) {
        this(openedCardReaders, null, null);
    }

    public OpenCardReaderEvent(ModuleType[] openedCardReaders, SwipResultType swipResultType, Account account) {
        super(true);
        this.openedCardReaders = openedCardReaders;
        this.swipResultType = swipResultType;
        this.account = account;
    }

    public OpenCardReaderEvent(Exception e) {
        super(e);
    }

    public ModuleType[] getOpenedCardReaders() {
        return openedCardReaders;
    }

    /** The swipe's outcome; null when the event carries none. */
    public CardResultType getCardResultType() {
        if (swipResultType == null) {
            return null;
        }
        return swipResultType == SwipResultType.SUCCESS ? CardResultType.SWIPE_CARD_SUCCESS
                : CardResultType.SWIPE_CARD_FAILED;
    }

    public Account getAccount() {
        return account;
    }
}
