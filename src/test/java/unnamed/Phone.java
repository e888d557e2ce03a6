package unnamed;

import static org.junit.Assert.assertTrue;

import com.cotopia.games.midp.Games;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * A headless MicroEmulator phone (large device) for the tests, and the
 * server stand-in started from stubs/ on a free local port.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, GAME_A = '1', GAME_B = '3';

    private static int pairs;
    private static int lone;

    private static Attributes jad;

    private static final List<Phone> started = new ArrayList<>();

    final Games games;

    final MIDletAccess access;

    /**
     * Starts a phone, against the server stand-in where phones pair or the
     * one where it stays alone: the title is shown.
     */
    Phone(boolean alone) throws Exception {
        device();
        jad.putValue(Games.SERVER_PROPERTY, "http://127.0.0.1:" + (alone ? lone : pairs) + "/");
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        games = new Games();
        access = MIDletBridge.getMIDletAccess(games);
        access.startApp();
        started.add(this);
    }

    /**
     * Starts two phones that find each other, the one with side 127 first.
     */
    static Phone[] pair() throws Exception {
        final Phone one = new Phone(false);
        one.shows(CaptionedImageCanvas.class).keyPressed(FIRE);
        final Phone two = new Phone(false);
        two.shows(CaptionedImageCanvas.class).keyPressed(FIRE);
        one.shows(BoardCanvas.class);
        two.shows(BoardCanvas.class);
        return one.game().side == 127 ? new Phone[] { one, two } : new Phone[] { two, one };
    }

    /**
     * Destroys the phones started so far, which stops their games.
     */
    static void destroyAll() throws Exception {
        for (Phone phone : started) {
            phone.access.destroyApp(true);
        }
        started.clear();
    }

    Displayable current() {
        return Display.getDisplay(games).getCurrent();
    }

    /**
     * Waits until the phone shows a screen of the given kind, and returns it.
     */
    <T> T shows(Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    BoardCanvas board() {
        return (BoardCanvas) current();
    }

    LocalGame game() {
        return (LocalGame) board().game;
    }

    /**
     * Paints the board as the phone's screen does.
     */
    void paint() {
        board().paint(Image.createImage(240, 266).getGraphics());
    }

    static void waitFor(String what, Condition condition) throws Exception {
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    private static int startServer() throws IOException {
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/GameServer.java", String.valueOf(port)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        return port;
    }

    private static synchronized void device() throws Exception {
        if (jad != null) {
            return;
        }
        final EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return Games.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        jad = new Common(context) {
            Attributes attributes() {
                return jad.getMainAttributes();
            }
        }.attributes();
        DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(),
                "org/microemu/device/large/device.xml", J2SEDevice.class));
        pairs = startServer();
        lone = startServer();
        for (int port : new int[] { pairs, lone }) {
            waitFor("the server stand-in", () -> {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    return true;
                } catch (IOException notYet) {
                    return false;
                }
            });
        }
    }
}
