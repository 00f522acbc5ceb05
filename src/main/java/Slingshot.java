/*
 * A player's launcher made of an anchor sprite that slides horizontally and a crosshair target
 * that moves in four directions. Every move and charge call only sets flags, and draw, called once
 * per frame, applies them: it moves sprites 2 pixels, adds charge and paints both images from
 * ScreenRenderer.images. launch turns a full enough charge into up to five precomputed points
 * between target and anchor. The caller then steps through them with nextShot and the getShot
 * accessors, ends with finishShots, and tests incoming shots against the anchor with checkHit,
 * which decrements the shared canvas's lives.
 */
import javax.microedition.lcdui.Graphics;

public class Slingshot {
    public int anchorX, anchorY;
    public int targetX, targetY;
    public int shotType;
    public int shotIndex;
    public int[] shotXs, shotYs;
    /**
     * chargeLevel at or above this counts as charged for isCharged and launch; from zero that
     * takes ten charging frames at 5 per frame.
     */
    public static int chargeThreshold = 50;

    /**
     * Charge per sprite stage: draw uses chargeLevel / chargeStep as an offset from image 3, so
     * charges of 0, 30 and 60 select images 3, 4 and 5.
     */
    public static int chargeStep = 30;
    public static int maxCharge = 60;

    public boolean charging;
    public boolean targetMovingLeft, targetMovingRight, targetMovingUp, targetMovingDown;
    public boolean anchorMovingLeft, anchorMovingRight;
    public boolean launched;
    public int chargeLevel;
    /**
     * Static, so each new Slingshot replaces the canvas used by every instance for screen size and
     * lives.
     */
    public static ShooterCanvas canvas;

    /**
     * The target starts 30 pixels above the anchor, and the point arrays hold five entries, the
     * most any launch fills.
     */
    public Slingshot(ShooterCanvas c, int x, int y) {
        canvas = c;
        anchorX = x;
        anchorY = y;
        targetX = x;
        targetY = y - 30;
        shotXs = new int[5];
        shotYs = new int[5];
    }

    /**
     * Returns to the constructor's positions and clears all motion, charge and shot state, so a
     * pending launch is dropped.
     */
    public void reset(int x, int y) {
        anchorX = x;
        anchorY = y;
        targetX = x;
        targetY = y - 30;
        launched = false;
        anchorMovingLeft = false;
        anchorMovingRight = false;
        targetMovingLeft = false;
        targetMovingRight = false;
        targetMovingUp = false;
        targetMovingDown = false;
        charging = false;
        chargeLevel = 0;
        shotType = 0;
        shotIndex = 0;
    }

    /**
     * Only sets the direction flag, and only while the anchor's half-width is still inside the
     * left edge. draw does the movement and clears the flag at the edge.
     */
    public void moveAnchorLeft() {
        if (anchorX - ScreenRenderer.images[3].getWidth() / 2 > 0) {
            anchorMovingRight = false;
            anchorMovingLeft = true;
        }
    }

    public void moveAnchorRight() {
        if (anchorX + ScreenRenderer.images[3].getWidth() / 2 < canvas.screenWidth) {
            anchorMovingLeft = false;
            anchorMovingRight = true;
        }
    }

    public void stopAnchor() {
        anchorMovingLeft = false;
        anchorMovingRight = false;
    }

    /**
     * Setting one target direction clears the other three, so the target moves along a single axis
     * at a time.
     */
    public void moveTargetLeft() {
        if (targetX - ScreenRenderer.images[13].getWidth() / 2 > 0) {
            targetMovingRight = false;
            targetMovingUp = false;
            targetMovingDown = false;
            targetMovingLeft = true;
        }
    }

    public void moveTargetRight() {
        if (targetX + ScreenRenderer.images[13].getWidth() / 2 < canvas.screenWidth) {
            targetMovingLeft = false;
            targetMovingUp = false;
            targetMovingDown = false;
            targetMovingRight = true;
        }
    }

    public void moveTargetUp() {
        // The target stays 7 pixels below the top edge and, from moveTargetDown, 43 pixels above
        // the bottom edge. draw enforces the same limits.
        if (targetY - ScreenRenderer.images[13].getHeight() / 2 > 7) {
            targetMovingLeft = false;
            targetMovingRight = false;
            targetMovingDown = false;
            targetMovingUp = true;
        }
    }

    public void moveTargetDown() {
        if (targetY + ScreenRenderer.images[13].getHeight() / 2 < canvas.screenHeight - 43) {
            targetMovingLeft = false;
            targetMovingRight = false;
            targetMovingUp = false;
            targetMovingDown = true;
        }
    }

    public void stopTarget() {
        targetMovingLeft = false;
        targetMovingRight = false;
        targetMovingUp = false;
        targetMovingDown = false;
    }

