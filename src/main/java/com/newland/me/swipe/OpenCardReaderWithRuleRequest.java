/*
 * Opens the card readers named by the open-card types, with a rule for falling back to a lower
 * reader, showing a text on the device's screen. The reply names the reader the card came
 * through, whether reading it succeeded, and the card's masked account with its hash id.
 */
package com.newland.me.swipe;

import com.newland.me.command.type.ByteType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import com.newland.mtypex.protocol.UserResponse;

@Packet(cmd = { 0x11, 0x05 }, response = OpenCardReaderWithRuleRequest.OpenCardReaderWithRuleResponse.class)
public class OpenCardReaderWithRuleRequest extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = ByteType.class, desc = "读卡模式")
	private byte modelMask;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "超时时间")
	private int timeout;
	@Component(start = 2, maxlen = 1, len = 1, type = NumericType.class, desc = "降级规则")
	private int rule;
	@Component(start = 3, maxlen = 64, type = StringType.class, desc = "显示内容")
	private String name;

	public OpenCardReaderWithRuleRequest(OpenCardType[] openCardTypes, int timeout, String name, CardRule rule) {
		this.modelMask = ReaderMask.of(openCardTypes);
		this.timeout = timeout;
		this.name = name;
		this.rule = rule.ordinal();
	}

	@DataResponse
	public static final class OpenCardReaderWithRuleResponse extends UserResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = ByteType.class, desc = "开启的读卡模式")
		private byte modelMask;
		@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "读卡结果")
		private int result;
		@Component(start = 2, maxlen = 19, type = StringType.class, desc = "主账号")
		private String account;
		@Component(start = 3, maxlen = 64, type = StringType.class, desc = "主账号摘要")
		private String acctHashId;

		public ModuleType[] getModuleTypes() {
			return ReaderMask.toModuleTypes(modelMask);
		}

		public SwipResultType getSwipResultType() {
			return result == 0 ? SwipResultType.SUCCESS : SwipResultType.SWIP_FAILED;
		}

		public Account getAccount() {
			return account == null ? null : new Account(account, acctHashId);
		}
	}
}
