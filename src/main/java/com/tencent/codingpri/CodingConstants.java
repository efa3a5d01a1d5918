/*
 * Holds shared constants: a request code, the QQ and WeChat login message keys, the QQ app id, the
 * file provider authority and the Beacon log tag.
 */
package com.tencent.codingpri;

public class CodingConstants {

    /**
     * Also the request code showLessPrivilegeOpenAlbum passes to startActivityForResult.
     */
    public static final int MSG_CODING_TOKEN_RSP = 100001;
    public static final String Msg_LoginQQ = "keyLoginQQ";
    public static final String Msg_LoginWechat = "keyLoginWeChat";
    public static final String QQ_APPID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_AUTHORITIES = "com.tencent.codingpri.fileprovider";
    public static final String TAG_BEACON = "Beacon";
}
