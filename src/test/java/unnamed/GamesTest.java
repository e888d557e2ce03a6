/*
 * Drives the Games MIDlet through Phone objects: a single phone moving between the title and the
 * search for an opponent, or two paired phones whose moves, turns, results and chat cross from one
 * to the other. Effects of the network arrive on other threads, so checks that depend on the
 * opponent wait with Phone.waitFor. The @After method destroys every phone after each test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cotopia.games.midp.Games;

import java.util.Arrays;
import java.util.Date;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The start, and phones that play each other through the server stand-in.
 */
public class GamesTest {

    @After
    public void destroyPhones() throws Exception {
        Phone.destroyAll();
    }

    /**
     * Reads the canvas's caption field by name, since the tests check the text shown on the title.
     */
    private static Object caption(CaptionedImageCanvas title) throws Exception {
        return Phone.field(title, "caption");
    }

    /**
     * Places a stone with FIRE, and waits until the other phone has it and
     * its countdown or a notice shows.
     */
    static void play(Phone mover, Phone other, int col, int row) throws Exception {
        // Sets the cursor directly rather than by keys, then places the stone with FIRE; the wait
        // ends when the other board has the stone and its turn has begun or a notice shows the
        // game's end.
        mover.game().cursor[0] = (byte) col;
        mover.game().cursor[1] = (byte) row;
        mover.board().keyPressed(Phone.FIRE);
        final GomokuBoard board = (GomokuBoard) other.game().board;
        Phone.waitFor("the move on the other phone", () -> board.getCell((byte) col, (byte) row) != 0
                && (other.board().countdown >= 0 || other.board().pendingNotice != null));
    }

    @Test
    public void titleKeySearchesUntilStoppedOrTimedOut() throws Exception {
        final Phone phone = new Phone(true);
        final CaptionedImageCanvas title = phone.shows(CaptionedImageCanvas.class);
        assertEquals("Press any key to play", caption(title));
        // Any key on the title starts the search, which shows the splash and allows stopping.
        title.keyPressed('7');
        final SplashCanvas splash = phone.shows(SplashCanvas.class);
        assertTrue(phone.games.isStopAllowed());

        // Stopping returns to the title with the usual caption and ends the waiting, so a second
        // stop must leave the same title current.
        splash.commandAction(null, splash);
        final CaptionedImageCanvas stopped = phone.shows(CaptionedImageCanvas.class);
        assertEquals("Press any key to play", caption(stopped));
        assertFalse(phone.games.isStopAllowed());
        splash.commandAction(null, splash);
        Thread.sleep(300);
        assertSame("Stop is ignored once the search has ended", stopped, phone.current());

        stopped.keyPressed('7');
        phone.shows(SplashCanvas.class);
        // WAIT with timedOut set ends the search with "No opponent found"; a null sender is fine
        // because the WAIT case never uses it.
        phone.games.handlePacket(new Packet(0, Games.WAIT, new byte[0]), null, true);
        assertEquals("No opponent found", caption(phone.shows(CaptionedImageCanvas.class)));

        // A title whose image cannot be loaded paints its caption alone.
        new CaptionedImageCanvas(phone.games, "/res/missing.png", "Press any key to play", null)
                .paint(Image.createImage(title.getWidth(), title.getHeight()).getGraphics());
        // A splash whose sprite images cannot be loaded paints its message alone.
        final SplashCanvas bare = new SplashCanvas(phone.games, "Waiting", null, false);
        // Clears every sprite image so the splash paints with none.
        Arrays.fill((Image[]) Phone.field(bare, "images"), null);
        bare.paint(Image.createImage(bare.getWidth(), bare.getHeight()).getGraphics());
    }

    @Test
    public void pairedPhonesOpenTheBoardWithSide127First() throws Exception {
        // The second phone gets side 1, so the first phone's side 127 moves first; both cursors
        // start at 10,10.
        final Phone[] phones = Phone.pair();
        assertEquals(1, phones[1].game().side);
        assertTrue(phones[0].game().isMyTurn());
        assertFalse(phones[1].game().isMyTurn());
        for (Phone phone : phones) {
            assertTrue(phone.board().sprites instanceof SpriteSheet);
            assertArrayEquals(new byte[] { 10, 10 }, phone.game().cursor);
        }
    }

