/*
 * Runs a full-screen slingshot shooting game on a 128×128 canvas. A worker thread calls updateGame
 * and repaints about every 60 ms. updateGame advances a state machine held in the static field
 * state: intro, title, instructions, levels, stage results, game over, win and high scores. Key
 * handlers steer the Slingshot or edit high-score names by multi-tap. Most game data lives in
 * static fields. Settings, level and the five-entry score table are kept as one '/'-separated
 * record in SaveStore. The build*String methods rewrite that record and also store it back into
 * saveData.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShooterCanvas extends FullCanvas implements Runnable
{
    /**
     * Current screen. updateGame, keyPressed and keyReleased all switch on it, and the setters
     * further down change it.
     */
    public static int state;
    public static final int STATE_INTRO = 0;
    public static final int STATE_TITLE = 10;
    public static final int STATE_MAIN_MENU = 20;
    public static final int STATE_PLAYING = 50;
    public static final int STATE_LEVEL_UP = 70;
    public static final int STATE_GAME_OVER = 80;
    public static final int STATE_HIGH_SCORES = 90;
    public static final int STATE_GAME_WON = 100;
    public static final int STATE_STAGE_RESULT = 120;
    public static final int STATE_INSTRUCTIONS = 130;
    /**
     * Negative codes for the navigation and soft keys. The digit keys further down use their
     * character codes, for example KEY_2 is 50, which is '2'.
     */
    private static final int KEY_UP = -1;
    private static final int KEY_DOWN = -2;
    private static final int KEY_LEFT = -3;
    private static final int KEY_RIGHT = -4;
    private static final int KEY_FIRE = -5;
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;
    private static final int KEY_2 = 50;
    private static final int KEY_8 = 56;
    private static final int KEY_4 = 52;
    private static final int KEY_6 = 54;
    /**
     * Seeded with the clock, so ghost phases and which ghost fires differ on each run.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * The thread that run loops on. Setting it to null or to a new Thread makes the running loop
     * exit after its current tick.
     */
    private Thread thread = null;
    private N40_EN_HalloweenShooterMIDlet midlet;
    private ScreenRenderer view;
    private SaveStore store;
    public FeedbackPlayer sound;
    private static final int ROWS = 4;
    private static final int SCREEN_HEIGHT_UNUSED = 66;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Cached copy of the stored record. loadState reads it, and the build*String methods both
     * update it and return it for store.save.
     */
    private static String saveData;
    public boolean soundOn;
    public boolean vibrationOn;
    public static final int MAX_SLOTS = 8;
    /**
     * Static game data shared across the class. Only level 0 and retryLevel reset lives and score.
     */
    public static int lives = 3;
    public static int savedScore = 0;
    public static int score = 0;
    /**
     * Kept in descending order, because buildScoreString and buildFinalState insert a new score
     * above the first smaller entry.
     */
    public static int[] highScores = { 0, 0, 0, 0, 0 };
    public static String[] highNames = { "AAAAA", "AAAAA", "AAAAA",
        "AAAAA", "AAAAA" };
    public static int level = 0;
    public static int kills;
    public static int stateTimer = 0;
    /**
     * Cap on ghost shots in flight, set per level, and the count of shots now flying.
     */
    public static int maxShots;
    public static int activeShots;
    /**
     * Indexed by a ghost's slot field. Each entry holds the ghost array index of the shot in
     * flight there, or -1 when free.
     */
    public static int[] ghostSlots = { -1, -1, -1, -1, -1, -1 };
    public static int shotSpeed = 1;
    public static Slingshot player;
    /**
     * Six targets. checkHits treats indices 0–2 and 3–5 as two rows of three.
     */
    public static Target[] ghosts;
    public static boolean ghostsMove;
    public static boolean ghostsFire;
    public static boolean cross;
    public static boolean paused;
    /**
     * Six x,y spawn points: three columns at 21, 63 and 105, on rows 24 and 59. Index i here pairs
     * with ghosts[i].
     */
    public static int[][] spawnPositions = new int[][] { { 21, 24 },
            { 63, 24 }, { 105, 24 }, { 21, 59 }, { 63, 59 }, { 105, 59 } };
    public static long levelStartTime;
    public static long levelEndTime;
    /**
     * Seconds allowed for the level, and whole seconds since levelStartTime. updateGame ends the
     * game once the second reaches the first.
     */
    public static int timeLimit;
    public static int elapsedSeconds;
    public static long pauseTime;
    public static final String CHEAT_CODE = "222443328";
    /**
     * Rolling window of the last digits typed on the intro and title screens. It is never longer
     * than CHEAT_CODE.
     */
    public static StringBuffer typedKeys = new StringBuffer(9);
    public static boolean cheatActive;
    /**
     * Multi-tap state: the same digit repeated once per press. Its length minus one indexes the
     * key's letter map in typeLetter.
     */
    public static StringBuffer letterBuffer = new StringBuffer(5);
    public static boolean editing = false;
    /**
     * editRow is the high-score row whose name is being edited, or -1. editColumn is the character
     * within that five-letter name.
     */
    public static int editRow = -1;
    public static boolean upperCase = true;
    public static int editColumn = 0;
    /**
     * When false, startLevel goes straight to STATE_PLAYING and skips STATE_LEVEL_UP.
     */
    public static boolean showLevelUp = true;
    /**
     * True once the player has opened the instructions with the left soft key. This enables
     * scrolling and stops the timeout.
     */
    public static boolean instructionsShown;
    
    
    /**
     * Loads the saved record before anything else, so soundOn is known before the title melody
     * check. It then builds the six ghosts and the slingshot.
     */
    ShooterCanvas(N40_EN_HalloweenShooterMIDlet midlet)
    {
        this.midlet = midlet;
        screenWidth = 128;
        screenHeight = 128; 
        view = new ScreenRenderer(this);
        sound = new FeedbackPlayer();
        state = STATE_INTRO;
        // An empty store means a first run. The default record holds sound on, vibration on, level
        // 0, score 0 and five zero scores named AAAAA, padded with '*'.
        store = new SaveStore("Halloween");
        if (store.size() == 0)
        {
            saveData = "1/1/0/0/0/AAAAA/0/AAAAA/0/AAAAA/0/AAAAA/0/AAAAA/******************";
            store.initialize(saveData);
            saveData = store.load();
            loadState(saveData);
        }
        else
        {
            // loadState throws StringIndexOutOfBoundsException when a '/' it expects is missing.
            // That case overwrites the store with the default record and loads that.
            saveData = store.load();
            try
            {
                loadState(saveData);
            }
            catch (StringIndexOutOfBoundsException indexError)
            {
                saveData = "1/1/0/0/0/AAAAA/0/AAAAA/0/AAAAA/0/AAAAA/0/AAAAA/******************";
                store.initialize(saveData);
                saveData = store.load();
                loadState(saveData);
            }
        }
        if (soundOn && sound != null)
            sound.playTitleMelody();
        // Phase offset for the third constructor argument. With offset 2, ghost 0 gets 2 and ghost
        // 5 gets 1.
        int randomOffset = randomInt(6);
        ghosts = new Target[6];
        for (int i = 0; i < ghosts.length; ++i)
        {
            ghosts[i] = new Target(
                    this,
                    spawnPositions[i][0], spawnPositions[i][1], 
                    (i + randomOffset) % 6,i);
        }
        // Centred horizontally by image 3's width. The y value uses screenWidth - 26, which is
        // 102, and equals screenHeight - 26 only because both are 128.
        player = new Slingshot(
                this, 
                (screenWidth - ScreenRenderer.images[3].getWidth()) / 2, 
                screenWidth - 26);
    }
    
    /**
     * Cuts a horizontal strip of count equal frames into separate images. Each frame is a new
     * width×height image filled with ARGB 0, i.e. fully transparent, onto which the strip is drawn
     * shifted left by width·i. Frame 2 of 16-pixel frames is drawn at x = -32. If the file fails
     * to load, the array is returned with null entries.
     */
    public static Image[] loadImages(
            String file,
            int width, 
            int height,
            int count)
    {
        Image[] images = new Image[count];
        try
        {
            Image img = Image.createImage(file);
            for (int i = 0; i < count; ++i)
            {
                images[i] = DirectUtils.createImage(width, height, 0);
                images[i].getGraphics().drawImage(img, -width * i, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        catch (IOException e)
        {
            System.out.println(e);
        }
        return images;
    }
    
    /**
     * Returns null when the image cannot be created, so callers must handle a missing image.
     */
    public static Image loadImage(String file)
    {
        Image image = null;
        try
        {
            image = Image.createImage(file);
        }
        catch (Exception e)
        {
            System.out.println("[CANVAS] Error loading image: " + file);
            System.out.println(e);
        }
        return image;
    }
    
    /**
     * Each call replaces the thread field. Any loop still running sees the change and stops, so
     * only the newest thread keeps ticking.
     */
    public synchronized void startThread()
    {
        thread = new Thread(this);
        thread.start();
    }
    
    public synchronized void stopThread()
    {
        thread = null;
    }
    
    /**
     * Writes the cached record once and closes the store. The null guard makes repeat calls do
     * nothing.
     */
    public void saveAndClose()
    {
        if (store != null)
        {
            store.save(saveData);
            store.close();
            store = null;
        }
    }
    
    /**
     * Fixed-rate loop. If updateGame plus painting took 20 ms, it sleeps 40 ms. A slower tick
     * skips the sleep. serviceRepaints forces the paint to finish before timing stops.
     */
    public void run()
    {
        Thread runner = Thread.currentThread();
        while (runner == thread)
        {
            long startTime = System.currentTimeMillis();
            updateGame();
            repaint(0, 0, screenWidth, screenHeight);
            serviceRepaints();
            long endTime = System.currentTimeMillis();
            long elapsed = endTime - startTime;
            if (elapsed < 60L)
                try
                {
                    // The sleep holds the canvas monitor, so synchronized startThread, stopThread
                    // and pause calls from other threads block until it ends.
                    synchronized (this)
                    {
                        Thread.sleep(60L - elapsed);
                    }
                }
                catch (InterruptedException e)
                {
                    System.out.println("error=" + e);
                }
        }
    }
    
    public void paint(Graphics g)
    {
        view.paint(g);
        // Drawn after the renderer so the cheat label sits on top of the frame.
        if (cheatActive)
        {
            Font originalFont = g.getFont();
            g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
            g.setColor(255, 0, 0);
            g.drawString("CHEAT", 53, 1, Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    public void keyPressed(int keyCode)
    {
        switch (state)
        {
        // High-score screen. While editing, digit keys multi-tap letters, up and down set case,
        // left and right move the cursor, and the left soft key saves. The right soft key leaves
        // only when not editing.
        case STATE_HIGH_SCORES:
            switch (keyCode)
            {
            case KEY_NUM1:
                if (editing)
                    typeLetter('1', " .");
                break;
            case KEY_2:
                if (editing)
                    typeLetter('2', "abc");
                break;
            case KEY_NUM3:
                if (editing)
                    typeLetter('3', "def");
                break;
            case KEY_4:
                if (editing)
                    typeLetter('4', "ghi");
                break;
            case KEY_NUM5:
                if (editing)
                    typeLetter('5', "jkl");
                break;
            case KEY_6:
                if (editing)
                    typeLetter('6', "mno");
                break;
            case KEY_NUM7:
                if (editing)
                    typeLetter('7', "pqrs");
                break;
            case KEY_8:
                if (editing)
                    typeLetter('8', "tuv");
                break;
            case KEY_NUM9:
                if (editing)
                    typeLetter('9', "wxyz");
                break;
            // Up makes the current letter upper case and sets upperCase for later typed letters.
            // The name is rebuilt from exactly five characters, so names must stay five long.
            case KEY_UP:
                if (editing)
                {
                    upperCase = true;
                    char[] letters = highNames[editRow].toCharArray();
                    letters[editColumn] = Character
                            .toUpperCase(letters[editColumn]);
                    highNames[editRow] = new StringBuffer()
                            .append(letters[0]).append(letters[1]).append(
                                    letters[2]).append(letters[3]).append(
                                    letters[4]).toString();
                }
                break;
            case KEY_DOWN:
                if (editing)
                {
                    upperCase = false;
                    char[] letters = highNames[editRow].toCharArray();
                    letters[editColumn] = Character
                            .toLowerCase(letters[editColumn]);
                    highNames[editRow] = new StringBuffer()
                            .append(letters[0]).append(letters[1]).append(
                                    letters[2]).append(letters[3]).append(
                                    letters[4]).toString();
                }
                break;
            // Wraps around: from column 0, (5 + 0 - 1) % 5 gives 4. setLetterDigits then syncs the
            // multi-tap buffer to the letter now under the cursor.
            case KEY_LEFT:
                if (editing)
                {
                    editColumn = ((5 + editColumn) - 1) % 5;
                    setLetterDigits();
                }
                break;
            case KEY_RIGHT:
                if (editing)
                {
                    editColumn = (editColumn + 1) % 5;
                    setLetterDigits();
                }
                break;
            case KEY_SOFT_LEFT:
                if (editing)
                {
                    // editing is still true here, so buildScoreString inserts nothing and just
                    // writes the table with the edited names. Only after that is the editing state
                    // cleared.
                    store.save(buildScoreString());
                    editing = false;
                    editRow = -1;
                    upperCase = true;
                    editColumn = 0;
                }
                break;
            case KEY_SOFT_RIGHT:
                if (!editing)
                {
                    midlet.showMainMenu();
                    sound.stopSound();
                }
                break;
            }
            break;
        case STATE_PLAYING:
            switch (keyCode)
            {
            // Holding 5 charges and releasing it in keyReleased launches. Direction keys move the
            // aim target until they are released.
            case KEY_NUM5:
                player.startCharging();
                break;
            case KEY_LEFT:
            case KEY_4:
                player.moveTargetLeft();
                break;
            case KEY_RIGHT:
            case KEY_6:
                player.moveTargetRight();
                break;
            case KEY_UP:
            case KEY_2:
                player.moveTargetUp();
                break;
            case KEY_DOWN:
            case KEY_8:
                player.moveTargetDown();
                break;
            case KEY_NUM7:
                player.moveAnchorLeft();
                break;
            case KEY_NUM9:
                player.moveAnchorRight();
                break;
            case KEY_SOFT_LEFT:
            case KEY_SOFT_RIGHT:
                // Records when play was paused, then stops the loop and shows the pause menu.
                pauseTime = new Date().getTime();
                pause();
                break;
            default:
                break;
            }
            break;
        case STATE_INSTRUCTIONS:
            if (instructionsShown && (keyCode == KEY_UP || keyCode == KEY_2))
            {
                // Scrolls in 16-pixel steps, kept between 0 (top) and -160.
                if (view.scrollY < 0) 
                {
                    view.scrollY += 16;
                }
            }
            else if(instructionsShown && (keyCode == KEY_DOWN || keyCode == KEY_8))
            {
                if (view.scrollY > -160) 
                {
                    view.scrollY -= 16;
                }
            }
            else if (!instructionsShown && keyCode == KEY_SOFT_LEFT)
            {
                // Showing the instructions also stops their timeout in updateGame.
                instructionsShown = true;
            }
            else if(keyCode == KEY_SOFT_RIGHT)
            {
                // STATE_MAIN_MENU shows the main menu and stops the loop on the next tick.
                instructionsShown = false;
                state = STATE_MAIN_MENU;
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Key releases end the slingshot's charge and movement during play. On the intro and title
     * screens they feed the cheat window.
     */
    public void keyReleased(int keyCode)
    {
        switch (state)
        {
        case STATE_INTRO:
        case STATE_TITLE:
            switch (keyCode)
            {
            case KEY_2: 
                // Keeps only the last CHEAT_CODE.length() digits. When the window is full, the
                // oldest digit is dropped before appending, so a match can start at any point in a
                // longer sequence. Only 2, 3, 4 and 8 are recorded; other keys leave the window
                // unchanged.
                if (typedKeys.length() == CHEAT_CODE.length()) 
                {
                    typedKeys.deleteCharAt(0); 
                }
                typedKeys.append('2');
                if (typedKeys.toString().equals(CHEAT_CODE)) 
                    cheatActive = true;
              break;
            case KEY_NUM3: 
                if (typedKeys.length() == CHEAT_CODE.length()) 
                {
                    typedKeys.deleteCharAt(0);
                }
                typedKeys.append('3');
                if (typedKeys.toString().equals(CHEAT_CODE)) 
                    cheatActive = true;
              break;
            case KEY_4: 
                if (typedKeys.length() == CHEAT_CODE.length()) 
                {
                    typedKeys.deleteCharAt(0);
                }
                typedKeys.append('4');
                if (typedKeys.toString().equals(CHEAT_CODE)) 
                    cheatActive = true;
              break;
            case KEY_8: 
                if (typedKeys.length() == CHEAT_CODE.length()) 
                {
                    typedKeys.deleteCharAt(0);
                }
                typedKeys.append('8');
                if (typedKeys.toString().equals(CHEAT_CODE)) 
                    cheatActive = true;
              break;          
            }
            break;
        case STATE_PLAYING:
            switch (keyCode)
            {
            case KEY_NUM5:
                player.launch();
                break;
            case KEY_RIGHT:
            case KEY_LEFT:
            case KEY_DOWN:
            case KEY_UP:
            case KEY_2:
            case KEY_4:
            case KEY_6:
            case KEY_8:
                player.stopTarget();
                break;

            case KEY_NUM7:
                player.stopAnchor();
                break;
                
            case KEY_NUM9:
                player.stopAnchor();
                break;
                
            default:
                break;
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Returns a value in 0..maxRange-1. The remainder of a negative int is negative, so -7 % 6
     * gives -1, which becomes 1. maxRange must be positive, because zero throws
     * ArithmeticException.
     */
    static int randomInt(int maxRange)
    {
        int value = random.nextInt() % maxRange;
        if (value < 0)
        {
            value = -value;
        }
        return value;
    }
    
    /**
     * level is set to -1 because startLevel increments first, so play begins at level 0. Level 0
     * also resets lives and score, and forces STATE_PLAYING.
     */
    public void startNewGame()
    {
        sound.stopSound();
        state = STATE_PLAYING;
        editing = false;
        editRow = -1;
        showLevelUp = true;
        level = -1;
        startLevel();
        // Started last, so the loop's first tick sees the new level and not the menu state.
        startThread();
    }
    
    /**
     * Restarts the current level with fresh lives and a zero score. level % 8 maps the won state,
     * 8, back to 0. The decrement cancels startLevel's increment: level 3 stays 3. showLevelUp is
     * off only for this call so the level-up screen is skipped, then restored.
     */
    public void retryLevel()
    {
        sound.stopSound();
        lives = 3;
        score = 0;
        state = STATE_PLAYING;
        editing = false;
        editRow = -1;
        showLevelUp = false;
        level %= 8;
        --level;
        startLevel();
        showLevelUp = true;
        startThread();
    }
    
    public void retry()
    {
        retryLevel();
    }
    
    public void newGame()
    {
        startNewGame();
    }
    
    /**
     * Restarts the loop thread, which pause or the main-menu state may have stopped.
     */
    public void showTitle()
    {
        view.loadHalloweenLogo();
        state = STATE_TITLE;
        unpause();
    }
    
    public void resumeGame()
    {
        state = STATE_PLAYING;
        unpause();
    }
    
    public void showHighScores()
    {
        state = STATE_HIGH_SCORES;
    }
    
    /**
     * Persists the new flags at once through buildSaveString.
     */
    public void setOptions(boolean sound, boolean vibration)
    {
        soundOn = sound;
        this.vibrationOn = vibration;
        store.save(buildSaveString());
    }
    
    /**
     * Replaces the two one-character flags at the front. It keeps everything from index 4 up to
     * the last '/', so the old '*' padding is dropped before padding back to 66 characters. This
     * relies on each flag being one character.
     */
    private String buildSaveString()
    {
        String newData = (soundOn ? "1" : "0") + "/"
                + (vibrationOn ? "1" : "0") + "/";
        String oldData = saveData.substring(4, saveData.lastIndexOf('/') + 1);
        newData += oldData;
        for (int i = newData.length(); i < 66; ++i)
        {
            newData += "*";
        }
        saveData = newData;
        return newData;
    }
    
    /**
     * Rebuilds the record with the current level and a score field of "0", keeping the flags and
     * the score table text. The two indexOf steps skip the old level and score fields.
     */
    private String buildLevelState()
    {
        int pos = 0;
        String flags = saveData.substring(0, 4);
        saveData = saveData.substring(4);
        pos = saveData.indexOf("/");
        saveData = saveData.substring(pos + 1);
        pos = saveData.indexOf("/");
        saveData = saveData.substring(pos + 1);
        String scoreData = saveData.substring(0, saveData.lastIndexOf('/') + 1);
        saveData = flags + level + "/" + "0" + "/" + scoreData;
        for (int i = saveData.length(); i < 66; ++i)
            saveData += "*";
        return saveData;
    }
    
    /**
     * Keeps the stored level and score fields and rebuilds the table from the arrays. If not
     * already editing and score beats entry i, the lower entries shift down, the last is dropped,
     * and the new entry gets name AAAAA. Example: scores 50,40,30,20,10 with score 35 become
     * 50,40,35,30,20 with editRow 2. Setting editing inside the loop limits this to one insertion
     * per call.
     */
    private String buildScoreString()
    {
        int pos = 0;
        String flags = saveData.substring(0, 4);
        saveData = saveData.substring(4);
        pos = saveData.indexOf('/');
        String levelData = saveData.substring(0, pos + 1);
        saveData = saveData.substring(pos + 1);
        pos = saveData.indexOf('/');
        levelData += saveData.substring(0, pos + 1);
        saveData = saveData.substring(pos + 1);
        String scoreData = "";
        for (int i = 0; i < highScores.length; ++i)
        {
            if (!editing && score > highScores[i])
            {
                for (int j = highScores.length - 1; j > i; --j)
                {
                    highScores[j] = highScores[j - 1];
                    highNames[j] = highNames[j - 1];
                }
                highScores[i] = score;
                highNames[i] = "AAAAA";
                scoreData += score + "/" + highNames[i] + "/";
                editing = true;
                editRow = i;
            }
            else
            {
                scoreData += highScores[i] + "/" + highNames[i] + "/";
            }
        }
        saveData = flags + levelData + scoreData;
        for (int i = saveData.length(); i < 66; ++i)
        {
            saveData += "*";
        }
        return saveData;
    }
    
    /**
     * Same table update as buildScoreString, but level and score are written as 0/0/. This is used
     * after the last level.
     */
    private String buildFinalState()
    {
        int pos = 0;
        String flags = saveData.substring(0, 4);
        saveData = saveData.substring(4);
        pos = saveData.indexOf('/');
        saveData = saveData.substring(pos + 1);
        pos = saveData.indexOf('/');
        saveData = saveData.substring(pos + 1);
        String scoreData = "";
        for (int i = 0; i < highScores.length; ++i)
        {
            if (!editing && score > highScores[i])
            {
                for (int j = highScores.length - 1; j > i; --j)
                {
                    highScores[j] = highScores[j - 1];
                    highNames[j] = highNames[j - 1];
                }
                highScores[i] = score;
                highNames[i] = "AAAAA";
                scoreData += score + "/" + highNames[i] + "/";
                editing = true;
                editRow = i;
            }
            else
            {
                scoreData += highScores[i] + "/" + highNames[i] + "/";
            }
        }
        saveData = flags + "0/0/" + scoreData;
        for (int i = saveData.length(); i < 66; ++i)
            saveData += "*";
        return saveData;
    }
    
    // Record layout: sound/vibration/level/score/ then five score/name/ pairs, padded with '*'
    private void loadState(String savedState) throws StringIndexOutOfBoundsException
    {
        int pos = 0;
        String loadedData = savedState;
        soundOn = !loadedData.substring(0, 1).equals("0");
        // The flags are read from characters 0 and 2, so each must be a single digit. Any value
        // other than "0" counts as on.
        vibrationOn = !loadedData.substring(2, 3).equals("0");
        loadedData = loadedData.substring(4);
        try
        {
            pos = loadedData.indexOf("/");
            String lvl = loadedData.substring(0, pos);
            level = Integer.parseInt(lvl);
            loadedData = loadedData.substring(pos + 1);
            pos = loadedData.indexOf("/");
            String scr = loadedData.substring(0, pos);
            score = Integer.parseInt(scr);
            loadedData = loadedData.substring(pos + 1);
            savedScore = score;
        }
        catch (NumberFormatException e)
        {
        }
        // Reads five score/name pairs in order. A non-numeric score keeps the old value, but the
        // name is still read.
        for (int i = 0; i < highScores.length; ++i)
        {
            pos = loadedData.indexOf("/");
            try
            {
                String sco = loadedData.substring(0, pos);
                highScores[i] = Integer.parseInt(sco);
            }
            catch (NumberFormatException e)
            {
            }
            loadedData = loadedData.substring(pos + 1);
            pos = loadedData.indexOf("/");
            highNames[i] = loadedData.substring(0, pos);
            loadedData = loadedData.substring(pos + 1);
        }
    }
    
    public void exitToMidlet()
    {
        midlet.quit();
    }
    
    /**
     * One tick of game logic. Timed states count ticks of at least 60 ms each: >10 ticks for
     * intro, level-up and game over; >20 ticks for win and stage result; >40 ticks for the title;
     * >60 ticks for unopened instructions.
     */
    private void updateGame()
    {
        switch (state)
        {
        case STATE_INTRO:
            ++stateTimer;
            if (stateTimer > 10)
            {
                // Drops the intro image before loading the logo.
                view.images[0] = null;
                view.loadHalloweenLogo();
                state = STATE_TITLE;
                stateTimer = 0;
            }
            break;
        case STATE_TITLE:
            ++stateTimer;
            if (stateTimer > 40)
            {
                view.prepareInstructions();
                state = STATE_INSTRUCTIONS;
                stateTimer = 0;
            }
            break;
        // Hands control to the MIDlet's menu and ends this loop. Entering this state is how
        // instructions and the timeout leave the canvas.
        case STATE_MAIN_MENU:
            midlet.showMainMenu();
            stopThread();
            break;
        case STATE_LEVEL_UP:
            ++stateTimer;
            if (stateTimer > 10)
            {
                state = STATE_PLAYING;
                stateTimer = 0;
            }
            break;
        case STATE_PLAYING:
            // Whole seconds since the level began, used for both the time limit and the
            // end-of-level bonus.
            elapsedSeconds = (int)((new Date().getTime() - levelStartTime) / 1000L);
            if (ghostsMove)
            {
                for (int i = 0; i < ghosts.length; ++i)
                {
                    if (!ghosts[i].hit)
                    {
                        ghosts[i].update();
                    }
                }
            }
            if (ghostsFire)
            {
                // maxShots caps how many ghost shots can be in flight at once. A ghost that is hit
                // never fires.
                if (activeShots < maxShots)
                {
                    // At most one new shot per tick. A random ghost is chosen and fires only if it
                    // is alive and its own shouldFire agrees. Its index is recorded under the
                    // ghost's slot so the loop below can move the shot.
                    int slot = randomInt(6);
                    if (!ghosts[slot].hit && ghosts[slot].shouldFire())
                    {
                        ++activeShots;
                        ghosts[slot].startShot();
                        ghostSlots[ghosts[slot].slot] = slot;
                    }
                }
                // Moves each recorded shot and tests it against the slingshot. Once a ghost's
                // handHit is set, this loop no longer moves or frees its shot. startLevel clears
                // all slots.
                for (int i = 0; activeShots > 0 && i < ghostSlots.length; ++i)
                {
                    if (ghostSlots[i] >= 0 && !ghosts[ghostSlots[i]].handHit)
                    {
                        ghosts[ghostSlots[i]].moveShot(shotSpeed);
                        // The cheat skips the hit test, so shots never mark a ghost as `handHit`.
                        if (!cheatActive
                                && player.checkHit(
                                        ghosts[ghostSlots[i]].shotX,
                                        ghosts[ghostSlots[i]].shotY))
                        {
                            ghosts[ghostSlots[i]].handHit = true;
                            if (vibrationOn && sound != null)
                                sound.vibrate();
                        }
                        // A shot below y 120 has left the play area, so its slot is freed and the
                        // count drops to allow another shot.
                        if (ghosts[ghostSlots[i]].shotY > 120)
                        {
                            --activeShots;
                            ghostSlots[i] = -1;
                        }
                    }
                }
            }
            // All six ghosts killed ends the level and adds the time bonus.
            if (kills == ghosts.length)
                endLevel();
            // If this holds on the same tick as the clear above, STATE_GAME_OVER replaces
            // STATE_STAGE_RESULT.
            if (lives <= 0 || elapsedSeconds >= timeLimit)
            {
                state = STATE_GAME_OVER;
                if (soundOn && sound != null)
                    sound.playGameOverMelody();
                // Seeds multi-tap with one '2' to match the leading 'A' of the new AAAAA name. The
                // first '2' press then gives 'B'.
                letterBuffer.delete(0, letterBuffer.length());
                letterBuffer.append("2");
                // Saves first and inserts the score into the table. This sets editing and editRow
                // if it qualifies.
                store.save(buildScoreString());
            }
            break;
        case STATE_GAME_OVER:
            ++stateTimer;
            if (stateTimer > 10)
            {
                state = STATE_HIGH_SCORES;
                stateTimer = 0;
            }
            break;
        case STATE_HIGH_SCORES:
            break;
        case STATE_GAME_WON:
            ++stateTimer;
            if (stateTimer > 20)
            {
                view.unloadWinImage();
                state = STATE_HIGH_SCORES;
                stateTimer = 0;
            }
            break;
        // After the result pause, startLevel moves to the next level, or to the win state after
        // level 7.
        case STATE_STAGE_RESULT:
            ++stateTimer;
            if (stateTimer > 20)
            {
                startLevel();
                stateTimer = 0;
            }
            break;
        case STATE_INSTRUCTIONS:
            if (!instructionsShown)
            {
                ++stateTimer;
                if (stateTimer > 60)
                {
                    state = STATE_MAIN_MENU;
                    stateTimer = 0;
                }
            }
            break;
        }
    }

    /**
     * Kills at most one ghost per call: the first live ghost whose checkHit accepts the
     * slingshot's target point. It then returns.
     */
    public void checkHits()
    {
        for (int i = 0; i < ghosts.length; ++i)
        {
            if (!ghosts[i].hit && ghosts[i].checkHit(player.targetX, player.targetY))
            {
                if (soundOn && sound != null)
                    sound.playClick();
                ghosts[i].kill();
                ++kills;
                // Cross mode re-aims the other two ghosts in the hit ghost's row. min and max are
                // always those two indices in ascending order. For i = 1, min = 2 % 3 = 2 and max
                // = 3 % 3 = 0, which are swapped to 0 and 2. For i = 0 they are 1 and 2.
                if (cross)
                {
                    int max = 0;
                    int min = 0;
                    switch (i)
                    {
                    case 0:
                    case 1:
                    case 2:
                        min = (i + 1) % 3;
                        max = (i + 2) % 3;
                        if (min > max) 
                        {
                            min = max;
                            max = (i + 1) % 3;
                        }
                        // Both survivors alive: one is sent toward 32 and the other toward 94,
                        // each with moveRange 21. If either is already hit, both get 63 with range
                        // 52.
                        if (!ghosts[min].hit && !ghosts[max].hit)
                        {
                            ghosts[min].setTarget(32);
                            ghosts[min].moveRange = 21;
                            ghosts[max].setTarget(94);
                            ghosts[max].moveRange = 21;
                            return;
                        }
                        ghosts[min].setTarget(63);
                        ghosts[min].moveRange = 52;
                        ghosts[max].setTarget(63);
                        ghosts[max].moveRange = 52;
                        return;
                    case 3:
                    case 4:
                    case 5:
                        // Same as the top row, shifted by 3: killing ghost 4 gives min 3 and max
                        // 5.
                        min = (i + 1) % 3 + 3;
                        max = (i + 2) % 3 + 3;
                        if (min > max) 
                        {
                            min = max;
                            max = (i + 1) % 3 + 3;
                        }
                        if (!ghosts[min].hit && !ghosts[max].hit)
                        {
                            ghosts[min].setTarget(32);
                            ghosts[min].moveRange = 21;
                            ghosts[max].setTarget(94);
                            ghosts[max].moveRange = 21;
                            return;
                        }
                        ghosts[min].setTarget(63);
                        ghosts[min].moveRange = 52;
                        ghosts[max].setTarget(63);
                        ghosts[max].moveRange = 52;
                        break;
                    }
                }
                return;
            }
        }
    }

    /**
     * Adds the seconds left as a bonus, never negative. A 160 s limit with 100 s elapsed adds 60.
     */
    public void endLevel()
    {
        levelEndTime = new Date().getTime();
        score += timeLimit - elapsedSeconds < 0 ? 0 : timeLimit
                - elapsedSeconds;
        state = STATE_STAGE_RESULT;
    }
    
    /**
     * Advances to the next level and applies its settings. Callers set level one below the target.
     * Level 8 means the game is won, so it loads the win screen and saves the final table instead
     * of resetting the board.
     */
    public void startLevel()
    {
        levelStartTime = new Date().getTime();
        pauseTime = 0L;
        ++level;
        kills = 0;
        if (showLevelUp)
        {
            state = STATE_LEVEL_UP;
        }
        else
        {
            state = STATE_PLAYING;
        }
        // Each level sets whether ghosts move, whether they fire, the shot cap (maxShots), the
        // shot speed (shotSpeed), cross mode and the time limit. Later levels allow more shots and
        // give less time.
        if (level == 0)
        {
            lives = 3;
            score = 0;
            maxShots = 0;
            activeShots = 0;
            shotSpeed = 1;
            ghostsMove = false;
            ghostsFire = false;
            cross = false;
            paused = false;
            savedScore = score;
            timeLimit = 180;
            state = STATE_PLAYING;
        }
        else if (level == 1)
        {
            ghostsMove = true;
            ghostsFire = false;
            cross = false;
            maxShots = 0;
            savedScore = score;
            timeLimit = 180;
        }
        else if (level == 2)
        {
            ghostsMove = true;
            ghostsFire = true;
            cross = false;
            maxShots = 1;
            shotSpeed = 1;
            savedScore = score;
            timeLimit = 160;
        }
        else if (level == 3)
        {
            ghostsMove = true;
            ghostsFire = true;
            cross = false;
            maxShots = 2;
            shotSpeed = 1;
            savedScore = score;
            timeLimit = 160;
        }
        else if (level == 4)
        {
            ghostsMove = true;
            ghostsFire = true;
            cross = false;
            maxShots = 3;
            shotSpeed = 1;
            savedScore = score;
            timeLimit = 140;
        }
        else if (level == 5)
        {
            ghostsMove = true;
            ghostsFire = true;
            cross = true;
            maxShots = 4;
            shotSpeed = 2;
            savedScore = score;
            timeLimit = 140;
        }
        else if (level == 6)
        {
            ghostsMove = true;
            ghostsFire = true;
            cross = true;
            maxShots = 5;
            shotSpeed = 2;
            savedScore = score;
            timeLimit = 120;
        }
        else if (level == 7)
        {
            ghostsMove = true;
            ghostsFire = true;
            cross = true;
            maxShots = 6;
            shotSpeed = 2;
            savedScore = score;
            timeLimit = 120;
        }
        if (level != 8)
        {
            // Each level resets the slingshot and re-seeds ghost positions with a new random phase
            // offset. It also clears every shot slot so no shot carries over.
            player.reset((screenWidth - ScreenRenderer.images[3].getWidth()) / 2, screenWidth - 26);
            int start = randomInt(6);
            for (int i = 0; i < ghosts.length; ++i)
            {
                ghosts[i].reset(spawnPositions[i][0], spawnPositions[i][1], (i + start) % 6);
                ghostSlots[i] = -1;
            }
            activeShots = 0;
            // Saves progress at every level start. A new level record stores score as 0.
            store.save(buildLevelState());
        }
        else
        {
            view.loadWinImage();
            state = STATE_GAME_WON;
            if (soundOn && sound != null)
                sound.playWinMelody();
            // Prepares multi-tap for editing a new high-score name, as game over does.
            letterBuffer.delete(0, letterBuffer.length());
            letterBuffer.append("2");
            store.save(buildFinalState());
        }
    }
    
    /**
     * Stops the loop before showing the pause menu. The wait then blocks the calling thread for up
     * to one second, or until notified, while releasing the canvas monitor.
     */
    public void pause()
    {
        paused = true;
        stopThread();
        midlet.showPauseMenu();
        try
        {
            synchronized (this)
            {
                wait(1000);
            }
        }
        catch (InterruptedException e)
        {
        }
    }
    
    /**
     * resumeGame and showTitle rely on this to restart the loop.
     */
    public void unpause()
    {
        paused = false;
        startThread();
    }
    
    /**
     * Rebuilds letterBuffer so its length matches the current character's position on its key. 'c'
     * or 'C' gives "222", so the next '2' press wraps to 'a'. Space gives "1" and '.' gives "11".
     * Any other character leaves the buffer empty, so the next digit starts a new cycle.
     */
    private void setLetterDigits()
    {
        char character = highNames[editRow].charAt(editColumn);
        letterBuffer.delete(0, letterBuffer.length());
        switch (character)
        {
        case 65:
        case 97:
            letterBuffer.append("2");
            break;
        case 66:
        case 98:
            letterBuffer.append("22");
            break;
        case 67:
        case 99:
            letterBuffer.append("222");
            break;
        case 68:
        case 100:
            letterBuffer.append("3");
            break;
        case 69:
        case 101:
            letterBuffer.append("33");
            break;
        case 70:
        case 102:
            letterBuffer.append("333");
            break;
        case 71:
        case 103:
            letterBuffer.append("4");
            break;
        case 72:
        case 104:
            letterBuffer.append("44");
            break;
        case 73:
        case 105:
            letterBuffer.append("444");
            break;
        case 74:
        case 106:
            letterBuffer.append("5");
            break;
        case 75:
        case 107:
            letterBuffer.append("55");
            break;
        case 76:
        case 108:
            letterBuffer.append("555");
            break;
        case 77:
        case 109:
            letterBuffer.append("6");
            break;
        case 78:
        case 110:
            letterBuffer.append("66");
            break;
        case 79:
        case 111:
            letterBuffer.append("666");
            break;
        case 80:
        case 112:
            letterBuffer.append("7");
            break;
        case 81:
        case 113:
            letterBuffer.append("77");
            break;
        case 82:
        case 114:
            letterBuffer.append("777");
            break;
        case 83:
        case 115:
            letterBuffer.append("7777");
            break;
        case 84:
        case 116:
            letterBuffer.append("8");
            break;
        case 85:
        case 117:
            letterBuffer.append("88");
            break;
        case 86:
        case 118:
            letterBuffer.append("888");
            break;
        case 87:
        case 119:
            letterBuffer.append("9");
            break;
        case 88:
        case 120:
            letterBuffer.append("99");
            break;
        case 89:
        case 121:
            letterBuffer.append("999");
            break;
        case 90:
        case 122:
            letterBuffer.append("9999");
            break;
        case 32:
            letterBuffer.append("1");
            break;
        case 46:
            letterBuffer.append("11");
            break;
        }
        // The case flag follows the letter under the cursor. Space and '.' count as upper case.
        if ((character >= 65 && character <= 90) || character == 32 || character == 46)
        {
            upperCase = true;
        }
        else if (character >= 97 && character <= 122)
        {
            upperCase = false;
        }
    }
    
    /**
     * Multi-tap input. Repeating the same digit adds to letterBuffer, and the buffer length picks
     * the letter from map. When the buffer already equals map's length it restarts, so a fifth '7'
     * wraps "pqrs" back to 'p'. A different digit starts again at its first letter.
     */
    private void typeLetter(char digit, String map)
    {
        if (letterBuffer.length() > 0 && letterBuffer.charAt(0) == digit)
        {
            if (letterBuffer.length() == map.length()) 
                letterBuffer.delete(0, letterBuffer.length());
            letterBuffer.append(digit);
        }
        else
        {
            letterBuffer.delete(0, letterBuffer.length());
            letterBuffer.append(digit);
        }
        char[] letters = highNames[editRow].toCharArray();
        // Map letters are lower case, and upper case is applied only when upperCase is set.
        letters[editColumn] = map.charAt(letterBuffer.length() - 1);
        if (upperCase)
            letters[editColumn] = Character.toUpperCase(letters[editColumn]);
        highNames[editRow] = new StringBuffer()
                .append(letters[0]).append(letters[1]).append(letters[2])
                .append(letters[3]).append(letters[4]).toString();
    }

}
