package co.midalor.demoscenepack;

import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;

/**
 * A test that starts with the game's activity and the demo pack started (DemoSceneTestSupport), and
 * ends with Facebook signed out.
 */
public abstract class StartedDemoTest {

    protected DemoSceneTestSupport demo;

    @Before
    public void startDemo() throws Exception {
        demo = DemoSceneTestSupport.start();
    }

    @After
    public void stopDemo() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        demo.stop();
    }
}
