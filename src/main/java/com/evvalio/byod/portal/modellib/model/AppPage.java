/*
 * Holds one page of AppItem entries in display order and converts it to and from a JSON object
 * shaped as {"items": [...]}. swapItems saves all pages through LocalAppManager's
 * saveLocalAppPages; the add and remove methods change only the list in memory. removeDuplicate is
 * a static helper that collapses any list using its elements' equals and hashCode.
 */
package com.evvalio.byod.portal.modellib.model;

import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用Model类 一页一页
 *
 */
public class AppPage {
    /**
     * Starts empty. setItems stores the caller's list object itself, so later changes through
     * either reference affect both.
     */
    private List<AppItem> items = new ArrayList<>();

    public List<AppItem> getItems() {
        return items;
    }

    public void setItems(List<AppItem> items) {
        this.items = items;
    }

    /**
     * 添加item
     */
    public void addItem(AppItem item) {
        items.add(item);
    }

    /**
     * item 交换位置
     */
    public void swapItems(int startPosition, int endPosition) {
        // Both indices must lie inside the list, or Collections.swap throws
        // IndexOutOfBoundsException. The save runs after the swap, so the stored pages carry the
        // new order.
        Collections.swap(items, startPosition, endPosition);
        LocalAppManager.getInstance().saveLocalAppPages();
    }

    /**
     * 移除 Item
     *
     * @param position 位置
     * @return 被移除的 item
     */
    public AppItem removeItem(int position) {
        AppItem item = items.get(position);
        items.remove(position);
        return item;
    }

    /**
     * 删除item
     *
     * @param appItem 待删除item
     */
    public void removeItem(AppItem appItem) {
        // Matches by AppItem.equals, so it removes the first item with the same non-null appId. An
        // item whose appId is null is never removed this way.
        items.remove(appItem);
    }

    public void deleteItem(int position) {
        items.remove(position);
    }

    /**
     * 把app列表转换为JSONObject
     */
    public JSONObject toJsonObject() {
        JSONArray jsonArray = new JSONArray();
        for (AppItem item : items) {
            jsonArray.add(item.toJsonObject());
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("items", jsonArray);
        return jsonObject;
    }

    /**
     * JSONObject 转为 AppPage 对象
     */
    public static AppPage fromJSON(JSONObject jsonObject) {
        // Expects an "items" array. If it is absent, getJSONArray returns null and the next line
        // throws.
        JSONArray jsonArray = jsonObject.getJSONArray("items");
        List<AppItem> appItemList = JSONArray.parseArray(jsonArray.toJSONString(), AppItem.class);
        AppPage page = new AppPage();
        page.setItems(appItemList);
        return page;
    }

    public static void removeDuplicate(List list) {
        // The HashSet drops entries that are equal under equals and hashCode; for example, two
        // AppItems with the same appId become one. The list is refilled in hash order, not in its
        // original order.
        Set set = new HashSet<>(list);
        list.clear();
        list.addAll(set);
        System.out.println(list);
    }
}
