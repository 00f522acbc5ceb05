import javax.microedition.lcdui.Graphics;

public class Target 
{
	/**
	 * Static and shared by all targets; every constructor call overwrites it with its own
	 * argument.
	 */
	public static ShooterCanvas	game; // Reference to the game class (used for randomness)
	
	public	int			type;					// 0-5
	public	int			posX;	
	public	int			posY;
	public	int			slot,shotX,shotY;		// Slot in the line the target row consists of, and currently fired shot position
	public	int			frame;
	public	int			moveRange = 10;			// How far the target will move in x direction
	public	int			offsetX,targetX;		// Used to render the target moving side-to-side while alive, or towards the right spot
	public	boolean		reverse,moving;			// If moving side to side
	public	boolean		hit;					// If this target was shot
	public	boolean		handHit;				// If this ghost's shot hit the hand
	/**
	 * One row per type; columns 0-1 are the x bounds of the first hit box and 2-3 of the second,
	 * relative to posX+offsetX. hitRangeY is laid out the same way, relative to posY.
	 */
	public	static int	hitRangeX[][] = 
		{
			{ -8,  8, -3, 2 },
			{ -6,  5, -4, 3 },
			{ -6,  5, -6, 7 },
			{-11,  6,  0, 6 },
			{ -6,  5, -5, 4 },
			{ -8,  2, -8, 7 }
		};
	
	public	static int	hitRangeY[][] = 
		{
			{ -5,  7, -8, 7 },
			{-10,  3,-10, 8 },
			{ -9,  7, -5,-1 },
			{  0,  6,-11, 6 },
			{ -8,  0, -8, 6 },
			{ -8,  5,  0, 4 }
		};
	
	public	int			centerX,centerY;		// Where on the target to measure the distance from
	
	// Target type and where it's going to spawn
	
	public Target(ShooterCanvas game, int x, int y, int type, int slot)
	{
		this.game = game;
		posX		= x+ShooterCanvas.randomInt(5)-2;
		posY		= y+ShooterCanvas.randomInt(15)-7;
		this.type	= type;
		this.slot	= slot;
		offsetX		= 0;
		frame		= 0;
		// The centre stays 0 until reset() works it out for the type.
		centerX		= 0;
		centerY		= 0;
	}
	
	// Check if the target needs to be moved and then move it

	public void update()
	{
		if (moving)
		{
			if (posX<targetX) posX++;
			else if (posX>targetX) posX--;
			// While sliding to targetX the side-to-side offset is frozen.
			if (posX==targetX) moving = false;
		}
		else // move side to side
		{	
			int ran=0;
			// At either edge ran is forced to 0 so the direction always flips, keeping offsetX
			// within -moveRange..moveRange; elsewhere it flips at random.
			if (offsetX==moveRange || offsetX==-moveRange) ran=0;
			else
				ran=game.randomInt(moveRange);
			
			if (ran==0) reverse = !reverse;
			if (reverse) offsetX--;
			else offsetX++;
		}
	}
	
	public void setTarget(int x)
	{
		targetX = x;
		moving = true;
	}
	
	
	
	// Should this ghost fire a shot?
	
	public boolean shouldFire()
	{
		return
			(game.randomInt(2)==0 && ShooterCanvas.ghostSlots[slot]==-1 );
	}
	
	// Starts shooting a bullet at this position (NOT from the start)
	
	public void startShot()
	{
		frame = 0;
		// The shot starts from the drawn position, including the sway offset.
		shotX = posX+offsetX;
		shotY = posY;
	}
	
	// Move the currently fired shot

	public void moveShot(int dy)
	{
		shotY += dy;
	}
	
	// Animate bullet (now just switches between 2 different frames for all bullet types)

	public int nextFrame()
	{
		// Alternates 0, 1, 0, 1.
		frame = (frame+1)%2;
		return frame;
	}
	
	// Reset bullet for this target (will then be invisible)
	
	public void resetShot()
	{
		shotY = 128;
	}
	
	// Draw ghost

