/*
 * Builds the card-read command for magnetic stripe, contact and contactless cards, and decodes the
 * card data the device returns. The constructor turns the caller's module types into a card-source
 * bit mask and the requested tracks into a track byte. It resolves the algorithm name through a
 * static table into an encryption algorithm code and an algorithm type, and takes the key index
 * and optional key bytes from the WorkingKey. SwipeResponse holds the reply fields: the
 * opened-source byte, a BCD account number decoded by AccountNumberCodec, three track buffers,
 * expiry plus service code, KSN and extra info. Its getters derive the module types, the success
 * flag and the expiry/service split from those fields.
 */
package com.newland.me.command.device;

import com.newland.me.protocol.KeyInputResult;
import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.ByteType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.FieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.message.CommandDefine;
import com.newland.mtypex.message.CommandResponse;
import com.newland.mtypex.message.MessageField;
import com.newland.mtypex.message.Request;
import com.newland.mtypex.message.ResponseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@CommandDefine(code = { 0x11, 0x02 }, response = SwipeRequest.SwipeResponse.class)
public class SwipeRequest extends AbstractCommand {

	// Card-source bits are swiper 1, contact IC 2 and contactless 4. Track bits are first 1,
	// second 2 and third 4. 0x12 is a whole track byte used alone for the IC second-track mode.
	private static final int MASK_SWIPER = 1;
	private static final int MASK_ICCARD = 2;
	private static final int MASK_NC_ICCARD = 4;
	private static final int MASK_FIRSTTRACK = 1;
	private static final int MASK_SECONDTRACK =2;
	private static final int MASK_THIRDTRACK = 4;
	private static final int MASK_IC_SECONDTRACK = 0x12;
	// The request fields are numbered 0–12 by index, and that numbering differs from declaration
	// order. For example, acctMask is declared second but is field 3, and systemTime is field 7
	// while keyPayload is field 8.
	@MessageField(description = "读卡模式", index = 0, maxLength = 1, fixedLength = 1, codec = ByteType.class)
	private byte modelMask = 0;
	// The 0xff default is always overwritten by the constructor's acctMask argument.
	@MessageField(description = "主账号屏蔽掩码", index = 3, maxLength = 1, fixedLength = 1, codec = ByteType.class)
	private byte acctMask = (byte) 0xff;
	@MessageField(description = "超时时间", index = 1, maxLength = 1, fixedLength = 1, codec = NumericType.class)
	private int timeout;
	@MessageField(description = "模式", index = 2, maxLength = 1, fixedLength = 1, codec = ByteType.class)
	private byte readModel;
	@MessageField(description = "加密算法标识", index = 4, maxLength = 1, fixedLength = 1, codec = NumericType.class)
	private int encryptAlgorithm;
	@MessageField(description="算法模式",index=6,maxLength=1,fixedLength=1,codec=NumericType.class)
	private int algorithmType;
	@MessageField(description = "密钥索引", index = 5, maxLength = 1, fixedLength = 1, codec = NumericType.class)
	private int keyIndex;
	@MessageField(description = "密钥", index = 8, maxLength = 24, codec = BinaryType.class)
	private byte[] keyPayload;
	@MessageField(description = "系统时间", index = 7, maxLength = 6, fixedLength=6, codec = BinaryType.class)
	private byte[] systemTime;
	@MessageField(description = "随机数(或金额)", index = 9, maxLength = 8, codec = BinaryType.class)
	private byte[] random;
	@MessageField(description = "平台流水号", index = 10, maxLength = 12, codec = BinaryType.class)
	private byte[] flowId;
	@MessageField(description = "全屏信息", index = 11, maxLength = 44, codec = BinaryType.class)
	private byte[] screenInfo;
	@MessageField(description = "附加信息", index = 12, maxLength = 256, codec = BinaryType.class)
	private byte[] extInfo;

	// Maps the algorithm names that callers pass as strings to their mask value and algorithm
	// code. Any name not listed here makes the constructor throw.
	private static final Map<String, AlgorithmSpec> algorithmMapping;

	private static final class ModelConstants {
		public static final int MODEL_ANY = 0xFF;
		public static final int MODEL_FIRST = 1;
		public static final int MODEL_SECOND = 2;
	}

