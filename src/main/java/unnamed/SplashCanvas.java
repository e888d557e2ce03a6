package unnamed;

import com.cotopia.games.midp.Games;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ---------------------------------------------------------------------------
/**
*  Canvas showing a message over animated sprites that bounce off the
*  screen edges. Optionally offers a Stop command that cancels the
*  associated message sender.
*/
public final class SplashCanvas extends Canvas implements Runnable,
                                                          CommandListener {

	// Message drawn over the animation
	private String message;
	// Internal flag for shutting down the animation loop
	private boolean running = true;
	// The thread whose loop is current; an earlier loop ends when it is replaced
	private Thread animator;

	// Delay time in millisecs between frames
	private int frameDelay = 45;
	private Games games;
	private MessageSender sender;

	private Image buffer;

	private Random random = new Random();
	/** Allowed transitions table */
	private int directions[][] = { // dx, dy
	    { +1, -1, -1, +1, +1, +1 }, // NW  up, left, right
	    { -1, -1, +1, +1, -1, +1 }, // NE up, right, left
	    null, /* Not used */
	    { +1, +1, -1, -1, +1, -1 }, // SW down, left, right
	    { -1, +1, +1, -1, -1, -1 }  // SE  down, right, left
	};
	
	/** Top position of drawable area */	
	private int top = 1;
	
	/** Left position of drawable area */
	private int left = 1;

	/** The width or height of area occupied by a sprite */
	private int spriteSize = 14;
	
	/** The width of drawable area */
	private int areaWidth = getWidth() - (spriteSize + 2);
	
	/** The height of drawable area */
	private int areaHeight = getHeight() - (spriteSize + 2);
	
	/** The position from left where the drawable area ends */
	private int right = left + areaWidth;
	
	/** The position from top where the drawable area ends */
	private int bottom = top + areaHeight;

	/** Array holding the ball positions and directions */
	private int sprites[][];
	/**
	 * One sprite for every 11 pixels of screen height, so taller screens get more sprites.
	 */
	private int spriteCount = getHeight() / 11;

	/** Array of sprite images */
	private Image images[];

	// -- Logic --

	public SplashCanvas(Games games, String msg, MessageSender sender, boolean showStopCmd) {
		this.games = games;
		initSprites();
		this.sender = sender;
		// An off-screen image is used only when the platform does not double buffer, to avoid
		// flicker.
		if (!isDoubleBuffered()) {
			buffer = Image.createImage(getWidth(), getHeight());
		}
		if (showStopCmd) {
			this.addCommand(new Command("Stop", Command.STOP, 1));
			setCommandListener(this);
		}
		message = msg;
	}
	
	/**
	* Initializes the sprites array. Each element in the array represents 
	* a sprite and holds its information in following order:
	*
	* type, x, y, dx, dy
	*/
	private void initSprites() {
		images = new Image[ 2 ];
		try {
			for (int i = 0; i < images.length; i++) {
				// A missing image leaves its slot null and aborts loading the rest, since the
				// whole loop sits inside the try.
				images[ i ] = Image.createImage("/res/i/b" + i + ".png");
			}
		} catch (IOException e) {}

		sprites = new int[ spriteCount ][ 5 ];
		for (int i = 0; i < sprites.length; i++) {
			// Picks image 0 or 1; images has exactly two entries.
			sprites[ i ][ 0 ] = Math.abs(random.nextInt() % 2);
			// The >>> 1 clears the sign bit so the remainder is never negative; positions fall
			// between 10 and areaWidth - 11, which needs areaWidth above 20 or the modulus fails.
			sprites[ i ][ 1 ] = (random.nextInt() >>> 1) % (areaWidth - 20) + 10;
			sprites[ i ][ 2 ] = (random.nextInt() >>> 1) % (areaHeight - 20) + 10;
			// Low bit gives 0 or 1; the zero is turned into -1 below, so every sprite moves
			// diagonally by one pixel per frame.
			sprites[ i ][ 3 ] = random.nextInt() & 1;
			sprites[ i ][ 4 ] = random.nextInt() & 1;
			if (sprites[ i ][ 3 ] == 0) {
				sprites[ i ][ 3 ] = -1;
			}
			if (sprites[ i ][ 4 ] == 0) {
				sprites[ i ][ 4 ] = -1;
			}
		}
	}


	/**
	* Main paint method.
	*/
    public final void paint(Graphics g) {
		Graphics target = null;
		if (buffer != null) {
			target = buffer.getGraphics();
		} else {
			target = g;
		}
		target.setColor(0x00ffffff);
		target.fillRect(0, 0, getWidth(), getHeight());
		//paint balls
		moveSprites();
		for (int i = 0; i < sprites.length; i++) {
			int type = sprites[ i ][ 0 ];
			int x = sprites[ i ][ 1 ];
			int y = sprites[ i ][ 2 ];
			if (images[ type ] == null) { // Not loaded: initSprites drops the load error
				continue;
			}
			target.drawImage(images[ type ], x, y, Graphics.TOP | Graphics.LEFT);
		}
		CaptionedImageCanvas.drawTextBox(target, message, 0, 0x00fffa00, 0, getWidth(), getHeight(), Font.SIZE_MEDIUM);
		// target differs from g only when drawing went into buffer, which then has to be copied to
		// the screen.
		if (target != g) {
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	* Animates the sprites. The animation algorithm is very simple:
	*
	* 1. Detect hits or edge reflects
	* 2. calculate new directions if reflected, based on the direction and hit combination
	* 3. Calculate new coordinates based on direction
	*/
	private void moveSprites() {
		for (int i = 0; i < sprites.length; i++) {
			int x = sprites[ i ][ 1 ];
			int y = sprites[ i ][ 2 ];
			int dx = sprites[ i ][ 3 ];
			int dy = sprites[ i ][ 4 ];

			// dx and dy are each +1 or -1, so dx + dy is -2 (NW), 0 or +2 (SE); indexing
			// directions with trdir + 2 gives rows 0 and 4.
			int trdir = dx + dy; // transition dirtection mapping
			if (trdir == 0) { // can not be 0,0
				// When dx + dy is 0, dx + 2 * dy splits the cases: NE (+1,-1) gives -1, row 1, and
				// SW (-1,+1) gives +1, row 3; row 2 is never reached.
				trdir = dx + 2 * dy;
			}

			int tridx = 0; // transition index NONE
			if (x <= left || x >= right) { // left or right edge

				tridx |= 1;
			}
			if (y <= top || y >= bottom) { // top or bottom edge
				tridx |= 2;
			}
			if (tridx != 0) { // 1 = X, 2 = Y, 3 = XY
				// Each direction has two dx,dy pairs
				tridx = (tridx - 1) * 2; // = 0, 2, 4

				// Set the new direction having trdir point to the direction
				// pair and tridx to the wanted transition within the pair
				sprites[ i ][ 3 ] = directions[ trdir + 2 ][ tridx++ ];
				sprites[ i ][ 4 ] = directions[ trdir + 2 ][ tridx ]; // no post inc here
			}

			// Update the x coordinate
			sprites[ i ][ 1 ] = sprites[ i ][ 1 ] + sprites[ i ][ 3 ];
			// update the y coordinate
			sprites[ i ][ 2 ] = sprites[ i ][ 2 ] + sprites[ i ][ 4 ];
		}
	}

	public final void run() {
		while (running && animator == Thread.currentThread()) {
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException ie) {
			}
			repaint();
			Thread.yield();
		}
		
		// Help GC by releasing unused resources, unless a new loop already uses them
		synchronized (this) {
			if (animator == Thread.currentThread()) {
				sprites   = null;
				images    = null;
			}
		}
	}
	
	/**
	* Stops the animation loop
	*/
	private void stopLoop() {
		running = false;
	}
	
	// -------------------------------------------------------------------------
	// Implementation of the interface CommandListener
	// -------------------------------------------------------------------------
	
	public final void commandAction(Command c, Displayable d) {
		// Stop only takes effect when the game allows it; otherwise the command is ignored.
		if (games.isStopAllowed()) {
			sender.cancel();
			GameController.getInstance().notifyStop(null);
		} 
	}
	
	// -------------------------------------------------------------------------
	// Canvas callbacks
	// -------------------------------------------------------------------------
	
	public final synchronized void showNotify() {
		super.showNotify();
		// Sprites are rebuilt every time the canvas is shown because run clears them when the loop
		// ends.
		initSprites();
		running = true;
		// A new thread per show; the previous loop ends once it is no longer the animator.
		animator = new Thread(this);
		animator.start();
	}
	
	public final void hideNotify() {
		super.hideNotify();
		stopLoop();
	}
}
