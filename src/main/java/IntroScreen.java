/*
 * Runs the start-up sequence in three states: a loading bar, a sound prompt, and then the title
 * image, where FIRE or 5 opens the main menu. paint moves from state 0 to 1 by counting delay down
 * once per frame. handleKey moves from 1 to 2 and later leaves the layer. Choosing yes turns on
 * the shared sound flag and starts the intro music looping, provided its player is already
 * prefetched.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class IntroScreen extends AbstractLayer {

    private int delay;
    
    private Image loadingImage;
    private Image introImage;
    private Image soundImage;
    private BitmapFont menuFont;
    /**
     * Static and not cleared by onHide, so the music keeps playing after this layer is gone.
     */
    public static Player music;

    private static final int[][] fontColors = { { 0xffffff, 0xffffff } };
    
    public final void handleKey( int keyCode ) {
        switch( state ) {
            // Keys are ignored while the loading bar fills.
            case 0:
             break;
            case 1:
                if( keyCode == Canvas.KEY_STAR || keyCode == -6 ) {
                    Sudoku_N60.soundEnabled = true;
                    if( music != null ) {
                        if(music.getState() == Player.PREFETCHED) {
                            // A loop count of -1 repeats the music until it is stopped.
                            music.setLoopCount( -1 );  //for media player
                            try {
                                music.start();
                            } catch (MediaException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    state = 2;
                }
                else if( keyCode == Canvas.KEY_POUND || keyCode == -7 ) {
                    state = 2;
                }
             break;
            case 2:
                if( keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 ) {
                    GameCanvas.showLayer(Sudoku_N60.mainMenu, false, true, true);
                }
             break;
        }
    }

    public final void onShow() {
        // Each paint in state 0 first decrements delay and then fills 100 - delay*5 pixels. The
        // first frame fills 0 pixels and the 21st fills all 100, inside the 101-wide outline, and
        // then switches to the prompt.
        delay = 21;
        soundImage = ResourceLoader.loadImage( "/graphics/sound.png");
        try {
            menuFont = BitmapFont.load( "/text/text_N60.fnt", fontColors);
            loadingImage = Image.createImage( "/graphics/loading.png" );
            introImage = Image.createImage( "/graphics/intro.png" );
        }
        catch( IOException ioe ) {
            ioe.printStackTrace();
        }
        // The current player is passed along with the path, and the returned player replaces it.
        music = ResourceLoader.loadPlayer("/sound/intro.mid", music);
    }

    public final void paint( Graphics graphics ) {
        switch( state ) {
            case 0:
                delay--;
                //fill background
                graphics.setColor( 0xffffff );
                graphics.fillRect( 0, 0, 176, 208 );

                //draw loading image
                graphics.drawImage( loadingImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER );
                //draw loading bar
                graphics.setColor( 0, 0, 0 );
                graphics.drawRect( 37, 197, 101, 9 );
                graphics.setColor( 0xff0000 );
                graphics.fillRect( 38,198, 100 - delay*5, 8 );
                
                if( delay == 0 ) {
                    state = 1;
                }

             break;
            case 1:
               //fill background
                graphics.setColor( 0xffffff );
                graphics.fillRect( 0, 0, 176, 208 );

                //draw sound prompt image
                graphics.drawImage( soundImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER );

                graphics.setColor( 0x000000 );
                graphics.fillRect( 0, 188, 176, 20 );

                //draw options
                menuFont.drawString( graphics, "Yes", 10, 198, Graphics.VCENTER | Graphics.LEFT );
                menuFont.drawString( graphics, "No", 166, 198, Graphics.VCENTER | Graphics.RIGHT );
             break;
            case 2:                    
               graphics.drawImage( introImage, 0, 0, Graphics.LEFT | Graphics.TOP );
            break;
        }
    }

    /**
     * Only images and the font are dropped; the static music player stays.
     */
    public final void onHide() {
        /*release resources*/
        loadingImage = null;
        introImage = null;
        soundImage = null;
        menuFont = null;
    }

}
