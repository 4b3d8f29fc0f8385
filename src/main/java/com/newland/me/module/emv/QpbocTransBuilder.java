/*
 * What a quick-PBOC (contactless) transaction is started with; QpbocCommand and
 * QpbocWithConfigCommand send its fields.
 */
package com.newland.me.module.emv;

public class QpbocTransBuilder {
	/**
	 * cardType and subTrmnlType are plain ints, so they read as 0 until set.
	 */
	private int cardType;
	private int subTrmnlType;
	/**
	 * amount and otherAmount start as empty strings rather than null, so their getters give "" for
	 * an amount that was never set.
	 */
	private String amount = "";
	private String otherAmount = "";
	/**
	 * The three byte arrays start empty. Each setter stores the array it is given as it is,
	 * without a copy, so later changes the caller makes to that array show through the getter; a
	 * null passed in is stored as null.
	 */
	private byte[] requiredTags = new byte[0];
	private byte[] onlinePinPayload = new byte[0];
	private byte[] flowControl = new byte[0];

	public int getCardType() {
		return cardType;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public int getSubTrmnlType() {
		return subTrmnlType;
	}

	public void setSubTrmnlType(int subTrmnlType) {
		this.subTrmnlType = subTrmnlType;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOtherAmount() {
		return otherAmount;
	}

	public void setOtherAmount(String otherAmount) {
		this.otherAmount = otherAmount;
	}

	public byte[] getRequiredTags() {
		return requiredTags;
	}

	public void setRequiredTags(byte[] requiredTags) {
		this.requiredTags = requiredTags;
	}

	public byte[] getOnlinePinPayload() {
		return onlinePinPayload;
	}

	public void setOnlinePinPayload(byte[] onlinePinPayload) {
		this.onlinePinPayload = onlinePinPayload;
	}

	public byte[] getFlowControl() {
		return flowControl;
	}

	public void setFlowControl(byte[] flowControl) {
		this.flowControl = flowControl;
	}
}
