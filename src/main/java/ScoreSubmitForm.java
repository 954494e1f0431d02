/*
 * Collects a name and email for a score and then either saves the score in the record store or,
 * when online, sends it as an HTTP GET query and saves it afterwards. The static helpers work on
 * record 1 of the "_Sudoku" store, which holds "score%name&email$country+", the text the midlet
 * parses at start-up. setScore must be called before the form is shown, so that commandAction
 * knows the mode and the value. Cancel and a completed send both return to the game canvas with
 * the main menu state set to 0. A failed send leaves the form up with an error line.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm extends Form implements CommandListener {
    public Sudoku_N60 midlet;
    /**
     * Open only inside the static load and save helpers. closeRecordStore closes it and sets it
     * back to null.
     */
    public static RecordStore recordStore;
    /**
     * The last text read or written, in the form "score%name&email$country+".
     */
    public static String scoreData;
    /**
     * Set by setScore. When false, OK saves locally; when true, OK sends over HTTP and then saves.
     */
    public boolean online;
    public int score;
    public HttpConnection connection;
    public TextField nameField, emailField;
    public Command okCommand, cancelCommand;

    public ScoreSubmitForm(Sudoku_N60 midlet) {
        super("Submit Your Score");
        this.midlet = midlet;
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        nameField = new TextField("Your name:", "", 15, TextField.ANY);
        emailField = new TextField("Email:", "", 30, TextField.ANY);
        // The fields start from the name and email parsed at start-up.
        nameField.setString(Sudoku_N60.playerName);        
        emailField.setString(Sudoku_N60.playerEmail);
        addCommand(okCommand);
        addCommand(cancelCommand);
        append(nameField);
        append(emailField);
        setCommandListener(this);        
    }

    public final void setScore(boolean online, int score) {
        this.online = online;
        this.score = score;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // If either field is empty, an error alert shows for 3 seconds and the form stays
            // current underneath it.
            if(nameField.getString().length()==0 || emailField.getString().length()==0 ){
                Alert alert = new Alert("ERROR");
                alert.setString("Name and email can not be null");
                alert.setType(AlertType.ERROR);
                alert.setTimeout(3000);
                Display.getDisplay(midlet).setCurrent(alert);

                return;
            }else{
                // The name and email are stored in the midlet's static fields, which saveScore
                // writes into the record.
                Sudoku_N60.playerName =  nameField.getString();
                Sudoku_N60.playerEmail = emailField.getString();
                if(!online){
                    saveScore();
                    Sudoku_N60.mainMenu.state = 0;
                    Display.getDisplay(midlet).setCurrent(Sudoku_N60.gameCanvas);
                    return;
                }
                Sudoku_N60.playerName =  nameField.getString();
                Sudoku_N60.playerEmail = emailField.getString();
                append("Name:" + Sudoku_N60.playerName +"\nEmail: "+ Sudoku_N60.playerEmail + "\nContrystr: " +  Sudoku_N60.country+ "\nScore: " + score + "\n");
                // The request runs in a thread of its own, so the form shows the wait text.
                new Thread() {
                    public void run() {
                        sendScore();
                    }
                }.start();
            }
        }
        else if (c == cancelCommand) {
            Sudoku_N60.mainMenu.state = 0;
            Display.getDisplay(midlet).setCurrent(Sudoku_N60.gameCanvas);
        }
    }

    /**
     * Writes "score%name&email$country+", the layout loadSettings reads, so the score lands in the
     * wins slot. Score 4, name "abc", email "x@y" and a null country give "4%abc&x@y$null+".
     * setRecord needs record 1 to exist, which loadScoreData creates on first run. Any
     * RecordStoreException leaves the score unsaved.
     */
    public final void saveScore() {

        //save settings as "score%name&email$country+"
        scoreData =Integer.toString(score) + "%" + Sudoku_N60.playerName + "&" + Sudoku_N60.playerEmail + "$" + Sudoku_N60.country  + "+";
        System.out.println(scoreData);
        try {
            ByteArrayOutputStream _byteOutputStream;
            byte[] byteRecord;
            DataOutputStream _dataOutputStream;

            try {
                _byteOutputStream = new ByteArrayOutputStream();
                _dataOutputStream = new DataOutputStream(_byteOutputStream);
                // writeUTF puts a 2-byte length in front of the text, which readUTF in
                // loadScoreData expects.
                _dataOutputStream.writeUTF(scoreData);
                byteRecord = _byteOutputStream.toByteArray();
                _dataOutputStream.close();
            }
            catch( IOException ioe ) {
                throw new RecordStoreException();
            }

            recordStore = RecordStore.openRecordStore( "_Sudoku", true );
            recordStore.setRecord( 1, byteRecord, 0, byteRecord.length );
            closeRecordStore();
        }
        catch( RecordStoreException e ) {
            closeRecordStore();
            System.out.println("xxxxxxxxx");
        }
    }

    /**
     * Sends the score and reads only the response code, which makes the request go out; the body
     * is ignored. On success it clears the form, removes OK for good from this form and returns to
     * the game. On any exception it clears the form and shows "Connection Failed", with OK still
     * there for another try. After the connection is closed, the score is saved locally in both
     * cases.
     */
    private void sendScore() {
        append("Please wait while retrieving online scores...");
        try {
            
            // Spaces in the name become underscores before encoding, so "a b" is sent as a_b.
            // String.valueOf turns a null email or country into the text null.
            connection = (HttpConnection) Connector.open("http://scores.example/backend/scoresubmission.asp?" +                    
                    "game=Sudoku" +
                    "&name=" + urlEncode(Sudoku_N60.playerName.replace(' ', '_')) +
                    "&score=" + score +
                    "&series=N240_320" +
                    "&email=" + urlEncode(String.valueOf(Sudoku_N60.playerEmail)) +
                    "&country="+urlEncode(String.valueOf(Sudoku_N60.country)));
            connection.getResponseCode();

            // Items are deleted from the last one backwards until the form is empty.
            while (size() > 0) {
                this.delete(this.size() - 1);
            }
            this.removeCommand(this.okCommand);
            
            Sudoku_N60.mainMenu.state = 0;
            Display.getDisplay(midlet).setCurrent(Sudoku_N60.gameCanvas);

        } catch (Exception e) {
            e.printStackTrace();
            while (size() >= 1) {
                this.delete(this.size() - 1);
            }
            append("Connection Failed\n");
        }
        finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            }
            catch (IOException ioe) { }
        }
        saveScore();
       
    }

    /**
     * Percent-encodes the UTF-8 bytes. Letters, digits and - _ . * pass through unchanged, and
     * every other byte becomes % followed by two uppercase hex digits. "x@y z" becomes x%40y%20z;
     * a space is encoded as %20, not +.
     */
    static String urlEncode(String value) throws IOException {
        byte[] bytes = value.getBytes("UTF-8");
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns the signed byte into 0 to 255, so a byte above 127 is
            // encoded as, say, %C3 and never indexes the hex digits with a negative number.
            int c = bytes[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                encoded.append((char) c);
            } else {
                encoded.append('%');
                encoded.append("0123456789ABCDEF".charAt(c >> 4));
                encoded.append("0123456789ABCDEF".charAt(c & 0x0f));
            }
        }
        return encoded.toString();
    }

    /**
     * Expects recordStore to be open and empty, so the added record gets ID 1, the ID that
     * saveScore and loadScoreData use. The default "0%&$+" yields 0 wins with empty name and
     * email.
     */
    private static void createDefaultRecord(){
        byte[] byteRecord;
        ByteArrayOutputStream _byteOutputStream = new ByteArrayOutputStream();
        DataOutputStream _dataOutputStream = new DataOutputStream(_byteOutputStream);
        try {
            try{
                scoreData =  "0%&$+";
                _dataOutputStream.writeUTF( scoreData );
                byteRecord = _byteOutputStream.toByteArray();
                _dataOutputStream.close();
            } catch( IOException ioe ){
                System.out.println( ioe );
                throw new RecordStoreException();
            }
            recordStore.addRecord( byteRecord, 0, byteRecord.length );
        } catch ( RecordStoreException ex ) {
            closeRecordStore();
            System.out.println( ex );
        }
    }

    /**
     * Opens the store, creating it if needed. An empty store gets the default record; otherwise
     * record 1 is read into scoreData, and an empty string is replaced by the default. An
     * IOException while reading leaves scoreData unchanged, and a RecordStoreException is only
     * printed. The store is closed at the end on every path.
     */
    public static void loadScoreData()  {
         try {
        recordStore = RecordStore.openRecordStore( "_Sudoku", true );
        if(recordStore.getNumRecords()==0){
                // create default record
                createDefaultRecord();
            }else{
                byte[] byteRecord;
                DataInputStream _dataInputStream;
                ByteArrayInputStream _byteInputStream;
                if( (byteRecord = recordStore.getRecord(1))   != null  ){
                try {
                    _byteInputStream = new ByteArrayInputStream( byteRecord );
                    _dataInputStream = new DataInputStream( _byteInputStream );
                    scoreData = _dataInputStream.readUTF();

                    _dataInputStream.close();

                     if(scoreData.equals("")) {
                          //if score string is empty, then set it to 0
                          scoreData = "0%&$+";
                          
                       }
                } catch( IOException ioe ) {

                }
            }
            }
        } catch( RecordStoreException e ) {
            System.out.println(e);
        }
        closeRecordStore();
    }

    /**
     * Close errors are ignored and the field is cleared, so a second call does nothing.
     */
    private static void closeRecordStore() {
        if( recordStore != null ) {
            try {
                recordStore.closeRecordStore();
            }
            catch( RecordStoreException rse ) { }
            recordStore = null;
        }
    }
}
