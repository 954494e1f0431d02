/*
 * Runs the play screen of a 9x9 digit puzzle as a small state machine on a 320x240 canvas. paint
 * draws the board for the current state, then a header with game id and timer and a softkey
 * footer, and handleKey routes keys by the same state. Board data lives in a GameSettings object,
 * and cells 0 to 80 map through cellCoords to screen positions. Digit and hint keys change the
 * board, and a true result opens a yes/no prompt; yes runs an 80-frame sweep that ends on a
 * blinking win or lose image, and any key then returns to the main menu. onShow loads the level
 * assets and runs any reset that requestReset asked for; onHide drops them again, so onShow has to
 * run before paint.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends AbstractLayer {
	/**
	 * Play time in milliseconds. It grows only while PLAYING or FLASHING is painted, by the time
	 * since lastTickMillis.
	 */
	public long elapsedMillis;
	private GameSettings board;
	public int level = 1;
	
	public GameScreen() {
		board = new GameSettings();
	}
	
	/**
	 * Starts a fresh game. level is 1-based, so board.generate gets the 0-based index level - 1.
	 */
	private void resetGame() {
		state = GAME_PLAYING;
		elapsedMillis = 0;
		// Masking with 8388607 keeps the low 23 bits, so the id stays in 0..8388607 even when
		// nextInt is negative.
		gameId = ResourceLoader.random.nextInt() & 8388607;
		board.reset();
		board.generate(level - 1);
	}
	
	/**
	 * Time of the last timer update. onShow resets it, and so does answering no at the prompt, so
	 * time spent hidden or in the prompt is not added to elapsedMillis.
	 */
	public static long lastTickMillis;
	private final static int[][] paletteTable = new int[][] {
		new int[] { 0, 0xffffff, 0 },
		new int[] { 0, 0xff0000, 0 }
	};
	/**
	 * Screen anchor for each of the 81 cells, with index row*9+column. Callers draw at x+39 and
	 * y-10. Columns are about 23 pixels apart, with wider gaps of 25 to 26 after every third
	 * column.
	 */
	private final static int[][] cellCoords = new int[][] {
		{ 27, 45 }, { 50, 45 }, { 73, 45 },{ 99, 45 }, { 121, 45 }, { 144, 45 },{ 169, 45 }, { 192, 45 }, { 215, 45 },
		{ 27, 68 }, { 50, 68 }, { 73, 68 },{ 99, 68 }, { 121, 68 }, { 144, 68 },{ 169, 68 }, { 192, 68 }, { 215, 68 },
		{ 27, 90 }, { 50, 90 }, { 73, 90 },{ 99, 90 }, { 121, 90 }, { 144, 90 },{ 169, 90 }, { 192, 90 }, { 215, 90 },
		{ 27, 115 }, { 50, 115 }, { 73, 115 },{ 99, 115 }, { 121, 115 }, { 144, 115 },{ 169, 115 }, { 192, 115 }, { 215, 115 },
		{ 27, 138 }, { 50, 138 }, { 73, 138 },{ 99, 138 }, { 121, 138 }, { 144, 138 },{ 169, 138 }, { 192, 138 }, { 215, 138 },
		{ 27, 161 }, { 50, 161 }, { 73, 161 },{ 99, 161 }, { 121, 161 }, { 144, 161 },{ 169, 161 }, { 192, 161 }, { 215, 161 },
		{ 27, 186 }, { 50, 186 }, { 73, 186 },{ 99, 186 }, { 121, 186 }, { 144, 186 },{ 169, 186 }, { 192, 186 }, { 215, 186 },
		{ 27, 209 }, { 50, 209 }, { 73, 209 },{ 99, 209 }, { 121, 209 }, { 144, 209 },{ 169, 209 }, { 192, 209 }, { 215, 209 },
		{ 27, 231 }, { 50, 231 }, { 73, 231 },{ 99, 231 }, { 121, 231 }, { 144, 231 },{ 169, 231 }, { 192, 231 }, { 215, 231 }
	};
	/**
	 * Index 0..80 into the board and cellCoords. ERASING overwrites it with frameCount, so it ends
	 * at 0 after the sweep.
	 */
	private int selectedCell;
	private Image background;
	private GlyphFont givenFont;
	private GlyphFont correctFont;
	private GlyphFont pencilFont;
	private Image cursorImage;
	private Image barBackground;
	private Image barImage;
	private Image barText;
	private Image loseImage;
	private Image winImage;
	private Image yesImage;
	private Image noImage;
	private BitmapFont textFont;
	
	/**
	 * Frame counter for the timed states. It counts down from 80 in ERASING, counts up in
	 * GAME_OVER to time the blink, and counts down to 0 in FLASHING.
	 */
	public int frameCount;
	private boolean resetPending;
	/**
	 * Written by drawGrid on every frame and read by the GAME_OVER paint and key handling.
	 */
	private boolean solved;
	/**
	 * Which option of the prompt is highlighted: true is yes, false is no.
	 */
	private boolean confirmYes;
	private int gameId;

	public final void onShow() {
		// The reset waits until here so the board is generated for the level that is set when the
		// screen is shown.
		if (resetPending) {
			resetGame();
			resetPending = false;
		}
		lastTickMillis = System.currentTimeMillis();
		loadLevelImages();
		try {
			textFont = BitmapFont.load("/text/text_big.fnt",paletteTable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ResourceLoader.loadImage("/graphics/select.png");
		barBackground = ResourceLoader.loadImage("/graphics/barbg.png");
		barImage = ResourceLoader.loadImage("/graphics/bar.png");
		barText = ResourceLoader.loadImage("/graphics/bartxt.png");
		loseImage = ResourceLoader.loadImage("/graphics/go-lose.png");
		winImage = ResourceLoader.loadImage("/graphics/go-win.png");
		yesImage = ResourceLoader.loadImage("/graphics/yes.png");
		noImage = ResourceLoader.loadImage("/graphics/no.png");
	}
	
	private void loadLevelImages() {
		// Per-level assets: with level 2, for example, they are read from "/graphics/l2/".
		background = ResourceLoader.loadImage("/graphics/l" + level + "/bg.png");
		givenFont = new GlyphFont("/graphics/l" + level + "/font1.png",12, 16);
		correctFont = new GlyphFont("/graphics/l" + level + "/font2.png",12, 16);
		pencilFont = new GlyphFont("/graphics/l" + level + "/font3.png",12, 16);
		cursorImage = ResourceLoader.loadImage("/graphics/l" + level + "/cursor.png");
	}
	
	/**
	 * Also recomputes solved on every call. It starts true and is cleared by any fallback cell
	 * drawn with pencilFont, so GAME_OVER reads the result of the latest frame.
	 */
	private void drawGrid(Graphics g) {
		solved = true;
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < board.puzzle.length; i++) {
			try {
				// If givenFont has no glyph for the masked cell value, the cell is drawn from entries[]
				// instead: correctFont if it is marked, otherwise pencilFont.
				givenFont.drawGlyph(g, board.puzzle[i] & ~130816, 0, 39 + cellCoords[i][0], cellCoords[i][1] - 10, Graphics.HCENTER | Graphics.VCENTER);
			} catch (IndexOutOfBoundsException e) {
				try {
					if (board.isCorrect(i)) {
						correctFont.drawGlyph(g, board.entries[i], 0, 39 + cellCoords[i][0], cellCoords[i][1] - 10, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						solved = false;
						pencilFont.drawGlyph(g, board.entries[i], 0, 39 + cellCoords[i][0], cellCoords[i][1] - 10, Graphics.HCENTER | Graphics.VCENTER);
					}
				} catch (IndexOutOfBoundsException e2) {
					
				}
			}
		}
	}

	public final void paint(Graphics g) {
		if (state == GAME_PLAYING) {
			elapsedMillis += System.currentTimeMillis() - lastTickMillis;
			lastTickMillis = System.currentTimeMillis();
			drawGrid(g);
			g.drawImage(cursorImage, 39 + cellCoords[selectedCell][0], cellCoords[selectedCell][1] - 10,Graphics.HCENTER | Graphics.VCENTER);
		} else if (state == GAME_CONFIRM) {
			drawGrid(g);
			g.drawImage(yesImage,  160, 180, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(noImage, 160, 190+yesImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xff0000);
			// The frame is centered on the 320-pixel width using yesImage's size for both options.
			// confirmYes places it at y 180 for yes, or just below the yes image for no. A second
			// rectangle one pixel inside makes it two pixels thick.
			g.drawRect((320-yesImage.getWidth() >> 1),confirmYes ? 180 : 190+yesImage.getHeight(), yesImage.getWidth(), yesImage.getHeight());
			g.drawRect((320-yesImage.getWidth() >> 1) + 1, confirmYes ? 180 + 1 : 190+yesImage.getHeight() + 1,yesImage.getWidth() - 2, yesImage.getHeight() - 2);
		} else if (state == GAME_ERASING) {
			// frameCount starts at 80, so the cursor walks from cell 80 down to cell 0, one cell
			// per frame.
			selectedCell = frameCount;
			drawGrid(g);
			g.setColor(0xffffff);
			g.drawRect(39 + cellCoords[selectedCell][0] - cursorImage.getWidth(),
					   cellCoords[selectedCell][1] - 10 - cursorImage.getHeight(), cursorImage.getWidth() << 1,
					   cursorImage.getHeight() << 1);
			g.drawImage(cursorImage, 39 + cellCoords[selectedCell][0],
						cellCoords[selectedCell][1] - 10, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(barText, 160, 210,Graphics.TOP | Graphics.HCENTER);
			g.drawImage(barBackground, 160, 195,Graphics.TOP | Graphics.HCENTER);
			// Clipping to the bar area makes the two copies of barImage, offset by frameCount
			// modulo its width, appear to scroll. With width 100 and frameCount 130, the copies
			// span x 40..140 and 140..240, and the clip shows 110..210.
			g.setClip((320 - barImage.getWidth()) >> 1, 196, barImage.getWidth(), barImage.getHeight());
			g.drawImage(barImage, 160 - barImage.getWidth() + frameCount % barImage.getWidth(),196,Graphics.TOP | Graphics.HCENTER);
			g.drawImage(barImage, 160 + frameCount % barImage.getWidth(), 196,Graphics.TOP | Graphics.HCENTER);
			g.setClip(0, 0, 320, 240);
			// At 0 the result state begins, and the decrement below leaves frameCount at -1, which
			// GAME_OVER then counts up from.
			if (frameCount == 0) {
				beginResult();
			}
			frameCount--;
		} else if (state == GAME_OVER) {
			drawGrid(g);
			// Testing bit 2 shows the image for four frames and hides it for four. Since -1 has
			// that bit set, the first frames show it.
			if ((frameCount & 4) != 0) {
				if (solved) {
					g.drawImage(winImage, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.drawImage(loseImage, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			frameCount++;
		} else if (state == GAME_FLASHING) {
			// Cells in hintCells blink in pencilFont on odd frames. The other cells are drawn as
			// in drawGrid, but solved is not changed.
			elapsedMillis += System.currentTimeMillis() - lastTickMillis;
			lastTickMillis = System.currentTimeMillis();
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < board.puzzle.length; i++) {
				if (!board.hintCells.contains(new Integer(i))) {
					try {
						givenFont.drawGlyph(g, board.puzzle[i] & ~130816, 0, 39 + cellCoords[i][0], cellCoords[i][1] - 10,Graphics.HCENTER | Graphics.VCENTER);
					} catch (IndexOutOfBoundsException e1) {
						try {
							if (board.isCorrect(i)) {
								correctFont.drawGlyph(g, board.entries[i], 0, 39 + cellCoords[i][0], cellCoords[i][1] - 10,Graphics.HCENTER | Graphics.VCENTER);
							} else {
								pencilFont.drawGlyph(g, board.entries[i], 0, 39 + cellCoords[i][0], cellCoords[i][1] - 10,Graphics.HCENTER | Graphics.VCENTER);
							}
						} catch (IndexOutOfBoundsException e2) {
							
						}
					}
				} else if ((frameCount & 1) != 0) {
					try {
						pencilFont.drawGlyph(g, board.puzzle[i] & ~130816, 0, 39 + cellCoords[i][0], cellCoords[i][1] - 10,Graphics.HCENTER | Graphics.VCENTER);
					} catch (IndexOutOfBoundsException e3) {
						pencilFont.drawGlyph(g, board.entries[i], 0, 39 + cellCoords[i][0], cellCoords[i][1] - 10,Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
			frameCount--;
			// When the countdown reaches zero, play resumes and the hint cells are cleared, which
			// stops the blinking.
			if (frameCount == 0) {
				state = GAME_PLAYING;
				board.hintCells.removeAllElements();
			}
		}
		g.setColor(0);
		g.fillRect(0,0,320,15);
		// With 125000 ms, for example, time is 2 and sec is 5, so the header shows "02:05".
		int time = (int) (elapsedMillis / 60000L);
		int sec = (int) ((elapsedMillis / 1000L) % 60L);
		textFont.setPalette(0);
		// The full string is drawn in palette 0, then the label alone in palette 1 over it, so the
		// label and the number get different colours. The timer uses the same trick with its
		// digits.
		textFont.draw(g,"GAME ID: " + gameId,10,1, 20 , -1);
		textFont.setPalette(1);
		textFont.draw(g,"GAME ID: ",10,1, 20 , -1);
		textFont.draw(g,"TIME: " + (time < 10 ? "0" + time : time + "") + ":" + (sec < 10 ? "0" + sec : sec + ""),310,1,24, -1);
		textFont.setPalette(0);
		textFont.draw(g,(time < 10 ? "0" + time : time + "") + ":" + (sec < 10 ? "0" + sec : sec + ""),310,1,24, -1);
		textFont.setPalette(1);
		// The anchors 20, 24, 36, 40 and 33 equal the Graphics sums TOP|LEFT, TOP|RIGHT,
		// BOTTOM|LEFT, BOTTOM|RIGHT and BOTTOM|HCENTER.
		textFont.draw(g,"Menu",10,240,36, -1);
		textFont.draw(g,"Hint",310,240,40, -1);
		textFont.setPalette(0);
		textFont.draw(g,"\"0\" to erase",160,240,33, -1);
	}
	
	public final void handleKey(int key) {
		// No branch handles ERASING or FLASHING, so keys are ignored during those animations.
		if (state == GAME_PLAYING) {
			switch (key) {
			case -7: case '#':
				if (board.giveHint(selectedCell)) {
					beginConfirm();
				}
				break;
			case -6: case '*':
				// OptionsMenu's constructor sizes itself from mainMenu.getState(), so the menu
				// state is set before the menu is built.
				Sudoku_N60.mainMenu.state = 1;
				GameCanvas.showLayer(new OptionsMenu(),false,false,false);
				break;
			// The row and column checks keep selectedCell on the 9x9 grid.
			case Canvas.UP:
				if (GameSettings.rowOf(selectedCell) > 0) {
					selectedCell -= 9;
				}
				break;
			case Canvas.LEFT:
				if (GameSettings.columnOf(selectedCell) != 0) {
					selectedCell--;
				}
				break;
			case Canvas.RIGHT:
				if (GameSettings.columnOf(selectedCell) != 8) {
					selectedCell++;
				}
				break;
			case Canvas.DOWN:
				if (GameSettings.rowOf(selectedCell) < 8) {
					selectedCell += 9;
				}
				break;
			case Canvas.FIRE: break;
			case '0':
				// only cells that are not part of the puzzle can be erased
				if ((board.puzzle[selectedCell] & ~130816) > 0x0009) {
					board.entries[selectedCell] = -1;
				}
				break;
			// Digit keys '1' to '9' pass 0 to 8 to setValue. A true result opens the yes/no
			// prompt.
			case '1':
				if (board.setValue(selectedCell,0)) {
					beginConfirm();
				}
				break;
			case '2':
				if (board.setValue(selectedCell,1)) {
					beginConfirm();
				}
				break;
			case '3':
				if (board.setValue(selectedCell,2)) {
					beginConfirm();
				}
				break;
			case '4':
				if (board.setValue(selectedCell,3)) {
					beginConfirm();
				}
				break;
			case '5':
				if (board.setValue(selectedCell,4)) {
					beginConfirm();
				}
				break;
			case '6':
				if (board.setValue(selectedCell,5)) {
					beginConfirm();
				}
				break;
			case '7':
				if (board.setValue(selectedCell,6)) {
					beginConfirm();
				}
				break;
			case '8' :
				if (board.setValue(selectedCell,7)) {
					beginConfirm();
				}
				break;
			case '9' :
				if (board.setValue(selectedCell,8)) {
					beginConfirm();
				}
				break;
			}
		} else if (state == GAME_OVER) {
			// Any key leaves the result screen. Only a solved board advances and saves the total
			// wins.
			if (solved) {
				// This branch always leaves the screen, so each finished game adds at most one
				// win.
				Sudoku_N60.totalWins++;
				Sudoku_N60.mainMenu.scoreForm.setScore(false,Sudoku_N60.totalWins);
				Sudoku_N60.mainMenu.scoreForm.saveScore();
			}
			Sudoku_N60.mainMenu.state = 107;
			GameCanvas.showLayer(Sudoku_N60.mainMenu,false,false,true);
		} else if (state == GAME_CONFIRM) {
			switch (key) {
			case Canvas.UP:
			case Canvas.DOWN:
			case '2':
			case '8':
				// The prompt opens with no selected, because beginConfirm clears confirmYes.
				confirmYes = !confirmYes;
				break;
			case Canvas.FIRE:
			case '5':
				if (confirmYes) {
					beginErase();
				} else {
					lastTickMillis = System.currentTimeMillis();
					state = GAME_PLAYING;
				}
				break;
			}
		}
	}

	/**
	 * Dropping the references lets the images be reclaimed. paint needs them, so onShow must
	 * reload them before the next paint.
	 */
	public final void onHide() {
		background = null;
		givenFont = null;
		correctFont = null;
		pencilFont = null;
		cursorImage = null;
		barBackground = null;
		barImage = null; 
		barText = null; 
		loseImage = null; 
		winImage = null; 
		yesImage = null; 
		noImage = null;
		textFont = null;
	}
	
	/**
	 * Only sets a flag. The board is regenerated on the next onShow, using the level in effect at
	 * that time.
	 */
	public final void requestReset() {
		resetPending = true;
	}

	/**
	 * State values that paint and handleKey dispatch on. ERASING, OVER and FLASHING are timed by
	 * frameCount.
	 */
	private final static int GAME_PLAYING = 0;
	private final static int GAME_ERASING = 1;
	private final static int GAME_OVER = 2;
	private final static int GAME_FLASHING = 3;
	private final static int GAME_CONFIRM = 4;
	
	private void beginErase() {
		state = GAME_ERASING;
		// Gives one sweep frame per cell, from 80 down to 0.
		frameCount = 80;
	}
	
	private void beginResult() {
		state = GAME_OVER;
	}
	
	private void beginConfirm() {
		state = GAME_CONFIRM;
		confirmYes = false;
	}
}
