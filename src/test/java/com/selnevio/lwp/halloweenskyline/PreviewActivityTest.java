/*
 * Opens PreviewActivity under Robolectric and checks, in order, every message logged under lcmlwp:
 * one message after setup, three preference messages once the window gains focus, then a double
 * tap. It also checks that focus hides the status and navigation bars.
 */
package com.selnevio.lwp.halloweenskyline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * Keeps every message, so the indices below are positions in the whole log.
     */
    private static List<String> sent() {
        return ShadowLog.getLogsForTag("lcmlwp").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void focusSendsPreferencesAndDoubleTapReachesRenderer() {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        PreviewActivity activity = controller.get();
        assertEquals(1, sent().size());

        controller.windowFocusChanged(true);
        // With nothing stored, the defaults are expected as bats, ghost, cat and cauldron 1,
        // witchTime 5 and setScrollType 2.
        assertTrue(sent().get(1).startsWith("updatePreferences bats=1 ghost=1 cat=1 cauldron=1 witchTime=5 "));
        assertTrue(sent().get(2).startsWith("updatePreferencesMoonSun "));
        assertEquals("setScrollType 2", sent().get(3));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 40, 60, 0));
        // No final up is needed: the detector reports the double tap on the second down, 150 ms
        // after the first.
        activity.onTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_DOWN, 40, 60, 0));
        String handle = sent().get(0).replaceAll(".* handle=", "");
        assertEquals("doubleTap handle=" + handle + " x=40 y=60", sent().get(4));
    }
}
