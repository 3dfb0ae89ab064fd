/*
 * Converts a portal contact into the choose-person module's contact type. It does this by
 * serialising to JSON with fastjson and parsing the result as the target class, so properties are
 * carried over by matching name.
 */
package com.evvalio.byod.portal.util;

import com.evvalio.modules.choosepersonmodule.model.ContactBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ContactConvertUtils {
    
    public static ContactBean contactToChooseBean(com.evvalio.byod.portal.modellib.model.ContactBean contactBean) {
        
        return JSON.parseObject(JSONObject.toJSONString(contactBean), ContactBean.class);
    }
}
