/*
 * The steps of an EMV flow. The kernel steps (START, CONFIRM, PROCESS, ONLINE_DECISION,
 * FINAL_CONFIRM) are sent to the device; the others are states of the host side. A flow runs the
 * kernel steps of its list in order.
 */
package com.newland.me.module.emv;

import java.util.Arrays;
import java.util.List;

public enum EmvStep {
	INITIAL, START, CONFIRM, PROCESS, ONLINE_DECISION, FINAL_CONFIRM, REQUEST_ONLINE, SECOND_ISSUANCE, FINISHED;

	/**
	 * The step after this one in the list; the first step when this one is not in it; null after
	 * the last.
	 */
	public EmvStep next(List<EmvStep> steps) {
		int i = steps.indexOf(this);
		if (i < 0) {
			return steps.isEmpty() ? null : steps.get(0);
		}
		return i + 1 < steps.size() ? steps.get(i + 1) : null;
	}

	/** A transaction: select the application, process it, then decide online or offline. */
	public static List<EmvStep> createDefault() {
		return Arrays.asList(START, PROCESS, ONLINE_DECISION);
	}

	/** Reading the account: select the application and confirm it, so the card data is read. */
	public static List<EmvStep> createForAccountInfo() {
		return Arrays.asList(START, CONFIRM);
	}
}
