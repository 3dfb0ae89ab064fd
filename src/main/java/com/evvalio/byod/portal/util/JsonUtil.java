/*
 * Builds lists of AppItem from a fastjson array, parsing each element with AppItem.fromJSON and
 * keeping array order.
 */
package com.evvalio.byod.portal.util;

import com.evvalio.byod.portal.modellib.model.AppItem;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
    /**
     * Each element must be a JSON object. An empty array gives an empty list.
     */
    public static List<AppItem> jsonArrayToList(JSONArray data){
        List<AppItem> appItemList=new ArrayList<>();
        for (int i=0;i<data.size();i++) {
            JSONObject jsonObject = data.getJSONObject(i);
            AppItem appItem = AppItem.fromJSON(jsonObject);
            appItemList.add(appItem);
        }
        return appItemList;
    }

    /**
     * Same as the single-argument version, but also stamps every item with the given recycler item
     * type before adding it.
     */
    public static List<AppItem> jsonArrayToList(JSONArray data,String itemType){
        List<AppItem> appItemList=new ArrayList<>();
        for (int i=0;i<data.size();i++) {
            JSONObject jsonObject = data.getJSONObject(i);
            AppItem appItem = AppItem.fromJSON(jsonObject);
            appItem.setRecylerItemType(itemType);
            appItemList.add(appItem);
        }
        return appItemList;
    }
}
