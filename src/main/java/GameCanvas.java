import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas that shows the layers. The top layer is painted every frame and gets the
 * keys; the layer under it is kept as a picture taken when the top one was shown, so its own
 * paint (and the board's clock) does not run while it is covered.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /** Milliseconds between two frames. */
    private static final int FRAME_DELAY = 50;

    //shown layers, the top one last
    private static final Vector layers = new Vector();
    private static Image covered;
    private static AbstractLayer coveredLayer;

    private KeypadListener keypad;

    public GameCanvas( IntroScreen intro, KeypadListener keypad ) {
        setFullScreenMode( true );
        this.keypad = keypad;
        showLayer( intro, false, false, true );
        new Thread( this ).start();
    }

    /**
     * Shows the layer on top. With replace every shown layer is hidden first; without it the new
     * layer goes over the others.
     */
    public static void showLayer( AbstractLayer layer, boolean a, boolean b, boolean replace ) {
        synchronized( layers ) {
            if( replace ) {
                for( int i = layers.size() - 1; i >= 0; i-- ) {
                    AbstractLayer shown = (AbstractLayer) layers.elementAt( i );
                    if( shown.visible ) {
                        shown.hide();
                    }
                }
                layers.removeAllElements();
                covered = null;
            }
            else if( !layers.isEmpty() ) {
                coveredLayer = topLayer();
                covered = coveredLayer.createImage();
            }
            layer.show();
            layers.addElement( layer );
        }
    }

    /** The layer that gets the keys, or null before the first is shown. */
    public static AbstractLayer topLayer() {
        return layers.isEmpty() ? null : (AbstractLayer) layers.lastElement();
    }

    protected void paint( Graphics graphics ) {
        synchronized( layers ) {
            graphics.setColor( 0x000000 );
            graphics.fillRect( 0, 0, getWidth(), getHeight() );
            if( covered != null ) {
                drawLayer( graphics, coveredLayer, covered );
            }
            AbstractLayer top = topLayer();
            if( top != null ) {
                drawLayer( graphics, top, null );
            }
        }
    }

    /**
     * Draws the layer, or its picture, at getX/getY with getAnchor.
     */
    private static void drawLayer( Graphics graphics, AbstractLayer layer, Image picture ) {
        int left = layer.getX();
        int top = layer.getY();
        int anchor = layer.getAnchor();
        if( ( anchor & Graphics.HCENTER ) != 0 ) {
            left -= layer.getWidth() / 2;
        }
        else if( ( anchor & Graphics.RIGHT ) != 0 ) {
            left -= layer.getWidth();
        }
        if( ( anchor & Graphics.VCENTER ) != 0 ) {
            top -= layer.getHeight() / 2;
        }
        else if( ( anchor & Graphics.BOTTOM ) != 0 ) {
            top -= layer.getHeight();
        }
        if( picture != null ) {
            graphics.drawImage( picture, left, top, Graphics.TOP | Graphics.LEFT );
            return;
        }
        graphics.translate( left, top );
        graphics.setClip( 0, 0, layer.getWidth(), layer.getHeight() );
        layer.paint( graphics );
        graphics.translate( -left, -top );
        graphics.setClip( 0, 0, 176, 208 );
    }

    protected void keyPressed( int keyCode ) {
        synchronized( layers ) {
            keypad.keyPressed( this, keyCode );
        }
    }

    public void run() {
        while( true ) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep( FRAME_DELAY );
            }
            catch( InterruptedException ie ) {
                return;
            }
        }
    }
}
