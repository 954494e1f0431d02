import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text wrapped into lines no wider than its width.
 */
public final class Transition {

    private int width;
    private Vector lines = new Vector();

    private Transition( int width ) {
        this.width = width;
    }

    public static Transition create( int width ) {
        return new Transition( width );
    }

    /**
     * Wraps the text at spaces for the font. The first argument, the text shown before, is
     * replaced whatever it is (callers pass null).
     */
    public void setText( String previous, BitmapFont font, String text ) {
        lines.removeAllElements();
        String line = "";
        int start = 0;
        while( start < text.length() ) {
            int end = text.indexOf( ' ', start );
            if( end < 0 ) {
                end = text.length();
            }
            String word = text.substring( start, end );
            start = end + 1;
            String longer = line.length() == 0 ? word : line + " " + word;
            if( line.length() > 0 && font.stringWidth( longer ) > width ) {
                lines.addElement( line );
                line = word;
            }
            else {
                line = longer;
            }
        }
        if( line.length() > 0 ) {
            lines.addElement( line );
        }
    }

    /** Draws the lines down from x, y with the anchor, in the palette. */
    public void draw( Graphics graphics, BitmapFont font, int x, int y, int anchor, int palette ) {
        font.setPalette( palette );
        for( int i = 0; i < lines.size(); i++ ) {
            font.drawString( graphics, (String) lines.elementAt( i ), x, y + i * ( font.height + 5 ), anchor );
        }
    }
}
