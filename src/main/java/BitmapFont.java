/*
 * Parses a text glyph file into per-character lists of horizontal pixel runs, then paints strings
 * by filling one rectangle per run. load reads the whole resource and takes a code line. It then
 * collects height rows for that code before it expects the next code, so the height line must come
 * before the first glyph. draw and stringWidth use the same advance: the glyph's width plus one
 * blank pixel, both scaled by widthScale. A character with no glyph falls back to the space glyph.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font read from a text file: a line "height H", then for each character a line with its
 * code and H rows of '#' (pixel on) and '.' (off). Glyphs are kept as horizontal runs.
 */
public final class BitmapFont {

    /** Screen pixels across for one glyph pixel. */
    public int widthScale = 1;

    int height;
    //runs per character code: x, y, length triples
    private int[][] runs = new int[128][];
    /**
     * Column count of each glyph's last row read, 0 for codes never loaded.
     */
    private int[] widths = new int[128];
    private int[][] palettes;
    private int palette;

    public static BitmapFont load( String path, int[][] palettes ) throws IOException {
        InputStream in = ResourceLoader.open( path );
        StringBuffer text = new StringBuffer();
        int c;
        while( ( c = in.read() ) != -1 ) {
            text.append( (char) c );
        }
        in.close();

        BitmapFont font = new BitmapFont();
        font.palettes = palettes;
        String data = text.toString();
        int code = -1;
        int row = 0;
        // Runs of the glyph being read, three ints each, copied into an exact-size array once its
        // last row arrives.
        int[] found = new int[256];
        int count = 0;
        int start = 0;
        while( start < data.length() ) {
            int end = data.indexOf( '\n', start );
            if( end < 0 ) {
                end = data.length();
            }
            String line = data.substring( start, end ).trim();
            start = end + 1;
            // Because && binds tighter than ||, a line starting with '#' is skipped only between
            // glyphs; inside a glyph it is a pixel row.
            if( line.length() == 0 || line.charAt( 0 ) == '#' && code < 0 ) {
                continue;
            }
            if( line.startsWith( "height " ) ) {
                font.height = Integer.parseInt( line.substring( 7 ) );
            }
            else if( code < 0 ) {
                // The code must lie in 0..127, the size of runs and widths.
                code = Integer.parseInt( line );
                row = 0;
                count = 0;
            }
            else {
                font.widths[ code ] = line.length();
                for( int x = 0; x < line.length(); x++ ) {
                    if( line.charAt( x ) != '#' ) {
                        continue;
                    }
                    int length = 1;
                    while( x + length < line.length() && line.charAt( x + length ) == '#' ) {
                        length++;
                    }
                    // For row 2 written as ".##.#" this stores 1,2,2 and then 4,2,1.
                    found[ count++ ] = x;
                    found[ count++ ] = row;
                    found[ count++ ] = length;
                    // Skipping the run leaves x on the '.' or the end that stopped it, and the
                    // loop's x++ passes that.
                    x += length;
                }
                // After height rows the glyph is stored and code returns to -1, so the next line
                // is parsed as a code.
                if( ++row == font.height ) {
                    font.runs[ code ] = new int[ count ];
                    System.arraycopy( found, 0, font.runs[ code ], 0, count );
                    code = -1;
                }
            }
        }
        return font;
    }

    public void setPalette( int index ) {
        palette = index;
    }

    public void drawString( Graphics graphics, String text, int x, int y, int anchor ) {
        draw( graphics, text, x, y, anchor, -1 );
    }

    /**
     * Draws the text in the colour, or in the current palette where colour is -1.
     */
    public void draw( Graphics graphics, String text, int x, int y, int anchor, int colour ) {
        if( ( anchor & Graphics.HCENTER ) != 0 ) {
            x -= stringWidth( text ) / 2;
        }
        else if( ( anchor & Graphics.RIGHT ) != 0 ) {
            x -= stringWidth( text );
        }
        if( ( anchor & Graphics.VCENTER ) != 0 ) {
            y -= height / 2;
        }
        else if( ( anchor & ( Graphics.BOTTOM | Graphics.BASELINE ) ) != 0 ) {
            y -= height;
        }
        int previous = graphics.getColor();
        // The mask drops any alpha byte; -1 instead takes the first colour of the selected
        // palette.
        graphics.setColor( colour == -1 ? palettes[ palette ][0] : colour & 0xffffff );
        for( int i = 0; i < text.length(); i++ ) {
            int code = glyph( text.charAt( i ) );
            int[] glyph = runs[ code ];
            for( int r = 0; glyph != null && r < glyph.length; r += 3 ) {
                // Only the width is scaled; each run stays one screen pixel tall.
                graphics.fillRect( x + glyph[r] * widthScale, y + glyph[r + 1], glyph[r + 2] * widthScale, 1 );
            }
            x += ( widths[ code ] + 1 ) * widthScale;
        }
        // Restores the caller's colour so drawing text leaves the Graphics as it was.
        graphics.setColor( previous );
    }

    int stringWidth( String text ) {
        int width = 0;
        for( int i = 0; i < text.length(); i++ ) {
            width += ( widths[ glyph( text.charAt( i ) ) ] + 1 ) * widthScale;
        }
        // For "ab" with widths 5 and 4 at scale 2, the loop gives 12+10=22, and dropping the
        // trailing gap gives 20.
        return width > 0 ? width - widthScale : 0;
    }

    /** The character's code, or the space for one the font lacks. */
    private int glyph( char c ) {
        // If space has no glyph either, draw skips its null runs and advances by widthScale alone.
        return c < 128 && runs[c] != null ? c : ' ';
    }
}
