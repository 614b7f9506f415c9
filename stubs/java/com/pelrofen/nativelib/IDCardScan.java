package com.pelrofen.nativelib;

import android.graphics.Rect;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native ID card recogniser (a native library that no served package replaces;
 * not rebuilt). It reads a preview frame (NV21) whose first bytes carry the card's printed text,
 * UTF-8, ended by a 0 byte:
 * <pre>
 * IDCARD &lt;card type: 0 front, 2 back&gt;\n
 * &lt;line type&gt;:&lt;text&gt;\n ...
 * </pre>
 * Line types as AdvancedSDK reads them: 0 number, 1 name, 2 sex, 3 nation, 4 birthday, 5 address,
 * 7 validity, 14 issuing authority. Any other frame holds no card. ProcessImagePreview turns the
 * NV21 frame into RGB bytes at the frame's size.
 */
public class IDCardScan {
    private static final String MAGIC = "IDCARD ";

    public static class Result {
        public int linesNum;
        public String[] lineText = new String[0];
        public int[] lineType = new int[0];
        public byte[] processedImage;
        public int newWidth;
        public int newHeight;
        private int cardType = -1;

        public boolean isEmpty() {
            return linesNum == 0;
        }

        public int getCardType() {
            return cardType;
        }

        /**
         * Item 30 is the head photo, on a card of 600 x 378.
         */
        public Rect getItemPos(int item) {
            return item == 30 ? new Rect(390, 50, 560, 260) : new Rect();
        }
    }

    /**
     * @return 1 when the frame holds a card, 0 when not
     */
    public static int RecognizeCardPreview(byte[] img, int width, int height, Result ret) {
        int end = 0;
        while (end < img.length && img[end] != 0) {
            end++;
        }
        String[] lines = new String(img, 0, end, StandardCharsets.UTF_8).split("\n");
        if (!lines[0].startsWith(MAGIC)) {
            return 0;
        }
        try {
            ret.cardType = Integer.parseInt(lines[0].substring(MAGIC.length()).trim());
            ret.linesNum = lines.length - 1;
            ret.lineText = new String[ret.linesNum];
            ret.lineType = new int[ret.linesNum];
            for (int i = 0; i < ret.linesNum; i++) {
                String line = lines[i + 1];
                int colon = line.indexOf(':');
                ret.lineType[i] = Integer.parseInt(line.substring(0, colon));
                ret.lineText[i] = line.substring(colon + 1);
            }
        } catch (RuntimeException e) {
            return 0;
        }
        return 1;
    }

    public static int ProcessImagePreview(byte[] img, int width, int height, Result ret) {
        byte[] rgb = new byte[width * height * 3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = img[y * width + x] & 0xff;
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (img[uv] & 0xff) - 128;
                int u = (img[uv + 1] & 0xff) - 128;
                int o = (y * width + x) * 3;
                rgb[o] = clamp(lum + 1.402f * v);
                rgb[o + 1] = clamp(lum - 0.344f * u - 0.714f * v);
                rgb[o + 2] = clamp(lum + 1.772f * u);
            }
        }
        ret.processedImage = rgb;
        ret.newWidth = width;
        ret.newHeight = height;
        return 0;
    }

    private static byte clamp(float c) {
        return (byte) Math.max(0, Math.min(255, Math.round(c)));
    }
}
