/*
 * Loads a provider class whose name comes from StringPool, creates it with its no-argument
 * constructor and looks up four getters that each take a Context; collectInfo then calls each
 * getter and fills IdInfo with the returned strings. Every lookup and call fails on its own: the
 * error is logged and that id stays null while the others are still read. The available flag
 * reflects only whether the class loaded and an instance was created.
 */
package com.mob.commons.settings;

import android.content.Context;

import com.mob.commons.StringPool;

import java.lang.reflect.Method;

public class ReflectiveIdSource extends IdSource {
    public ReflectiveIdSource(Context context) {
        super(context);
    }

    @Override
    protected IdInfo collectInfo() {
        Object provider = null;
        Method extraIdGetter = null;
        Method primaryIdGetter = null;
        Method secondaryIdGetter = null;
        Method tertiaryIdGetter = null;
        Class<?> clz = null;
        String className = StringPool.get(98);
        try {
            clz = Class.forName(className);
            provider = clz.newInstance();
            try {
                // A getter that cannot be found is logged and left null, and invokeString then
                // skips it without affecting the other three.
                extraIdGetter = clz.getMethod(StringPool.get(99), new Class[]{Context.class});
            } catch (Throwable th) {
                ErrorLog.getInstance().log(th);
            }
            try {
                primaryIdGetter = clz.getMethod(StringPool.get(100), new Class[]{Context.class});
            } catch (Throwable th) {
                ErrorLog.getInstance().log(th);
            }
            try {
                secondaryIdGetter = clz.getMethod(StringPool.get(101), new Class[]{Context.class});
            } catch (Throwable th) {
                ErrorLog.getInstance().log(th);
            }
            try {
                tertiaryIdGetter = clz.getMethod(StringPool.get(102), new Class[]{Context.class});
            } catch (Throwable th) {
                ErrorLog.getInstance().log(th);
            }
        } catch (Throwable t) {
            ErrorLog.getInstance().log(t);
        }
        IdInfo idInf = new IdInfo();
        idInf.primaryId = invokeString(this.context, provider, primaryIdGetter);
        idInf.secondaryId = invokeString(this.context, provider, secondaryIdGetter);
        idInf.tertiaryId = invokeString(this.context, provider, tertiaryIdGetter);
        idInf.extraId = invokeString(this.context, provider, extraIdGetter);
        // available is true even when all four ids come back null.
        if (clz == null || provider == null) {
            idInf.available = false;
        } else {
            idInf.available = true;
        }
        return idInf;
    }

    /**
     * Returns null when there is no instance or getter, when the getter throws, or when it returns
     * null; a non-String result throws ClassCastException inside the try, which is logged and also
     * gives null.
     */
    private String invokeString(Context context, Object obj, Method mtd) {
        if (obj == null || mtd == null) {
            return null;
        }
        String idStr = null;
        try {
            Object oId = mtd.invoke(obj, new Object[]{context});
            if (oId != null) {
                idStr = (String) oId;
            }
        } catch (Throwable t) {
            ErrorLog.getInstance().log(t);
        }
        return idStr;
    }
}
