/*
 * Runs a falling-block puzzle as a state machine driven by render, which is called once per frame.
 * State 1 loads assets and calls init, 4 plays the READY/GO intro, 2 is play and 3 is game over.
 * setState only records a pending state, and changeState applies it at the start of the next
 * render and resets stateStart, so each state's animation times from zero. The 10x20 board, the
 * current and next piece, the debris and the popups are shared by the drawing methods and the key
 * and pointer handlers. The static time advances 256 ticks per 1000 units of dt, and Debris and
 * ScorePopup read it too.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import Z.Resources;

public final class Game
{	
	/**
	 * Set by the constructor so Debris can reach blockSprites.
	 */
	public static Game instance;
	
    /**
     * sinTable holds 256 entries per full turn, so halfTurn and quarterTurn are index distances
     * into it.
     */
    public final int halfTurn   = 128;
    public final int quarterTurn= halfTurn>>1;
    public final int fullScale  = 155;
    private static Random random;
	
    /**
     * stateFlags is zero only when no transition is pending; setState stores flags+1, so even
     * flags 0 marks one.
     */
    private int state, pendingState, stateFlags, stateStart;
    
    static int time;
    
    private boolean stopped;
	
    I.JamaiImage[] blockSprites;
    I.JamaiImage tileSprite;
    
    I_2 smallFont, bigFont;
    Z.I_2 background;
	
    K largeFont;
	
    public int cellWidth=0, cellHeight=0; // block size in pixels, fitted to the screen

    int[][] board, blockTimers;
    ScorePopup[] popups;
    Debris[] debris;
    
    public Z_2 currentPiece, nextPiece;
    public int dropDelay, score=0, bonus=0, level=0;
    
    public boolean done;
	
    int[] copperColors;
	
    int lines;
    
    /**
     * Entries 0..255 hold one full period and 256..319 repeat the first quarter; sinOf only reads
     * 0..255.
     */
    public static short[] sinTable = new short[320];
	
    public Game(int seed)
    {
        state = pendingState = stateFlags = stateStart = 0;
        
        done = stopped = false;
        
        // The table must be built before any sinOf call.
        buildSinTable();

        random = new Random(seed);
        
        Game.instance = this;
        
        setState(1, 0);
    }
    
    private void setState(int newState, int flags) {
    	stateFlags = flags + 1;
    	this.pendingState = newState;
    }
    
    /**
     * Because this runs before the state switch, a state chosen during one frame's drawing is
     * shown from the next frame on.
     */
    private void changeState() {
    	if (stateFlags == 0)
    		return;
    	
    	if ((stateFlags & 2) == 0) {
    		switch (state) {
				default:
            }
    	}
    	
    	state = pendingState;
    	pendingState = 0;
    	stateStart = time;
    	
    	if ((stateFlags & 4) == 0) {
    		stateFlags = 0;
    		
    		switch (state) {
    			default:
    		}
    	}
    	
    	stateFlags = 0;
    }
	
    public final int render(Graphics g, int dt, int arg2) {
        int i, px, py;

        	// The cap turns a long stall into at most one 32-tick step: 128*256/1000 = 32.
        	if (dt > 128)
        		dt = 128;

        	dt = (dt * 256) / 1000;

        	time += dt;

        	changeState();
        	
        	
        	switch (state) {
	        	case 1: // loading
					g.setColor(0x3169a7);
					g.fillRect(0, 0, F.I, F.Z);
					
					// Block sprites
					blockSprites = new I.JamaiImage[7];
					for (i = 0; i < blockSprites.length; i++) {
						// Replacing '#' with 'a'..'g' names seven files, indexed by the values
						// stored in board.
						String name = "/block#.bin".replace('#', (char)('a' + i));
						blockSprites[i] = I.JamaiImage.load(name, 0, null, null);
					}
					
					cellWidth = blockSprites[0].width;
					cellHeight = blockSprites[0].height;
					
					px = (F.I * 10) / 16; // horizontal space taken by game
					py = (F.Z * 15) / 16; // vertical
					// Cells are kept square using the smaller fit. For example, F.I 176 and F.Z
					// 208 give px 110 and py 195, so 11 and 9, and both become 9.
					cellWidth = px / 10;
					cellHeight = py / 20;
					if (cellWidth > cellHeight)
						cellWidth = cellHeight;
					else
						cellHeight = cellWidth;
					
					tileSprite = I.JamaiImage.load("/tile.bin", 0, null, null);
					
					smallFont = new I_2("/letter.bin", 32);
					bigFont = new I_2("/sletter.bin", 48);
					
					largeFont = new K("/arialblack.bin", 128);
					smallFont.C = F.I / 200;
					
					background = new Z.I_2(Resources.readResource("/bgrnd_score.png"));
					
					// Load copper data
					copperColors = new int[256];

					// 256 little-endian ints are read, so the file needs at least 1024 bytes.
					byte[] rawData = Resources.readResource("/copperbar.bin");

					for (i = 0; i < 256; i++)
						copperColors[i] = readInt(rawData, i << 2);
					
					E.C = copperColors;
					E.B = 0;
					
					init();
					// The whole load happens inside a single frame, then the intro starts on the
					// next one.
					setState(4, 0); // Ready, Go stage
					
					break;
				case 2: // game
                    g.setColor(0x3169a7);
                    g.fillRect(0, 0, F.I, F.Z);
                    
                    drawBoardFrame(g);
				    updateAndDrawPiece(g);
				    drawBoard(g);
				    drawSidePanel(g);
				    drawDebris(g, dt);
				    drawScorePopups(g);
				    
                    break;
				case 3: // game over
					g.setColor(0x3169a7);
					g.fillRect(0, 0, F.I, F.Z);

					drawBoardFrame(g);
					drawBoard(g);
					drawDebris(g, dt);
					drawScorePopups(g);
					drawSidePanel(g);
					
					E.B = time >> 3;
	                E.C = copperColors;
					
					drawGameOver(g);
					
					break;
				case 4: // ready go stage
				case 5:
					g.setColor(0x3169a7);
					g.fillRect(0, 0, F.I, F.Z);

					drawBoardFrame(g);
					drawBoard(g);
					drawSidePanel(g);
					
	                E.C = copperColors;
	                E.B = time >> 3;
					
					drawReadyGo(g);
					break;
                default:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, F.I, F.Z);
            }

        // -1 is returned only after input during game over has set stopped.
        return stopped? -1 : 0;
	}
    
	// Zooms "READY" in and out, then "GO", and starts the game afterwards
	private void drawReadyGo(Graphics g) {
		int goPhase = -1, brightness = 0xff;

		E.Z = true;

		// t is twice the elapsed ticks. READY grows over t 0..128, holds until 384, and shrinks
		// until 512. GO follows the same pattern offset by 384, and the game starts once goTime
		// passes 512 (t 896, 448 ticks).
		int t = (time - stateStart) << 1;
		int readyPhase;

		if (t > 512)
			readyPhase = -1;
		else if (t > 384)
			readyPhase = (512 - t) * 2;
		else if (t > 128)
			readyPhase = 256;
		else
			readyPhase = t * 2;

		if (readyPhase > 0) {
			// readyPhase/4 stays in 0..64, the rising quarter of sinTable, so size grows to about
			// 155*(F.I/4) in 8.8 fixed point and size>>8 is the integer scale passed on.
			int size = sinOf(readyPhase / 4) * (F.I / 4);
			// The first call passes null Graphics, and its return w sets the centred x used by the
			// drawing call.
			int w = largeFont.I(null, "READY", size >> 8, ((F.I << 8) - size) / 2, ((F.Z << 8) - size / 2) / 2, 0xffffff, 0);

			largeFont.I(g, "READY", size >> 8, ((F.I << 8) - w * (size >> 8)) / 2, ((F.Z << 8) - size / 2) / 2, 0xffffff, 0);
		}

		int goTime = t - 384;

		if (goTime > 512) {
			setState(2, 0);
		} else if (goTime > 384) {
			brightness = (512 - goTime) * 2;
			if (brightness < 0)
				brightness = 0;
			if (brightness > 255)
				brightness = 255;
			// Past goTime 384, goPhase climbs from 256 toward 1280, carrying the sinOf index
			// beyond the quarter peak while brightness falls from 255 to 0.
			goPhase = ((goTime - 384) << 3) + 256;
		} else if (goTime > 128) {
			goPhase = 256;
		} else {
			goPhase = goTime * 2;
		}

		if (goPhase > 0) {
			int size = sinOf(goPhase / 4) * (F.I / 4);
			// The same brightness is copied into all three bytes of 0xRRGGBB, giving grey.
			int color = brightness + (brightness << 8) + (brightness << 16);
			int w = largeFont.I(null, "GO", size >> 8, ((F.I << 8) - size) / 2, ((F.Z << 8) - size / 2) / 2, color, 0);

			largeFont.I(g, "GO", size >> 8, ((F.I << 8) - w * (size >> 8)) / 2, ((F.Z << 8) - size / 2) / 2, color, 0);
		}
	}

	public final void handleText(String msg) {
		return;
	}

	// Reads a little-endian 32-bit int
	private int readInt(byte[] array, int offset) {
		int val = 0;
		// The byte at offset+3 ends up highest, so bytes 01 02 03 04 give 0x04030201.
		for (int i = 0; i < 4; ++i)
			val = (val << 8) + (array[offset + (3 - i)] & 0xff);

		return val;
	}
	
    // debris
    private void drawDebris(Graphics g, int dt) {
    	int i;
    	
    	// init creates exactly 40 debris slots.
    	for (i = 0; i < 5 * 8; ++i)
    		debris[i].update(g, dt);
    }
    
    private void spawnDebris(int x, int y, int type, int dt) {
    	int i;
    	
    	// Takes the first free slot; if all 40 are active the fragment is dropped.
    	for (i = 0; i < 5 * 8; ++i)
    		if (debris[i].sprite == -1) {
    			debris[i].spawn(x, y, type, dt);
    			return;
    		}
    }

 // Updates, renders, and detects collisions for the current (driven by the user) piece 
    private void updateAndDrawPiece(Graphics g) {
    	// Uses the same board origin as drawBoard: F.I - 10*cellWidth - F.I/20.
    	int topX = F.I - 10 * cellWidth;
    	int topY = F.Z - 20 * cellHeight;
    	
    	topX = topX - (F.I / 20);
    	topY = topY - (F.Z / 20);
		
		// The current piece touched something, spawn the next one
		if (currentPiece.S == -1) {
			// Clear out lines, generate slivers at line clear location
			clearLines(topX, topY);
			
			// The current piece takes the next piece's type, then the next piece gets a fresh type
			// from 0 to 6.
			currentPiece.I(nextPiece.S);

			nextPiece.S = nextRandom() % 7;
			
			// J() is checked right after the respawn, and a true result ends the game.
			if (currentPiece.J())
				setState(3, 0);
		}

		// I() runs every frame before the piece is drawn at the board origin.
		currentPiece.I();
		currentPiece.I(g, topX, topY, false);
		
		return;
	}
    
    private void clearLines(int boardX, int boardY) {
    	int i, j, k, destRow = 0, cleared = 0;
    	int pts = 0;
    	
    	int[] hits = new int[20];
    	
    	for (i = 0; i < 20; ++i)
    		hits[i] = 0;

    	int avgy = 0;
    	// board is indexed [column][row]. A row is full when the scan reaches j == 10 without
    	// finding -1.
    	for (i = 20 - 1; i >= 0; --i) {
    		for (j = 0; j < 10; ++j)
    			if (board[j][i] == -1)
    				break;

    		if (j == 10) {	//clear!
    			hits[i] = 1;
    			++cleared;
    		}
    	}
    	
    	// For example, clearing 2 rows adds 25 points.
    	switch (cleared) {
    		case 0:
    			return;
    		case 1:
    			pts += 10;
    			break;
    		case 2:
    			pts += 25;
    			break;
    		case 3:
    			pts += 40;
    			break;
    		case 4:
    			pts += 60;
    			break;
    	}
    	
		score += pts;
		
		
		for (i = 0; i < 20; ++i)
    		if (hits[i] == 1) {
    			// avgy becomes the mean pixel y of the cleared rows. For example, rows 18 and 19
    			// with boardY 4 and cellHeight 15 give (274+289)/2 = 281.
    			avgy += boardY + i * cellHeight;
			}
    	
    	avgy = avgy / cleared;
		// Coordinates are shifted left by 8 because ScorePopup draws at x>>8 and y>>8.
		spawnScorePopup((F.I >> 1) << 8, avgy << 8, pts);
    	
    	i = lines;
		lines += cleared;
    	// Delay shrinks to 80% when the total crosses a multiple of 10. For example, 8 lines plus
    	// 3 gives 11, so 102 becomes 81.
    	if (i/10 != lines/10)
    		dropDelay = (dropDelay * 8) / 10;

		level = lines / 10 + 1; 
    	
    	for (k = 0; k < 20; ++k)
    		if (hits[k] == 1) {
    			for (j = 0; j < 10; j++) {
					// This must run before compaction, while board still holds the cleared cells'
					// values as sprite indices; j*128 staggers each fragment's animation.
					spawnDebris(boardX + j*cellWidth, boardY + k*cellHeight, board[j][k], j * 128);
				}
			}

    	// Copies kept rows downward from the bottom; destRow is the next row to fill, so the rows
    	// above it end up blank.
    	for (destRow = 20 - 1, k = 20 - 1; k >= 0; --k) {
    		if (hits[k] == 0) {
				for (j = 0; j < 10; j++)
					board[j][destRow] = board[j][k];

				--destRow;
			}
		}

    	// Rows at or above destRow were not refilled, so they are set to -1 (empty).
    	for (; destRow >= 0; --destRow) {
			for (j = 0; j < 10; j++)
				board[j][destRow] = -1;
		}
    }
    
    private void drawSidePanel(Graphics g) {
    	int boardX = F.I - 10 * cellWidth - (F.I / 20);
    	int boardY = F.Z - 20 * cellHeight - (F.Z / 20);
    	
    	int i, px, py;
    	
    	px = F.I / 160;
    	py = boardY;
    	smallFont.I(g, "NEXT", px, py, 0);
    	
    	py = py + smallFont.I_3 + F.Z / 6;
    	
    	// Paint the "next" section
    	g.setColor(0xa6e8f7);
    	
    	int boxX = 0, boxY = 0;
    	int boxHeight, boxWidth;
    	int bevel;
    	
    	boxHeight = F.Z / 4;
    	// The box takes three quarters of the space left of the board.
    	boxWidth = boardX - boardX / 4;
    	boxX = px;
    	boxY = py - boxHeight / 2;
    	
    	g.fillRect(boxX, boxY, boxWidth, boxHeight);
    	
    	bevel = F.I / 80;
    	
    	// A bevel that many pixels thick, dark on top and right, light on left and bottom, each pass
    	// one pixel further out.
    	for (i = 0; i < bevel; ++i) {
        	g.setColor(0x1e4066);
        	
        	g.drawLine(boxX - i, boxY - i, boxX + boxWidth + i, boxY - i);
        	g.drawLine(boxX + boxWidth + i, boxY - i, boxX + boxWidth + i, boxY + boxHeight + i);
        	
        	g.setColor(0x6a93c0);
        	
        	g.drawLine(boxX - i, boxY - i, boxX - i, boxY + boxHeight + i);
        	g.drawLine(boxX - i, boxY + boxHeight + i, boxX + boxWidth + i, boxY + boxHeight + i);
        	
    	}

    	// J is 1 for S values 1, 5 and 6 and 0 otherwise, set before the piece is drawn centred in
    	// the box.
    	if (nextPiece.S != 1 && nextPiece.S != 5 && nextPiece.S != 6)
    		nextPiece.J = 0;
    	else
    		nextPiece.J = 1;
    	
    	nextPiece.I(g, boxX + boxWidth / 2, py, true);
    	
    	// Draw the score
    	px = F.I / 160;
    	// Text is stacked upward from the bottom: score, SCORE, lines, LINE, level, LEVEL.
    	py = F.Z - F.Z / 20 - bigFont.I_3;
    	
    	// Value
    	drawText(g, "" + score, px, py, false);
    	
    	// "SCORE"
    	py = py - smallFont.I_3 - smallFont.I_3 / 4;
    	smallFont.I(g, "SCORE", px, py, 0);
    	
    	// Value
    	py = py - bigFont.I_3 - bigFont.I_3 / 2;
    	drawText(g, "" + lines, px, py, false);
    	
    	// "LINE"
    	py = py - smallFont.I_3 - smallFont.I_3 / 4;
    	smallFont.I(g, "LINE", px, py, 0);
    	
    	// Value
    	py = py - bigFont.I_3 - bigFont.I_3 / 2;
    	drawText(g, "" + (lines/10+1), px, py, false);
    	
    	// "LEVEL"
    	py = py - smallFont.I_3 - smallFont.I_3 / 4;
    	smallFont.I(g, "LEVEL", px, py, 0);
    }
    
    private void drawText(Graphics g, String text, int x, int y, boolean center) {
    	int tx;
    	int ty;
    	
    	tx = x;
    	ty = y;
    	
    	if (center) {
    		// Shifts left by half the total width of the tiles.
    		tx = tx - text.length() * background.I() / 2;
    	}
    	for (int i = 0; i < text.length(); ++i) {
    		// Each character gets a background tile and is drawn at the tile's horizontal centre;
    		// background.I() is the per-character advance.
    		background.I(g, tx, ty);
    		
    		String c = "" + text.charAt(i);
    		bigFont.I(g, c, tx + (background.I() / 2), ty, 2);
    	
    		tx += background.I();
    	}
	}
    
    private void init() {
    	// -1 marks an empty cell.
    	board = new int[10][20];
    	blockTimers = new int[10][20];
    	
    	int x, y;
    	for (y = 0; y < 20; ++y) {
            for (x = 0; x < 10; ++x) {
                board[x][y] = -1;
                blockTimers[x][y] = 0;
            }
        }
    	
    	score = bonus = 0;
    	
    	popups = new ScorePopup[16];
    	for (x = 0; x < 16; ++x) {
            popups[x] = new ScorePopup();
            popups[x].active = 0;
        }
    	
    	debris = new Debris[5*8];
    	
    	for (x = 0; x < 5*8; ++x)
    		debris[x] = new Debris();
    	
    	currentPiece = new Z_2();
    	// 0.4*256 = 102.4, truncated to 102.
    	dropDelay = (int)(0.4f * 256);
		currentPiece.I(Game.nextRandom() % 7);
		
		nextPiece = new Z_2();
		nextPiece.I(Game.nextRandom() % 7);
		nextPiece.Z = nextPiece.C = nextPiece.B = 0;
    }
    
    private void drawBoardFrame(Graphics g) {
    	int boardX = F.I - 10 * cellWidth;
    	int boardY = F.Z - 20 * cellHeight;
    	
    	int i, j, k;
    	
    	int bdrawx = 0, bdrawy = 0;
    	
    	bdrawx = boardX - (F.I / 20);
    	bdrawy = boardY - (F.Z / 20);
    	
    	// The clip keeps the tiles inside the board rectangle.
    	g.setClip(bdrawx, bdrawy, 10 * cellWidth, 20 * cellHeight);
    	
    	for (i = 0; i < 3; ++i) {
    		// Two tile columns, j = -1 and 0, meet at the board's centre, three rows deep.
    		for (j = -1; j < 1; ++j) {
        		// The tile frame advances every 10 lines and wraps at tileSprite.frameCount.
        		tileSprite.draw(g, (lines / 10) % tileSprite.frameCount, bdrawx + (cellWidth * 10) / 2 + j * tileSprite.width, bdrawy + i * tileSprite.height);
        	}
    	}
    	
    	g.setClip(0, 0, F.I, F.Z);
    	// Draw the frame around the board
    	k = F.I / 40;
    	
    	// Each pass draws one pixel further out, F.I/40 passes in all, using the side panel's
    	// colours.
    	for (i = 0; i < k; ++i) {
    		g.setColor(0x1e4066);
    		
    		g.drawLine(bdrawx - i, bdrawy - i, bdrawx + 10 * cellWidth + i, bdrawy - i);
    		g.drawLine(bdrawx + 10 * cellWidth + i, bdrawy - i, bdrawx + 10 * cellWidth + i, bdrawy + 20 * cellHeight + i);
    		
    		g.setColor(0x6a93c0);
    		
    		g.drawLine(bdrawx - i, bdrawy - i, bdrawx - i, bdrawy + 20 * cellHeight + i);
    		g.drawLine(bdrawx - i, bdrawy + 20 * cellHeight + i, bdrawx + 10 * cellWidth + i, bdrawy + 20 * cellHeight + i);
    	}
	}
    
    private void drawBoard(Graphics g) {
    	int boardX = F.I - 10 * cellWidth;
    	int boardY = F.Z - 20 * cellHeight;
    	
    	int i, j, px, py;
    	
    	int bdrawx = 0, bdrawy = 0;
    	int bitem, bframe;
    	
    	bdrawx = boardX - (F.I / 20);
    	bdrawy = boardY - (F.Z / 20);
    	for (i = 0; i < 20; ++i) {
    		for (j = 0; j < 10; ++j) {
    			px = bdrawx + j * cellWidth;
    			py = bdrawy + i * cellHeight;
    			
    			bitem = board[j][i];
    			bframe = blockTimers[j][i];
    			
    			// A positive timer counts up once per frame and returns to 0 after passing 6; the
    			// frame drawn is the value read before the increment.
    			if (blockTimers[j][i] > 0) {
    				++blockTimers[j][i];
    				
    				if (blockTimers[j][i] > 6)
    					blockTimers[j][i] = 0;
    			}

    			if (bitem != -1)
        			blockSprites[bitem].draw(g, bframe, px, py);
    		}
    	}
    	
    }
    
    private void drawGameOver(Graphics g) {
		E.Z = true;

		int s = 0, elapsed;

		elapsed = time - stateStart;

		// s ramps from 0 to 256 over 256 ticks, then holds.
		if (elapsed > 256)
			s = 256;
		else
			s = elapsed;

		if (s > 0)
		{
			int t, gameWidth, overWidth;

			t = s * (F.I / 4);

			// GAME is placed t/2 above the vertical centre and OVER t/2 below it, each centred by
			// its measured width.
			gameWidth = largeFont.I(null, "GAME", t >> 8, ((F.I << 8)-t)/2, ((F.Z << 8)-t)/2, 0xffffff, 0);

			largeFont.I(g, "GAME", t >> 8, ((F.I << 8) - (gameWidth * (t >> 8))) / 2, ((F.Z << 8) - t) / 2, 0xffffff, 0);

			overWidth =
				largeFont.I(null, "OVER", t >> 8, ((F.I << 8) - t) / 2, ((F.Z << 8) + t) / 2, 0xffffff, 0);

			largeFont.I(g, "OVER", t >> 8, ((F.I << 8) - (overWidth * (t >> 8))) / 2, ((F.Z << 8) + t) / 2, 0xffffff, 0);

		}
	}
    
    public final void keyPressed(int key) {
        switch (state) {
			case 2:
				// Clearing bit 0x100000 lets flagged codes match too; each action accepts two
				// codes.
				key &= ~0x100000;

				switch (key) {
					case 1:
					case 16384:
						currentPiece.B();

						break;
					case 2:
					case 8192:
						currentPiece.Z();

						break;
					case 4:
					case 32768:
						currentPiece.C();

						break;
					case 8:
					case 2048:
						currentPiece.F();

						break;
					case 16:
					case 131072:
						currentPiece.D();

						break;
				}

				break;
			case 3:
				key &= ~0x100000;

				switch (key) {
					case 1:
					case 16384:
						// stopped makes the next render return -1.
						this.done = true;
						this.stopped = true;
						
						break;
				}

				break;
        }
    }

    public final void keyReleased(int key)
    {
        
    }

    public final void pointerDragged(int x, int y)
    {
        
    }

    public final void pointerReleased(int x, int y)
    {
        
    }
    
    private void spawnScorePopup(int x, int y, int value)
    {
        int i;

        for (i = 0; i < 16; i++)
            if (popups[i].active == 0)
            {
                popups[i].spawn(x, y, value);
                break;
            }
    }
    
    private void drawScorePopups(Graphics g)
    {
        int i;

        for (i = 0; i < 16; i++)
            if (popups[i].active == 1)
                popups[i].draw(g);
    }
    
    public final void pointerPressed(int x, int y) {
    	// In game over any tap ends the game; taps outside states 2 and 3 are ignored.
    	if (state == 3) {
    		this.stopped = true;
    		
    		this.done = true;
    		return;
    	}
    	if (state != 2)
    		return;
		
		int boardX = F.I - 10 * cellWidth;
    	int boardY = F.Z - 20 * cellHeight;
    	
    	// The board as drawBoard draws it, margin included.
    	int left = boardX - (F.I / 20);
    	int top = boardY - (F.Z / 20);
    	
		// Below the board acts like key 16, left like key 2 and right like key 4. Taps above the
		// board within its columns match no branch and do nothing.
		if (y > top + 20 * cellHeight) {//bottom
			currentPiece.D();
			
			return;
    	} else if (x < left) {//left
    		currentPiece.Z();
    		
    		return;
    	} else if (x > left + 10 * cellWidth) {//right
    		currentPiece.C();
    		
    		return;
    	}
    	
    	if (x > left && x < left + 10 * cellWidth && y > top && y < top + 20 * cellHeight) {
    		int relX = x - left;
    		int relY = y - top;
    		
    		// A tap inside the 4x4-cell square at the piece's Z and B acts like key 1; any other
    		// tap on the board acts like key 16.
    		if (relX > currentPiece.Z * cellWidth && relX < (currentPiece.Z + 4) * cellWidth
    				&& relY > currentPiece.B * cellHeight && relY < (currentPiece.B + 4) * cellHeight)
    			currentPiece.B();
    		else
    			currentPiece.D();
    		
    		return;
    	}

		
    }
    
    static final int nextRandom() {
		// Clearing the sign bit keeps nextRandom() % 7 in 0..6, since Java's % of a negative
		// number is negative.
		return random.nextInt() & 0x7FFFFFFF;
	}
    
    private void buildSinTable() {
    	int[] values = new int[] { 8192, 4836, 2555, 1297, 651, 325, 162, 81, 40, 20, 10 };

		sinTable[0] = 0;

		// For each i from 1 to 64, arg = i<<8. The pair cos 256, sin 0 is stepped 11 times, each
		// step turning it one way or the other by the sign of arg-angle, with fixedUnit halving
		// and angle moved by values[j].
		for (int i = 1; i < 65; ++i) {
			int arg = i << 8;
			int sin = 256, cos = 0, angle = 0;
			int temp;
			int fixedUnit = 256;

			if (arg > (128 << 7)) {
				cos = 0;
				sin = 256;
				angle = 64;
			} else if (arg < -(128 << 7)) {
				cos = 0;
				sin = -256;
				angle = -(128 << 7);
			} else {
				cos = 256;
				sin = 0;
				angle = 0;
			}

			int sign;

			for (int j = 0; j <= 10; ++j) {
				int value = values[j];

				sign = arg - angle;
				temp = cos;

				if (sign < 0) {
					cos += fixedMul(sin, fixedUnit);
					sin -= fixedMul(temp, fixedUnit);

					angle -= value;
				} else {
					cos -= fixedMul(sin, fixedUnit);
					sin += fixedMul(temp, fixedUnit);

					angle += value;
				}

				fixedUnit >>= 1;
			}

			// Scaling by fullScale makes the peak about 155 rather than 256.
			sinTable[i] = (short) fixedMul(sin, fullScale);
		}

		// Entries 65..128 mirror 63..0, so the curve is symmetric about its peak at 64.
		for (int i = 0; i < quarterTurn; ++i)
			sinTable[i + 65] = sinTable[quarterTurn - 1 - i];

		// The second half is the negated first half.
		for (int i = 0; i < halfTurn; ++i)
			sinTable[i + halfTurn] = (short) -sinTable[i];

		// Entries 256..319 copy the first quarter.
		System.arraycopy(sinTable, 0, sinTable, halfTurn << 1, quarterTurn);
	}
	
	public static final int fixedMul(int f1, int f2) {
		// The long product avoids int overflow; 256 stands for 1.0, so fixedMul(256, 155) = 155.
		return (int) (((long) f1 * f2) >> 8);
	}

	public static final int sinOf(int angle)
	{
		// Masking with 0xff wraps any angle, negative ones included, into a single turn of 0..255.
		return sinTable[angle & 0xff];
	}
}
