/*
 * Checks that ProtectedClickListener drops a tap that comes right after an accepted one, and every
 * tap once its scene context is finished, using Robolectric's system clock to move time forward
 * between taps.
 */
package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import co.midalor.sdk.RaveSceneContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ProtectedClickListenerTest {

    @Test
    public void aSecondTapRightAfterTheFirstAndTapsOnAFinishedSceneAreIgnored() {
        final List<String> taps = new ArrayList<String>();
        RaveSceneContext scene = new RaveSceneContext(RuntimeEnvironment.getApplication());
        View button = new View(RuntimeEnvironment.getApplication());
        button.setOnClickListener(new ProtectedClickListener(scene) {
            @Override
            public void onProtectedClick(View view) {
                taps.add("tap");
            }
        });

        button.performClick();
        button.performClick();
        assertEquals(1, taps.size());
        // The two clicks above ran at the same clock time, so the second fell inside the ignore
        // window; moving the clock on by two seconds lets the next tap through.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        button.performClick();
        assertEquals(2, taps.size());

        scene.finish();
        // The clock moves on again so that timing alone would allow this tap; it is dropped only
        // because the scene is finished.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        button.performClick();
        assertEquals(2, taps.size());
    }
}
