/*
 * Checks progress kept in the "_Sudoku" record store. After startup, record 1 reads as the UTF
 * string "0%&$+", which is the zero-wins, empty-fields form of the wins%name&email$country+ layout
 * the submit test checks. saveScore stores 5 wins with a name and an email. Clearing those statics
 * and building a new Sudoku_N60 must read all three back.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.*;

/** The "_Sudoku" record store, new and after a restart. */
public class SavedProgressTest {

    @Test
    public void progressComesBackAfterARestart() throws Exception {
        Emulator.startMenu();
        RecordStore store = RecordStore.openRecordStore( "_Sudoku", false );
        assertEquals( "0%&$+", new DataInputStream( new ByteArrayInputStream( store.getRecord( 1 ) ) ).readUTF() );
        store.closeRecordStore();

        Sudoku_N60.playerName = "bo";
        Sudoku_N60.playerEmail = "bo@x.example";
        Sudoku_N60.mainMenu.scoreForm.setScore( false, 5 );
        Sudoku_N60.mainMenu.scoreForm.saveScore();
        Sudoku_N60.totalWins = 0;
        Sudoku_N60.playerName = null;
        Sudoku_N60.playerEmail = null;

        // Building the MIDlet again reloads the store into totalWins and into the score form's
        // name and email fields.
        new Sudoku_N60();
        assertEquals( 5, Sudoku_N60.totalWins );
        assertEquals( "bo", Sudoku_N60.mainMenu.scoreForm.nameField.getString() );
        assertEquals( "bo@x.example", Sudoku_N60.mainMenu.scoreForm.emailField.getString() );
    }
}
