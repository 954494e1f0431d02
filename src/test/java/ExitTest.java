/*
 * Opens the start menu and checks the MIDlet has a context. UP then wraps the selection to EXIT,
 * and FIRE must clear that context.
 */
import org.junit.Test;

import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** EXIT in the start menu ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        MainMenuScreen menu = Emulator.startMenu();
        Sudoku_N60 midlet = Emulator.field( menu, "midlet" );
        assertNotNull( MIDletBridge.getMIDletContext( midlet ) );
        Emulator.key( Emulator.UP );
        Emulator.key( Emulator.FIRE );
        assertNull( MIDletBridge.getMIDletContext( midlet ) );
    }
}
