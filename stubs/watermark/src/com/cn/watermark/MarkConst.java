// Stand-in for the watermark library's MarkConst: the watermark text colour chosen by the server
// ("#AARRGGBB" or "#RRGGBB"); when set, WaterMarkDrawable draws its text in it.
package com.cn.watermark;

public class MarkConst {

    public static String markTextColor;
}
