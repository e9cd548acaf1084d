/*
 * Drives Game through its public fields and its key, pointer and render calls on an off-screen
 * 240x320 image, checking piece movement, gravity, locking, line clears, speed-ups and game over.
 * Key codes are the ones F.gameKey produces: 1, 2, 4, 8 and 16 for the up, left, right, down and
 * fire game actions, 8192, 16384 and 131072 for the 4, 2 and 5 keys, and 0x100000 is the repeat
 * flag. Each test except the first starts from the state that playWithEmptyBoard builds.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class GameTest
{
    private final Image screen = Host.screen();
    private final Graphics g = screen.getGraphics();
    private Game game;

    // A game in play with an empty board and an I piece (type 0) lying in row 1 from column 3.
    @Before
    public void playWithEmptyBoard()
    {
        game = Host.play(g);
        // -1 marks an empty cell, the value Z_2.fits checks for.
        for (int x = 0; x < 10; ++x)
            for (int y = 0; y < 20; ++y)
                game.board[x][y] = -1;
        game.currentPiece.I(0);
    }

    private void fill(int fromColumn, int toColumn, int fromRow, int toRow)
    {
        for (int x = fromColumn; x <= toColumn; ++x)
            for (int y = fromRow; y <= toRow; ++y)
                game.board[x][y] = 3;
    }

    @Test
    public void startsThroughLoadingAndReadyGoIntoPlay()
    {
        Game started = new Game(0);
        started.render(g, 40, 0);
        started.render(g, 40, 0);
        assertEquals("the NEXT box", 0xa6e8f7, Host.pixel(screen, 5, 30));
        assertEquals("the board's tile", 0x10203a, Host.pixel(screen, 100, 10));

        for (int i = 0; i < 10; ++i)
            started.render(g, 40, 0);
        assertNotEquals("READY over the board", 0x10203a, Host.pixel(screen, 120, 150));

        started.keyPressed(4);
        assertEquals("no moves before GO", 3, started.currentPiece.Z);

        // With the twelve frames above, this makes 48, the same count as Host.play, and after
        // these frames moves are taken.
        for (int i = 0; i < 36; ++i)
            started.render(g, 40, 0);
        started.keyPressed(4);
        assertEquals(4, started.currentPiece.Z);
        int row = started.currentPiece.B;
        // Four 128 ms frames give gravity enough time for one row.
        for (int i = 0; i < 4; ++i)
            started.render(g, 128, 0);
        assertEquals("the piece falls", row + 1, started.currentPiece.B);
    }

    @Test
    public void movesAndTurnsOnlyWhereThePieceFits()
    {
        game.keyPressed(8192);
        assertEquals(2, game.currentPiece.Z);
        fill(1, 1, 1, 1);
        game.keyPressed(2);
        assertEquals("blocked by a filled cell", 2, game.currentPiece.Z);

        // Rotation 1 of the I, 0x2222, is a column at box column 2, so five right moves take Z
        // from 2 to 7 (board column 9) and the sixth is refused.
        game.keyPressed(1);
        assertEquals(1, game.currentPiece.C);
        for (int i = 0; i < 6; ++i)
            game.keyPressed(4 | 0x100000);
        assertEquals("stopped by the right wall", 7, game.currentPiece.Z);
        // Either flat rotation at Z 7 would cover columns 7 to 10, past the last column, 9.
        game.keyPressed(16384);
        assertEquals("no room to turn back", 1, game.currentPiece.C);

        game.keyPressed(8);
        assertEquals(1, game.currentPiece.B);
    }

    @Test
    public void gravityLocksThePieceWithItsFlash()
    {
        // At row 18 the I's cells lie in row 19, the bottom, so it cannot fall and locks when
        // gravity next acts; column 6 holds its last cell.
        game.currentPiece.B = 18;
        for (int i = 0; i < 4; ++i)
            game.render(g, 128, 0);

        assertEquals(-1, game.currentPiece.S);
        assertEquals(0, game.board[3][19]);
        assertTrue(game.blockTimers[6][19] > 0);
    }

    @Test
    public void hardDropLocksAtOnce()
    {
        game.keyPressed(16);
        assertEquals(-1, game.currentPiece.S);
        assertEquals(0, game.board[5][19]);
    }

    @Test
    public void clearedRowsScoreAndEveryTenLinesSpeedUp()
    {
        // The drop fills columns 3 to 6 and so completes row 19; the render then lets Game clear
        // it.
        fill(0, 2, 19, 19);
        fill(7, 9, 19, 19);
        game.keyPressed(16);
        game.render(g, 0, 0);
        assertEquals(10, game.score);
        assertEquals(1, game.lines);
        assertEquals(-1, game.board[0][19]);
        assertEquals(102, game.dropDelay);

        // Four rows but for column 9, which a standing I (turned once, at column 7 + 2) fills.
        game.lines = 8;
        fill(0, 8, 16, 19);
        game.currentPiece.I(0);
        game.keyPressed(1);
        game.keyPressed(4);
        game.keyPressed(4);
        game.keyPressed(4);
        game.keyPressed(4);
        game.keyPressed(131072);
        game.render(g, 0, 0);
        assertEquals(70, game.score);
        assertEquals(12, game.lines);
        assertEquals(81, game.dropDelay);
        assertEquals(2, game.level);
    }

    @Test
    public void tapsBesideTheBoardMoveAndOnThePieceTurn()
    {
        // x 10 is left of the board, so the tap moves the piece one column left.
        game.pointerPressed(10, 150);
        assertEquals(2, game.currentPiece.Z);

        // The board is drawn from (78, 4) in 15 pixel cells, so the piece's box spans x 108 to 168.
        game.pointerPressed(160, 30);
        assertEquals(1, game.currentPiece.C);
        assertEquals("not dropped", 0, game.currentPiece.S);
    }

    @Test
    public void gameIsOverWhenANewPieceCannotBePlacedAndUpLeaves()
    {
        // Columns 3 to 6 of rows 0 to 3 form the box every new piece starts in, so after the drop
        // no next piece fits, and render returns 0 while the game-over screen stays up.
        fill(3, 6, 0, 3);
        game.keyPressed(16);
        assertEquals(0, game.render(g, 40, 0));
        assertEquals(0, game.render(g, 40, 0));

        game.keyPressed(2);
        game.keyPressed(1);
        // F.paint stops the loop and destroys the MIDlet on this -1.
        assertEquals(-1, game.render(g, 40, 0));
    }
}
