/*
 * Derives a salt from a file's contents. computeCRC32 reads the file or stream into an 8-digit hex
 * CRC-32, and getSalt joins the host, that CRC and the caller's salt. shuffleBits then rotates and
 * inverts each byte of the joined text, and hashAString returns its SHA-256 as 64 lowercase hex
 * characters. Intermediate values are printed to standard output.
 */
package com.pritavex.utilities.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class TUUploadSaltGenerator {

	private static String computeCRC32(File file) {
		// Returned on a read error; an empty file gives "00000000", so the two cases differ.
		String crc32String = "0";
		try (InputStream inputStream = new FileInputStream(file)) {

			CRC32 crc = new CRC32();
			int cnt;
			byte[] buffer = new byte[65536];
			while ((cnt = inputStream.read(buffer)) != -1) {
				crc.update(buffer, 0, cnt);
			}
			long lngCRC = crc.getValue();
			System.out.println("CRC code is " + lngCRC);
			// Zero-padded lowercase hex of the 32-bit value, so 305419896 becomes "12345678".
			crc32String = String.format("%08x", lngCRC);
			System.out.println("CRC code is " + crc32String);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return crc32String;
	}

	/**
	 * Reads from the stream's current position and closes the stream after the last read.
	 */
	private static String computeCRC32(FileInputStream inputStreamConstant) {
		String crc32String = "0";
		try {

			CRC32 crc = new CRC32();
			int cnt;
			byte[] buffer = new byte[65536];
			while ((cnt = inputStreamConstant.read(buffer)) != -1) {
				crc.update(buffer, 0, cnt);
			}
			long lngCRC = crc.getValue();
			System.out.println("CRC code is " + lngCRC);
			inputStreamConstant.close();
			crc32String = String.format("%08x", lngCRC);
			System.out.println("CRC code is " + crc32String);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return crc32String;
	}

	public static String getSalt(File file, String host, String salt) {
		String result = (host + computeCRC32(file) + salt);

		//Shuffle the bits
		byte[] shuffledBytes = shuffleBits(result.getBytes());

		String finalResult = hashAString(shuffledBytes);
		// hashAString returns null only when SHA-256 is unavailable, and getSalt then returns
		// null.
		if (finalResult != null) {
			finalResult = finalResult.toLowerCase();
		}
		return finalResult;
	}

	public static String getSalt(FileInputStream inputStreamConstant, String host, String salt) {
		String result = (host + computeCRC32(inputStreamConstant) + salt);

		//Shuffle the bits
		byte[] shuffledBytes = shuffleBits(result.getBytes());

		String finalResult = hashAString(shuffledBytes);
		if (finalResult != null) {
			finalResult = finalResult.toLowerCase();
		}
		return finalResult;
	}

	private static String hashAString(byte[] bytes) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");

			byte[] mdbytes = md.digest(bytes);

			//convert the byte to String
			StringBuilder sb = new StringBuilder(mdbytes.length * 2);
			for (byte b : mdbytes) {
				// Formatter renders a negative byte as its unsigned value, so each byte yields
				// exactly two digits.
				sb.append(String.format("%02X", b));
			}
			String result = sb.toString();
			System.out.println("hash (" + result.length() + "): " + result);
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Rotates the byte right: for 0x81 by 1, a is 0x40 and b keeps 0x80 after the cast, giving
	 * 0xC0. Position 0 returns the byte unchanged, and positions of magnitude 8 or more are
	 * reduced mod 8.
	 */
	public static byte rightRotateBits(byte num, int positions) {
		if (positions >= 8 || positions <= -8) {
			positions = positions % 8;
		}
		// Masked to the byte's 8 bits, so a set high bit shifts in zeros, not copies of itself.
		byte a = (byte) ((num & 0xFF) >> positions);
		byte b = (byte) (num << (8 - (positions)));
		return (byte) (a | b);
	}

	/**
	 * Byte i is rotated right by i and then inverted, so "ab" gives 0x9E (0x61 inverted) and 0xCE
	 * (0x62 rotated to 0x31, then inverted); empty input yields one zero byte.
	 */
	private static byte[] shuffleBits(byte[] input) {
		byte[] bytesShuffled;

		if (input.length == 0) {
			bytesShuffled = new byte[1];
		} else {
			bytesShuffled = new byte[input.length];

			for (int i = 0; i < input.length; i++) {
				byte byteCurrent = rightRotateBits(input[i], i);
				byteCurrent = (byte) ~byteCurrent;
				bytesShuffled[i] = byteCurrent;
			}
		}
		return bytesShuffled;
	}
}
