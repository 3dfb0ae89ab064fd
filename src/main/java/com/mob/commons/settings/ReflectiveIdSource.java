package com.mob.commons.settings;

import android.content.Context;

import com.mob.commons.StringPool;

import java.lang.reflect.Method;

public class ReflectiveIdSource extends IdSource {
    public ReflectiveIdSource(Context context) {
        super(context);
    }

    /**
     * Each of the four methods is looked up in its own try, so one missing method leaves only its
     * own id null.
     */
    @Override
    protected IdInfo collectInfo() {
        Object hd = null;
        Method gd = null;
        Method gai = null;
        Method gs = null;
        Method gg = null;
        Class<?> clz = null;
        String className = StringPool.get(98);
        try {
            clz = Class.forName(className);
            hd = clz.newInstance();
            try {
                gd = clz.getMethod(StringPool.get(99), new Class[]{Context.class});
            } catch (Throwable th) {
                ErrorLog.getInstance().log(th);
            }
            try {
                gai = clz.getMethod(StringPool.get(100), new Class[]{Context.class});
            } catch (Throwable th) {
                ErrorLog.getInstance().log(th);
            }
            try {
                gs = clz.getMethod(StringPool.get(101), new Class[]{Context.class});
            } catch (Throwable th) {
                ErrorLog.getInstance().log(th);
            }
            try {
                gg = clz.getMethod(StringPool.get(102), new Class[]{Context.class});
            } catch (Throwable th) {
                ErrorLog.getInstance().log(th);
            }
        } catch (Throwable t) {
            ErrorLog.getInstance().log(t);
        }
        IdInfo idInf = new IdInfo();
        idInf.primaryId = invokeString(this.context, hd, gai);
        idInf.secondaryId = invokeString(this.context, hd, gs);
        idInf.tertiaryId = invokeString(this.context, hd, gg);
        idInf.extraId = invokeString(this.context, hd, gd);
        // available reflects only whether the class loaded and instantiated, not whether any id
        // came back.
        if (clz == null || hd == null) {
            idInf.available = false;
        } else {
            idInf.available = true;
        }
        return idInf;
    }

    private String invokeString(Context context, Object obj, Method mtd) {
        if (obj == null || mtd == null) {
            return null;
        }
        String idStr = null;
        try {
            Object oId = mtd.invoke(obj, new Object[]{context});
            if (oId != null) {
                // A non-String result throws ClassCastException, which is caught and logged,
                // leaving null.
                idStr = (String) oId;
            }
        } catch (Throwable t) {
            ErrorLog.getInstance().log(t);
        }
        return idStr;
    }
}
