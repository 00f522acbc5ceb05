/*
 * Draws every screen of the game, choosing what to show from the canvas's state field on each
 * paint call. All images are loaded once into a shared static array when the class is first used,
 * except the title logo and the win image, which the load and unload methods fill and release on
 * demand. While playing, paint reads ghosts, hand, shots, lives, level, score and time from the
 * ShooterCanvas and also changes that state: it frees ghost shots that hit the hand and calls
 * checkHits when a candy shot finishes. Screen positions are fixed for a 128 by 128 pixel display.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenRenderer
{
	/**
	 * Vertical offset added to every instruction line in paint; prepareInstructions resets it to
	 * 0, and a negative value moves the text up.
	 */
	public static int scrollY = 0;
	/**
	 * Copied from the canvas once in the constructor and read only by clearScreen.
	 */
	private int screenWidth, screenHeight;

	/**
	 * Loads images and draws them. 
	 */
	private ShooterCanvas game;
	
	ScreenRenderer(ShooterCanvas g)
	{
		game = g;
		screenWidth = g.screenWidth;
		screenHeight = g.screenHeight;
	} 

	/**
	 * Slots 1 and 33 stay null after the static block until loadHalloweenLogo or loadWinImage
	 * fills them.
	 */
	public static final int imageCount = 35;
	public static Image[] images = new Image[imageCount];

	
	/**
	 * Indexed by digit value, so index 3 draws the digit 3; used by the score, level and timer
	 * readouts.
	 */
	private static Image[] digitImages;//0-9
	/**
	 * Runs once when the class is loaded, before any ScreenRenderer exists, so every instance
	 * shares these images. Each loadImages result is copied into as many consecutive slots as its
	 * last argument, and paint relies on these slot numbers, for example 18 to 20 for hearts and
	 * 21 to 26 for power.
	 */
	static
	{
                images[0] = ShooterCanvas.loadImage("/co-logo.png");//co-logo
                images[2] = ShooterCanvas.loadImage("/bg-40.png");//bg
                Image[] p = ShooterCanvas.loadImages("/Hand-40.png", 35,35,3);//Hand
		images[3] = p[0];
		images[4] = p[1];
		images[5] = p[2];
		
		images[6] = ShooterCanvas.loadImage("/Wall-40.png");//Wall
		Image[] e = ShooterCanvas.loadImages("/666.png", 19,19,6);//666
	 	images[7] = e[0]; 
		images[8] = e[1];
		images[9] = e[2]; 
		images[10] = e[3];
		images[11] = e[4]; 
		images[12] = e[5];
                
                images[13] = ShooterCanvas.loadImage("/x.png");
                Image[] candy = ShooterCanvas.loadImages("/Candy.png", 6,8,3);//Candy
		images[14] = candy[0];
		images[15] = candy[1];
		images[16] = candy[2];
                
                images[17] = ShooterCanvas.loadImage("/Boom-40.png");//Boom
            	Image[] h = ShooterCanvas.loadImages("/Heart-40.png", 10,10,3);//Heart
		images[18] = h[0];
		images[19] = h[1];
		images[20] = h[2];
                
                Image[] power = ShooterCanvas.loadImages("/Power-40.png", 9,3,6);//Power
		images[21] = power[0];
		images[22] = power[1];
		images[23] = power[2];
		images[24] = power[3];
		images[25] = power[4];
		images[26] = power[5];
                Image[] f = ShooterCanvas.loadImages("/Fire-40.png", 5,12,2);//Fire
		images[27] = f[0];
		images[28] = f[1];
		images[29] = ShooterCanvas.loadImage("/SCORE-40.png");
		images[30] = ShooterCanvas.loadImage("/GameOver-40.png");
                
                images[31] = ShooterCanvas.loadImage("/LEVEL.png");
                images[32] = ShooterCanvas.loadImage("/LEVEL_UP.png");
                images[34] = ShooterCanvas.loadImage("/TIME.png");
                //numbers
                digitImages = ShooterCanvas.loadImages("/0-9-40.png", 4,5,10);
	}	

	private void drawBackground(Graphics g)
	{
		drawImage(g, images[2], 0, 0);
	}

	/**
	 * Draws an image at the given anchor point; the transform argument is ignored.
	 * @param g graphics object on which image should be drawn
	 * @param image image to be drawn
	 * @param x x-coordinate of the image anchor point
	 * @param y y-coordinate of the image anchor point
	 * @param anchor image anchor point, as passed to Graphics.drawImage()
	 * @param transform image transformation (unused)
	 */
	private static void drawImageAnchored(Graphics g, Image image, int x, int y, int anchor, int transform)
	{
			g.drawImage(image, x, y, anchor);	
	}

	/**
	 * Shortcut that anchors the image by its top-left corner.
	 */
	private static void drawImage(Graphics g, Image image, int x, int y)
	{
		drawImageAnchored(g, image, x, y, Graphics.TOP | Graphics.LEFT, 0);
	}

	/**
	 * Fills the whole screen white so nothing from the previous frame shows where later images
	 * leave gaps.
	 */
	private void clearScreen(Graphics g)
	{
		g.setColor(0xFFFFFF); 
		g.fillRect(0, 0, screenWidth, screenHeight);
	}


	/**
	 * Draws the screen for the current game state.
	 * @param g graphics object on which everything should be drawn
	 */
	public void paint(Graphics g)
	{
		switch (game.state)
		{
			case ShooterCanvas.STATE_INTRO: // logo
				clearScreen(g);
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// Centring uses the fixed 128 size, not screenWidth; a 100 by 40 logo lands at x
				// 14, y 44.
				drawImage(g, images[0], (128 - images[0].getWidth()) / 2, (128 - images[0].getHeight()) / 2);
				break;
				
			case ShooterCanvas.STATE_TITLE: // Halloween logo
				clearScreen(g);
				// images[1] is filled only by loadHalloweenLogo, so that must run before this
				// state is painted.
				drawImage(g, images[1], 0, 0);
				break;

			case ShooterCanvas.STATE_PLAYING: // game
				clearScreen(g);
                                drawBackground(g);
                                //ghosts
                                for (int i=0; i<game.ghosts.length; i++)
                                {
                                    game.ghosts[i].draw(g);
                                }
                                //hand
                                game.player.draw(g);
                                //candy
                                if (game.player.nextShot()){
                                    // Candy frame runs backwards along the path: index 0 shows
                                    // images[16] and index 2 shows images[14]. Values outside 0..2
                                    // leave the candy frames.
                                    drawImage(g,images[16-game.player.getShotImageIndex()],game.player.getShotX(),game.player.getShotY());//candy
                                }
                                //fire
                                for (int i=0; game.activeShots>0 && i<game.ghostSlots.length; i++)
                                {
                                    if (game.ghostSlots[i]>=0){
                                        // nextFrame() picks the fire frame, so it must be 0 or 1
                                        // to stay on images[27] and images[28].
                                        drawImage(g,images[27+game.ghosts[game.ghostSlots[i]].nextFrame()],game.ghosts[game.ghostSlots[i]].shotX,game.ghosts[game.ghostSlots[i]].shotY);//Fire
                                        // Painting also resolves hits: a shot that hit the hand
                                        // gets its explosion, has resetShot called and frees its
                                        // slot. How often paint runs therefore affects game state.
                                        if (game.ghosts[game.ghostSlots[i]].wasHandHit()){//explosion
                                            // Subtracting half the explosion's width and height
                                            // centres it on the shot point; the candy hit below is
                                            // centred on the target the same way.
                                            drawImage(g,images[17],game.ghosts[game.ghostSlots[i]].shotX-images[17].getWidth()/2,game.ghosts[game.ghostSlots[i]].shotY-images[17].getHeight()/2);
                                            game.ghosts[game.ghostSlots[i]].resetShot();
                                            game.activeShots--;
                                            game.ghostSlots[i] = -1;
                                        }
                                    }
                                }
                                //Boom
                                if (game.player.finishShots()){
                                    drawImage(g,images[17],game.player.targetX-images[17].getWidth()/2,game.player.targetY-images[17].getHeight()/2);
                                    game.checkHits();
                                }
                                // Wall
                                drawImage(g, images[6], 0, 128-images[6].getHeight());
                                //ammo
                                for (int i = 0; i<game.player.getPower(); i++){
                                    drawImage(g, images[21+i], 37+i*images[21].getWidth(), 123);
                                }
                                // Heart
                                if (game.lives!=0){
                                    // Heart frames are counted down from slot 20: 3 lives shows
                                    // images[18] and 1 life shows images[20], so lives must stay
                                    // between 1 and 3 here.
                                    drawImage(g,images[21-ShooterCanvas.lives],117,117);//Heart
                                }
                                //Level image
                                drawImage(g, images[31], 1, 1);//LEVEL.png
                                drawLevel(g);
                                //Score label
                                drawImage(g, images[29], 78, 1);//SCORE-40.png
                                drawScore(g);
                                // Time image
                                drawImage(g,images[34], 37, 1);
                                drawTimer(g);
				break;
			case ShooterCanvas.STATE_LEVEL_UP: // level up
				clearScreen(g);
                                drawBackground(g);
                                drawImage(g, images[32], (128 - images[32].getWidth()) / 2, (128 - images[32].getHeight()) / 2);
				break;
                                
                         case ShooterCanvas.STATE_GAME_OVER: // game over
    				// Unlike the other states, there is no clearScreen or background here; only
    				// the centred banner is drawn.
    				drawImage(g, images[30], (128 - images[30].getWidth()) / 2, (128 - images[30].getHeight()) / 2);
                                break;
                                
			case ShooterCanvas.STATE_HIGH_SCORES: // high scores
				clearScreen(g);
                                drawBackground(g);
    				String label = "High scores";
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));
				g.setColor(0xffffff);
    				// x 64 is half the 128-pixel width, so the heading is centred.
    				g.drawString(label, 128 / 2, 15, Graphics.HCENTER | Graphics.TOP);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
           
				// Rows are 13 pixels apart from y 40, and names are drawn one character at a time
				// at an 8-pixel pitch from x 75 so each character lines up with the edit
				// underline.
				for (int i = 0; i < ShooterCanvas.highScores.length; i++)
				{
					// The edited row is yellow, and while editing is true a line from x 75 plus 8
					// per column to 6 pixels further, at y 49 plus 13 per row, underlines the
					// character being edited.
					if (i == ShooterCanvas.editRow)
					{
						g.setColor(0xffff00);
						if (ShooterCanvas.editing)
						g.drawLine(15 + 60 + game.editColumn * 8, 40 + 9 + 13 * game.editRow, 
									15 + 66 + game.editColumn * 8, 40 + 9 + 13 * game.editRow);
					}
					else
						g.setColor(0xffffff);
					g.drawString((i + 1) + "   " + game.highScores[i], 15, 40 + 13 * i, 
						Graphics.TOP | Graphics.LEFT);
					for (int j = 0; j < game.highNames[i].length(); j++)
					{
						g.drawString("" + game.highNames[i].charAt(j), 75 + j * 8, 40 + 13 * i, 
							Graphics.TOP | Graphics.LEFT);
                                        }
				}
                                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                                g.setColor(0xffffff);
                                // The left softkey area shows OK while a name is being edited;
                                // otherwise the right one shows Back.
                                if (ShooterCanvas.editing)
				{
                                    g.drawString("OK", 1, 112, Graphics.TOP | Graphics.LEFT);
                                }else{
                                    g.drawString("Back", 126, 112, 
                                    Graphics.TOP | Graphics.RIGHT);
				}
				break;
			case ShooterCanvas.STATE_GAME_WON: // game won
                                clearScreen(g);
				// images[33] is null unless loadWinImage has run first.
				drawImage(g,images[33], (128 - images[33].getWidth()) / 2, (128 - images[33].getHeight()) / 2);
				break;	
			case ShooterCanvas.STATE_STAGE_RESULT: // stage result
			{
				clearScreen(g);
                                drawBackground(g);
				String q;
				// message
				q = "Stage " + (game.level + 1) + " clear";
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));
      				g.setColor(0xffffff);
    				g.drawString(q, 128 / 2, 15, Graphics.HCENTER | Graphics.TOP);
				// score
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				g.drawString("Previous score:", 15 + 70, 40, Graphics.TOP | Graphics.RIGHT);
                                g.drawString("" + game.savedScore, 15 + 75, 40, Graphics.TOP | Graphics.LEFT);
                                // The time bonus is the unused seconds, never below 0, and the
                                // kill score is the total minus the old score and this bonus;
                                // saved 100, score 250, limit 60 and elapsed 20 give bonus 40 and
                                // kills 110.
                                int timeBonus = game.timeLimit - game.elapsedSeconds < 0 ? 0 : game.timeLimit - game.elapsedSeconds;
                                g.drawString("Kill evils:", 15 + 70, 53, Graphics.TOP | Graphics.RIGHT);
				g.drawString("" + (game.score - game.savedScore - timeBonus), 15 + 75, 53, 
					Graphics.TOP | Graphics.LEFT);
                                g.drawString("Time bonus:", 15 + 70, 66, Graphics.TOP | Graphics.RIGHT);
				g.drawString("" + timeBonus, 15 + 75, 66, 
					Graphics.TOP | Graphics.LEFT);
				g.drawString("Total score:", 15 + 70, 89, Graphics.TOP | Graphics.RIGHT);
				g.drawString("" + game.score, 15 + 75, 89, 
					Graphics.TOP | Graphics.LEFT);
				break;
			}
			case ShooterCanvas.STATE_INSTRUCTIONS: // instructions
			{
				clearScreen(g);
                                drawBackground(g);
				
				if (game.instructionsShown)
				{
                                    // Clips to the top 112 rows so scrolled text cannot cover the
                                    // softkey labels drawn at y 112; the clip is widened back to
                                    // the full screen after the last line.
                                    g.clipRect(0, 0, 128, 112);
					// Each numbered item starts topY lower than the 13-pixel line step alone, so
					// item n begins at scrollY plus topY times n plus 13 per earlier line; with
					// scrollY 0, item 2 begins at 20 plus 65, y 85.
					int topY = 10;
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g.setColor(0xffffff);
                                        //Press <2>, <8>, <4>, <6> or arrow keys to move the pointer up, down, left and right respectively
					g.drawString("1.", 15, scrollY + topY, Graphics.TOP | Graphics.RIGHT);
					g.drawString("Press <2>, <8>, <4>,", 20, scrollY + topY, Graphics.TOP | Graphics.LEFT);
					g.drawString("<6> or arrow keys", 20, scrollY + topY + 13, Graphics.TOP | Graphics.LEFT);
					g.drawString("to move the pointer", 20, scrollY + topY + 13 * 2, Graphics.TOP | Graphics.LEFT);
                                        g.drawString("up, down, left and", 20, scrollY + topY + 13 * 3, Graphics.TOP | Graphics.LEFT);
					g.drawString("right respectively", 20, scrollY + topY + 13 * 4, Graphics.TOP | Graphics.LEFT);
                    
					// Sight your target by using pointer
					g.drawString("2.", 15, scrollY + topY * 2 + 13 * 5, Graphics.TOP | Graphics.RIGHT);
					g.drawString("Sight your target by", 20, scrollY + topY * 2 + 13 * 5, Graphics.TOP | Graphics.LEFT);
					g.drawString("using pointer", 20, scrollY + topY * 2 + 13 * 6, Graphics.TOP | Graphics.LEFT);
                    
					// Press <7> or <9> to move your hand left or Right
					g.drawString("3.", 15, scrollY + topY * 3 + 13 * 7, Graphics.TOP | Graphics.RIGHT);
					g.drawString("Press <7> or <9> to", 20, scrollY + topY * 3 + 13 * 7, Graphics.TOP | Graphics.LEFT);
					g.drawString("move your hand left", 20, scrollY + topY * 3 + 13 * 8, Graphics.TOP | Graphics.LEFT);
					g.drawString("or right", 20, scrollY + topY * 3 + 13 * 9, Graphics.TOP | Graphics.LEFT);
                    
					// escape from attack by moving your hand
					g.drawString("4.", 15, scrollY + topY * 4 + 13 * 10, Graphics.TOP | Graphics.RIGHT);
					g.drawString("Escape from attack", 20, scrollY + topY * 4 + 13 * 10, Graphics.TOP | Graphics.LEFT);
					g.drawString("by moving your", 20, scrollY + topY * 4 + 13 * 11, Graphics.TOP | Graphics.LEFT);
					g.drawString("hand", 20, scrollY + topY * 4 + 13 * 12, Graphics.TOP | Graphics.LEFT);
                    
					// Hold <5> to increase charge of slingshot
					g.drawString("5.", 15, scrollY + topY * 5 + 13 * 13, Graphics.TOP | Graphics.RIGHT);
					g.drawString("Hold <5> to power", 20, scrollY + topY * 5 + 13 * 13, Graphics.TOP | Graphics.LEFT);
					g.drawString("up your slingshot", 20, scrollY + topY * 5 + 13 * 14, Graphics.TOP | Graphics.LEFT);
                    
					// Release <5> to shoot
					g.drawString("6.", 15, scrollY + topY * 6 + 13 * 15, Graphics.TOP | Graphics.RIGHT);
					g.drawString("Release <5> to shoot", 20, scrollY + topY * 6 + 13 * 15, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, 128, 128);
				}
				else
				{
					// prompt to show the instructions
					g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
					g.drawString("Press <View>", 128 / 2 - 1, 15, Graphics.HCENTER | Graphics.TOP);
					g.drawString("to show", 128 / 2 - 1, 35, Graphics.HCENTER | Graphics.TOP);
					g.drawString("instructions", 128 / 2 - 1, 55, Graphics.HCENTER | Graphics.TOP);
					// Integer countdown from stateTimer: 0 shows 10, 54 shows 1 and 60 shows 0.
					g.drawString("" + ((60 - game.stateTimer) / 6), 128 / 2 - 1, 75, Graphics.HCENTER | Graphics.TOP);
				}						
				// skip and view
				g.setColor(0xffffff);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				// View is offered only while the prompt is showing; Skip is always drawn.
				if (!game.instructionsShown)
				g.drawString("View", 1, 112, Graphics.TOP | Graphics.LEFT);
				g.drawString("Skip", 126, 112, 
					Graphics.TOP | Graphics.RIGHT);
				break;
			}
			default: 
				break;
		}
	}
        
        //score
    private void drawScore(Graphics g)
    {	
    	int place = 10000, x = 103;
    	for (int i = 0; i < 5; i++)
    	{
			// Digits are taken from the ten-thousands place down, so 1234 shows 01234 and 123456
			// keeps only its last five digits, 23456.
			int currentDigit = (game.score / place) % 10;
			g.drawImage(digitImages[currentDigit],x,1, Graphics.TOP | Graphics.LEFT);
			// Each digit image advances the pen 5 pixels.
			x += 5;
			place /= 10;
    	}
    }
    
    private void drawLevel(Graphics g)
    {
        // Level 8 draws the digit 8 rather than 9, so levels 7 and 8 both show 8; every other
        // level shows level plus one, which must remain a valid digit index from 0 to 9.
        if( game.level == 8)
            g.drawImage(digitImages[game.level],22,1, Graphics.TOP | Graphics.LEFT);
        else
    	g.drawImage(digitImages[game.level + 1],22,1, Graphics.TOP | Graphics.LEFT);
    }
    // Time
    private void drawTimer(Graphics g)
    {
    	int place = 100, x = 54;
    	for (int i = 0; i < 3; i++)
    	{
    		// Remaining seconds, clamped at 0, are shown as three digits; 75 seconds left draws 0,
    		// 7 and 5 at x 54, 59 and 64.
    		int currentDigit = ((game.timeLimit - game.elapsedSeconds < 0 ? 0 : game.timeLimit - game.elapsedSeconds) / place) % 10;
    		g.drawImage(digitImages[currentDigit],x,1, Graphics.TOP | Graphics.LEFT);
		x += 5;
		place /= 10;
    	}
    }
	
	public void loadHalloweenLogo()
	{
		// Loads slot 1 afresh on each call; unloadHalloweenLogo clears it again.
		images[1] = ShooterCanvas.loadImage("/Halloween40-logo.png");
	}
	
	public void unloadHalloweenLogo()
	{
		// After this, the title state must not be painted until loadHalloweenLogo runs again.
		images[1] = null;
	}

	/**
	 * Starts the instructions at their top and releases the title logo, now that the title is over.
	 */
	public void prepareInstructions()
	{
		scrollY = 0;
		unloadHalloweenLogo();
	}

    public void loadWinImage()
    {
            // Fills slot 33, which the game-won screen reads; unloadWinImage empties it again.
            images[33] = ShooterCanvas.loadImage("/Win-40.png");
    }

    public void unloadWinImage()
    {
            images[33] = null;
    } 
}
