import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job, through the MIDlet as MicroEmulator starts it. They share one host and its
 * record stores, in name order: the first start finds no settings.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest extends Phone {

    @Test
    public void job01StartShowsLogoPublisherSplashThenAsksAboutSound() throws Exception {
        List<Integer> states = new ArrayList<>();
        Thread watch = new Thread(() -> {
            try {
                while (midlet == null) {
                    Thread.sleep(5);
                }
                while (!(Boolean) get("MainCanvas", "menuActive", canvas())) {
                    int state = num("MainCanvas", "state", canvas());
                    if (states.isEmpty() || states.get(states.size() - 1) != state) {
                        states.add(state);
                    }
                    Thread.sleep(5);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        watch.start();
        start();
        watch.join();
        assertEquals(Arrays.asList(1, 6, 7), states);
        assertEquals(28, screen());
        press(FIRE);
        assertEquals(0, screen());
        assertTrue((Boolean) get("MainCanvas", "soundOn"));
    }

    @Test
    public void job12AboutShowsTheVersionFromTheDescriptor() throws Exception {
        choose(4);
        assertEquals(4, screen());
        assertTrue(Arrays.toString((String[]) get("Widget", "lines", get("MainCanvas", "textBox"))).contains(" 1.0.0"));
    }
}
