package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Fullscreen canvas that shows an image with an optional caption below it and
 * issues a command on any keypress.
 */
public final class CaptionedImageCanvas extends GameCanvas {

    private int screenHeight;

    private int screenWidth;

    private Image image;

    private String caption;

    private Command command;

    private CommandListener listener;

    /**
     * Creates a CaptionedImageCanvas.
     * 
     * @param l
     *                CommandListener for taking action on key press
     * @param url
     *                resource name of the image
     * @param title
     *                caption for the image
     * @param _command
     *                command to be issued on key press
     */
    public CaptionedImageCanvas(CommandListener l, String url, String title,
            Command _command) {
        // Passing false keeps key events flowing to keyPressed, which is the only path that issues
        // the command.
        super(false); // No suppression of key events
        this.setFullScreenMode(true); // Cover softkey labels for fullscreen
        this.listener = l;
        this.caption = title;

        // Size is read once here, right after switching to fullscreen; paint uses these cached
        // values for the caption and image positions, not the live size.
        this.screenHeight = getHeight();
        this.screenWidth = getWidth();

        // When loading fails, image stays null and paint shows the caption alone.
        try {
            image = Image.createImage(url);

        } catch (Exception ex) {
        }

        this.command = _command;

    }

    /**
     * Creates a CaptionedImageCanvas from encoded image data.
     * 
     * @param l
     *                CommandListener for taking action on key press
     * @param buff
     *                buffered image a byte array
     * @param title
     *                caption for the image
     * @param _command
     *                command to be issued on key press
     */
    public CaptionedImageCanvas(CommandListener l, byte[] buff, String title,
            Command _command) {

        // The image is decoded before the private constructor runs, so a null or undecodable
        // buffer throws here and no canvas is created.
        this(l, Image.createImage(buff, 0, buff.length), title, _command);

    }

    /**
     * @param l
     *                CommandListener for taking action on key press
     * @param image
     *                image created from the byte Array
     * @param screenTitle
     *                caption for the image
     * @param command
     *                command to be issued on key press
     * 
     */
    private CaptionedImageCanvas(CommandListener l, Image image,
            String screenTitle, Command command) {
        super(false);
        this.setFullScreenMode(true);
        this.listener = l;
        this.screenHeight = getHeight();
        this.screenWidth = getWidth();

        this.image = image;
        this.caption = screenTitle;
        this.command = command;
    }

    public final void paint(Graphics g) {

        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        int bottomHeight = 0;

        // With no caption, bottomHeight stays 0 and the image is centred on the whole screen
        // height.
        if (caption!=null && !caption.equals("")) { // Only if it's non-null and non-empty
            // Draw the caption at the bottom
            g.setColor(5, 5, 5);

            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            bottomHeight = font.getHeight();
            g.setFont(font);

            // The BOTTOM anchor at screenHeight - 1 puts the caption's last pixel row on the
            // screen's last row.
            g.drawString(caption, screenWidth / 2, screenHeight - 1,
                    Graphics.HCENTER | Graphics.BOTTOM);
        }

        // Calculate the space available above the text

        int availableHeight = screenHeight - bottomHeight;

        if (image == null) { // Not loaded, or released by clear
            return;
        }

        // Center the image in the space

        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();

        // Offsets go negative when the image is larger than the space, so it is cropped equally on
        // both sides; for example, a 240-wide image on a 176 screen is drawn at x = -32.
        g.drawImage(image, (screenWidth - imgWidth) / 2,
                (availableHeight - imgHeight) / 2, Graphics.LEFT | Graphics.TOP);

    }

    /**
     * 
     * draws a text box, wrapping the text at spaces to fit the screen width
     * 
     * @param g2D
     *                Graphics object
     * @param str
     *                text to be drawn
     * @param border_color
     *                color of the border
     * @param bg_color
     *                color of the background
     * @param text_color
     *                color of the text
     * @param screen_width
     *                screen width
     * @param screen_height
     *                screen height
     * 
     * @param font_size
     *                font size: Font.SIZE_SMALL, SIZE_MEDIUM or SIZE_LARGE
     */
    public static void drawTextBox(final Graphics g2D, final String str,
            final int border_color, final int bg_color, final int text_color,
            final int screen_width, final int screen_height,
            final int font_size) {

        // Null or empty text draws nothing, not even the box.
        if (str == null || str.equals("")) {
            return;
        }

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, font_size);
        int str_width = font.stringWidth(str);
        int str_height = font.getHeight();
        // Element 0 always holds the text still left to wrap; each pass splits off its last word
        // and inserts it as element 1.
        Vector list = new Vector(1, 1);
        list.addElement(str);
        try {
            String str_trunc = str;

            // The loop ends when the widest line fits or when the remainder has no space left. A
            // single word wider than the screen stays unbroken and overflows the box.
            while (str_width > screen_width) {
                int lastIndexSpace = str_trunc.lastIndexOf(' ');
                if (lastIndexSpace == -1) {
                    break;
                }
                // outStr starts with the space it was cut at; the trim before insertion removes
                // it.
                String outStr = str_trunc.substring(lastIndexSpace, str_trunc
                        .length());
                str_trunc = str_trunc
                        .substring(0, lastIndexSpace);

                // The split-off word is joined to the previous second line while the result stays
                // narrower than the screen, so words fill lines from the end backwards.
                if ((list.size() > 1)
                        && (font.stringWidth((String) list.elementAt(1) + ' '
                                + outStr) < screen_width)) {
                    outStr = outStr + ' ' + ((String) list.elementAt(1));
                    list.removeElementAt(1);
                }
                // str_width is the width of the wider of the two lines last touched, and it drives
                // the next loop check and the box width.
                str_width = font.stringWidth(str_trunc);
                if (font.stringWidth(outStr) > str_width) {
                    str_width = font.stringWidth(outStr);
                }
                list.setElementAt(str_trunc.trim(), 0);
                list.insertElementAt(outStr.trim(), 1);

            }
        } catch (Exception ex) {
        }

        // Total text height: one font line per list entry.
        str_height = str_height * (list.size());

        // 4 px adds 2 px of padding on each side of the widest line.
        final int box_width = str_width + 4;
        // For 3 lines of a 15 px font: 45 + 3 + 3 = 51 px.
        final int box_height = str_height + 3 + list.size() * 1; // add some
        // more pixels for
        // margin and
        // spacing
        final int box_x = (screen_width - box_width) / 2;
        final int box_y = (screen_height - box_height) / 2;

        // Fill the main box-back
        g2D.setColor(bg_color);
        g2D.setStrokeStyle(Graphics.SOLID);
        g2D.fillRect(box_x, box_y, box_width, box_height);

        // Draw the border
        g2D.setColor(border_color);
        // The outer and inner rectangles together give a 2 px border that starts 1 px outside the
        // filled area.
        g2D.drawRect(box_x - 1, box_y - 1, box_width + 1, box_height + 1);
        g2D.drawRect(box_x, box_y, box_width - 1, box_height - 1);

        g2D.setColor(text_color);
        g2D.setFont(font);
        for (int i = 0; i < list.size(); i++) {
            g2D.drawString((String) list.elementAt(i), box_x + 2, box_y + 2
                    + font.getHeight() * i, Graphics.TOP | Graphics.LEFT);
        }

    }

    public final void clear() {
        image = null;
        caption = null;
    }

    /**
     * Any key fires the same command; the key code is ignored.
     */
    public final void keyPressed(int keyCode) {
        if (listener != null) {
            listener.commandAction(command, this);
        }
    }

}
