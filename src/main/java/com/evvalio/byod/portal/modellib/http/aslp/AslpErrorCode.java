/*
 * Maps numeric server error codes to named constants, each with a code and a message.
 */
package com.evvalio.byod.portal.modellib.http.aslp;

public enum AslpErrorCode {
    TOKENINCORRECT_ERROR(30005,"rong token incorrect is error."),
    AWS_UNKNOWN(-1,"unknown"),

    OTHER_INVALID(26001,"");

    private int code;
    private String message;

    AslpErrorCode(int code, String message){
        this.code = code;
        this.message = message;
    }

    public int getCode(){
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Scans values() in order and returns the first constant with an equal code, so
     * fromCode(30005) yields TOKENINCORRECT_ERROR and fromCode(-1) yields AWS_UNKNOWN directly.
     */
    public static  AslpErrorCode fromCode(int code){
        for (AslpErrorCode errorCode: AslpErrorCode.values()) {
            if(code == errorCode.getCode()){
                return errorCode;
            }
        }
        //没找到，就保存原始错误码，在 message 中加入 code 值，方便定位
        AslpErrorCode unknown = AWS_UNKNOWN;
        unknown.code = code;
        unknown.message  = code+"";
        return unknown;
    }
}
