import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Glyphs cut from a strip image, each width x height; the strip's rows are the glyph sets.
 */
public final class GlyphFont {

    private Image strip;
    private int width;
    private int height;

    public GlyphFont( String path, int width, int height ) {
        strip = ResourceLoader.loadImage( path );
        this.width = width;
        this.height = height;
    }

    /**
     * Draws glyph index of the given row. An index outside the strip, -1 included, throws
     * IndexOutOfBoundsException.
     */
    public void drawGlyph( Graphics graphics, int index, int row, int x, int y, int anchor ) {
        if( index < 0 || index >= strip.getWidth() / width ) {
            throw new IndexOutOfBoundsException( "glyph " + index );
        }
        graphics.drawRegion( strip, index * width, row * height, width, height, Sprite.TRANS_NONE, x, y, anchor );
    }
}
