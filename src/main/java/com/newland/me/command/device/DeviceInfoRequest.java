/*
 * Asks the device for its identity and status and exposes the reply as a DeviceInfo. The request
 * carries a single one-byte reserved field. The reply fills DeviceInfoPayload with a
 * personalization byte, an application version byte, a feature byte, CSN, KSN, a two-byte product
 * id and extra info. getDeviceInfo wraps those fields in an anonymous DeviceInfo that computes
 * each answer from them on demand. Key-load flags come from bits of the personalization byte, and
 * support flags come from the feature byte through hasFeature. The product id is mapped to a
 * DeviceType by DeviceTypeCodec.
 */
package com.newland.me.command.device;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.ByteType;
import com.newland.me.command.type.FixedStringType;
import com.newland.me.command.type.NumericType;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceType;
import com.newland.mtype.common.Const;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtypex.codec.FieldCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.message.CommandDefine;
import com.newland.mtypex.message.CommandResponse;
import com.newland.mtypex.message.MessageField;
import com.newland.mtypex.message.ResponseEntity;

import java.util.Arrays;

@CommandDefine(code = { 0x11, 0x01 }, response = DeviceInfoRequest.DeviceInfoPayload.class)
public class DeviceInfoRequest extends AbstractCommand {

    private static DeviceLogger logger = DeviceLoggerFactory.getLogger(DeviceInfoRequest.class);

    // The reserved array is stored as given. Its field allows at most one byte.
    public DeviceInfoRequest(byte[] reserved) {
        this.reserved = reserved;
    }

    @MessageField(description = "预留", index = 0, maxLength = 1, fixedLength = 1, codec = BinaryType.class)
    byte[] reserved;

    @ResponseEntity
    public static class DeviceInfoPayload extends CommandResponse {

        /**
         * 判断特性是否支持
         * @param featureIndex 位index 1-8
         * @return 是否支持
         */
        private boolean hasFeature(int featureIndex) {
            if (deviceState == null) {
                throw new UnsupportedOperationException("hardware not support this method yet!");
            }
            // Feature 1 is the most significant bit and feature 8 the least. For example, with
            // deviceState 0xA0 (160), feature 1 gives 160 >> 7 = 1, which is true. Feature 2 gives
            // 160 >> 6 = 2, and 2 & 1 = 0, which is false. Indexes outside 1–8 shift by a negative
            // or over-large amount, so the result does not match a real bit.
            return ((deviceState >> (8 - featureIndex)) & 1) == 1;
        }

        @MessageField(description = "设备个人化状态", index = 0, maxLength = 1, fixedLength = 1, codec = ByteType.class)
        private byte personalizationState;

        @MessageField(description = "应用版本", index = 1, maxLength = 1, fixedLength = 1, codec = ByteType.class)
        private byte appVersion;

        /**
         * Held as an Integer rather than an int. hasFeature throws UnsupportedOperationException
         * when it is null.
         */
        @MessageField(description = "设备状态", index = 2, maxLength = 1, fixedLength = 1, codec = NumericType.class)
        private Integer deviceState;

        /**
         * CSN and KSN are variable-length strings of at most 24 and 40 bytes. pid is always
         * exactly two bytes.
         */
        @MessageField(description = "客户序列号（CSN）", index = 3, maxLength = 24, codec = FixedStringType.class)
        private String csn;
        @MessageField(description = "密钥序列号（KSN）", index = 4, maxLength = 40, codec = FixedStringType.class)
        private String ksn;

        @MessageField(description = "产品ID", index = 5, maxLength = 2, fixedLength = 2, codec = BinaryType.class)
        private byte[] pid;

        @MessageField(description = "附加信息域", index = 6, maxLength = 40, codec = BinaryType.class)
        private byte[] extInfo;

        /**
         * Created once per payload and used only by getPID to turn the two pid bytes into a
         * DeviceType.
         */
        private final DeviceTypeCodec deviceTypeCodec = new DeviceTypeCodec();

