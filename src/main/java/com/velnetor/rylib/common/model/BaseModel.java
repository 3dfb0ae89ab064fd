/*
 * Carries the status code and message from a server reply; isSuccess treats the reply as
 * successful only when the status code is non-empty and equals 0000.
 */
package com.velnetor.rylib.common.model;

import com.velnetor.rylib.common.util.ValidateUtil;

import java.io.Serializable;

public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 服务器返回码 成功返回"0000"
     */
    public String respstat;

    /**
     * 服务器返回信息 成功或失败提示信息
     */
    public String respmsg;

    public boolean isSuccess() {
        return ValidateUtil.isNotEmpty(respstat) && ("0000").equals(respstat);
    }
}
