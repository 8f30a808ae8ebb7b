/*
 * Decodes a Base64 byte string, decrypts the result with XXTEA and returns the plaintext up to the
 * first zero byte as a String. decrypt sizes its buffers with getDecodedLength, decodes with
 * decodeBase64Blocks, and passes the bytes to decryptBlocks. decryptBlocks copies them and calls
 * xxteaTransform with a negative word count, which selects decryption. The caller's key is used
 * when it is non-null, otherwise the KEY field. Each 32-bit word is held in a long and masked to
 * stay unsigned.
 */
package com.jalvatia.hound.monitor;

/**
 * BASE64 解码后使用 xxTEA 解密
 */

public class TeaBase64Decryptor {
    // 默认密钥（占位）
    private long[] KEY = {0x00000000L, 0x00000000L, 0x00000000L, 0x00000000L};
    private String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    // 返回某一个字符在ALPHABET的索引值
    private byte decodeBase64Char(byte theChar) {
        // Characters outside the alphabet, including "=" padding, decode to 0.
        int aux = ALPHABET.indexOf(theChar);
        if (aux != -1) {
            return (byte) aux;
        }

        return 0;
    }

    // 获取BASE64解码后的字符数组的长度
    private int getDecodedLength(byte[] encodedBytes, byte[] out) {
        if (encodedBytes != null && out != null && encodedBytes.length > 0) {
            return decodeBase64Blocks(out, encodedBytes, encodedBytes.length);
        } else if (encodedBytes != null) {
            int size = encodedBytes.length;
            if (size == 0) {
                return size;
            }

            return ((size / 4 + (size % 4 == 0 ? 0 : 1)) * 3);
        }

        return 0;
    }

    // BASE64解码
    private int decodeBase64Blocks(byte[] plain, byte[] base64, int base64Size) {
        int startBit = 0;
        int index = 0;
        plain[index] = 0;
        if (base64[index] == 0) {
            return 0;
        }

        while (true) {
            byte temp1 = decodeBase64Char(base64[index++]);
            byte temp2 = decodeBase64Char(base64[index++]);
            byte temp3 = decodeBase64Char(base64[index++]);
            byte temp4 = decodeBase64Char(base64[index++]);

            // Form the first byte
            plain[startBit++] = (byte) ((temp1 << 2) | (temp2 >> 4));

            // Form the second byte
            plain[startBit++] = (byte) ((temp2 << 4) | (temp3 >> 2));

            // Form the third byte
            plain[startBit++] = (byte) ((temp3 << 6) | temp4);

            // 遇到填充字符即结束
            if (!isBase64Char(base64[index - 3])) {
                return startBit - 2;
            } else if (!isBase64Char(base64[index - 2])) {
                return startBit - 2;
            } else if (!isBase64Char(base64[index - 1])) {
                return startBit - 1;
            }

            while (index < base64.length &&
                    base64[index] != 0 &&
                    (base64[index] == '\r' || base64[index] == '\n')) {
                index++;
            }

            // The loop ends only when this reaches exactly 0 or padding is found, so the input is
            // expected to be whole four-character groups.
            base64Size -= 4;

            if (base64Size == 0) {
                return startBit;
            }
        }
    }

    // xxTEA 的混合运算
    private long mixXxtea(long y, long z, long sum, int p, long[] v, int e) {
        return ((((z >> 5) ^ (y << 2)) + ((y >> 3) ^ (z << 4))) ^
                ((sum ^ y) + (v[(p & 3) ^ e] ^ z)));
    }

    /**
     * Assembles word number index from bytes 4*index to 4*index+3, least significant first: bytes
     * 01 02 03 04 give 0x04030201. The top byte is cast to long before shifting, so bit 31 does
     * not sign-extend.
     */
    private long readLongLE(byte[] data, int index) {
        return (long) (data[index * 4 + 3] & 0xff) << 24 |
                ((data[index * 4 + 2] & 0xff) << 16) |
                ((data[index * 4 + 1] & 0xff) << 8) |
                (data[index * 4 + 0] & 0xff);
    }

    /**
     * Stores the low 32 bits of value back, least significant byte first.
     */
    private void writeLongLE(byte[] data, long value, int index) {
        data[index * 4 + 3] = (byte) ((int) value >> 24);
        data[index * 4 + 2] = (byte) (((int) value >> 16) & 0xff);
        data[index * 4 + 1] = (byte) (((int) value >> 8) & 0xff);
        data[index * 4 + 0] = (byte) ((int) value & 0xff);
    }

