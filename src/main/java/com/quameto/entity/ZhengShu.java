package com.quameto.entity;

import android.util.Base64;

/**
 * 认证服务器的证书（SM2，DER）：验签证书与加密证书。
 */
public class ZhengShu {
    private static final String CERT_YQ = "MIIBPDCB4qADAgECAgYBooKaJ2MwCgYIKoEcz1UBg3UwJDEiMCAGA1UEAwwZSURDYXJkQXV0aCBTZXJ2ZXIgU2lnbmluZzAgFw0yNjAxMDEwMDAwMDBaGA8yMDU2MDEwMTAwMDAwMFowJDEiMCAGA1UEAwwZSURDYXJkQXV0aCBTZXJ2ZXIgU2lnbmluZzBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABEwPoTeioBQSgySXdSGWPS14SZxk15+bjMwMGU/FXEbNY1gVIm/simtXeJCRKOoKzW7u80oSTIDFsodtFarO6KowCgYIKoEcz1UBg3UDSQAwRgIhAPGGy9M7nQ1CLw0ysaf2WGuFaClaS7Z8UuKW2AREDMPUAiEAvGzfwi8AFRYENQf1ZOjzFZ0HK7hb11/5DdkCcxT4A1w=";
    private static final String CERT_JM = "MIIBQjCB6KADAgECAgYBooKaJ7cwCgYIKoEcz1UBg3UwJzElMCMGA1UEAwwcSURDYXJkQXV0aCBTZXJ2ZXIgRW5jcnlwdGlvbjAgFw0yNjAxMDEwMDAwMDBaGA8yMDU2MDEwMTAwMDAwMFowJzElMCMGA1UEAwwcSURDYXJkQXV0aCBTZXJ2ZXIgRW5jcnlwdGlvbjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABGfpSTEqU2FwfLEDAYxp1k/uiDatH3q6MFo9sHe3eCx6wvV2P2FO6PSbOJhi2EqVtqtMvPKRr/xyMKfs4haQf6swCgYIKoEcz1UBg3UDSQAwRgIhAJfyYydC+T0AyZ/rhxwMDDCW2GGd9MgDGO1uTBhdmA4CAiEA6KEBPWMiZZEZi1baVyybFJxFFOFYOgERph9aNSJQgJ8=";

    /**
     * 服务器签名证书，用于验证挑战数据的签名
     */
    public byte[] getCertIdYQ() {
        return Base64.decode(CERT_YQ, Base64.DEFAULT);
    }

    /**
     * 服务器加密证书，用于数字信封
     */
    public byte[] getCertIdJM() {
        return Base64.decode(CERT_JM, Base64.DEFAULT);
    }
}
