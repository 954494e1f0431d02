/*
 * Shows a bordered pop-up list anchored at the bottom left that draws and drives the entries of
 * the shared main menu. Its height follows the item count for the menu's current state. onShow
 * clears the selections, rebuilds menuEntries, loads the font and, if needed, the intro music.
 * paint highlights the selected row, and every key is passed to mainMenu.handleKey.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class OptionsMenu extends AbstractLayer {
	
	public OptionsMenu() {
		// Height is 15 pixels per row plus 8: four items give 68 pixels, with the bottom edge at y
		// 197.
		super(0, 197, 100, MainMenuScreen.menuItemOrder[Sudoku_N60.mainMenu.getState()].length * 15 + 8, Graphics.BOTTOM | Graphics.LEFT);
	}
	
	private BitmapFont font;
	
	public final void onShow() {
		Sudoku_N60.mainMenu.selectedItems = new int[] { 0, 0, 0, 0 };
		try {
			font = BitmapFont.load("/text/text_N60.fnt",MainMenuScreen.colorPalette);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Sudoku_N60.mainMenu.menuEntries = new MenuItem[MainMenuScreen.menuLabels.length];
		for (int i = 0; i < Sudoku_N60.mainMenu.menuEntries.length; i++) {
			Sudoku_N60.mainMenu.menuEntries[i] = new MenuItem(MainMenuScreen.menuLabels[i]);
		}
		// The music is loaded only once, and later shows reuse it.
		if (IntroScreen.music == null) {
			IntroScreen.music = ResourceLoader.loadPlayer("/sound/intro.mid", IntroScreen.music);
		}
		Sudoku_N60.mainMenu.updateSoundState();
	}
	
	public final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0x000000);
		g.fillRect(1,1,getWidth() - 2,getHeight() - 2);
		g.setColor(0xff0000);
		// The highlight sits at y 4+15*index, three pixels above its text row.
		g.fillRect(2, 4 + 15 * Sudoku_N60.mainMenu.selectedItems[Sudoku_N60.mainMenu.getState()], 
				   getWidth() - 4, 14);
		font.setPalette(1);
		for (int i = 0; i < MainMenuScreen.menuItemOrder[Sudoku_N60.mainMenu.getState()].length; i++) {
			Sudoku_N60.mainMenu.menuEntries[MainMenuScreen.menuItemOrder[Sudoku_N60.mainMenu.getState()][i]].draw(g, font, 4, 4 + i * 15 + 3, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public final void handleKey(int key) {
		Sudoku_N60.mainMenu.handleKey(key);
	}

	public final void onHide() {
		font = null;
	}
}