        public DeviceInfo getDeviceInfo() {
            // The anonymous object keeps no copies of its own. Every getter reads the payload's
            // current fields, so a payload that changes after this call also changes the answers.
            return new DeviceInfo() {


                @Override
                public String getSN() {
                    // The device reply has no serial number, vendor id, firmware version, boot
                    // version or UDID. These getters return empty strings, and getCustomSN returns
                    // null.
                    return "";
                }

                @Override
                public String getVID() {
                    return "";
                }

                @Override
                public String getFirmwareVer() {
                    return "";
                }

                @Override
                public String getBootVersion() {
                    return "";
                }

                @Override
                public String getUdid() {
                    return "";
                }

                @Override
                public boolean isMainkeyLoaded() {
                    // Bit 0 (value 1) of the personalization byte marks the main key as loaded,
                    // and bit 1 (value 2) the working key.
                    return (personalizationState & 1) != 0;
                }

                @Override
                public boolean isWorkingkeyLoaded() {
                    return (personalizationState & 2) != 0;
                }

                @Override
                public boolean isDUKPTkeyLoaded() {
                    // Bit 2 (value 4) marks the DUKPT key.
                    return (personalizationState & (1 << 2)) != 0;
                }

                @Override
                public boolean isFactoryModel() {
                    // The byte -1 is 0xFF. In that state all three key-loaded checks above also
                    // report true.
                    return personalizationState == -1;
                }

                @Override
                public String getCustomSN() {
                    return null;
                }

                @Override
                public String getAppVer() {
                    // The byte is printed as two upper-case hex digits: 0x1A gives "1A". A
                    // negative byte such as 0xF0 gives "F0" rather than a sign, because %X formats
                    // a Byte as unsigned.
                    return String.format("%02X", appVersion);
                }

                @Override
                public String getCSN() {
                    return csn;
                }

                @Override
                public String getKSN() {
                    return ksn;
                }

                @Override
                public boolean isSupportAudio() {
                    // The features run from bit 7 down to bit 0 in this order: audio, Bluetooth,
                    // offline, magnetic card, IC card, contactless (QuickPass), print, LCD. Each
                    // of these calls throws when deviceState is null.
                    return hasFeature(1);
                }

                @Override
                public boolean isSupportBlueTooth() {
                    return hasFeature(2);
                }

                @Override
                public boolean isSupportOffLine() {
                    return hasFeature(3);
                }

                @Override
                public boolean isSupportMagCard() {
                    return hasFeature(4);
                }

                @Override
                public boolean isSupportICCard() {
                    return hasFeature(5);
                }

                @Override
                public boolean isSupportQuickPass() {
                    return hasFeature(6);
                }

                @Override
                public boolean isSupportPrint() {
                    return hasFeature(7);
                }

                @Override
                public boolean isSupportLCD() {
                    return hasFeature(8);
                }

                @Override
                public boolean isSupportUSB() {
                    // USB support is reported as true without reading any reply field.
                    return true;
                }

                @Override
                public DeviceType getPID() {
                    DeviceType deviceType;
                    if (pid == null) {
                        deviceType = DeviceType.UNKNOWN;
                    } else {
                        try{
                            // Any exception from the codec is swallowed and reported as UNKNOWN,
                            // just like a missing pid.
                            deviceType = (DeviceType) deviceTypeCodec.decode(pid, 0, 2);
                        }catch(Exception e){
                            deviceType = DeviceType.UNKNOWN;
                        }
                    }

                    return deviceType;
                }

                @Override
                public byte[] getPIDNums() {
                    // Returns the pid field itself, so changing the returned array changes what
                    // getPID decodes.
                    return pid;
                }
                @Override
                public String toString() {
                	// The summary calls every getter, including the feature checks. A reply
                	// without deviceState therefore makes toString throw
                	// UnsupportedOperationException as well.
                	String deviceInfo = "deviceInfo:[";
                	String sn = "sn:" + getSN() + ",";
                	String isFM = "isFactoryModel:" + isFactoryModel() + ",";
                	String isMLK = "isMainkeyLoaded:" + isMainkeyLoaded() + ",";
                	String isWLK = "isWorkingkeyLoaded:" + isWorkingkeyLoaded() + ",";
                	String isDUK = "isDUKPTkeyLoaded" + isDUKPTkeyLoaded() + ",";
                	String udid = "udid:" + getUdid() + ",";
                	String appVer = "appVer:" + getAppVer() + ",";
                	String csn = "csn:" + getCSN() + ",";
                	String ksn = "ksn:" + getKSN() + ",";
                	String pid = "pid:" + getPID() + ",";
                	String vid = "vid:" + getVID() + ",";
                	String customSN = "customSN:" + getCustomSN() + ",";
                	String isSA = "isSupportAudio:" + isSupportAudio() + ",";
                	String isSBT = "isSupportBlueTooth:" + isSupportBlueTooth() + ",";
                	String isSUSB = "isSupportUSB:" + isSupportUSB() + ",";
                	String isSMC = "isSupportMagCard:" + isSupportMagCard() + ",";
                	String isSIC = "isSupportICCard:" + isSupportICCard() + ",";
                	String isSQP = "isSupportQuickPass:" + isSupportQuickPass() + ",";
                	String isSPR = "isSupportPrint:" + isSupportPrint() + ",";
                	String isSLCD = "isSupportLCD:" + isSupportLCD() + ",";
                	String firmwareVer = "firmwareVer:" + getFirmwareVer() + "]";
                	
                	return deviceInfo + sn + isFM + isMLK + isWLK + isDUK + udid + appVer + csn + ksn
                			+ pid + vid + customSN + isSA + isSBT + isSUSB + isSMC + isSIC + isSQP
                			+ isSPR + isSLCD + firmwareVer;
                }
            };
        }
    }

    // Decode-only field codec that maps a product-id byte array to a DeviceType.
    public static class DeviceTypeCodec implements FieldCodec {


        @Override
        public Object decode(byte[] src, int offset, int length) throws Exception {
            // The whole src array is compared against each known product id, and offset and length
            // are ignored. A match needs the exact length and bytes; anything else, including
            // null, falls through to UNKNOWN.
            if (Arrays.equals(Const.PidLists.ME30, src)) {
                return DeviceType.ME30;
            } else if (Arrays.equals(Const.PidLists.ME31, src)) {
                return DeviceType.ME31;
            } else if (Arrays.equals(Const.PidLists.ME11, src)) {
                return DeviceType.ME11;
            } else if (Arrays.equals(Const.PidLists.IM81, src)){
                return DeviceType.IM81;
            } else if (Arrays.equals(Const.PidLists.ME30C, src)){
                return DeviceType.ME30C;
            } else if (Arrays.equals(Const.PidLists.ME30S, src)){
                return DeviceType.ME30S;
            } else if (Arrays.equals(Const.PidLists.ME31_NEW, src)){
                return DeviceType.ME31_NEW;
            }else {
                return DeviceType.UNKNOWN;
            }
        }

        @Override
        public byte[] encode(Object value) throws Exception {
            // Encoding a DeviceType back to bytes is not supported and always throws.
            throw new UnsupportedOperationException("not support this method!");
        }
    }

}
