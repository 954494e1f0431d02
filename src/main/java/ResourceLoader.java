import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Loads the images, the tune and the online score lines, and draws the blank-count arrows.
 */
public final class ResourceLoader {

    public static Random random = new Random();

    static InputStream open( String path ) throws IOException {
        InputStream in = ResourceLoader.class.getResourceAsStream( path );
        if( in == null ) {
            throw new IOException( "missing resource " + path );
        }
        return in;
    }

    /** The image, or null when it can't be read. */
    public static Image loadImage( String path ) {
        try {
            return Image.createImage( path );
        }
        catch( IOException ioe ) {
            ioe.printStackTrace();
            return null;
        }
    }

    /**
     * The given player, or where it is null a realized and prefetched MIDI player for the resource.
     */
    public static Player loadPlayer( String path, Player player ) {
        if( player != null ) {
            return player;
        }
        try {
            player = Manager.createPlayer( open( path ), "audio/midi" );
            player.realize();
            player.prefetch();
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        return player;
    }

    /**
     * GETs the url and splits the answer on the separator; null when the request fails.
     */
    public static String[] fetchLines( String url, String separator ) {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open( url );
            if( connection.getResponseCode() != HttpConnection.HTTP_OK ) {
                return null;
            }
            in = connection.openInputStream();
            StringBuffer body = new StringBuffer();
            int c;
            while( ( c = in.read() ) != -1 ) {
                body.append( (char) c );
            }
            String text = body.toString();
            int count = 1;
            for( int i = text.indexOf( separator ); i >= 0; i = text.indexOf( separator, i + separator.length() ) ) {
                count++;
            }
            String[] lines = new String[ count ];
            int start = 0;
            for( int i = 0; i < count; i++ ) {
                int end = text.indexOf( separator, start );
                if( end < 0 ) {
                    end = text.length();
                }
                lines[i] = text.substring( start, end );
                start = end + separator.length();
            }
            return lines;
        }
        catch( Exception e ) {
            e.printStackTrace();
            return null;
        }
        finally {
            try {
                if( in != null ) {
                    in.close();
                }
                if( connection != null ) {
                    connection.close();
                }
            }
            catch( IOException ioe ) {
            }
        }
    }

    /**
     * Direction 0 draws the arrow as the image points, 1 turned the other way.
     */
    public static void drawArrow( Graphics graphics, int x, int y, int anchor, int direction, Image image ) {
        graphics.drawRegion( image, 0, 0, image.getWidth(), image.getHeight(),
                direction == 0 ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR_ROT180, x, y, anchor );
    }
}
