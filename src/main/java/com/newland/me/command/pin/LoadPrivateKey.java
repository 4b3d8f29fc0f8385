/*
 * Loads an RSA private key, with its CRT parts, into the PIN pad.
 */
package com.newland.me.command.pin;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.module.common.pin.LoadPriKResultCode;
import com.newland.mtype.module.common.pin.LoadPriKType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;

/**
 * Command 1A 0F sends eleven fields: key type and index, a label, then the RSA key as modulus,
 * public and private exponents, the two primes, the two CRT exponents and the CRT coefficient. The
 * reply's one result number is read by getResultCode as success or failure.
 */
@Packet(cmd = { 0x1A, 0x0F }, response = LoadPrivateKey.Response.class)
public class LoadPrivateKey extends AbstractCommand {
	@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "私钥类型")
	private int type;
	@Component(start = 1, maxlen = 1, len = 1, type = NumericType.class, desc = "私钥索引")
	private int index;
	// Label is a string capped at 32 by maxlen.
	@Component(start = 2, maxlen = 32, type = StringType.class, desc = "标签")
	private String label;
	// Modulus and private exponent may take 512 bytes each, the CRT parts half that, 256 each.
	@Component(start = 3, maxlen = 512, type = BinaryType.class, desc = "模")
	private byte[] modulus;
	@Component(start = 4, maxlen = 8, type = BinaryType.class, desc = "公钥指数")
	private byte[] publicExponent;
	@Component(start = 5, maxlen = 512, type = BinaryType.class, desc = "私钥指数")
	private byte[] privateExponent;
	// Prime P; with Q, DP, DQ and QINV these are the CRT parts, each passed through exactly as
	// given.
	@Component(start = 6, maxlen = 256, type = BinaryType.class, desc = "P")
	private byte[] primeP;
	@Component(start = 7, maxlen = 256, type = BinaryType.class, desc = "Q")
	private byte[] primeQ;
	@Component(start = 8, maxlen = 256, type = BinaryType.class, desc = "DP")
	private byte[] exponentP;
	@Component(start = 9, maxlen = 256, type = BinaryType.class, desc = "DQ")
	private byte[] exponentQ;
	@Component(start = 10, maxlen = 256, type = BinaryType.class, desc = "QINV")
	private byte[] coefficient;

	// The label and every array are stored as given, with no null or length checks; the type goes
	// as LoadPriKType's enum position.
	public LoadPrivateKey(LoadPriKType type, int index, String label, byte[] modulus, byte[] publicExponent,
			byte[] privateExponent, byte[] primeP, byte[] primeQ, byte[] exponentP, byte[] exponentQ,
			byte[] coefficient) {
		this.type = type.ordinal();
		this.index = index;
		this.label = label;
		this.modulus = modulus;
		this.publicExponent = publicExponent;
		this.privateExponent = privateExponent;
		this.primeP = primeP;
		this.primeQ = primeQ;
		this.exponentP = exponentP;
		this.exponentQ = exponentQ;
		this.coefficient = coefficient;
	}

	@DataResponse
	public static class Response extends CommandResponse {
		@Component(start = 0, maxlen = 1, len = 1, type = NumericType.class, desc = "结果")
		private int result;

		public LoadPriKResultCode getResultCode() {
			// Result 0 gives SUCCESS, any other value FAILED.
			return result == 0 ? LoadPriKResultCode.SUCCESS : LoadPriKResultCode.FAILED;
		}
	}
}
