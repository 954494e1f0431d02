import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class OptionsMenu extends Screen {
	
	public OptionsMenu() {
		// Height is one 15-pixel row per option of the current menu state plus 8, e.g. 3 options
		// give 53. paint uses the same 15-pixel pitch.
		super(0, 235, 100, MenuScreen.optionIds[Sudoku_M320_240.menuScreen.getState()].length * 15 + 8, 36);
	}
	
	private BitmapFont font;
	
	public final void init() {
		// The highlight restarts on the first row each time the menu opens.
		Sudoku_M320_240.menuScreen.rowOffsets = new int[] { 0, 0, 0, 0 };
		try {
			font = BitmapFont.load("/text/text_N60.fnt",MenuScreen.colors);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Sudoku_M320_240.menuScreen.menuEntries = new MenuItem[MenuScreen.menuItems.length];
		for (int i = 0; i < Sudoku_M320_240.menuScreen.menuEntries.length; i++) {
			Sudoku_M320_240.menuScreen.menuEntries[i] = new MenuItem(MenuScreen.menuItems[i]);
		}
		// Intro music is loaded only once and kept afterwards.
		if (SoundBank.introMusic == null) {
			SoundBank.introMusic = ResourceLoader.load("/sound/intro.mid", SoundBank.introMusic);
		}
		Sudoku_M320_240.menuScreen.updateSoundState();
	}
	
	public final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0x000000);
		g.fillRect(1,1,getWidth() - 2,getHeight() - 2);
		g.setColor(0xff0000);
		// The highlight bar is 14 pixels tall inside a 15-pixel row, offset by the 4-pixel top
		// margin.
		g.fillRect(2, 4 + 15 * Sudoku_M320_240.menuScreen.rowOffsets[Sudoku_M320_240.menuScreen.getState()], 
				   getWidth() - 4, 14);
		font.setPalette(1);
		for (int i = 0; i < MenuScreen.optionIds[Sudoku_M320_240.menuScreen.getState()].length; i++) {
			Sudoku_M320_240.menuScreen.menuEntries[MenuScreen.optionIds[Sudoku_M320_240.menuScreen.getState()][i]].draw(g, font, 4, 4 + i * 15 + 3, 20);
		}
	}
	
	public final void keyPressed(int key) {
		Sudoku_M320_240.menuScreen.keyPressed(key);
	}

	public final void release() {
		font = null;
	}
}
