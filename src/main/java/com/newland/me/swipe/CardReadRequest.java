/*
 * Builds a card-read command for a device and reads its reply. The constructor turns the chosen
 * reader modules into a bit mask and checks the timeout. It then looks up the algorithm name in a
 * static table to get an algorithm id and mode, and stores the key and transaction fields, each
 * tagged by a PacketField annotation. The nested response class holds the decoded reply fields and
 * turns its mode byte back into module types, a swipe result, an expiry date and a service code.
 * AccountDecoder decodes the account field and refuses to encode.
 */
package com.newland.me.swipe;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.ByteType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.me.protocol.KeyInputResult;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.codec.FieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.message.Request;
import com.newland.mtypex.packet.CommandPacket;
import com.newland.mtypex.packet.CommandResponse;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponsePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@CommandPacket(responseClass = CardReadRequest.CardReadResponse.class, code = {17, 2})
public class CardReadRequest extends AbstractCommand
{
  private static final int MASK_FIRSTTRACK = 1;
  private static final int MASK_SECONDTRACK = 2;
  private static final int MASK_THIRDTRACK = 4;
  private static final int MASK_IC_SECONDTRACK = 18;
  private static final int MASK_SWIPER = 1;
  private static final int MASK_ICCARD = 2;
  private static final int MASK_NC_ICCARD = 4;
  private static final int DATA_WITH_PADDING = 1;
  private static final int DATA_WITHOUT_PADDING = 0;
  // Keyed by exact, case-sensitive algorithm name and filled once by the static block below. A
  // name not in the table makes the constructor throw.
  private static final Map<String, AlgorithmSpec> algorithmMapping = new java.util.HashMap();
  @PacketField(description="读卡模式", tag=0, maxLength=1, minLength=1, codec=ByteType.class)
  private byte modelMask = 0;
  @PacketField(description="模式", tag=2, maxLength=1, minLength=1, codec=ByteType.class)
  private byte readModel = 7;
  @PacketField(description="主账号屏蔽掩码", tag=3, maxLength=1, minLength=1, codec=ByteType.class)
  private byte acctMask = -1;
  @PacketField(description="超时时间", tag=1, maxLength=1, minLength=1, codec=NumericType.class)
  private int timeout;
  @PacketField(description="加密算法标识", tag=4, maxLength=1, minLength=1, codec=NumericType.class)
  private int encryptAlgorithm;
  @PacketField(description="算法模式", tag=6, maxLength=1, minLength=1, codec=NumericType.class)
  private int algorithmType;
  @PacketField(description="密钥索引", tag=5, maxLength=1, minLength=1, codec=NumericType.class)
  private int keyIndex;
  @PacketField(description="密钥", tag=8, maxLength=24, codec=BinaryType.class)
  private byte[] keyPayload;
  @PacketField(description="全屏信息", tag=11, maxLength=44, codec=StringType.class)
  private String screenInfo;
  @PacketField(description="系统时间", tag=7, maxLength=6, minLength=6, codec=BinaryType.class)
  private byte[] systemTime;
  @PacketField(description="随机数(或金额)", tag=9, maxLength=8, codec=BinaryType.class)
  private byte[] random;
  @PacketField(description="平台流水号", tag=10, maxLength=12, codec=BinaryType.class)
  private byte[] flowId;
  @PacketField(description="附加信息", tag=12, maxLength=256, codec=BinaryType.class)
  private byte[] extInfo;
  
  public CardReadRequest(ModuleType[] moduleTypes, int timeout, String screenInfo, byte acctMask, String algorithm, WorkingKey workingKey, byte[] systemTime, byte[] random, byte[] flowId, byte[] extInfo)
  {
    // A null moduleTypes array throws NullPointerException here. Repeated module types are
    // harmless because OR-ing a bit twice leaves the mask unchanged.
    ModuleType[] types = moduleTypes;int count = moduleTypes.length;
    for (int i = 0; i < count; i++)
    {
      ModuleType moduleType = types[i];
      // For example, passing SWIPER and RFCARD gives 0x1 | 0x4 = 5.
      if (moduleType == ModuleType.COMMON_SWIPER) {
        this.modelMask = ((byte)(this.modelMask | 0x1));
      } else if (moduleType == ModuleType.COMMON_ICCARD) {
        this.modelMask = ((byte)(this.modelMask | 0x2));
      } else if (moduleType == ModuleType.COMMON_RFCARD) {
        this.modelMask = ((byte)(this.modelMask | 0x4));
      } else {
        // Any other module type stops construction, so no command is built with a partial mask.
        throw new IllegalArgumentException("not supported operation!");
      }
    }
    if (timeout > 255) {
      throw new IllegalArgumentException("not supported timeout!" + timeout);
    }
    this.timeout = timeout;
    this.acctMask = acctMask;
    
    // Every entry is made with the two-argument AlgorithmSpec constructor, so algorithmMode, and
    // with it algorithmType, comes out as 0.
    AlgorithmSpec algorithmSpec = (AlgorithmSpec)algorithmMapping.get(algorithm);
    if (algorithmSpec == null) {
      throw new IllegalArgumentException("NOT SUPPORT THIS ALGORITHM!" + algorithm);
    }
    this.encryptAlgorithm = algorithmSpec.algorithmId;
    this.algorithmType = algorithmSpec.algorithmMode;
    // A null workingKey throws NullPointerException here. The index is copied in both branches;
    // only the payload differs.
    if (workingKey.isUsingOutWK())
    {
      this.keyIndex = workingKey.getIndex();
      this.keyPayload = workingKey.getWk();
    }
    else
    {
      this.keyIndex = workingKey.getIndex();
      this.keyPayload = new byte[0];
    }
    this.screenInfo = screenInfo;
    this.systemTime = systemTime;
    this.random = random;
    this.flowId = flowId;
    this.extInfo = extInfo;
  }
  
