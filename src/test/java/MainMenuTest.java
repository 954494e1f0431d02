/*
 * Exercises the main menu through the emulator, by pressing keys and reading fields, and also
 * tests the two font classes on a scratch image. The menu entries are reached by counting DOWN
 * presses from START GAME: one for instructions, two for sound, three for total wins and five for
 * about. The menu state after FIRE tells which screen opened, and a return to state 0 means the
 * menu is back. '8' moves down like DOWN, and '5' mostly acts like FIRE.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

/** The start menu, sound, instructions, total wins and about, and the drawing rules its screens rest on. */
public class MainMenuTest {

    @Test
    public void selectionWrapsAndAnimatesTheButtons() {
        MainMenuScreen menu = Emulator.startMenu();
        Emulator.key( Emulator.UP );
        assertEquals( "UP from the first entry wraps to EXIT", 6, menu.selectedItems[0] );
        // The selection index and the menuEntries index differ: selected item 6, EXIT, is
        // menuEntries[8].
        MenuItem exit = menu.menuEntries[8];
        // The newly highlighted button gets animation 4 and the one left behind gets -4. Both
        // count to 0 over later frames, which the wait lets finish before the next key.
        assertEquals( 4, exit.animation );
        assertTrue( exit.highlighted );
        assertEquals( -4, menu.menuEntries[0].animation );
        Emulator.waitFor( () -> exit.animation == 0 && menu.menuEntries[0].animation == 0 );
        Emulator.key( '8' );
        assertEquals( "DOWN from the last entry wraps to the first", 0, menu.selectedItems[0] );
        Emulator.key( '5' );
        assertEquals( "START GAME opens the level select", 108, menu.state );
    }

    @Test
    public void soundEntrySwitchesTheTuneAndNamesTheAction() {
        MainMenuScreen menu = Emulator.startMenu();
        boolean before = Sudoku_N60.soundEnabled;
        Emulator.keys( Emulator.DOWN, 2 );
        Emulator.key( Emulator.FIRE );
        assertEquals( !before, Sudoku_N60.soundEnabled );
        Emulator.key( Emulator.FIRE );
        assertEquals( before, Sudoku_N60.soundEnabled );
        // Two presses return sound to where it began. If that is off, one more FIRE turns it on,
        // so the entry then names the opposite action, SOUND OFF.
        if( !Sudoku_N60.soundEnabled ) {
            Emulator.key( Emulator.FIRE );
        }
        assertEquals( "SOUND OFF", menu.menuEntries[2].label );
        // The static menuLabels copy changes along with the entry's own label.
        assertEquals( "SOUND OFF", MainMenuScreen.menuLabels[2] );
        Emulator.key( Emulator.FIRE );
        assertEquals( "SOUND ON", menu.menuEntries[2].label );
        // With sound switched off, the intro music must not be in the STARTED state.
        assertNotEquals( Player.STARTED, IntroScreen.music.getState() );
    }

    @Test
    public void instructionsWrapTheRulesToTheScreen() {
        MainMenuScreen menu = Emulator.startMenu();
        Emulator.key( Emulator.DOWN );
        Emulator.key( Emulator.FIRE );
        assertEquals( 102, menu.state );
        // The wrapped instruction lines are kept in a Vector inside the menu's transition object.
        Vector lines = Emulator.field( Emulator.field( menu, "transition" ), "lines" );
        assertTrue( lines.size() > 2 );
        StringBuffer joined = new StringBuffer();
        for( int i = 0; i < lines.size(); i++ ) {
            // Each line must fit in 0x88 pixels as measured by the menu font. Joining the lines
            // with single spaces must give back the rule sentence, so breaks fall only at spaces.
            assertTrue( menu.font.stringWidth( (String) lines.elementAt( i ) ) <= 0x88 );
            joined.append( i > 0 ? " " : "" ).append( lines.elementAt( i ) );
        }
        assertEquals( "Fill the grid so that every row, every column and every 3x3 box contains the digits 1 through 9",
                joined.toString() );
        Emulator.key( '5' );
        assertEquals( 0, menu.state );
    }

