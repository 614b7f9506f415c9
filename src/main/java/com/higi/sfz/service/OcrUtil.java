/*
 * Defines the intent keys OCRActivity uses for its result and turns that result into the shared
 * IDcardInfoModel.
 */
package com.higi.sfz.service;

import android.app.Activity;
import android.content.Intent;

/**
 * 身份证扫描结果
 */
public class OcrUtil {
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ID_CARD_NUM = "idCardNum";
    /** 有效期限，如 2015.03.01-2035.03.01 */
    public static final String EXTRA_VALIDITY = "validity";

    /**
     * @return 填好的 IDcardInfoModel，扫描没有结果时为 null
     */
    public static IDcardInfoModel getIDcardResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or a missing intent gives null and leaves the model unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        // Dots are removed and the range is split at the dash, so 2015.03.01-2035.03.01 gives
        // 20150301 as start and 20350301 as end.
        String[] dates = data.getStringExtra(EXTRA_VALIDITY).replace(".", "").split("-");
        IDcardInfoModel model = IDcardInfoModel.getInstance();
        model.setName(data.getStringExtra(EXTRA_NAME));
        model.setIdCardNum(data.getStringExtra(EXTRA_ID_CARD_NUM));
        model.setValidStartDate(dates[0]);
        model.setValidEndDate(dates[1]);
        return model;
    }
}
