package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The falling piece: type S in the 4x4 box whose top-left cell is column Z, row B of the board,
 * turned C quarter turns.
 */
public final class Z_2
{
    // Per type, its four rotations: one hex digit a row of the 4x4 box, the high bit the left
    // column. Types 1, 5 and 6 are three columns wide, so their preview shifts half a cell.
    private static final int[][] SHAPES = {
        { 0x0F00, 0x2222, 0x00F0, 0x4444 }, // I
        { 0x04E0, 0x8C80, 0xE400, 0x2620 }, // T
        { 0x0660, 0x0660, 0x0660, 0x0660 }, // O
        { 0x4460, 0x0E80, 0xC440, 0x2E00 }, // L
        { 0x2260, 0x08E0, 0xC880, 0xE200 }, // J
        { 0x06C0, 0x8C40, 0x6C00, 0x4620 }, // S
        { 0x0C60, 0x4C80, 0xC600, 0x2640 }, // Z
    };

    /** The type 0 to 6, -1 once locked. */
    public int S = -1;
    public int Z, B, C;
    /** 1 shifts the preview half a cell right. */
    public int J;

    private int fallStart;

    /** Becomes a new piece of the given type at the top of the board. */
    public final void I(int type)
    {
        S = type;
        Z = 3;
        B = C = 0;
        fallStart = Game.time;
    }

    /** True when the piece overlaps a filled cell where it stands. */
    public final boolean J()
    {
        return !fits(Z, B, C);
    }

    /** Gravity: a row down every dropDelay ticks, locking where it can't fall. */
    public final void I()
    {
        if (S == -1 || Game.time - fallStart < Game.instance.dropDelay)
            return;

        fallStart = Game.time;
        if (!F())
            lock();
    }

    /** Turns a quarter turn. */
    public final void B()
    {
        moveTo(Z, B, (C + 1) & 3);
    }

    /** Moves left. */
    public final void Z()
    {
        moveTo(Z - 1, B, C);
    }

    /** Moves right. */
    public final void C()
    {
        moveTo(Z + 1, B, C);
    }

    /** Moves down; false where it can't. */
    public final boolean F()
    {
        return moveTo(Z, B + 1, C);
    }

    /** Drops as far as it fits and locks. */
    public final void D()
    {
        if (S == -1)
            return;

        while (F())
            ;
        lock();
    }

    /**
     * Draws the cells from (x, y), the board's top-left, or with preview, centred on (x, y).
     */
    public final void I(Graphics g, int x, int y, boolean preview)
    {
        if (S == -1)
            return;

        Game game = Game.instance;

        if (preview) {
            x += J * game.cellWidth / 2 - 2 * game.cellWidth;
            y -= 2 * game.cellHeight;
        } else {
            x += Z * game.cellWidth;
            y += B * game.cellHeight;
        }

        for (int i = 0; i < 16; ++i)
            if ((SHAPES[S][C] & (0x8000 >> i)) != 0)
                game.blockSprites[S].draw(g, 0, x + (i & 3) * game.cellWidth, y + (i >> 2) * game.cellHeight);
    }

    private boolean fits(int column, int row, int rotation)
    {
        if (S == -1)
            return false;

        for (int i = 0; i < 16; ++i) {
            if ((SHAPES[S][rotation] & (0x8000 >> i)) == 0)
                continue;

            int x = column + (i & 3), y = row + (i >> 2);
            if (x < 0 || x >= 10 || y >= 20 || Game.instance.board[x][y] != -1)
                return false;
        }

        return true;
    }

    private boolean moveTo(int column, int row, int rotation)
    {
        if (!fits(column, row, rotation))
            return false;

        Z = column;
        B = row;
        C = rotation;
        return true;
    }

    // The cells take S in the board and start their lock flash.
    private void lock()
    {
        for (int i = 0; i < 16; ++i)
            if ((SHAPES[S][C] & (0x8000 >> i)) != 0) {
                Game.instance.board[Z + (i & 3)][B + (i >> 2)] = S;
                Game.instance.blockTimers[Z + (i & 3)][B + (i >> 2)] = 1;
            }

        S = -1;
    }
}