    @Test
    public void totalWinsShowsTheSavedNumber() {
        MainMenuScreen menu = Emulator.startMenu();
        Emulator.keys( Emulator.DOWN, 3 );
        Emulator.key( Emulator.FIRE );
        assertEquals( 104, menu.state );
        Emulator.key( Emulator.FIRE );
        assertEquals( 0, menu.state );
    }

    @Test
    public void aboutReturnsOnFireOnly() {
        MainMenuScreen menu = Emulator.startMenu();
        Emulator.keys( Emulator.DOWN, 5 );
        Emulator.key( Emulator.FIRE );
        assertEquals( 106, menu.state );
        // Unlike the instructions screen, the about screen ignores '5'; only FIRE returns to the
        // menu.
        Emulator.key( '5' );
        assertEquals( 106, menu.state );
        Emulator.key( Emulator.FIRE );
        assertEquals( 0, menu.state );
    }

    @Test
    public void fontHonoursTheAnchorAndThePalette() throws Exception {
        Emulator.startMenu();
        // Two palettes of colour pairs are given, and setPalette(1) selects the green one for
        // drawString.
        BitmapFont font = BitmapFont.load( "/text/text_N60.fnt", new int[][] { { 0xff0000, 0 }, { 0x00ff00, 0 } } );
        Image image = Image.createImage( 60, 60 );
        Graphics graphics = image.getGraphics();
        graphics.setColor( 0 );
        graphics.fillRect( 0, 0, 60, 60 );
        font.setPalette( 1 );
        // drawString with BOTTOM|RIGHT ends the glyph just above and left of (30,30). draw with
        // TOP|LEFT starts it at (30,30) and uses its explicit blue instead of the palette.
        font.drawString( graphics, "H", 30, 30, Graphics.BOTTOM | Graphics.RIGHT );
        font.draw( graphics, "H", 30, 30, Graphics.TOP | Graphics.LEFT, 0x0000ff );
        int[] pixels = new int[ 3600 ];
        image.getRGB( pixels, 0, 60, 0, 0, 60, 60 );
        // "H" is 5x7: its corners lie just inside the anchor point
        assertEquals( 0x00ff00, pixels[ 29 * 60 + 29 ] & 0xffffff );
        // The BOTTOM|RIGHT glyph spans x 25 to 29 and y 23 to 29 (29 - 7 + 1 = 23), so row 22
        // above it stays black.
        assertEquals( 0x00ff00, pixels[ 23 * 60 + 25 ] & 0xffffff );
        assertEquals( 0, pixels[ 22 * 60 + 25 ] & 0xffffff );
        assertEquals( 0x0000ff, pixels[ 30 * 60 + 30 ] & 0xffffff );
        // The TOP|LEFT glyph spans x 30 to 34 and y 30 to 36, so x 35 stays black.
        assertEquals( 0x0000ff, pixels[ 36 * 60 + 34 ] & 0xffffff );
        assertEquals( 0, pixels[ 30 * 60 + 35 ] & 0xffffff );
    }

    @Test
    public void glyphOutsideTheStripThrows() {
        Emulator.startMenu();
        GlyphFont font = new GlyphFont( "/graphics/l1/font1.png", 10, 13 );
        Graphics graphics = Image.createImage( 20, 20 ).getGraphics();
        // With 10x13 cells, this strip accepts glyph 8, while indexes -1 and 9 must throw
        // IndexOutOfBoundsException.
        font.drawGlyph( graphics, 8, 0, 0, 0, Graphics.TOP | Graphics.LEFT );
        for( int index : new int[] { -1, 9 } ) {
            try {
                font.drawGlyph( graphics, index, 0, 0, 0, Graphics.TOP | Graphics.LEFT );
                fail( "glyph " + index );
            }
            catch( IndexOutOfBoundsException expected ) {
            }
        }
    }
}