    public void draw(Graphics g) {
        // Charge grows 5 per frame and is clamped at maxCharge, where charging turns itself off:
        // from 0, twelve frames reach 60.
        if (charging) {
            chargeLevel += 5;
            if (chargeLevel >= maxCharge) {
                chargeLevel = maxCharge;
                charging = false;
            }
        }
        int loaded = chargeLevel / chargeStep;
        // The bounds test uses the current charge image's width, so the stop point can shift as
        // the sprite changes with charge.
        if (anchorMovingLeft && anchorX - ScreenRenderer.images[3 + loaded].getWidth() / 2 > 0) {
            anchorX -= 2;
            if (anchorX - ScreenRenderer.images[3 + loaded].getWidth() / 2 <= 0) {
                anchorMovingLeft = false;
            }
        } else if (anchorMovingRight && anchorX + ScreenRenderer.images[3 + loaded].getWidth() / 2 < canvas.screenWidth) {
            anchorX += 2;
            if (anchorX + ScreenRenderer.images[3 + loaded].getWidth() / 2 >= canvas.screenWidth) {
                anchorMovingRight = false;
            }
        }
        if (targetMovingLeft && targetX - ScreenRenderer.images[13].getWidth() / 2 > 0) {
            targetX -= 2;
            if (targetX - ScreenRenderer.images[13].getWidth() / 2 <= 0) {
                targetMovingLeft = false;
            }
        } else if (targetMovingRight && targetX + ScreenRenderer.images[13].getWidth() / 2 < canvas.screenWidth) {
            targetX += 2;
            if (targetX + ScreenRenderer.images[13].getWidth() / 2 >= canvas.screenWidth) {
                targetMovingRight = false;
            }
        } else if (targetMovingUp && targetY - ScreenRenderer.images[13].getHeight() / 2 > 7) {
            targetY -= 2;
            if (targetY - ScreenRenderer.images[13].getHeight() / 2 <= 7) {
                targetMovingUp = false;
            }
        } else if (targetMovingDown && targetY + ScreenRenderer.images[13].getHeight() / 2 < canvas.screenHeight - 43) {
            targetY += 2;
            if (targetY + ScreenRenderer.images[13].getHeight() / 2 >= canvas.screenHeight - 43) {
                targetMovingDown = false;
            }
        }
        // Both sprites are drawn centred on their coordinates by subtracting half the image size.
        g.drawImage(ScreenRenderer.images[13],
                targetX - ScreenRenderer.images[13].getWidth() / 2,
                targetY - ScreenRenderer.images[13].getHeight() / 2,
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(ScreenRenderer.images[3 + loaded],
                anchorX - ScreenRenderer.images[3 + loaded].getWidth() / 2,
                anchorY - ScreenRenderer.images[3 + loaded].getHeight() / 2,
                Graphics.TOP | Graphics.LEFT);
    }

    public boolean isCharged() {
        return chargeLevel >= chargeThreshold;
    }

    /**
     * Charge in tens, from 0 up to 6 at maxCharge.
     */
    public int getPower() {
        return chargeLevel / 10;
    }

    public void startCharging() {
        if (chargeLevel < maxCharge) {
            charging = true;
        }
    }

    public void launch() {
        // Releasing below the threshold throws the charge away without firing. Releasing while a
        // launch is still pending changes nothing, not even the charge.
        if (chargeLevel < chargeThreshold) {
            chargeLevel = 0;
            charging = false;
        } else if (chargeLevel >= chargeThreshold && !launched) {
            launched = true;
            chargeLevel = 0;
            charging = false;
            // The first rule that matches picks the number of points, where a higher or more
            // sideways target gives more. Example: targetY 40 with a horizontal gap of 60 fails
            // the 5 and 4 tests (40 ≥ 32, 60 ≤ 75) and gets 3.
            if (targetY < 16 || Math.abs(targetX - anchorX) > 100) {
                shotType = 5;
                // Point k of n lies k/n of the way from target to anchor, minus half of image 14
                // to centre it. Division comes before multiplication, so a gap of 103 gives
                // 103/5*4 = 80, not 82.
                shotXs[4] = targetX + (anchorX - targetX) / 5 * 4 - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[4] = targetY + (anchorY - targetY) / 5 * 4 - ScreenRenderer.images[14].getHeight() / 2;
                shotXs[3] = targetX + (anchorX - targetX) / 5 * 3 - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[3] = targetY + (anchorY - targetY) / 5 * 3 - ScreenRenderer.images[14].getHeight() / 2;
                shotXs[2] = targetX + (anchorX - targetX) / 5 * 2 - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[2] = targetY + (anchorY - targetY) / 5 * 2 - ScreenRenderer.images[14].getHeight() / 2;
                shotXs[1] = targetX + (anchorX - targetX) / 5 - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[1] = targetY + (anchorY - targetY) / 5 - ScreenRenderer.images[14].getHeight() / 2;
                shotXs[0] = targetX - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[0] = targetY - ScreenRenderer.images[14].getHeight() / 2;
            } else if (targetY < 32 || Math.abs(targetX - anchorX) > 75) {
                shotType = 4;
                shotXs[3] = targetX + (anchorX - targetX) / 4 * 3 - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[3] = targetY + (anchorY - targetY) / 4 * 3 - ScreenRenderer.images[14].getHeight() / 2;
                shotXs[2] = targetX + (anchorX - targetX) / 4 * 2 - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[2] = targetY + (anchorY - targetY) / 4 * 2 - ScreenRenderer.images[14].getHeight() / 2;
                shotXs[1] = targetX + (anchorX - targetX) / 4 - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[1] = targetY + (anchorY - targetY) / 4 - ScreenRenderer.images[14].getHeight() / 2;
                shotXs[0] = targetX - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[0] = targetY - ScreenRenderer.images[14].getHeight() / 2;
            } else if (targetY < 48 || Math.abs(targetX - anchorX) > 50) {
                shotType = 3;
                shotXs[2] = targetX + (anchorX - targetX) / 3 * 2 - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[2] = targetY + (anchorY - targetY) / 3 * 2 - ScreenRenderer.images[14].getHeight() / 2;
                shotXs[1] = targetX + (anchorX - targetX) / 3 - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[1] = targetY + (anchorY - targetY) / 3 - ScreenRenderer.images[14].getHeight() / 2;
                shotXs[0] = targetX - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[0] = targetY - ScreenRenderer.images[14].getHeight() / 2;
            } else if (targetY < 64 || Math.abs(targetX - anchorX) > 25) {
                shotType = 2;
                shotXs[1] = targetX + (anchorX - targetX) / 2 - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[1] = targetY + (anchorY - targetY) / 2 - ScreenRenderer.images[14].getHeight() / 2;
                shotXs[0] = targetX - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[0] = targetY - ScreenRenderer.images[14].getHeight() / 2;
            } else {
                shotType = 1;
                shotXs[0] = targetX - ScreenRenderer.images[14].getWidth() / 2;
                shotYs[0] = targetY - ScreenRenderer.images[14].getHeight() / 2;
            }
            // Starts one above the highest filled slot because nextShot decrements before the
            // accessors read at shotIndex + 1.
            shotIndex = shotType - 1;
        }
    }

    /**
     * Each true result exposes the next point, from the one nearest the anchor down to slot 0 at
     * the target. For shotType 3, successive calls expose slots 2, 1 and 0, and a fourth call
     * returns false.
     */
    public boolean nextShot() {
        if (launched) {
            if (shotIndex >= 0) {
                shotIndex--;
                return true;
            }
        }
        return false;
    }

    /**
     * Reads at shotIndex + 1, so it is meant to be called after nextShot has returned true.
     */
    public int getShotX() {
        return shotXs[shotIndex + 1];
    }

    public int getShotY() {
        return shotYs[shotIndex + 1];
    }

    /**
     * Chooses a shot sprite variant from shotIndex: 0 or -1 gives 0, 1 or 2 gives 1, 3 gives 2,
     * and any other value falls through to 0.
     */
    public int getShotImageIndex() {
        int index = 0;
        switch (shotIndex) {
            case 0:
            case -1:
                index = 0;
                break;
            case 1:
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
        }
        return index;
    }

    /**
     * Ends the launch only after nextShot has used up every point, which then allows launch to
     * fire again.
     */
    public boolean finishShots() {
        if (launched) {
            if (shotIndex < 0) {
                launched = false;
                shotType = 0;
                return true;
            }
        }
        return false;
    }

    public boolean checkHit(int shotX, int shotY) {
        // Together the two tests reduce to shotY ≥ anchorY. The horizontal window that follows
        // depends on the current charge.
        if (anchorY - shotY <= 2 && shotY >= anchorY) {
            // Below chargeStep a hit needs shotX in [anchorX-20, anchorX+3). Between chargeStep
            // and maxCharge it needs [anchorX-20, anchorX+20), and at full charge [anchorX-20,
            // anchorX+14). Because launch resets the charge to 0, the narrowest window applies
            // just after firing.
            if (chargeLevel < chargeStep) {
                if (anchorX - shotX <= 20 && shotX - anchorX < 3) {
                    canvas.lives--;
                    return true;
                }
            } else if (chargeLevel < maxCharge) {
                if (anchorX - shotX <= 20 && shotX - anchorX < 20) {
                    canvas.lives--;
                    return true;
                }
            } else if (chargeLevel == maxCharge) {
                if (anchorX - shotX <= 20 && shotX - anchorX < 14) {
                    canvas.lives--;
                    return true;
                }
            }
        }
        return false;
    }
}