    @Test
    public void aMoveCrossesToTheOtherPhoneWhoseTurnBegins() throws Exception {
        final Phone[] phones = Phone.pair();
        // Two RIGHT presses move cursor[1] from 10 to 12, so the stone lands on 10,12.
        phones[0].board().keyPressed(Phone.RIGHT);
        phones[0].board().keyPressed(Phone.RIGHT);
        phones[0].board().keyPressed(Phone.FIRE);
        Phone.waitFor("the turn on the other phone", () -> phones[1].board().turnShown);
        assertEquals(1, ((GomokuBoard) phones[1].game().board).getCell((byte) 10, (byte) 12));
        assertTrue(phones[1].game().isMyTurn());
        // Painting moves the other phone's cursor to the opponent's latest move, 10,12.
        phones[1].paint();
        assertArrayEquals(new byte[] { 10, 12 }, phones[1].game().cursor);
    }

    @Test
    public void fiveInARowWinsAndAFullBoardDrawsOnBothPhones() throws Exception {
        final Phone[] phones = Phone.pair();
        // Phone 0 fills column 10 and phone 1 column 11 for rows 10 to 13, eight moves in all;
        // 10,14 then gives phone 0 five in a row.
        for (int row = 10; row < 14; row++) {
            play(phones[0], phones[1], 10, row);
            play(phones[1], phones[0], 11, row);
        }
        play(phones[0], phones[1], 10, 14);
        // The winner's notice comes from its own move, the loser's from processItem, and neither
        // side keeps the turn.
        assertEquals("You win!", phones[0].board().pendingNotice);
        Phone.waitFor("the lose notice", () -> "You lose!".equals(phones[1].board().pendingNotice));
        assertFalse(phones[0].game().isMyTurn());
        assertFalse(phones[1].game().isMyTurn());

        final Phone[] drawn = Phone.pair();
        // Both boards must be filled the same way, since each phone keeps its own board; the only
        // free cell is 0,0, and phone 0's side has the turn.
        GomokuBoardTest.fillForDraw((GomokuBoard) drawn[0].game().board);
        GomokuBoardTest.fillForDraw((GomokuBoard) drawn[1].game().board);
        play(drawn[0], drawn[1], 0, 0);
        assertEquals("Draw!", drawn[0].board().pendingNotice);
        Phone.waitFor("the draw notice", () -> "Draw!".equals(drawn[1].board().pendingNotice));
        assertFalse(drawn[1].game().isMyTurn());
    }

    @Test
    public void pauseStopsTheTimerAndDestroyStopsTheGame() throws Exception {
        final Phone phone = Phone.pair()[0];
        final Game game = phone.game();
        phone.access.pauseApp();
        assertEquals(Integer.valueOf(Game.PAUSED), game.getState()[0]);
        // A paused game must leave the countdown untouched, so a value of 99 must still be there
        // after three seconds.
        phone.board().countdown = 99;
        Thread.sleep(3000);
        assertEquals(99, phone.board().countdown);
        // startApp on a MIDlet that already has its display resumes the game instead of starting
        // anew.
        phone.access.startApp();
        assertEquals(Integer.valueOf(Game.RUNNING), game.getState()[0]);
        phone.access.destroyApp(true);
        assertEquals(Integer.valueOf(Game.STOPPED), game.getState()[0]);
    }

    @Test
    public void chatRecordFromTheOpponentIsShownAsTheNotice() throws Exception {
        final Phone[] phones = Phone.pair();
        // The other phone shows the record's toString as its notice, which processItem sets for
        // any item that is not a move history.
        final ChatRecord record = new ChatRecord("red", "blue", "good luck", new Date(0));
        phones[0].games.sendTransferableToOponent(record);
        Phone.waitFor("the chat notice", () -> record.toString().equals(phones[1].board().pendingNotice));
    }
}