  @Override
  public Request createRequest()
  {
    // Returns a new KeyInputResult on each call; none of this command's fields are copied into it.
    return new KeyInputResult();
  }
  
  @ResponsePacket
  public static final class CardReadResponse
    extends CommandResponse
  {
    private static final long serialVersionUID = 7980345612313197152L;
    @PacketField(description="开启的读卡模式", tag=0, maxLength=1, minLength=1, codec=ByteType.class)
    private byte modelMask;
    @PacketField(description="主账号", tag=1, maxLength=10, codec=AccountDecoder.class)
    private String account;
    @PacketField(description="1磁道", tag=2, maxLength=256, codec=BinaryType.class)
    private byte[] firstTrackData;
    @PacketField(description="2磁道", tag=3, maxLength=256, codec=BinaryType.class)
    private byte[] secondTrackData;
    @PacketField(description="3磁道", tag=4, maxLength=256, codec=BinaryType.class)
    private byte[] thirdTrackData;
    @PacketField(description="二磁的有效期+服务代码", tag=5, maxLength=7, codec=StringType.class)
    private String validService;
    @PacketField(description="ksn", tag=6, maxLength=10, codec=BinaryType.class)
    private byte[] ksn;
    @PacketField(description="附加信息", tag=7, maxLength=256, codec=BinaryType.class)
    private byte[] extInfo;
    
    public ModuleType[] getModuleTypes()
    {
      // Each set bit adds its module in a fixed order (swiper, IC, RF). For example, 6 gives
      // [COMMON_ICCARD, COMMON_RFCARD], and 0 gives an empty array.
      List<ModuleType> moduleTypeList = new ArrayList();
      if ((this.modelMask & 0x1) != 0) {
        moduleTypeList.add(ModuleType.COMMON_SWIPER);
      }
      if ((this.modelMask & 0x2) != 0) {
        moduleTypeList.add(ModuleType.COMMON_ICCARD);
      }
      if ((this.modelMask & 0x4) != 0) {
        moduleTypeList.add(ModuleType.COMMON_RFCARD);
      }
      return (ModuleType[])moduleTypeList.toArray(new ModuleType[moduleTypeList.size()]);
    }
    
    public SwipResultType getSwipResultType()
    {
      // Only the exact byte value 17 counts as a failed swipe; any other value, including 0, is
      // reported as SUCCESS.
      return this.modelMask == 17 ? SwipResultType.SWIP_FAILED : SwipResultType.SUCCESS;
    }
    
    public Account getAccount()
    {
      // Wraps the decoded account, which may contain '*' for masked digits, together with an empty
      // second value.
      return new Account(this.account, "");
    }
    
    public byte[] getSecondTrackData()
    {
      return this.secondTrackData;
    }
    
    public byte[] getFirstTrackData()
    {
      return this.firstTrackData;
    }
    
    public byte[] getThirdTrackData()
    {
      return this.thirdTrackData;
    }
    
    public String getExpiryDate()
    {
      // Needs exactly seven characters: the first four are the expiry date. For example, "1234567"
      // gives "1234". Null, empty or any other length gives "".
      return (this.validService != null) && (!this.validService.equals("")) && (this.validService.length() == 7) ? this.validService.substring(0, 4) : "";
    }
    
    public String getServiceCode()
    {
      // Under the same length rule the service code is the last three characters: "1234567" gives
      // "567".
      return (this.validService != null) && (!this.validService.equals("")) && (this.validService.length() == 7) ? this.validService.substring(4) : "";
    }
    
    public byte[] getKsn()
    {
      return this.ksn;
    }
    
    public byte[] getExtInfo()
    {
      return this.extInfo;
    }
  }
  
