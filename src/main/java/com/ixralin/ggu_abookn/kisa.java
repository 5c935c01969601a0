/*
 * Seals and opens server messages. Text is encoded in a charset, run through SEED in CBC mode with
 * PKCS#7 padding under a fixed key and IV, and carried as Base64. seed does the cipher work in
 * both directions. The public methods only convert between strings and bytes, and turn any cipher
 * failure into an empty string. An empty result therefore means either a failure or an empty
 * plaintext.
 */
package com.ixralin.ggu_abookn;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

// 서버 전문 암복호화 (KISA SEED, CBC, PKCS#7, Base64)
public class kisa {
	private static final byte[] pbszUserKey = {
		(byte)0x76, (byte)0x42, (byte)0xAC, (byte)0x6e, (byte)0x5c, (byte)0x8c, (byte)0x11, (byte)0xf2,
		(byte)0x7d, (byte)0x29, (byte)0xb5, (byte)0x4B, (byte)0xbf, (byte)0x3a, (byte)0xA2, (byte)0xb9 };
	private static final byte[] pbszIV = {
		(byte)0x13, (byte)0x57, (byte)0x9b, (byte)0xdf, (byte)0x24, (byte)0x68, (byte)0xac, (byte)0xe0,
		(byte)0x31, (byte)0x75, (byte)0xb9, (byte)0xfd, (byte)0x42, (byte)0x86, (byte)0xca, (byte)0x0e };

	/**
	 * Builds a fresh cipher on every call, so no cipher state carries between calls. getOutputSize
	 * is only an upper bound. len counts the bytes actually produced, and the copy trims to it.
	 * For example, 5 plaintext bytes pad to one 16-byte block, which Base64 turns into 24
	 * characters.
	 */
	private static byte[] seed(boolean encrypt, byte[] in) throws Exception
	{
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(pbszUserKey), pbszIV));
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		// When encrypting, doFinal adds the padding. When decrypting, it checks and strips the
		// padding, and throws if the padding is bad.
		len += cipher.doFinal(out, len);
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}

	// EUC-KR 평문 -> 암호문
	public String sencrypt(String str) throws UnsupportedEncodingException
	{
		// The encoding runs outside the try, so an unsupported charset propagates to the caller
		// while cipher errors become "".
		byte[] plain = str.getBytes("EUC-KR");
		try {
			// NO_WRAP keeps the whole Base64 text on one line with no line breaks.
			return Base64.encodeToString(seed(true, plain), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	// 암호문 -> EUC-KR 평문 (복호화 실패시 "")
	public String sdecrypt(String str) throws UnsupportedEncodingException
	{
		return decrypt(str, "EUC-KR");
	}

	// 암호문 -> UTF-8 평문 (복호화 실패시 "")
	public String sdecryptutf(String str) throws UnsupportedEncodingException
	{
		return decrypt(str, "UTF-8");
	}

	private String decrypt(String str, String charset) throws UnsupportedEncodingException
	{
		byte[] plain;
		try {
			// trim drops surrounding whitespace, such as a trailing newline in the response,
			// before decoding.
			plain = seed(false, Base64.decode(str.trim(), Base64.DEFAULT));
		} catch (Exception e) {
			return "";
		}
		// The charset must match the one the sender encoded with. A mismatch gives garbled text,
		// not an exception.
		return new String(plain, charset);
	}
}
