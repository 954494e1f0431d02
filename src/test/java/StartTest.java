/*
 * Starts the MIDlet from scratch and walks through the intro. Keys are ignored until loading sets
 * intro.state to 1 with delay 0. SOFT_LEFT then turns sound on and moves to state 2, and '5' opens
 * the main menu at state 0, leaving the intro invisible. With sound on, the menu's sound entry
 * offers SOUND OFF.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** The loading bar, the sound prompt, the intro picture, the main menu. */
public class StartTest {

    @Test
    public void introLeadsThroughTheSoundPromptToTheMainMenu() {
        Emulator.start( "Sudoku_N60" );
        IntroScreen intro = Sudoku_N60.introScreen;
        assertSame( intro, GameCanvas.topLayer() );
        Emulator.key( Emulator.FIRE );
        assertSame( "keys are ignored while loading", intro, GameCanvas.topLayer() );

        Emulator.waitFor( () -> intro.state == 1 );
        assertEquals( 0, (int) Emulator.<Integer>field( intro, "delay" ) );
        Emulator.key( Emulator.SOFT_LEFT );
        assertTrue( Sudoku_N60.soundEnabled );
        assertEquals( 2, intro.state );

        Emulator.key( '5' );
        assertSame( Sudoku_N60.mainMenu, GameCanvas.topLayer() );
        assertFalse( "the intro let go of its pictures", intro.visible );
        assertEquals( 0, Sudoku_N60.mainMenu.state );
        assertEquals( "SOUND OFF", Sudoku_N60.mainMenu.menuEntries[2].label );
    }
}