    /**
     * A positive n encrypts n words, and n below -1 decrypts -n words; for -1, 0 and 1 the words
     * are rewritten unchanged. The number of rounds is 6 + 52/n, so 4 words give 19 rounds.
     * Decryption starts the sum at rounds times the delta, masked to 32 bits, and subtracts the
     * delta after each round.
     */
    private void xxteaTransform(byte[] data, int n, long[] key) {
        long[] v0 = new long[Math.abs(n)];
        for (int i = 0; i < v0.length; i++) {
            v0[i] = readLongLE(data, i);
            v0[i] = v0[i] & 0xffffffffL; //按4个字节合并
        }

        long h;
        int rounds;
        long sum;
        int p, e;
        if (n > 1) {  //加密
            /* Encoding Part */

            rounds = 6 + 52 / n;
            sum = 0;
            h = v0[n - 1];

            do {
                sum += 0x9e3779b9L;
                e = (int) ((sum >> 2) & 3);
                for (p = 0; p < n - 1; p++) {
                    long dy = v0[p + 1];
                    h = v0[p] += mixXxtea(dy, h, sum, p, key, e);
                }
                long dy = v0[0];
                h = v0[n - 1] += mixXxtea(dy, h, sum, p, key, e);
            } while (--rounds != 0);

        } else if (n < -1) {
            /* Decoding Part */
            n = -n;
            rounds = 6 + 52 / n;
            sum = rounds * 0x9e3779b9L & 0xffffffffL;
            h = v0[0];
            do {
                e = (int) ((sum >> 2) & 3);
                for (p = n - 1; p > 0; p--) {
                    long dy = v0[p - 1];
                    if (dy < 0x00) dy = dy & 0xffffffffL;
                    long temp = mixXxtea(h, dy, sum, p, key, e);
                    if (temp < 0) temp = temp & 0xffffffffL;
                    v0[p] -= temp;
                    if (v0[p] < 0) v0[p] = v0[p] & 0xffffffffL;
                    h = v0[p];
                }
                long temp = mixXxtea(h, v0[n - 1], sum, p, key, e);
                if (temp < 0) temp = temp & 0xffffffffL;
                v0[0] -= temp;
                if (v0[0] < 0) v0[0] = v0[0] & 0xffffffffL;
                h = v0[0];
                sum -= 0x9e3779b9L;
                if (sum < 0) sum += 0x100000000L;   //如果负数就加上最大值
            } while (--rounds != 0);
        }
        for (int i = 0; i < v0.length; i++) {
            writeLongLE(data, v0[i], i);
        }
    }

    //------------------DECODEBASE64-------------------
    // 判断一个字符是否是一个有效地BASE64字符
    private boolean isBase64Char(byte b) {
        return (b != 0 && (ALPHABET.indexOf(b) != -1));
    }

    /**
     * Rejects sizes that are zero, negative or not a multiple of 4. n = decodedSize / 8 * 2 counts
     * only whole 8-byte blocks. With 12 bytes, n = 2, so the last 4 bytes are copied but not
     * decrypted. Decryption works on the copy in theDecoded, and a null k uses a copy of KEY.
     */
    private boolean decryptBlocks(byte[] theBase64, byte[] theDecoded, int decodedSize, long k[]) {
        if (decodedSize % 4 != 0 || theBase64 == null || theDecoded == null || decodedSize <= 0) {
            return false;
        }
        long[] o = new long[KEY.length];
        int n = decodedSize / 8 * 2;
        System.arraycopy(theBase64, 0, theDecoded, 0, decodedSize);
        if (null == k) {
            for (int i = 0; i < o.length; i++) {
                o[i] = KEY[i];
            }
        } else {
            o = k;
        }
        xxteaTransform(theDecoded, -n, o);

        return true;
    }

    /**
     * Each buffer is four bytes longer than the estimate, so the final scan finds a zero byte at
     * or before the end. The String uses the platform default charset. Returns null for null or
     * empty input, or when decryptBlocks rejects the decoded length.
     */
    public String decrypt(byte[] src, long k[]) {
        int decodedLength = getDecodedLength(src, null);
        byte[] base64 = new byte[decodedLength + 4];

        for (int i = 0; i < base64.length; i++) {
            base64[i] = 0;
        }

        byte[] dst = new byte[decodedLength + 4];
        for (int i = 0; i < dst.length; i++) {
            dst[i] = 0;
        }

        // This second call decodes into the buffer and returns the real byte count, which decides
        // how many bytes decryptBlocks handles.
        decodedLength = getDecodedLength(src, base64);
        if (decodedLength != 0 && decryptBlocks(base64, dst, decodedLength, k)) {
            int i = 0;
            for (; i < dst.length; i++) {
                if (dst[i] == 0) {
                    break;
                }
            }

            return new String(dst, 0, i);
        }

        return null;
    }
    //-----------------------------------------------------

}
