/*
 * Computes an HMAC-SHA1 of the plain text under the given key and returns only the first 16 bytes
 * of the 20-byte MAC, giving a 128-bit integrity code.
 */
package com.velvera.ipmi.algo;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HMAC_SHA1_128 extends IntegrityAlgorithm
{

	@Override
	public byte[] code(byte[] key, byte[] plainText)
	{
		byte[] result = null;
		
		try
		{
			// 宣告Mac及SecretKey,trunc SHA1 填入SHA1
			Mac hmacSHA1 = Mac.getInstance("HmacSHA1");
			SecretKey sks = new SecretKeySpec(key, "HmacSHA1");
			
			hmacSHA1.init(sks);
			result = hmacSHA1.doFinal(plainText);
		}
		catch (IllegalStateException ex)
		{
		}
		catch (InvalidKeyException ex)
		{
		}
		catch (NoSuchAlgorithmException ex)
		{
		}
		
		byte[] truncated = new byte[16]; // 取128-bits
		
		// Bytes 0 to 15 of the 20-byte SHA-1 MAC are kept, and the last 4 bytes are dropped.
		System.arraycopy(result, 0, truncated, 0, 16);
		
		return truncated;
	}
}
