import javax.microedition.lcdui.Graphics;

/**
 * A menu label with its focus animation: 1..4 while gaining focus, -1..-4 while losing it, 0 at
 * rest.
 */
public final class MenuItem {

    public String label;
    public int animation;
    public boolean highlighted;

    public MenuItem( String label ) {
        this.label = label;
    }

    public void setFocused( boolean focused, int frames ) {
        highlighted = focused;
        animation = focused ? frames : -frames;
    }

    /** Draws the label and steps the animation one frame toward 0. */
    public void draw( Graphics graphics, BitmapFont font, int x, int y, int anchor ) {
        font.drawString( graphics, label, x, y, anchor );
        if( animation > 0 ) {
            animation--;
        }
        else if( animation < 0 ) {
            animation++;
        }
    }
}