  /**
   * Decodes a BCD account number, showing masked 'E' digits as '*' and cutting it at the first 'F' padding digit.
   */
  public static class AccountDecoder
    implements FieldCodec
  {
    @Override
    public Object decode(byte[] data, int offset, int len)
      throws Exception
    {
      // Reads len * 2 digits because each byte carries two BCD digits.
      String ret = ISOUtils.bcd2str(data, offset, len * 2, false).replace('E', '*');
      int index = ret.indexOf('F');
      // Cuts only when 'F' appears after the first character. For example, "6222**1F" becomes
      // "6222**1", while a string that starts with 'F' is returned unchanged.
      if (index > 0) {
        ret = ret.substring(0, index);
      }
      return ret;
    }
    
    @Override
    public byte[] encode(Object obj)
      throws Exception
    {
      // The account field is only ever decoded; any attempt to encode through this codec throws.
      throw new UnsupportedOperationException("not supported this method!");
    }
  }
  
  // Public int constants; FULL_MASK matches the 255 mask that most entries in the algorithm table
  // use.
  public static final class ModeConstants
  {
    public static final int FULL_MASK = 255;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
  }
  
  // Runs when the class is first loaded, after the field initializer that creates the map, so the
  // table is full before any constructor reads it.
  static
  {
    algorithmMapping.put("BY_FULLTRACK_ENCRYPT_MODEL", new AlgorithmSpec(255, 0));
    algorithmMapping.put("BY_FUIOU_MODEL", new AlgorithmSpec(255, 0));
    algorithmMapping.put("BY_UNIONPAY_MODEL", new AlgorithmSpec(255, 1));
    algorithmMapping.put("BY_MINIPAY_MODEL", new AlgorithmSpec(255, 2));
    algorithmMapping.put("BY_ICARDPAY_MODEL", new AlgorithmSpec(255, 3));
    algorithmMapping.put("BY_ALLINPAY_MODEL", new AlgorithmSpec(255, 4));
    algorithmMapping.put("BY_QDONE_MODEL", new AlgorithmSpec(255, 5));
    algorithmMapping.put("BY_99BILL_MODEL", new AlgorithmSpec(1, 6));
    algorithmMapping.put("BY_CHINAUMS_BOX_MODEL", new AlgorithmSpec(255, 7));
    algorithmMapping.put("BY_HEFU_MODEL", new AlgorithmSpec(255, 8));
    algorithmMapping.put("BY_HANDPAY_MODEL", new AlgorithmSpec(2, 9));
    algorithmMapping.put("BY_LAKALA_KAIDIANBAO_MODEL", new AlgorithmSpec(2, 10));
    algorithmMapping.put("BY_GUOTONGFY_MODEL", new AlgorithmSpec(255, 11));
    algorithmMapping.put("BY_DIANYIN_MODEL", new AlgorithmSpec(255, 12));
    algorithmMapping.put("BY_HANXIN_MODEL", new AlgorithmSpec(255, 13));
    algorithmMapping.put("BY_YIFUBAO_MODEL", new AlgorithmSpec(255, 14));
    // This entry shares algorithm id 14 with the one above, but its mask is 2, not 255.
    algorithmMapping.put("BY_EPTOK_MODEL", new AlgorithmSpec(2, 14));
    algorithmMapping.put("BY_SHENGJU_MODEL", new AlgorithmSpec(255, 15));
    algorithmMapping.put("BY_ZHONGFUTONG_MODEL", new AlgorithmSpec(255, 16));
    algorithmMapping.put("BY_EPTOK_MODEL2", new AlgorithmSpec(2, 17));
    // The last two entries use ids 50 and 49, outside the 0 to 17 run used by the entries above.
    algorithmMapping.put("BY_DUKPT_GHL_MODEL", new AlgorithmSpec(1, 50));
    algorithmMapping.put("BY_MCP_MODEL", new AlgorithmSpec(1, 49));
  }
  
  public static class AlgorithmSpec
  {
    /**
     * Stored by both constructors but never read anywhere in this class.
     */
    private int mask;
    private int algorithmId;
    /**
     * Stays 0 unless the three-argument constructor is used.
     */
    private int algorithmMode = 0;
    
    public AlgorithmSpec(int mask, int algorithmId)
    {
      this.mask = mask;
      this.algorithmId = algorithmId;
    }
    
    public AlgorithmSpec(int mask, int algorithmId, int algorithmMode)
    {
      // Delegates first so that mask and algorithmId are set the same way as in the two-argument
      // form, then overrides the mode.
      this(mask, algorithmId);
      this.algorithmMode = algorithmMode;
    }
  }
}
