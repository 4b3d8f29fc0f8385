/*
 * Immutable holder for the outcome of a blocking card read. The constructor stores the array
 * reference itself, so callers share it with the getter. The swipe type and account are whatever
 * was passed in, and may be null.
 */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;

/** The readers a card was presented to, and for a swipe its outcome and account. */
public class CardReaderResult {
    private final ModuleType[] openedCardReaders;
    private final SwipResultType swipResultType;
    private final Account account;

    public CardReaderResult(ModuleType[] openedCardReaders, SwipResultType swipResultType, Account account) {
        this.openedCardReaders = openedCardReaders;
        this.swipResultType = swipResultType;
        this.account = account;
    }

    public ModuleType[] getOpenedCardReaders() {
        return openedCardReaders;
    }

    public SwipResultType getSwipResultType() {
        return swipResultType;
    }

    public Account getAccount() {
        return account;
    }
}
