package unnamed;

import com.cotopia.games.midp.Games;

/**
 * Lets the screens hand control back to the MIDlet.
 */
public final class GameController {

    private static GameController instance;

    public Games games;

    /**
     * Synchronized, so threads asking at once share one instance.
     */
    public static synchronized GameController getInstance() {
        if (instance == null) {
            instance = new GameController();
        }
        return instance;
    }

    /**
     * Ends the search for an opponent and shows the title with the given
     * message, or with its usual caption when the message is null.
     */
    public final void notifyStop(String message) {
        // games must already be set, which startApp does.
        games.showTitle(message);
    }
}
