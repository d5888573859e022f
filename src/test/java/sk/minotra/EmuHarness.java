package sk.minotra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs a MIDlet of the suite in MicroEmulator inside the test's JVM, as org.microemu.app.Headless
 * does, on the 240x320 phone, with the suite's JAD attributes, and presses keys and touches the
 * screen as a player does. The emulator keeps static state: one harness a JVM.
 */
public final class EmuHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private final Common common;
    private final NoUiDisplayComponent displayComponent = new NoUiDisplayComponent();
    private final J2SEInputMethod inputMethod = new J2SEInputMethod();

    public EmuHarness() {
        final J2SEFontManager fontManager = new J2SEFontManager();
        final J2SEDeviceDisplay[] deviceDisplay = new J2SEDeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay[0]; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        deviceDisplay[0] = new J2SEDeviceDisplay(context);
        common = new Common(context);
    }

    /**
     * Starts the MIDlet class; startApp has run when this returns. rms is "memory", or "file" for
     * record stores under the JVM's user.home.
     */
    public void start(String midletClass, String rms) {
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", rms, "--appclassloader", "system",
                "-d", "qvga/device.xml", midletClass, "--propertiesjad", "emulator/suite.jad"));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        common.initMIDlet(true);
    }

    /** The running MIDlet's display; null between a MIDlet's end and the launcher's start. */
    private DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    /** Presses and releases a key, then waits until the MIDlet has handled both. */
    public void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        sync();
    }

    public void press(int code) throws InterruptedException {
        display().keyPressed(code);
        sync();
    }

    public void release(int code) throws InterruptedException {
        display().keyReleased(code);
        sync();
    }

    /** Touches the screen at x, y and lifts the finger there. */
    public void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        sync();
    }

    /** Touches the screen at x, y0 and drags the finger to x, y1, where it stays down. */
    public void drag(int x, int y0, int y1) throws InterruptedException {
        display().pointerPressed(x, y0);
        display().pointerDragged(x, y1);
        sync();
    }

    /** Lifts the finger at x, y. */
    public void lift(int x, int y) throws InterruptedException {
        display().pointerReleased(x, y);
        sync();
    }

    /** Presses a button of the phone, such as SOFT2, which fires the command a Form shows over it. */
    public void button(ButtonName name) throws InterruptedException {
        for (Enumeration<?> e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
            J2SEButton button = (J2SEButton) e.nextElement();
            if (button.getFunctionalName() == name) {
                inputMethod.buttonPressed(button, '\0');
                inputMethod.buttonReleased(button, '\0');
            }
        }
        // the phone hands the release on 50 ms later
        Thread.sleep(100);
        sync();
    }

    /**
     * Waits until every event queued so far has been handled and painted, and the events that
     * those queue in turn: a key's setCurrent queues the show notice, which queues the hide notice.
     */
    public void sync() throws InterruptedException {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        DisplayAccess display = display();
        if (display == null) {
            // the MIDlet has ended, and the next one has no display yet
            return;
        }
        display.serviceRepaints();
        for (int round = 0; round < 3; round++) {
            final CountDownLatch latch = new CountDownLatch(1);
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                public void run() {
                    latch.countDown();
                }
            });
            long end = System.currentTimeMillis() + 5000;
            while (!latch.await(50, TimeUnit.MILLISECONDS)) {
                if (MIDletBridge.getCurrentMIDlet() != midlet) {
                    // the MIDlet has ended, and its events with it
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("the event queue did not drain");
                }
            }
        }
        display.serviceRepaints();
    }

    /** Waits, up to five seconds, for what the game loop brings about. */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
        sync();
    }

    public void pause() {
        MIDletBridge.getMIDletAccess().pauseApp();
    }

    public void resume() throws Exception {
        MIDletBridge.getMIDletAccess().startApp();
        sync();
    }

    /**
     * Runs a class's main in a JVM of its own, with the user.home under which "file" record stores
     * live, and returns what it printed; the MIDlet it starts there begins with fresh statics, as
     * after the phone ended it. The main ends with System.exit.
     */
    public static String fork(Class<?> main, File home, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
                "-Duser.home=" + home.getPath(), "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            output.write(buffer, 0, n);
        }
        process.waitFor();
        return output.toString("UTF-8");
    }

    /** The running MIDlet; after notifyDestroyed it is the emulator's launcher. */
    public Object midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }
}
