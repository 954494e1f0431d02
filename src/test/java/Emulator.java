import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import static org.junit.Assert.fail;

/**
 * Starts a MIDlet in MicroEmulator's headless mode inside this JVM and drives its canvas the way
 * the emulator does: keys go through GameCanvas.keyPressed, frames come from its repaint thread.
 */
final class Emulator {

    // key codes of the emulator's default device
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static boolean started;

    static void start( String midlet ) {
        org.microemu.app.Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", midlet } );
        started = true;
        waitFor( () -> Sudoku_N60.gameCanvas != null && Sudoku_N60.gameCanvas.isShown() );
    }

    /** The start menu, reached through the intro on the first call. */
    static MainMenuScreen startMenu() {
        if( !started ) {
            start( "Sudoku_N60" );
            waitFor( () -> Sudoku_N60.introScreen.state == 1 );
            key( '#' );
            key( FIRE );
        }
        else {
            Sudoku_N60.mainMenu.state = 0;
            GameCanvas.showLayer( Sudoku_N60.mainMenu, false, false, true );
        }
        waitFor( () -> GameCanvas.topLayer() == Sudoku_N60.mainMenu );
        return Sudoku_N60.mainMenu;
    }

    /** Steps the level carousel with LEFT, waiting out each slide, until the level is chosen. */
    static void chooseLevel( MainMenuScreen menu, int index ) {
        while( MainMenuScreen.levelIndex != index ) {
            key( LEFT );
            waitFor( () -> (int) Emulator.<Integer>field( menu, "slideOffset" ) == 0 );
        }
    }

    static void key( int code ) {
        Sudoku_N60.gameCanvas.keyPressed( code );
    }

    static void keys( int code, int times ) {
        for( int i = 0; i < times; i++ ) {
            key( code );
        }
    }

    static void waitFor( BooleanSupplier condition ) {
        long end = System.currentTimeMillis() + 10000;
        while( !condition.getAsBoolean() ) {
            if( System.currentTimeMillis() > end ) {
                fail( "timed out" );
            }
            pause( 10 );
        }
    }

    static void pause( long millis ) {
        try {
            Thread.sleep( millis );
        }
        catch( InterruptedException e ) {
            throw new RuntimeException( e );
        }
    }

    /** One frame of the canvas, as ARGB pixels of the 176x208 screen. */
    static int[] frame() {
        Image image = Image.createImage( 176, 208 );
        Sudoku_N60.gameCanvas.paint( image.getGraphics() );
        int[] pixels = new int[ 176 * 208 ];
        image.getRGB( pixels, 0, 176, 0, 0, 176, 208 );
        return pixels;
    }

    @SuppressWarnings( "unchecked" )
    static <T> T field( Object owner, String name ) {
        try {
            Field field = owner.getClass().getDeclaredField( name );
            field.setAccessible( true );
            return (T) field.get( owner );
        }
        catch( ReflectiveOperationException e ) {
            throw new AssertionError( e );
        }
    }
}
