import javax.microedition.lcdui.Canvas;

/**
 * Hands the canvas keys to the top layer: digits, star, pound and the soft keys (-6, -7) as they
 * come, the arrows and the centre key as game actions.
 */
public final class KeypadListener {

    public void keyPressed( Canvas canvas, int keyCode ) {
        AbstractLayer layer = GameCanvas.topLayer();
        if( layer == null ) {
            return;
        }
        if( ( keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 ) || keyCode == Canvas.KEY_STAR
                || keyCode == Canvas.KEY_POUND || keyCode == -6 || keyCode == -7 ) {
            layer.handleKey( keyCode );
            return;
        }
        int action = canvas.getGameAction( keyCode );
        layer.handleKey( action != 0 ? action : keyCode );
    }
}
