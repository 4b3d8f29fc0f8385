/*
 * What an EMV kernel step is started with: card interface (0 contact, 1 contactless), card type
 * (transaction mode), transaction type, amounts, the online PIN configuration, the tags the reply
 * should carry and the step code; EmvPackager packs the fields by name. The two controllers name
 * the same fields differently, so each field has a setter under both names.
 */
package com.newland.me.module.emv;

public class EmvStartRequest {
	private int step;
	private int mediaType;
	private int transMode;
	private int flagType;
	private String amount;
	private String otherAmount;
	private int firstAfterReset;
	private int qPboc;
	private byte[] pinConfig;
	private byte[] contextTags;

	public void setStep(int step) {
		this.step = step;
	}

	public void setStepCode(int step) {
		setStep(step);
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setCardInterface(int mediaType) {
		setMediaType(mediaType);
	}

	public void setTransMode(int transMode) {
		this.transMode = transMode;
	}

	public void setCardType(int transMode) {
		setTransMode(transMode);
	}

	public void setFlagType(int flagType) {
		this.flagType = flagType;
	}

	public void setTransType(int flagType) {
		setFlagType(flagType);
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setOtherAmount(String otherAmount) {
		this.otherAmount = otherAmount;
	}

	public void setCashbackAmount(String otherAmount) {
		setOtherAmount(otherAmount);
	}

	public void setFirstAfterReset(boolean firstAfterReset) {
		this.firstAfterReset = firstAfterReset ? 1 : 0;
	}

	public void setQPboc(boolean qPboc) {
		this.qPboc = qPboc ? 1 : 0;
	}

	public void setPinConfig(byte[] pinConfig) {
		this.pinConfig = pinConfig;
	}

	public void setContextTags(byte[] contextTags) {
		this.contextTags = contextTags;
	}

	public void setTagContext(byte[] contextTags) {
		setContextTags(contextTags);
	}
}
