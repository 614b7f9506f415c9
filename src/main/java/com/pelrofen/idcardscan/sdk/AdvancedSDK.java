/*
 * Recognizes an identity card in a camera preview frame through the native IDCardScan library and
 * turns the result into ResultData. Text lines are routed to fields by their numeric line type,
 * and the card image is rebuilt as a cropped bitmap. On the front side a head photo is cut from
 * that bitmap. A null result means the native code rejected the frame, found nothing, or reported
 * a card type other than 0 or 2.
 */
package com.pelrofen.idcardscan.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.pelrofen.nativelib.IDCardScan;

public class AdvancedSDK extends SDK {

    protected ResultData recognize(byte[] imgData, int width, int height) {
        IDCardScan.Result ret = new IDCardScan.Result();
        int crop = IDCardScan.RecognizeCardPreview(imgData, width, height, ret);
        // Only a positive return or -7 goes on; every other code gives null.
        if (!(crop > 0 || crop == -7))
            return null;
        if (ret.isEmpty())
            return null;

        ResultData resultData = new ResultData();

        // 正面
        if (ret.getCardType() == 0) {
            resultData.setIsFront(true);
            int size = ret.linesNum;
            for (int i = 0; i < size; i++) {
                String txt = ret.lineText[i];
                switch (ret.lineType[i]) {
                    case 0:
                        resultData.setId(txt);
                        break;
                    case 1:
                        resultData.setName(txt);
                        break;
                    case 2:
                        resultData.setSex(txt);
                        break;
                    case 3:
                        resultData.setNational(txt);
                        break;
                    case 4:
                        resultData.setBirthday(txt);
                        break;
                    case 5:
                        resultData.setAddress(txt);
                        break;
                }
            }

            // 正面，并且裁切成功
            Bitmap bitmap = getTrimedPhoto(imgData, width, height, ret);
            // The head photo is cut only when the cropped card bitmap exists, because its
            // coordinates are scaled to that bitmap.
            if (bitmap != null) {
                resultData.setHeadPhoto(getHeadPhoto(bitmap, ret));
                resultData.setTrimPhoto(bitmap);
            }
        } else if (ret.getCardType() == 2) {

            resultData.setIsFront(false);
            int size = ret.lineType.length;
            for (int i = 0; i < size; i++) {
                String txt = ret.lineText[i];
                switch (ret.lineType[i]) {
                    case 7:
                        resultData.setValidity(txt);
                        break;
                    case 14:
                        resultData.setIssueauthority(txt);
                        break;
                }

            }
            Bitmap bitmap = getTrimedPhoto(imgData, width, height, ret);
            // The back side stores the crop even when it is null.
            resultData.setTrimPhoto(bitmap);

        } else {
            return null;
        }
        return resultData;
    }

    /**
     * 获取裁切的身份证照片
     */
    private Bitmap getTrimedPhoto(byte[] imgData, int width, int height, IDCardScan.Result ret) {
        Bitmap output = null;
        try {
            // This call fills processedImage, newWidth and newHeight on ret, which the loop below
            // reads.
            IDCardScan.ProcessImagePreview(imgData, width, height, ret);
            if (ret.processedImage != null) {
                output = Bitmap.createBitmap(ret.newWidth, ret.newHeight, Bitmap.Config.RGB_565);
                for (int y = 0; y < ret.newHeight; ++y) {
                    for (int x = 0; x < ret.newWidth; ++x) {
                        // Pixels are packed as three bytes each, row by row; with newWidth 600,
                        // pixel (2, 1) starts at (600 + 2) * 3 = 1806. Masking with 0xff turns
                        // signed bytes into 0 to 255.
                        int offset = (y * ret.newWidth + x) * 3;
                        output.setPixel(x, y, Color.rgb(0xff & ret.processedImage[offset], 0xff & ret.processedImage[offset + 1], 0xff & ret.processedImage[offset + 2]));
                    }
                }
            } else {
                return output;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * 获取身份证头像
     */
    private Bitmap getHeadPhoto(Bitmap image, IDCardScan.Result ret) {
        Bitmap headImage = null;
        if (image == null) {
            return headImage;
        }
        try {
            Rect rect = ret.getItemPos(30);
            float w = ret.newWidth;
            float h = ret.newHeight;
            // Item 30's box is scaled from a 600x378 grid to the bitmap, so a 1200-wide bitmap
            // gives rx = 2. Rect fields are ints, so each scaled edge is truncated.
            float rx = w / 600.f;
            float ry = h / 378.f;
            rect.left *= rx;
            rect.right *= rx;
            rect.top *= ry;
            rect.bottom *= ry;

            // Taking the minimum corner and absolute sizes lets reversed edges still describe a
            // valid region.
            int x = Math.min(rect.left, rect.right);
            int y = Math.min(rect.top, rect.bottom);
            int wid = Math.abs(rect.right - rect.left);
            int het = Math.abs(rect.bottom - rect.top);
            // A region outside the bitmap makes createBitmap throw; the catch then returns null.
            headImage = Bitmap.createBitmap(image, x, y, wid, het);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return headImage;
    }

}
