package unnamed;

import static org.junit.Assert.assertTrue;

import com.cotopia.games.midp.Games;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.JadProperties;

/**
 * A headless MicroEmulator phone (large device) for the tests, and the
 * server stand-in started from stubs/ on a free local port.
 */
final class Phone {

    /**
     * GAME_A and GAME_B are the character codes of the keys '1' and '3'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, GAME_A = '1', GAME_B = '3';

    /**
     * Ports of the two servers; pairs is where phones find each other, lone is where a phone stays
     * alone.
     */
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
        // The attributes are shared by all phones, so this is set before each MIDlet is made and
        // started, and a later phone's value replaces it.
        jad.putValue(Games.SERVER_PROPERTY, "http://127.0.0.1:" + (alone ? lone : pairs) + "/");
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        games = new Games();
        MIDletBridge.setCurrentMIDlet(games);
        access = MIDletBridge.getMIDletAccess(games);
        access.startApp();
        started.add(this);
    }

    /**
     * Starts two phones that find each other, the one with side 127 first.
     */
    static Phone[] pair() throws Exception {
        final Phone one = new Phone(false);
        // FIRE on the title starts the join; the first phone joins before the second is made.
        one.shows(CaptionedImageCanvas.class).keyPressed(FIRE);
        final Phone two = new Phone(false);
        two.shows(CaptionedImageCanvas.class).keyPressed(FIRE);
        one.shows(BoardCanvas.class);
        two.shows(BoardCanvas.class);
        // Ordered by side, not by start order, so index 0 always has side 127.
        return one.game().side == 127 ? new Phone[] { one, two } : new Phone[] { two, one };
    }

    /**
     * Destroys the phones started so far, which stops their games.
     */
    static void destroyAll() throws Exception {
        for (Phone phone : started) {
            // Every phone started since the last call is destroyed unconditionally, then the list
            // is emptied.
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
        // Paints onto an off-screen image the size of the board.
        board().paint(Image.createImage(board().getWidth(), board().getHeight()).getGraphics());
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // The condition is checked first and then every 50 ms for up to 20 seconds; an exception
        // it throws ends the wait at once.
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found.
        final Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static int startServer() throws IOException {
        final int port;
        // Port 0 lets the system pick a free port; the socket is closed so the child process can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the source file with this JVM's own launcher; the path is relative, so tests must
        // run from the project root.
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/GameServer.java", String.valueOf(port)).inheritIO().start();
        // Stops the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        return port;
    }

    static synchronized void device() throws Exception {
        // Runs once per JVM; the lock keeps concurrent callers from setting up twice.
        if (jad != null) {
            return;
        }
        // MicroEmulator's headless launcher holds a context without a screen, and the emulator.
        final Headless headless = new Headless();
        final EmulatorContext context = (EmulatorContext) field(headless, "context");
        // Reads private MicroEmulator fields by name.
        jad = ((JadProperties) field(field(headless, "emulator"), "jad")).getMainAttributes();
        DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(),
                "org/microemu/device/large/device.xml", J2SEDevice.class));
        pairs = startServer();
        lone = startServer();
        for (int port : new int[] { pairs, lone }) {
            // The process is started before it listens, so each port is tried until it accepts a
            // connection.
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
