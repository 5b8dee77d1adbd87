/*
 * Decrypts one stream into another in one of two ways: by inverting every bit of every byte, or
 * with DES in CBC mode with PKCS5 padding, a key made from the password's bytes and the class's iv
 * array. Both paths read in chunks and write as they go, and neither closes the streams.
 */
package com.cydelor.challenge.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 该类提供从输入流读取数据、解密后写入输出流的方法: 按字节取反解密, 或使用DES/CBC按密码解密.
 */
public class CipherUtil
{
	/**
	 * 加密解密用的向量数据
	 */
	private static byte[] iv = {1,2,3,4,5,6,7,8};

	/**
	 * 加密方式
	 */
	private static String type = "DES";

	public void decrypt(InputStream in, OutputStream out) throws IOException {
		// Bit inversion is its own inverse, so the same routine turns its output back into its
		// input.
		crypt(in,out);
	}

	public void decrypt(InputStream in, OutputStream out, String password)
			throws GeneralSecurityException, IOException {
		// Create and initialize the decryption engine
		Key key = getKey(password);
		Cipher cipher = Cipher.getInstance(type + "/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

		// Read the ciphertext bytes from the InputStream, decrypt them, and
		// write the cleartext bytes to the OutputStream
		crypt(in, out, cipher);
	}

	// 按字节取反
	private static void crypt(InputStream in, OutputStream out) throws IOException {
		int result;
		byte[] data = new byte[1024];
		while(true) {
			result = in.read(data);
			if (result == -1) {
				break;
			}
			for (int i = 0; i < result; i++) {
				// XOR with 0xFFFFFFFF flips all eight bits of the byte, e.g. 0x0F becomes 0xF0.
				data[i] = (byte) (data[i] ^ 0xFFFFFFFF);
			}
			out.write(data,0,result);
		}
	}

	// 解密用
	private static void crypt(InputStream in, OutputStream out, Cipher cipher) throws IOException, GeneralSecurityException {
		// Get a buffer size that is a multiple of the cipher block size
		int blockSize = cipher.getBlockSize() * 1000;
		// DES blocks are 8 bytes, so chunks are 8,000 bytes; getOutputSize sizes the output buffer
		// for one full chunk.
		int outputSize = cipher.getOutputSize(blockSize); // Leave room for
															// padding
		byte[] inBytes = new byte[blockSize]; // The bytes read from input
		byte[] outBytes = new byte[outputSize]; // The bytes to write to output
		int inLength = 0; // How many bytes were read
		boolean more = true; // Are there more bytes to read?

		// Read bytes from input stream, decrypt them, and write them
		// to output
		while (more) {
			inLength = in.read(inBytes);
			// The loop stops at the first read shorter than a full chunk. Those bytes, or none
			// when read returned -1, go to doFinal, which removes the padding.
			if (inLength == blockSize) {
				int outLength = cipher.update(inBytes, 0, blockSize, outBytes);
				out.write(outBytes, 0, outLength);
			} else
				more = false;
		}

		// Tell the cipher we're done decrypting and write what is left.
		if (inLength > 0)
			outBytes = cipher.doFinal(inBytes, 0, inLength);
		else
			outBytes = cipher.doFinal();
		out.write(outBytes);
	}

	private static Key getKey(String password) throws GeneralSecurityException {
		SecretKeySpec skey;
		// The password's bytes, in the platform default charset, become the key as they are.
		skey = new SecretKeySpec(password.getBytes(), type);
		return skey;
	}
}
