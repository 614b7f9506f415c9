package util;

import java.util.Arrays;

/**
 * SM3 hash (GB/T 32905-2016), kept in an LSW_CTX while it runs: H is the chaining value, Mblock
 * the block being filled (big-endian words), Numbytes its fill and Numblocks the count of blocks
 * done (low word, high word).
 */
public class Sm3 {
    private static final int[] IV = {0x7380166f, 0x4914b2b9, 0x172442d7, 0xda8a0600,
            0xa96f30bc, 0x163138aa, 0xe38dee4d, 0xb0fb0e4e};

    /**
     * @param in  数据
     * @param len 参与摘要的长度（从0开始）
     * @param out 32字节摘要
     */
    public static void csum(byte[] in, int len, byte[] out) {
        LSW_CTX ctx = new LSW_CTX();
        ctx.reset();
        System.arraycopy(IV, 0, ctx.H, 0, 8);
        for (int i = 0; i < len; i++) {
            put(ctx, in[i]);
        }
        long blocks = ((long) ctx.Numblocks[1] << 32) | (ctx.Numblocks[0] & 0xffffffffL);
        long bits = (blocks * 64 + ctx.Numbytes) * 8;
        put(ctx, (byte) 0x80);
        while (ctx.Numbytes != 56) {
            put(ctx, (byte) 0);
        }
        for (int i = 7; i >= 0; i--) {
            put(ctx, (byte) (bits >>> (8 * i)));
        }
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 4; j++) {
                out[i * 4 + j] = (byte) (ctx.H[i] >>> (24 - 8 * j));
            }
        }
    }

    private static void put(LSW_CTX ctx, byte b) {
        ctx.Mblock[ctx.Numbytes >> 2] |= (b & 0xff) << (24 - 8 * (ctx.Numbytes & 3));
        if (++ctx.Numbytes == 64) {
            compress(ctx.H, ctx.Mblock);
            Arrays.fill(ctx.Mblock, 0);
            ctx.Numbytes = 0;
            if (++ctx.Numblocks[0] == 0) {
                ctx.Numblocks[1]++;
            }
        }
    }

    private static void compress(int[] v, int[] block) {
        int[] w = new int[68];
        System.arraycopy(block, 0, w, 0, 16);
        for (int j = 16; j < 68; j++) {
            int x = w[j - 16] ^ w[j - 9] ^ Integer.rotateLeft(w[j - 3], 15);
            w[j] = (x ^ Integer.rotateLeft(x, 15) ^ Integer.rotateLeft(x, 23))
                    ^ Integer.rotateLeft(w[j - 13], 7) ^ w[j - 6];
        }
        int a = v[0], b = v[1], c = v[2], d = v[3], e = v[4], f = v[5], g = v[6], h = v[7];
        for (int j = 0; j < 64; j++) {
            int t = j < 16 ? 0x79cc4519 : 0x7a879d8a;
            int ss1 = Integer.rotateLeft(Integer.rotateLeft(a, 12) + e + Integer.rotateLeft(t, j % 32), 7);
            int ss2 = ss1 ^ Integer.rotateLeft(a, 12);
            int ff = j < 16 ? a ^ b ^ c : (a & b) | (a & c) | (b & c);
            int gg = j < 16 ? e ^ f ^ g : (e & f) | (~e & g);
            int tt1 = ff + d + ss2 + (w[j] ^ w[j + 4]);
            int tt2 = gg + h + ss1 + w[j];
            d = c;
            c = Integer.rotateLeft(b, 9);
            b = a;
            a = tt1;
            h = g;
            g = Integer.rotateLeft(f, 19);
            f = e;
            e = tt2 ^ Integer.rotateLeft(tt2, 9) ^ Integer.rotateLeft(tt2, 17);
        }
        v[0] ^= a; v[1] ^= b; v[2] ^= c; v[3] ^= d;
        v[4] ^= e; v[5] ^= f; v[6] ^= g; v[7] ^= h;
    }
}
