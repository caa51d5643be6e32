package cn.calsania.game;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.calsania.game.activity.NativeActivity;
import cn.calsania.game.activity.SplashActivity;

import org.junit.Test;

public class SmokeTest extends AppTestCase {

    @Test
    public void nativeOpensSplash() throws Exception {
        NativeActivity activity = start(NativeActivity.class, intentOf(NativeActivity.class));
        Intent next = waitForNextStarted(activity);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
