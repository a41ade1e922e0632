/*
 * Encrypts and decrypts with Triple DES (desede) using one static key that is decoded from Base64
 * once, when the class loads. encrypt and decrypt work on strings in ECB mode and use Base64 text
 * as the ciphertext form. des3EncodeCBC and des3DecodeCBC work on raw bytes in CBC mode with a
 * fixed eight-byte IV. Each method builds a new key and Cipher per call, and none of them changes
 * the static fields.
 */
package com.pelrofen.exp.sdk.key;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AESEncryptor{

	public final static String keyStr="YWJjZGVmZ2hpamtsbW5vcHFyc3R1dnd4";
	
	/**
	 * DESedeKeySpec reads the first 24 bytes of this array, so the decoded key must be at least 24
	 * bytes long, or every method throws InvalidKeyException.
	 */
	private static byte[] desKey=Base64.decode(keyStr.getBytes(), Base64.DEFAULT);
	
	
	
	/**
	 * Desede uses an 8-byte block, so the CBC IV must be exactly 8 bytes long. Both CBC methods
	 * must use the same IV, or the first decrypted block comes out wrong.
	 */
	private static byte[] iv =new byte[]{1,2,3,4,5,6,7,8};
	/**
	 * 加密方法
	 * @param src 明文
	 * @return Base64 编码的密文
	 */
	public static String encrypt(String key,String src) throws Exception{
		// Using UTF-8 here and in decrypt keeps the round trip exact for non-ASCII text.
		byte[] buf=src.getBytes("UTF-8");
		DESedeKeySpec dks=new DESedeKeySpec(desKey);
		
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
		SecretKey secretKey = keyFactory.generateSecret(dks);
		// PKCS5 padding always adds 1 to 8 bytes, so a 5-byte input gives 8 bytes of ciphertext
		// and an 8-byte input gives 16.
		Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] buf1=cipher.doFinal(buf);
        // Base64.DEFAULT wraps long output with line breaks and adds a trailing newline, and
        // decode accepts that same form back.
        return new String(android.util.Base64.encode(buf1, Base64.DEFAULT),"UTF-8");
	}
	 /**
     * 解密方法
     * @param desStr 密文
     */
    public static String decrypt(String key, String desStr)
            throws Exception {
        byte[] src = android.util.Base64.decode(desStr.getBytes("UTF-8"), Base64.DEFAULT);
        DESedeKeySpec dks = new DESedeKeySpec(desKey);
        
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
        SecretKey secretKey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,  secretKey);
        // A wrong key or corrupt input usually fails the padding check here and throws, rather
        // than returning garbled text.
        byte decryptedData[] = cipher.doFinal(src);
        return new String(decryptedData, "UTF-8");

    }
    /**
     * Takes and returns raw bytes with no Base64 step. The output length is the input length plus
     * 8 minus (length mod 8), so 13 bytes become 16.
     */
    public static   byte[] des3EncodeCBC(byte[] text) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(desKey);
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
        SecretKey deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec ips = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
        byte[] encryptData = cipher.doFinal(text);
        return encryptData;
    }

    /**
     * Reverses des3EncodeCBC only when the same static key and IV were used; the input length must
     * be a multiple of 8.
     */
    public static   byte[] des3DecodeCBC(byte[] encode) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(desKey);
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
        SecretKey deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec ips = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
        byte decryptedData[] = cipher.doFinal(encode);
        return decryptedData;
    }
}
