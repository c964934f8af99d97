/*
 * Robolectric tests check two services: PIPService adds one floating view to the window manager,
 * moves it so the grabbed point follows a drag and removes it on destroy; MusicService plays its
 * alarm sound only after the sound has finished loading.
 */
package com.mobile.hyt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void pipServiceAddsItsFloatingViewAndMovesItOnDrag() {
        ServiceController<PIPService> pip = Robolectric.buildService(PIPService.class).create();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        // The window manager's shadow lists the views added to it; creating the service must add
        // exactly one.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        assertEquals(1, views.size());
        View floating = views.get(0);

        long t = SystemClock.uptimeMillis();
        floating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 75, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 225, 0));

        // The drag writes the floating view's position into the layout params kept by
        // MyEyeApplication.
        WindowManager.LayoutParams params = MyEyeApplication.getInstance().getMywmParams();
        // The grabbed point stays under the finger: raw x 300 less the 50 grab offset, raw y less
        // the 25 status bar and the grab offset.
        assertEquals(250, params.x);
        assertEquals(225 - 25 - 75, params.y);

        pip.destroy(); // the floating view goes with the service
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
    }

    @Test
    public void musicServicePlaysTheAlarmSoundOnceLoaded() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        MusicService bound = ((MusicService.Localbinder) service.onBind(new Intent())).getService();

        bound.onplay();
        // m_MusicMP is a SoundPool, and nothing is played while alarmsound has not finished
        // loading.
        assertFalse(shadowOf(service.m_MusicMP).wasResourcePlayed(R.raw.alarmsound));

        // This fires the pool's load-complete callback for alarmsound, and idle delivers it on the
        // main looper; only after that does onplay play the sound.
        shadowOf(service.m_MusicMP).notifyResourceLoaded(R.raw.alarmsound, true);
        shadowOf(Looper.getMainLooper()).idle();
        bound.onplay();
        assertTrue(shadowOf(service.m_MusicMP).wasResourcePlayed(R.raw.alarmsound));
    }
}
