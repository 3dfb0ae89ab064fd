/*
 * Builds GestureVerifyActivity directly, without the portal server, after storing the gesture 0124
 * and an error count of zero. It reads the activity's private patternListener field by reflection.
 * Patterns are passed as lists of LockPatternView cells made through the cell class's private
 * of(row, column) factory. The test checks that the stored error count rises with each wrong
 * pattern and falls back to 0 on the stored one. ANDROID_ID and the environment's device are set
 * before the activity is built.
 */
package com.evvalio.byod.portal.modelkit.setting;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.star.lockpattern.widget.LockPatternView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The gesture lock: a drawn pattern is checked against the stored one; a wrong one is counted,
 * the right one clears the count.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureVerifyActivityTest {

    private Context context;
    private LockPatternView.OnPatternListener listener;

    @Before
    public void setUp() throws Exception {
        context = MyApplication.getInstance();
        // A device always has an ANDROID_ID; the device id is made from it.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e8b7d6c40");
        PortalEnv.getInstance().setDevice(MyApplication.getInstance().getDevice());
        // top row, then the centre: cells 0 1 2 4
        PreferenceHelper.setGesturePwd(context, "0124");
        PreferenceHelper.setGestureErrorNum(context, 0);
        GestureVerifyActivity activity = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        // The listener is read from the private field named patternListener, so renaming that
        // field breaks this setup.
        Field field = GestureVerifyActivity.class.getDeclaredField("patternListener");
        field.setAccessible(true);
        listener = (LockPatternView.OnPatternListener) field.get(activity);
    }

    private static List<LockPatternView.Cell> cells(int... indexes) throws Exception {
        Method of = LockPatternView.Cell.class.getDeclaredMethod("of", int.class, int.class);
        of.setAccessible(true);
        List<LockPatternView.Cell> pattern = new ArrayList<>();
        for (int index : indexes) {
            // Index to cell: row is index / 3 and column is index % 3. So 4 is row 1, column 1,
            // the centre, and 5 is row 1, column 2.
            pattern.add((LockPatternView.Cell) of.invoke(null, index / 3, index % 3));
        }
        return pattern;
    }

    @Test
    public void wrongPatternIsCountedAndTheStoredOneClearsTheCount() throws Exception {
        listener.onPatternComplete(cells(0, 1, 2, 5));
        // The stored cells in reverse order; it must count as wrong too, so the order of the cells
        // matters, not just which cells are used.
        listener.onPatternComplete(cells(4, 2, 1, 0));
        assertEquals(2, PreferenceHelper.getGestureErrorNum(context));

        listener.onPatternComplete(cells(0, 1, 2, 4));
        assertEquals(0, PreferenceHelper.getGestureErrorNum(context));
    }
}
