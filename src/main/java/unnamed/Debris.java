/*
 * Falling block fragments. spawn sets an 8.8 fixed-point position and a random upward velocity.
 * Each update then applies gravity, draws one of frames 6 to 14, and frees the slot once the
 * fragment falls below F.Z.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Debris {
    int x, y, vy, vx;
    public int sprite=-1;
    
    long startTime;

    public final void spawn(int x, int y, int type, int dt) {
    	// Backdating by dt makes fragments spawned together start on different animation frames.
    	startTime = Game.time - dt;
        this.x = x << 8;
        this.y = y << 8;
        
        vx = (Game.nextRandom() & 0x3ff) - 512;
        vy = (Game.nextRandom() & 0x3ff) - 1024;

        sprite = type;
    }

    public final void update(Graphics g, int dt) {
    	if (sprite == -1)
    		return;
    	
        vy += dt << 2;

        x += dt * vx;
        y += dt * vy;

        int frame = ((int)(Game.time - startTime) >> 3)%9 + 6;
        
        Game.instance.blockSprites[sprite].draw(g, frame, x >> 8, y >> 8);
        
        if ((y >> 8) > F.Z)
        	sprite = -1;
    } 	
}
