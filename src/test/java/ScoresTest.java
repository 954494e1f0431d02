import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** J11 and J13 against the score server stand-in, reached as the emulator's HTTP proxy. */
public class ScoresTest {

    private ScoreServer server;

    @Before
    public void startServer() throws Exception {
        server = new ScoreServer( 0 );
        System.setProperty( "http.proxyHost", "localhost" );
        System.setProperty( "http.proxyPort", "" + server.port() );
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void scorecardShowsTheServersTableOrTheFailure() {
        Map<String, String> score = new HashMap<String, String>();
        score.put( "game", "Sudoku" );
        score.put( "name", "zoe" );
        score.put( "score", "7" );
        server.submissions.add( score );
        MainMenuScreen menu = Emulator.startMenu();
        Emulator.keys( Emulator.DOWN, 4 );
        Emulator.key( Emulator.FIRE );
        assertEquals( 105, menu.state );
        Emulator.key( '*' );
        assertEquals( 20, menu.state );
        String[] table = Emulator.field( menu, "highscores" );
        assertEquals( 10, table.length );
        assertTrue( table[0], table[0].contains( "zoe" ) && table[0].endsWith( "7" ) );
        Emulator.keys( Emulator.DOWN, 7 );
        assertEquals( 5, (int) Emulator.<Integer>field( menu, "scrollOffset" ) );
        Emulator.frame();
        Emulator.key( Emulator.FIRE );
        assertEquals( 0, menu.state );

        server.stop();
        Emulator.key( Emulator.FIRE );
        Emulator.key( -6 );
        assertNull( Emulator.field( menu, "highscores" ) );
        String[] status = Emulator.field( menu, "statusMessages" );
        assertEquals( "Couldn't retrieve", status[0] );
        Emulator.frame();
        Emulator.key( Emulator.FIRE );
        Emulator.key( Emulator.FIRE );
        Emulator.key( -7 );
        assertEquals( 0, menu.state );
    }

    @Test
    public void submitNeedsNameAndEmailAndReachesTheServer() {
        MainMenuScreen menu = Emulator.startMenu();
        Sudoku_N60 midlet = Emulator.field( menu, "midlet" );
        Display display = Display.getDisplay( midlet );
        menu.state = 107;
        Emulator.key( Emulator.FIRE );
        Emulator.key( '*' );
        assertEquals( 22, menu.state );
        Emulator.key( Emulator.RIGHT );
        Emulator.key( Emulator.DOWN );
        Emulator.frame();
        Emulator.key( Emulator.FIRE );
        assertEquals( "Bangladesh", Sudoku_N60.country );
        ScoreSubmitForm form = menu.nextScreen;
        Emulator.waitFor( () -> display.getCurrent() == form );

        ScoreSubmitForm.loadScoreData();
        String saved = ScoreSubmitForm.scoreData;
        form.nameField.setString( "ann lee" );
        form.emailField.setString( "" );
        form.commandAction( form.okCommand, form );
        Emulator.waitFor( () -> display.getCurrent() instanceof Alert );
        ScoreSubmitForm.loadScoreData();
        assertEquals( saved, ScoreSubmitForm.scoreData );

        form.emailField.setString( "ann@x.example" );
        server.stop();
        form.commandAction( form.okCommand, form );
        assertEquals( "Connection Failed\n", ( (StringItem) form.get( form.size() - 1 ) ).getText() );

        startServerAgain();
        form.commandAction( form.okCommand, form );
        assertEquals( 1, server.submissions.size() );
        Map<String, String> sent = server.submissions.get( 0 );
        assertEquals( "ann_lee", sent.get( "name" ) );
        assertEquals( "ann@x.example", sent.get( "email" ) );
        assertEquals( "Bangladesh", sent.get( "country" ) );
        assertEquals( "" + Sudoku_N60.level, sent.get( "score" ) );
        assertEquals( "Sudoku", sent.get( "game" ) );
        ScoreSubmitForm.loadScoreData();
        assertEquals( Sudoku_N60.level + "%ann lee&ann@x.example$Bangladesh+", ScoreSubmitForm.scoreData );
        Emulator.waitFor( () -> display.getCurrent() == Sudoku_N60.gameCanvas );
        assertEquals( 0, menu.state );

        display.setCurrent( form );
        Emulator.waitFor( () -> display.getCurrent() == form );
        form.commandAction( form.cancelCommand, form );
        Emulator.waitFor( () -> display.getCurrent() == Sudoku_N60.gameCanvas );
    }

    private void startServerAgain() {
        try {
            startServer();
        }
        catch( Exception e ) {
            throw new AssertionError( e );
        }
    }
}
