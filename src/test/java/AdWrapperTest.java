/*
 * Starts Sudoku_N240_320 headless and steps from the intro to the menu. It checks that the menu's
 * midlet is that instance and that it shows the shared game canvas. It then enters the board and
 * leaves through the in-game menu, after which the MIDlet has no context.
 */
import javax.microedition.lcdui.Display;

import org.junit.Test;

import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Sudoku_N240_320 runs the game through the ad stand-in and ends through it. */
public class AdWrapperTest {

    @Test
    public void wrappedStartRunsTheGameAndExitEndsIt() {
        Emulator.start( "Sudoku_N240_320" );
        assertSame( Sudoku_N240_320.intro, GameCanvas.topLayer() );
        Emulator.waitFor( () -> Sudoku_N240_320.intro.state == 1 );
        Emulator.key( -7 );
        Emulator.key( Emulator.FIRE );
        assertSame( Sudoku_N240_320.menu, GameCanvas.topLayer() );
        // The field is typed Sudoku_N60, so the instanceof check below is what picks out the
        // subclass.
        Sudoku_N60 midlet = Emulator.field( Sudoku_N240_320.menu, "midlet" );
        assertTrue( midlet instanceof Sudoku_N240_320 );
        assertSame( Sudoku_N60.gameCanvas, Display.getDisplay( midlet ).getCurrent() );

        Emulator.keys( Emulator.FIRE, 2 );
        assertSame( Sudoku_N240_320.board, GameCanvas.topLayer() );
        Emulator.key( Emulator.SOFT_LEFT );
        Emulator.key( Emulator.UP );
        Emulator.key( Emulator.FIRE );
        assertNull( MIDletBridge.getMIDletContext( midlet ) );
    }
}
