/*
 * Holds the chosen authentication mode as a shared static, starting equal to QUICK_AUTH.
 */
package com.cydanex.idcardauth.base;

/**
 * 选择认证方式，快速认证和活体认证
 */
public class AuthType {
    public static int currentAuthType = -1;
    public static final int QUICK_AUTH = -1;
    public static final int LIVE_DETECT = -2;
}
