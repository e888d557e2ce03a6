package unnamed;

import java.util.TimerTask;

/**
 * Timer task that counts down the remaining turn time on the board view.
 */
public final class TurnCountdown extends TimerTask {

  private BoardView canvas;
  /**
   * Static, so all TurnCountdown tasks share one counter; reset from TimedGame restarts it for the
   * next timer.
   */
  private static byte countdown = 0;

  public TurnCountdown(BoardView canvas) {
    this.canvas = canvas;
  }

  public static void reset() {
    countdown = 11;
  }

  public final void run() {
    // Shows 11 down to 0 (twelve ticks), then hides the display and rearms itself, so the count
    // repeats until the timer is cancelled.
    if(countdown >= 0) {
      canvas.showCountdown(countdown--);
    } else {
      reset();
      canvas.hideCountdown();
    }
  }
}
