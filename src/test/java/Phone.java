import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The game as the host runs it: MicroEmulator's headless device starts the MIDlet from
 * target/classes with the suite's descriptor, and its MIDlet class loader loads the game's classes
 * (so that their String.class resource reads find the game's resources). The tests reach those
 * classes by reflection, and send keys between two frames of the game thread.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, BACK = -7;
    static Common host;
    static Object midlet;

    /** Starts the MIDlet anew (new classes, the same record stores) and waits for the menus. */
    static void start() throws Exception {
        device();
        host.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        until(() -> ((Boolean) get("MainCanvas", "menuActive", canvas())));
    }

    /** Sets up the host's device, on which the game's classes can also be made without the MIDlet. */
    static void device() throws Exception {
        if (host == null) {
            host = (Common) field(Headless.class, "emulator").get(new Headless());
            host.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "PokerMillion2", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF")),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        }
    }

    static Object canvas() throws Exception {
        return field(midlet.getClass(), "canvas").get(midlet);
    }

    static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A static field, or with an object, that object's field. */
    static Object get(String type, String name, Object... target) throws Exception {
        return field(type(type), name).get(target.length == 0 ? null : target[0]);
    }

    static int num(String type, String name, Object... target) throws Exception {
        return ((Number) get(type, name, target)).intValue();
    }

    static void set(String type, String name, Object value) throws Exception {
        field(type(type), name).set(null, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof String ? type((String) target) : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static int screen() throws Exception {
        return num("MainCanvas", "currentScreen");
    }

    /** Waits for the game thread to finish the frame it is in and sleep before the next. */
    static void frame() throws Exception {
        Thread thread = (Thread) get("MainCanvas", "thread", canvas());
        long seen = waits(thread);
        until(() -> !thread.isAlive() || waits(thread) > seen && sleepsBetweenFrames(thread));
    }

    private static long waits(Thread thread) {
        ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId());
        return info == null ? 0 : info.getWaitedCount();
    }

    private static boolean sleepsBetweenFrames(Thread thread) {
        StackTraceElement[] stack = thread.getStackTrace();
        return thread.getState() == Thread.State.TIMED_WAITING && stack.length > 1
                && stack[0].getMethodName().equals("sleep") && stack[1].getMethodName().equals("run");
    }

    /** Presses and releases each key between frames, so that one frame reads it. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            frame();
            call(canvas(), "keyPressed", key);
            frame();
            call(canvas(), "keyReleased", key);
        }
    }

    /** Moves the menu's cursor to an entry and chooses it. */
    static void choose(int entry) throws Exception {
        Object menu = ((Object[]) get("MainCanvas", "screens"))[screen()];
        for (int moves = 0; num("Widget", "cursor", menu) != entry; moves++) {
            if (moves == 10) {
                throw new AssertionError("screen " + screen() + " has no entry " + entry);
            }
            press(num("Widget", "cursor", menu) < entry ? DOWN : UP);
        }
        press(FIRE);
    }

    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }
}
