/*
 * Encodes bytes to Base64 text with '=' padding and decodes it back, using two lookup tables
 * filled once in the static initializer. decode first strips spaces, tabs, CR and LF. It rejects a
 * length that is not a multiple of four and accepts padding only in the last quartet. Both methods
 * return null for null input.
 */
package app.util;

public class Base64Codec {

	/**
	 * Maps each 6-bit value from 0 to 63 to A-Z, then a-z, then 0-9, then '+' and '/'.
	 */
	public static final char[] encodeTable = new char[64];

	/**
	 * Decoder table
	 */
	public static final byte[] decodeTable = new byte[128];

	/**
	 * Initializer for Encoder and Decoder tables.
	 */
	static {
		int i;
		int j;
		// Every ASCII code starts as -1, the marker that isValidBase64Char treats as outside the
		// alphabet.
		for (i = 0; i < 128; i++) {
			decodeTable[i] = -1;
		}

		for (i = 'Z'; i >= 'A'; i--) {
			decodeTable[i] = (byte) (i - 'A');
		}

		for (i = 'z'; i >= 'a'; i--) {
			decodeTable[i] = (byte) (i - 'a' + 26);
		}

		for (i = '9'; i >= '0'; i--) {
			decodeTable[i] = (byte) (i - '0' + 52);
		}

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;

		for (i = 0; i <= 25; i++) {
			encodeTable[i] = (char) ('A' + i);
		}

		for (i = 26, j = 0; i <= 51; i++, j++) {
			encodeTable[i] = (char) ('a' + j);
		}

		for(i = 52, j = 0; i <= 61; i++, j++) {
			encodeTable[i] = (char) ('0' + j);
		}

		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	public static boolean isWhitespace(char chr) {
		return ((chr == ' ') || (chr == '\r') ||
				(chr == '\n') || (chr == '\t'));
	}

	public static boolean isPadding(char chr) {
		return ((chr == '='));
	}

	public static boolean isValidBase64Char(char chr) {
		// The chr < 128 test comes first, so characters beyond ASCII never index past the
		// 128-entry decodeTable.
		return ((chr < 128) && (decodeTable[chr] != -1));
	}

	/**
	 * Shifts non-whitespace chars to the front of the same array and returns their count. Entries
	 * past that count are left stale, so "QQ= =" yields 4.
	 */
	public static int removeWhitespace(char[] input) {
		if (input == null) {
			return 0;
		}

		int index = 0;
		int realIndex = 0;
		for (int size = input.length; index < size; index++) {
			if (isWhitespace(input[index]) == false) {
				input[realIndex++] = input[index];
			}
		}

		return realIndex;
	}

	public static byte[] decode(String input) {
		if (input == null) {
			return null;
		}

		char[] data = input.toCharArray();
		int len = removeWhitespace(data);
		if (len % 4 != 0) {
			return null;
		}

		int numberQuadruple = len / 4;
		if (numberQuadruple == 0) {
			return new byte[0];
		}

		// The buffer is sized for full quadruples and is trimmed below when the last quadruple
		// turns out to be padded.
		byte decodedData[] = new byte[numberQuadruple * 3];

		int i = 0;
		int index = 0;
		// Every quadruple but the last must be four alphabet characters, since padding is allowed
		// only in the last one.
		for (; i < numberQuadruple - 1; i++) {
			char b1, b2, b3, b4;
			b1 = data[index++];
			b2 = data[index++];
			b3 = data[index++];
			b4 = data[index++];
			if(isValidBase64Char(b1) == false || isValidBase64Char(b2) == false ||
					isValidBase64Char(b3) == false || isValidBase64Char(b4) == false) {
				return null;
			}

			byte d1 = decodeTable[b1];
			byte d2 = decodeTable[b2];
			byte d3 = decodeTable[b3];
			byte d4 = decodeTable[b4];

			// The four 6-bit values pack into three bytes: 6+2 bits make byte 1, 4+4 bits make
			// byte 2, and 2+6 bits make byte 3.
			decodedData[i*3]   = (byte) ((d1 << 2) | (d2 >> 4));
			decodedData[i*3+1] = (byte) (((d2 & 0x0f) << 4) | ((d3 >> 2) & 0x0f));
			decodedData[i*3+2] = (byte) ((d3 << 6) | d4);

		}

		char b1, b2, b3, b4;
		byte d1, d2, d3, d4, decodedLen;

		b1 = data[index++];
		b2 = data[index++];
		b3 = data[index++];
		b4 = data[index++];
		if (isValidBase64Char(b1) == false || isValidBase64Char(b2) == false) {
			return null;
		}

		d1 = decodeTable[b1];
		d2 = decodeTable[b2];
		if(isValidBase64Char(b3) && isValidBase64Char(b4)) {
			decodedLen = 3;
			d3 = decodeTable[b3];
			d4 = decodeTable[b4];
			decodedData[i*3] = (byte) ((d1 << 2) | (d2 >> 4));
			decodedData[i*3+1] = (byte) (((d2 & 0x0f) << 4) | ((d3 >> 2) & 0x0f));
			decodedData[i*3+2] = (byte) ((d3 << 6) | d4);
			return decodedData;
		} else if(isPadding(b3) && isPadding(b4)) {
			decodedLen = 1;
			d2 = decodeTable[b2];

			if ((d2 & 0x0f) != 0) {
				return null;
			}

			byte output[] = new byte[i * 3 + decodedLen];
			System.arraycopy(decodedData, 0, output, 0, i * 3);
			output[i * 3] = (byte) (d1 << 2 | (d2 >> 4));
			return output;
		} else if(isPadding(b4)) {
			decodedLen = 2;
			d3 = decodeTable[b3];
			if ((d3 & 0x03) != 0) return null;
			byte output[] = new byte[i * 3 + decodedLen];
			System.arraycopy(decodedData, 0, output, 0, i * 3);
			output[i * 3] = (byte) (d1 << 2 | (d2 >> 4));
			output[i * 3 + 1] = (byte) (((d2 & 0x0f) << 4) | ((d3 >> 2) & 0x0f));
			return output;
		}

		return null;
	}

	public static String encode(byte[] input) {
		if (input == null) {
			return null;
		}

		int bitsLength = 8 * input.length;
		if (bitsLength == 0) {
			return "";
		}

		// numberQuartet rounds up. For example, 4 bytes are 32 bits: one full triplet plus one
		// padded quartet, so 8 output chars.
		int numberTriplet = bitsLength / 24;
		int numberQuartet;
		if (bitsLength % 24 != 0) {
			numberQuartet = numberTriplet + 1;
		} else {
			numberQuartet = numberTriplet; 
		}

		char encodedData[] = new char[numberQuartet * 4];
		int i = 0, InputIndex = 0, outputIndex = 0;
		byte b1, b2, b3, result, b2Four, b1Two,
				result2D, result2F, result2C;

		for(; i < numberTriplet; i++) {
			b1 = input[InputIndex++];
			b2 = input[InputIndex++];
			b3 = input[InputIndex++];

			b2Four = (byte) (b2 & 0x0f);
			b1Two = (byte) (b1 & 0x03);

			result = (byte) (b1 >> 2);
			// Java's >> sign-extends a negative byte, so XOR clears the copied sign bits. For
			// example, 0xFF >> 2 is still 0xFF, and XOR 0xc0 leaves 0x3F, which is index 63.
			if((b1 & 0x80) != 0) {
				result = (byte) (result ^ 0xc0);
			}
			result2D = (byte) (b2 >> 4);
			if((b2 & 0x80) != 0) {
				result2D = (byte) (result2D ^ 0xf0);
			}

			result2C = (byte) (b3 >> 6);
			if((b3 & 0x80) != 0) {
				result2C = (byte) (result2C ^ 0xfc);
			}

			encodedData[outputIndex++] = encodeTable[result];
			encodedData[outputIndex++] = encodeTable[b1Two << 4 | result2D];
			encodedData[outputIndex++] = encodeTable[b2Four << 2 | result2C];
			encodedData[outputIndex++] = encodeTable[b3 & 0x3f];
		}

		// One leftover byte gives two chars plus "==", and two leftover bytes give three chars
		// plus "=". The shifts b1Two << 4 and b2Four << 2 fill the low bits with zeros.
		if (bitsLength % 24 == 8) {
			b1 = input[InputIndex];
			b1Two = (byte) (b1 & 0x03);
			result = (byte) (b1 >> 2);
			if ((b1 & 0x80) != 0) {
				result = (byte) (result ^ 0xc0);
			}
			encodedData[outputIndex++] = encodeTable[result];
			encodedData[outputIndex++] = encodeTable[b1Two << 4];
			encodedData[outputIndex++] = '=';
			encodedData[outputIndex++] = '=';
		} else if (bitsLength % 24 == 16) {
			b1 = input[InputIndex++];
			b2 = input[InputIndex];
			b2Four = (byte) (b2 & 0x0f);
			b1Two = (byte) (b1 & 0x03);
			result = (byte) (b1 >> 2);
			if((b1 & 0x80) != 0){
				result = (byte) (result ^ 0xc0);
			}
			result2F = (byte) (b2 >> 4);
			if((b2 & 0x80) != 0) {
				result2F = (byte) (result2F ^ 0xf0);
			}
			encodedData[outputIndex++] = encodeTable[result];
			encodedData[outputIndex++] = encodeTable[(b1Two << 4) | result2F];
			encodedData[outputIndex++] = encodeTable[b2Four << 2];
			encodedData[outputIndex++] = '=';
		}

		return new String(encodedData);
	}
}