	static {
		algorithmMapping = new HashMap<>();
		// Two names can share a code: code 0 appears twice and code 14 appears twice. The plain
		// entry uses code 0xFF. Every entry uses the two-argument spec, so each algorithmType is
		// 0.
		algorithmMapping.put("BY_FULLTRACK_ENCRYPT_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 0));
		algorithmMapping.put("BY_FUIOU_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 0));
		algorithmMapping.put("BY_UNIONPAY_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 1));
		algorithmMapping.put("BY_MINIPAY_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 2));
		algorithmMapping.put("BY_ICARDPAY_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 3));
		algorithmMapping.put("BY_ALLINPAY_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 4));
		algorithmMapping.put("BY_QDONE_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 5));
		algorithmMapping.put("BY_99BILL_MODEL", new AlgorithmSpec(ModelConstants.MODEL_FIRST, 6));
		algorithmMapping.put("BY_CHINAUMS_BOX_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 7));
		algorithmMapping.put("BY_HEFU_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 8));
		algorithmMapping.put("BY_HANDPAY_MODEL", new AlgorithmSpec(ModelConstants.MODEL_SECOND, 9));
		algorithmMapping.put("BY_LAKALA_KAIDIANBAO_MODEL", new AlgorithmSpec(ModelConstants.MODEL_SECOND, 10));
		algorithmMapping.put("BY_GUOTONGFY_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 11));
		algorithmMapping.put("BY_DIANYIN_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 12));
		algorithmMapping.put("BY_HANXIN_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 13));
		algorithmMapping.put("BY_YIFUBAO_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 14));
		algorithmMapping.put("BY_EPTOK_MODEL", new AlgorithmSpec(ModelConstants.MODEL_SECOND, 14));
		algorithmMapping.put("BY_EPTOK_MODEL2", new AlgorithmSpec(ModelConstants.MODEL_SECOND, 17));
		algorithmMapping.put("BY_JIFUBAO_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 18));
		algorithmMapping.put("BY_M10_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 19));
		algorithmMapping.put("BY_PLAIN_MODEL", new AlgorithmSpec(ModelConstants.MODEL_SECOND, 0xFF));
		algorithmMapping.put("BY_TONGYIN_MODEL", new AlgorithmSpec(ModelConstants.MODEL_ANY, 23));
		algorithmMapping.put("BY_DUKPT_GHL_MODEL", new AlgorithmSpec(ModelConstants.MODEL_FIRST, 50));
		algorithmMapping.put("BY_MCP_MODEL", new AlgorithmSpec(ModelConstants.MODEL_FIRST, 49));

	}

	// Pairs a mask value (MODEL_ANY, MODEL_FIRST or MODEL_SECOND) with the numeric algorithm code,
	// and optionally an algorithm type. Only encryptAlgorithm and algorithmType are copied into
	// the request.
	private static class AlgorithmSpec {
		private int maskValue;
		private int encryptAlgorithm;
		private int algorithmType = 0;

		public AlgorithmSpec(int maskValue, int encryptAlgorithm) {
			this.maskValue = maskValue;
			this.encryptAlgorithm = encryptAlgorithm;
		}

		public AlgorithmSpec(int maskValue, int encryptAlgorithm, int algorithmType) {
			this(maskValue, encryptAlgorithm);
			this.algorithmType = algorithmType;
		}

	}

	private static final int DATA_WITH_PADDING = 1;
	private static final int DATA_WITHOUT_PADDING = 0;

	public SwipeRequest(ModuleType[] moduleTypes, int timeout, SwiperReadModel[] readModels, byte acctMask,
			String algorithmValue, WorkingKey wk, byte[] systemTime, byte[] random, byte[] flowId) {
		// Each module type ORs its bit into modelMask. For example, COMMON_SWIPER and
		// COMMON_ICCARD give 1 | 2 = 3. An empty array leaves 0, and any other module type throws
		// IllegalArgumentException.
		for (ModuleType moduleType : moduleTypes) {
			if (ModuleType.COMMON_SWIPER == moduleType) {
				this.modelMask |= MASK_SWIPER;
			} else if (ModuleType.COMMON_ICCARD == moduleType) {
				this.modelMask |= MASK_ICCARD;
			} else if (ModuleType.COMMON_NCCARD == moduleType) {
				this.modelMask |= MASK_NC_ICCARD;
			} else {
				throw new IllegalArgumentException("not supported operation!");
			}
		}
		// The timeout must fit the one-byte field, so 256 and above are rejected.
		if (timeout > 0xFF)
			throw new IllegalArgumentException("not supported timeout!" + timeout);
		this.timeout = timeout;
		this.readModel = encodeReadModel(readModels);
		this.acctMask = acctMask;
		// The lookup is by exact string key, so a null or unknown name throws
		// IllegalArgumentException.
		AlgorithmSpec algorithm = algorithmMapping.get(algorithmValue);
		if (algorithm == null)
			throw new IllegalArgumentException("NOT SUPPORT THIS ALGORITHM!" + algorithmValue);
		this.encryptAlgorithm = algorithm.encryptAlgorithm;
		this.algorithmType = algorithm.algorithmType;
		// Both branches send the key index. The key bytes go out only when the WorkingKey is
		// marked as external; otherwise an empty payload is sent.
		if (wk.isUsingOutWK()) {
			this.keyIndex = wk.getIndex();
			this.keyPayload = wk.getWk();
		} else {
			this.keyIndex = wk.getIndex();
			this.keyPayload = new byte[0];
		}
		this.systemTime = systemTime;
		this.random = random;
		this.flowId = flowId;
	}

	// ORs the track bits together. For example, first and second track give 1 | 2 = 3. An empty
	// array gives 0, and a read mode outside the three tracks throws.
	private byte encodeReadModel(SwiperReadModel[] readModels) {
		int result = 0;
		for (SwiperReadModel readModel : readModels) {
			// READ_IC_SECOND_TRACK returns 0x12 at once and discards any tracks already collected.
			// The same happens when it appears later in the array.
			if(readModel == SwiperReadModel.READ_IC_SECOND_TRACK){
				return (byte)(MASK_IC_SECONDTRACK & 0xFF);
			}
			switch (readModel) {
			case READ_FIRST_TRACK:
				result |= MASK_FIRSTTRACK;
				break;
			case READ_SECOND_TRACK:
				result |= MASK_SECONDTRACK;
				break;
			case READ_THIRD_TRACK:
				result |= MASK_THIRDTRACK;
				break;
			default:
				throw new IllegalArgumentException("not support read model!");
			}
		}
		return (byte) (result & 0xFF);
	}

	@Override
	public Request createRequest() {
		return new KeyInputResult();
	}

	@ResponseEntity
	public static final class SwipeResponse extends CommandResponse {

		private static final long serialVersionUID = 7980345612313197152L;

		/**
		 * The bits are checked in swiper, IC, contactless order, and only the first set bit is
		 * reported. A mask of 3 therefore yields just COMMON_SWIPER, and a mask with none of these
		 * bits yields an empty array.
		 */
		public ModuleType[] getModuleTypes() {
			List<ModuleType> types = new ArrayList<ModuleType>();
			if ((modelMask & MASK_SWIPER) != 0) {
				types.add(ModuleType.COMMON_SWIPER);
			}
			if ((modelMask & MASK_ICCARD) != 0) {
				types.add(ModuleType.COMMON_ICCARD);
			}
			if ((modelMask & MASK_NC_ICCARD) != 0) {
				types.add(ModuleType.COMMON_NCCARD);
			}
			return types.toArray(new ModuleType[types.size()]);
		}

		@MessageField(description = "开启的读卡模式", index = 0, maxLength = 1, fixedLength = 1, codec = ByteType.class)
		private byte modelMask;

		public SwipResultType getSwipResult() {
			// Only the exact value 0x11 counts as failure. Every other byte, including 0, reports
			// SUCCESS.
			return modelMask == 0x11 ? SwipResultType.SWIP_FAILED : SwipResultType.SUCCESS;
		}

		@MessageField(description = "主账号", index = 1, maxLength = 10, codec = AccountNumberCodec.class)
		private String account;

		public Account getAccount() {
			// A new Account is built on each call from the decoded number, with an empty second
			// argument.
			return new Account(account, "");
		}

		@MessageField(description = "1磁道", index = 2, maxLength = 256, codec = BinaryType.class)
		private byte[] firstTrackData;

		public byte[] getFirstTrackData() {
			return firstTrackData;
		}

		@MessageField(description = "2磁道", index = 3, maxLength = 256, codec = BinaryType.class)
		private byte[] secondTrackData;

		public byte[] getSecondTrackData() {
			return secondTrackData;
		}

		@MessageField(description = "3磁道", index = 4, maxLength = 256, codec = BinaryType.class)
		private byte[] thirdTrackData;

		public byte[] getThirdTrackData() {
			return thirdTrackData;
		}

		@MessageField(description = "二磁的有效期+服务代码", index = 5, maxLength = 7, codec = StringType.class)
		private String validService;

		public String getValidDate() {
			// The value is used only when it has exactly 7 characters: "2512201" gives the date
			// "2512". Null, empty or other lengths give "".
			return validService != null && !validService.equals("") && validService.length() == 7
					? validService.substring(0, 4) : "";
		}

		public String getServiceCode() {
			// Under the same 7-character rule, "2512201" gives the service code "201".
			return validService != null && !validService.equals("") && validService.length() == 7
					? validService.substring(4, validService.length()) : "";
		}

		@MessageField(description = "ksn", index = 6, maxLength = 10, codec = BinaryType.class)
		private byte[] ksn;

		public byte[] getKsn() {
			return ksn;
		}

		@MessageField(description = "附加信息", index = 7, maxLength = 256, codec = BinaryType.class)
		private byte[] extInfo;

		public byte[] getExtInfo() {
			return extInfo;
		}

	}

	// Decode-only codec for the masked account number in reply field 1.
	public static class AccountNumberCodec implements FieldCodec {

		// BCD解码，E替换为*，截去F之后的填充
		@Override
		public Object decode(byte[] src, int offset, int length) throws Exception {
			// Each byte holds two BCD digits, so length * 2 digits are read. For example, bytes 62
			// 22 EE 12 3F give "6222EE123F", and masking turns that into "6222**123F".
			String integer = ISOUtils.bcd2str(src, offset, length * 2, false).replace('E', '*');
			int order = integer.indexOf('F');
			// The text is cut at the first F, so "6222**123F" becomes "6222**123". An F in the
			// very first position gives index 0, which fails the > 0 test and leaves the string
			// whole.
			return order > 0 ? integer.substring(0, order) : integer;
		}

		@Override
		public byte[] encode(Object value) throws Exception {
			// Account numbers are only decoded; encoding one always throws.
			throw new UnsupportedOperationException("not supported this method!");
		}

	}

}
