/*
 * Screen layers build on this base class: subclasses supply key handling, painting and show/hide
 * hooks, and the class keeps optional bounds and a visible flag. show and hide call the subclass
 * hook before changing visible, so visible still holds its old value inside onShow and onHide. The
 * public state field is left for subclasses to use as their own mode number.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AbstractLayer {

    private boolean initialized = false;
    /*default bounds for layers*/
    private int x;
    private int y;
    public int state;
    private int width;
    private int height;
    private int anchor;
    public boolean visible;

    /*child classes should implement these event handler methods*/
    public abstract void handleKey( int keyCode );

    public abstract void paint( Graphics graphics );

    public abstract void onShow();
    public abstract void onHide();

    public AbstractLayer(){}

    /**
     * Only this constructor sets initialized. Layers built with the no-argument constructor report
     * position 0,0, size 176x208 and anchor TOP | LEFT.
     */
    public AbstractLayer( int x, int y, int width, int height, int anchor ){
        this.initialized = true;
        this.x = x;
        this.y = y;
        this.anchor = anchor;
        this.width = width;
        this.height = height;
    }

    public final int getX(){ return initialized ? x : 0; }
    public final int getY(){ return initialized ? y : 0; }
    public final int getWidth(){ return initialized ? width : 176; }
    public final int getHeight(){ return initialized ? height : 208; }
    public final int getAnchor(){ return initialized ? anchor : Graphics.TOP | Graphics.LEFT; }

    public final void show() {
        onShow(); 
        visible = true;
    }
    public final void hide() { onHide();  visible = false;  }

    /**
     * Paints the layer into a new mutable image of the layer's size, or 176x208 without bounds.
     * This runs the subclass paint, including any counters or timers that paint changes.
     */
    public final Image createImage(){
        Image result = null;
        if( initialized ) {
            result = Image.createImage( width, height );
        }
        else {
            result = Image.createImage( 176, 208 );
        }
        paint( result.getGraphics() );
        return result;
    }
}