	public void draw(Graphics g)
	{
		// Images 7 to 12 hold the six types, drawn centred on posX+offsetX, posY; hit targets are
		// not drawn.
		if (!hit) g.drawImage(ScreenRenderer.images[7+type],posX+offsetX-ScreenRenderer.images[7+type].getWidth()/2,posY-ScreenRenderer.images[7+type].getHeight()/2,Graphics.TOP|Graphics.LEFT);
	}
	
	// Reset
	
	public void reset(int x, int y, int type)
	{
		posX		= x+game.randomInt(5)-2;
		posY		= y+game.randomInt(15)-7;
		this.type	= type;
		offsetX		= 0;
		frame		= 0;
		hit			= false;
		moveRange	= 10;
		moving		= false;
		targetX		= x;
		
		// Calculate the center (average pixel position) for this target type
		
		if (type==0) 
		{
			// Integer division truncates toward zero: type 0 gives (-8+8-3+2)/4 = -1/4 = 0. Types
			// 2 and 5 use only the first box, and type 3 pairs the second box's left edge with the
			// first box's right edge: (0+6)/2 = 3. A type outside 0-5 keeps the previous centre.
			centerX = (hitRangeX[type][0]+hitRangeX[type][1]+hitRangeX[type][2]+hitRangeX[type][3])/4;
			centerY = (hitRangeY[type][0]+hitRangeY[type][1]+hitRangeY[type][2]+hitRangeY[type][3])/4;
		}
		else if (type==1)
		{
			centerX = (hitRangeX[type][0]+hitRangeX[type][1]+hitRangeX[type][2]+hitRangeX[type][3])/4;
			centerY = (hitRangeY[type][0]+hitRangeY[type][1]+hitRangeY[type][2]+hitRangeY[type][3])/4;
		}
		else if (type==2)
		{
			centerX = (hitRangeX[type][0]+hitRangeX[type][1])/2;
			centerY = (hitRangeY[type][0]+hitRangeY[type][1])/2;
		}
		else if (type==3)
		{
			centerX = (hitRangeX[type][2]+hitRangeX[type][1])/2;
			centerY = (hitRangeY[type][0]+hitRangeY[type][1])/2;
		}
		else if (type==4)
		{
			centerX = (hitRangeX[type][0]+hitRangeX[type][1]+hitRangeX[type][2]+hitRangeX[type][3])/4;
			centerY = (hitRangeY[type][0]+hitRangeY[type][1]+hitRangeY[type][2]+hitRangeY[type][3])/4;
		}
		else if (type==5)
		{
			centerX = (hitRangeX[type][0]+hitRangeX[type][1])/2;
			centerY = (hitRangeY[type][0]+hitRangeY[type][1])/2;
		}		
	}
	
	// Kill a target
	
	public void kill()
	{
		// Sets hit but not handHit.
		offsetX = 0;
		hit		= true;
	}
	
	// Check if a point is on the target
	
	public boolean checkHit(int x, int y)
	{
		// Check which bounding box was hit, to determine score depending on how close to center the hit is
		int dist = Math.abs(x-(posX+centerX+offsetX))+Math.abs(y-(posY+centerY));
		
		// Add score depending on how close this was to the center
		if ( (x>=posX+hitRangeX[type][0]+offsetX && x<=posX+hitRangeX[type][1]+offsetX && y>=posY+hitRangeY[type][0] && y<=posY+hitRangeY[type][1]) )
		{
			if      (dist<2)  game.score += 100;
			else if (dist<4)  game.score += 50;
			else if (dist<6)  game.score += 30;
			else if (dist<8)  game.score += 20;
			else			  game.score += 10;

			return true;
		}
		else
		if ( (x>=posX+hitRangeX[type][2]+offsetX && x<=posX+hitRangeX[type][3]+offsetX && y>=posY+hitRangeY[type][2] && y<=posY+hitRangeY[type][3]) )
		{
			if      (dist<2)  game.score += 100;
			else if (dist<4)  game.score += 50;
			else if (dist<6)  game.score += 30;
			else if (dist<8)  game.score += 20;
			else			  game.score += 10;
			
			return true;
		}
		
			return false;
	}
	
	public boolean wasHandHit()
	{
		// Returns true once and clears the flag, so a second call returns false.
		if (handHit)
		{
			handHit=false;
			return true;
		}
		else 
			return false;
	}
}
