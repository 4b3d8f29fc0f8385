/*
 * Computes the SHA-512 digest of a string and returns it as hex text, turning a null input or a
 * missing algorithm into a DeviceException whose message is the matching ErrorCodeEnum name.
 */
package unnamed;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.DeviceException;
import com.pnsol.sdk.miura.emv.tlv.ISOUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {
    public static String sha512Hex(String message) throws DeviceException {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            // getBytes uses the platform default charset, so non-ASCII text hashes as that charset
            // encodes it. A null message throws NullPointerException here, which becomes a
            // DeviceException.
            messageDigest.update(message.getBytes());
            return ISOUtil.hexString(messageDigest.digest());
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new DeviceException(ErrorCodeEnum.SHAH_512_HASH_NULL_POINTER_EXCEPTION.toString());
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
            throw new DeviceException(ErrorCodeEnum.SHAH_512_HASH_NO_SUCH_ALGORITHM_EXCEPTION.toString());
        }
    }
}
