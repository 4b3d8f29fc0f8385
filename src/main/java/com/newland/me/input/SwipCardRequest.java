/*
 * Reads a swiped card's tracks, enciphered as the channel's algorithm says, with a padding type,
 * a working key and a challenge; each track (and the track encoding) is returned under the tag the
 * caller names. The reply gives the result, the reader, the masked account and the tracks.
 */
package com.newland.me.input;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.ByteType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.message.CommandDefine;
import com.newland.mtypex.message.CommandResponse;
import com.newland.mtypex.message.MessageField;
import com.newland.mtypex.message.ResponseEntity;

@CommandDefine(code = { (byte) 0xB1, 0x06 }, response = SwipCardRequest.SwipCardResponse.class)
public class SwipCardRequest extends AbstractCommand {
	@MessageField(description = "磁道", index = 0, maxLength = 1, fixedLength = 1, codec = ByteType.class)
	private byte readModel;
	@MessageField(description = "卡类型", index = 1, maxLength = 8, codec = BinaryType.class)
	private byte[] cardTypes;
	@MessageField(description = "填充方式", index = 2, maxLength = 1, fixedLength = 1, codec = NumericType.class)
	private int paddingType;
	@MessageField(description = "密钥索引", index = 3, maxLength = 1, fixedLength = 1, codec = NumericType.class)
	private int keyIndex;
	@MessageField(description = "外部工作密钥", index = 4, maxLength = 24, codec = BinaryType.class)
	private byte[] workingKey;
	@MessageField(description = "挑战数", index = 5, maxLength = 32, codec = BinaryType.class)
	private byte[] challenge;
	@MessageField(description = "模块", index = 6, maxLength = 32, codec = StringType.class)
	private String module;
	@MessageField(description = "渠道", index = 7, maxLength = 32, codec = StringType.class)
	private String channel;
	@MessageField(description = "磁道标签", index = 8, maxLength = 16, codec = BinaryType.class)
	private byte[] trackTags;

	public SwipCardRequest(SwiperReadModel[] readModels, byte[] cardTypes, TrackSecurityPaddingType paddingType,
			WorkingKey key, byte[] challenge, String module, String channel, byte[] firstTrackTag,
			byte[] secondTrackTag, byte[] thirdTrackTag, byte[] encodingTag) {
		for (SwiperReadModel model : readModels) {
			this.readModel |= 1 << model.ordinal();
		}
		this.cardTypes = cardTypes == null ? new byte[0] : cardTypes;
		this.paddingType = paddingType.ordinal();
		this.keyIndex = key.getIndex();
		this.workingKey = key.isUsingOutWK() ? key.getWk() : new byte[0];
		this.challenge = challenge == null ? new byte[0] : challenge;
		this.module = module;
		this.channel = channel;
		java.io.ByteArrayOutputStream tags = new java.io.ByteArrayOutputStream();
		for (byte[] tag : new byte[][] { firstTrackTag, secondTrackTag, thirdTrackTag, encodingTag }) {
			byte[] t = tag == null ? new byte[0] : tag;
			tags.write(t.length);
			tags.write(t, 0, t.length);
		}
		this.trackTags = tags.toByteArray();
	}

	@ResponseEntity
	public static final class SwipCardResponse extends CommandResponse {
		private static final long serialVersionUID = 1L;
		@MessageField(description = "读卡结果", index = 0, maxLength = 1, fixedLength = 1, codec = NumericType.class)
		private int result;
		@MessageField(description = "读卡模块", index = 1, maxLength = 1, fixedLength = 1, codec = NumericType.class)
		private int module;
		@MessageField(description = "主账号", index = 2, maxLength = 19, codec = StringType.class)
		private String account;
		@MessageField(description = "1磁道", index = 3, maxLength = 256, codec = BinaryType.class)
		private byte[] firstTrackData;
		@MessageField(description = "2磁道", index = 4, maxLength = 256, codec = BinaryType.class)
		private byte[] secondTrackData;
		@MessageField(description = "3磁道", index = 5, maxLength = 256, codec = BinaryType.class)
		private byte[] thirdTrackData;

		public SwipResultType getSwipResultType() {
			return result == 0 ? SwipResultType.SUCCESS : SwipResultType.SWIP_FAILED;
		}

		/** 1 swiper, 2 IC card, 4 contactless. */
		public ModuleType getModuleType() {
			return module == 2 ? ModuleType.COMMON_ICCARD
					: module == 4 ? ModuleType.COMMON_RFCARD : ModuleType.COMMON_SWIPER;
		}

		public Account getAccount() {
			return new Account(account, "");
		}

		public byte[] getFirstTrackData() {
			return firstTrackData;
		}

		public byte[] getSecondTrackData() {
			return secondTrackData;
		}

		public byte[] getThirdTrackData() {
			return thirdTrackData;
		}
	}
}
