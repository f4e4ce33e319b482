package co.midalor.demoscenepack;

import org.junit.After;
import org.junit.Before;

/**
 * A test that starts with the game's activity and the demo pack started (DemoSceneTestSupport).
 */
public abstract class StartedDemoTest {

    protected DemoSceneTestSupport demo;

    @Before
    public void startDemo() throws Exception {
        demo = DemoSceneTestSupport.start();
    }

    @After
    public void stopDemo() throws Exception {
        demo.stop();
    }
}
