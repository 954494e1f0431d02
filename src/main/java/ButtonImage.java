import javax.microedition.lcdui.Image;

/**
 * The frames of a menu button: frame 0 the plain image, the last one shaded fully by the colour.
 */
public final class ButtonImage {

    private Image[] frames;

    public ButtonImage( String path, int colour, int count ) {
        Image plain = ResourceLoader.loadImage( path );
        int width = plain.getWidth();
        int height = plain.getHeight();
        int[] pixels = new int[ width * height ];
        plain.getRGB( pixels, 0, width, 0, 0, width, height );
        frames = new Image[ count ];
        frames[0] = plain;
        for( int frame = 1; frame < count; frame++ ) {
            int[] shaded = new int[ pixels.length ];
            for( int i = 0; i < pixels.length; i++ ) {
                shaded[i] = ( pixels[i] & 0xff000000 ) | blend( pixels[i], colour, frame, count - 1 );
            }
            frames[ frame ] = Image.createRGBImage( shaded, width, height, true );
        }
    }

    public Image getFrame( int index ) {
        return frames[ index ];
    }

    /** Each colour channel moved part/whole of the way from the pixel to the colour. */
    private static int blend( int pixel, int colour, int part, int whole ) {
        int result = 0;
        for( int shift = 0; shift < 24; shift += 8 ) {
            int from = ( pixel >> shift ) & 0xff;
            int to = ( colour >> shift ) & 0xff;
            result |= ( from + ( to - from ) * part / whole ) << shift;
        }
        return result;
    }
}
