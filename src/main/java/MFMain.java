/*
 * Runs a MIDP game in which the player catches falling blocks, places them on a board and climbs
 * to the top of a ladder before the rising water reaches the stack. startApp starts gameThread,
 * and run drives everything from there: it loads resources, shows the splash screens, then loops
 * through a main menu, a level loop of 50 ms frames and high-score name entry. Input arrives as
 * flags in canvas.keys, which consumeKey and consumeKeys read and clear; repaintNow calls back
 * into draw synchronously, and draw also advances some timers. Most play state is static so Board,
 * Blocks and the static update methods share it, and a Timer thread advances the clock under the
 * MFMain lock. Scores and the sound and vibration settings persist in record 1 of a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Runnable so gameThread can own the game loop while the MIDlet callbacks return at once;
 * level-related statics are set again by startLevel each level rather than by construction.
 */
public class MFMain
        extends MIDlet
        implements Runnable {
    /**
     * drawHint picks one of these 15 lines by demo position, demoPos / 425, so each line spans 425
     * bytes or about 61 demo frames; the demo stops once demoPos reaches 6300, and at most 6306 /
     * 425 = 14 keeps the index inside the array.
     */
    public static final String[] hintTexts = {"\u7b2c\u4e00\u6b21\u6e38\u620f\u6216\u5728", "\u4e3b\u83dc\u5355\u505c\u7559\u4e00\u4f1a",
            "\u5c06\u8fdb\u5165\u8fd9\u4e00\u6a21\u5f0f", "\u6309#\u53f7\u952e\u53ef\u8df3\u51fa", "\u5c0f\u5154\u5b50\u5979\u5f88\u6015\u6c34",

            "\u6211\u4eec\u628a\u79ef\u6728\u5792\u9ad8", "\u907f\u5f00\u4e0a\u6da8\u7684\u6c34\u6d41",

            "\u5982\u679c\u5792\u7684\u6709\u7f1d\u9699", "\u79ef\u6728\u662f\u4f1a\u4e0b\u6c89\u54e6",

            "\u6309\u6570\u5b57\u952e\u4e00\u6216\u4e09", "\u65cb\u8f6c\u624b\u4e2d\u7684\u79ef\u6728",

            "\u6309\u6570\u5b57\u952e\u4e94\u642d\u5efa", "\u6309\u6570\u5b57\u4e5d\u5219\u4e22\u5f03",

            "\u4f60\u51c6\u5907\u597d\u4e86\u5417\uff1f", "\u5feb\u5e2e\u52a9\u5c0f\u5154\u5b50\u5427"};
    /**
     * Set once the MIDlet is going down; the outer loops and waitFor poll it and return, which is
     * what lets the join in destroyApp finish.
     */
    public boolean destroyed;
    public static SoundEngine engine = null;
    public static boolean started = false;
    /**
     * Per-frame Y moves for a jump, applied by updatePlayer in playerState 2 until the next entry
     * is the 32768 end marker; the ten moves add up to -77, so a jump rises 77 units over ten
     * frames.
     */
    public static final int[] jumpSteps = {-13, -12, -11, -9, -8, -7, -6, -5, -4, -2, 32768};

    /**
     * Per-frame Y moves used in playerState 3 right after a block is placed; six moves add up to
     * -77 before the 32768 marker switches the player to falling.
     */
    public static final int[] dropSteps = {-18, -16, -13, -12, -10, -8, 32768};
    /**
     * Four entries per player frame, 12 frames: entry 0 is the held block's X offset facing right,
     * entry 2 its X offset facing left, entry 1 its Y offset; frame 1 gives +15 right, +17 left
     * and 0 down.
     */
    public static final int[] slotOffsets = {0, 0, 0, 0, 15, 0, 17, 0, 0, 0, 0, 0, 17, -2, 17, 0, 0, 0, 0, 0, 15, -7, 17,
            0, 15, 4, 19, 0, 0, 0, 0, 0, 18, -3, 16, 0, 0, 0, 0, 0, 14, -5, 14, 0,
            0, 0, 0, 0};

    /**
     * Only entries 0 and 1 are loaded, by loadHudImages, and drawTitle draws just those two.
     */
    public Image[] titleImages = {null, null, null, null, null, null, null, null};
    public Image imgA1;
    public Image imgA2;
    public Image imgA3;
    public Image imgA4;
    public Image imgB1;
    public Image imgB2;
    public Image imgB3;
    public Image imgB4;
    public Image imgM1;
    public Image imgM2;
    public Image imgM3;
    public Image imgM4;
    public Image imgM5;
    public Image imgM6;
    public Image imgCf3;
    public Image imgCf4;
    public Image imgCf8;
    public Image imgCf9;
    public Image imgCf10;

    public Image imgCf11;
    /**
     * Right-facing player frames, loaded from /cf1.png to /cf12.png, indexed by playerFrame.
     */
    public Image[] cfImages = {null, null, null, null, null, null, null, null, null, null, null, null
    };
    /**
     * Left-facing player frames, filled in loadImages and chosen by draw when facingLeft is
     * non-zero.
     */
    public Image[] cfFrames = {null, null, null, null, null, null, null, null, null, null, null, null
    };

    /**
     * Four entries per player frame: entry 0 is the X and entry 1 the Y offset at which draw
     * places that frame's sprite; startLevel also subtracts entry 0, which is 3, when centring the
     * player.
     */
    public final int[] slotPositions = {3, 21, 42, 24, 9, 6, 30, 39, 0, 15, 50, 30, 9, 8, 32, 37, 3, 12, 42, 33, 9, 1, 30,
            44, 5, 13, 38, 31, 6, 10, 42, 35, 11, 3, 30, 42, 4, 13, 40, 32, 6, 4, 32,
            41, 1, 9, 46, 25};

    // 0 standing, 1 falling, 2 jumping, 3 after placing a block, 4 riding the lift
    public static int playerState;
    /**
     * Step index shared by the jump and the post-placement sequences; each is started by setting
     * it to 0.
     */
    public static int jumpIndex;
    public static int playerX;
    /**
     * Same vertical coordinates as the water, whose surface is at 528 - waterLevel; smaller values
     * are higher up.
     */
    public static int playerY;
    /**
     * Ranges 0 to 11 and indexes cfImages, cfFrames and the four-entry groups of slotPositions and
     * slotOffsets.
     */
    public static int playerFrame;
    public static int facingLeft;
    /**
     * Index of the held block, or -1 when the player's hands are empty; the board piece id is
     * blockIndex * 4 + rotation.
     */
    public static int blockIndex;
    /**
     * Kept in 0 to 3 by masking with 3 after each turn.
     */
    public static int rotation;
    /**
     * Written by drawBackground on every play-screen paint, clamped to 0 to 431, and subtracted
     * from every world Y drawn in the field.
     */
    public static int scrollY;
    public static int score;
    /**
     * Sideways moves consult board.blockedLeft and board.blockedRight only while this is true;
     * pressing key 8 while standing clears it.
     */
    public static boolean collide;
    /**
     * 28 entries laid out as 4 rows of 7 for enterName; the last two blanks sit under the delete
     * and confirm icons.
     */
    public final char[] letters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', ' ', ' '};

    public int cursorCol;
    public int cursorRow;
    /**
     * Cursor cell before this frame's move, so drawNameEntry can erase its highlight.
     */
    public int prevCol;
    public int prevRow;
    public int nameSpare;
    /**
     * Next name slot to fill, 0 to 4; 4 means the name is full.
     */
    public int namePos;
    public char nameChar;
    public boolean nameDirty;
    /**
     * Held at exactly four characters, with '-' marking unfilled slots during entry.
     */
    public StringBuffer nameBuffer;
    public final int dotsX = 108;
    public final int hudTop = 166;
    public final int barX = 35;
    public final int fieldHeight = 144;
    public final int scoreX = 31;
    public final int meterX = 155;
    public final int timeX = 96;
    /**
     * Set through board.measure and held at 0 to 5 by run; drawHud places the marker at 44 +
     * progress * 13, from 44 up to 109.
     */
    public int progress;
    public boolean progressDirty;
    /**
     * True while board.hasGap reports a gap at the row just above the water; draw blinks a warning
     * image while it is set.
     */
    public static boolean waterWarning;
    /**
     * Raised by one per water tick in updateWater; startLevel starts it at 6.
     */
    public static int waterLevel;
    /**
     * waterLevel * 2 / 11, so a level of 6 gives 1 and 55 gives 10.
     */
    public static int waterRatio;
    /**
     * Set to 4 by startLevel and drawn as the orange part of the side meter.
     */
    public static int markerLevel;
    /**
     * 0 play, 1 main menu, 2 splash, 3 name entry, 4 high scores, 5 sound options, 8 help, 9
     * about; 127 matches no case, so draw only clears.
     */
    public static int screen;
    public static boolean running;
    public static boolean exiting;
    public static boolean hudDirty;
    /**
     * draw fills the screen with the clear colour once when this is set, then resets it.
     */
    public static boolean clearAll;
    /**
     * With paused set, true shows the six-item pause menu and false shows only the paused text.
     */
    public static boolean menuOpen = false;
    public static int menuIndex = 0;
    /**
     * Written by draw from the held block's drawn position and passed to blocks.throwAway, so a
     * throw uses the position of the last painted frame.
     */
    public static int heldBlockX;
    public int[] rotationMap;
    public static int liftX;
    /**
     * The lift is drawn and moved down 8 per paint only while liftY is below 544; startLevel sets
     * 550 to hide it.
     */
    public static int liftY;
    public int bonusType;
    /**
     * Decremented once per paint by draw while positive; startLevel sets -1 so no bonus shows.
     */
    public int bonusTimer;
    /**
     * Frames left before play starts; startLevel sets 60 and updatePlayer counts it down one per
     * frame.
     */
    public static int startCountdown;
    /**
     * Frames until the next water rise; updateWater reloads it after each rise.
     */
    public static int waterTimer;
    /**
     * Strip of digit cells 10 pixels wide, digit d starting at x = 10 * d, shown one at a time
     * through a 10 by 10 clip.
     */
    public Image digitsImage;
    /**
     * Main menu item 0 to 5, wrapping at both ends.
     */
    public int menuSelection;
    public int optionIndex;

    /**
     * Set to 150 when the water wins; draw counts it down and, on reaching zero, ends play and
     * holds it at 1.
     */
    public static int gameOverTimer;
    /**
     * Set to 150 on reaching the ladder top; draw counts it down and holds it at 1, which run
     * takes as the signal to start the next level.
     */
    public static int levelDoneTimer;
    public boolean quitRequested;
    public boolean playing;

    public boolean paused;
    /**
     * Incremented once per frame in play and menus; bits 1 and 3 drive the water wave and the
     * blinking.
     */
    public int frameCount;
    public int spareCounter;
    public Font mainFont;
    public Font monoFont;
    public Font tableFont;
    /**
     * Zero-based level number, raised by one after each finished level; it shortens the water
     * delays.
     */
    public static int level;
    /**
     * Colour used by draw when clearAll is set; startClock and blankScreen set black, drawLogo
     * sets white.
     */
    public int clearRed;
    public int clearGreen;
    public int clearBlue;
    public boolean animateMenu;
    public boolean splashShown;
    /**
     * Menu animation frame, 0 to 3 once drawing starts; drawLogo sets 255 so the first increment
     * wraps it to 0.
     */
    public int animFrame;
    public int animStep;
    /**
     * While true, the frame loop feeds canvas.keys from demoData instead of the player.
     */
    public boolean demoMode;
    /**
     * True until the first Start from the main menu, which is turned into a demo run.
     */
    public boolean firstStart;
    /**
     * Frames spent in the current menu session; menuTick starts the demo once it reaches 200 on
     * screen 1.
     */
    public int idleTicks;
    /**
     * 6428 bytes read from /atm.bin, seven key bytes per demo frame.
     */
    public byte[] demoData;
    /**
     * Read position in demoData; startLevel resets it and readDemoInput advances it by 7 per
     * frame.
     */
    public int demoPos;
    public Thread gameThread;
    public Timer clockTimer;
    /**
     * Clock digits shown as minutes, tens of seconds and seconds, from 0:00 to 9:59; the Timer
     * task advances them.
     */
    public int seconds;
    public int tenSeconds;
    public int minutes;
    /**
     * The Timer task only advances the clock while this is true; startLevel sets it.
     */
    public boolean clockRunning;
    public Image splashImage;
    public Image imgWobm;

    public Image imgWobp;
    public Image imgScore;
    public Image imgTime;
    public Image imgDots;
    public Image imgSpare;
    public Image imgSman;
    public Image imgLadder;
    public Image imgWw;
    public Image imgThumb;
    public Image imgWater;
    public Image imgLift;
    public Image imgTick;
    public Image imgBk;
    public Image imgGback;
    public Image imgS1;
    public Image imgS2;
    public Image imgS3;
    public Image imgStart;

    public static GameCanvas canvas;
    public static Board board;
    public static Blocks blocks;
    public static Image imgTarget = null;
    /**
     * Default four-letter names for the five table entries, used until a stored record overrides
     * them.
     */
    public static final String[] defaultNames = {"Read", "Sany", "Teed", "Alen", "XDDY"};
    public int[] recordIds;
    public int[] highScores;
    /**
     * Each entry is held at exactly four characters by setLength(4) after every change.
     */
    public StringBuffer[] highNames;
    public RecordStore recordStore;
    public static boolean spareFlag = false;
    /**
     * Static, so a repeated startApp does not start gameThread a second time.
     */
    public static boolean threadStarted = false;
    public boolean menuDone;
    private boolean showHelp;
    private boolean showAbout;

    // Colour ramps used for the side bands next to the background
    public static int[] bottomHigh = {5, 49, 57};
    /**
     * The High entries weigh in as the player's height grows, the Low entries at height 0; bottom
     * ramps apply to the lowest band, top ramps to the highest.
     */
    public static int[] bottomLow = {6, 98, 212};
    public static int[] topHigh = {6, 212, 98};
    public static int[] topLow = {205, 243, 255};
    /**
     * Heights are clamped to 0 to 323 before weighting.
     */
    public static int gradientRange = 324;
    /**
     * Output of computeGradient; it is overwritten by each call, so read it before the next one.
     */
    public static int[] gradientColor = {0, 0, 0};
    /**
     * Index of the first help line shown; the text starts at character helpScroll * 10.
     */
    private int helpScroll;

    /**
     * Sets the start-up state; the constructor runs it before the canvas exists, and it allocates
     * the demo buffer that loadImages fills, so it must come first.
     */
    public void resetState() {
        screen = 127;
        running = true;
        exiting = false;
        hudDirty = true;
        clearAll = true;
        this.demoData = new byte[6428];
        this.quitRequested = false;
        this.demoMode = false;
        this.firstStart = true;
        this.helpScroll = 0;
    }

    public void loadImages() {
        // readResource reads exactly demoData.length bytes, so /atm.bin must hold at least 6428
        // bytes.
        readResource("/atm.bin", this.demoData);
        for (int i = 0; i < 12; i++) {
            this.cfImages[i] = f.loadImage("/cf" + (i + 1) + ".png");
        }

        this.imgCf3 = f.loadImage("/cf3f.png");
        this.imgCf4 = f.loadImage("/cf4f.png");
        this.imgCf8 = f.loadImage("/cf8f.png");
        this.imgCf9 = f.loadImage("/cf9f.png");
        this.imgCf10 = f.loadImage("/cf10f.png");
        this.imgCf11 = f.loadImage("/cf11f.png");
        this.imgA1 = f.loadImage("/a1.png");
        this.imgA2 = f.loadImage("/a2.png");
        this.imgA3 = f.loadImage("/a3.png");
        this.imgA4 = f.loadImage("/a4.png");
        this.imgB1 = f.loadImage("/b1.png");
        this.imgB2 = f.loadImage("/b2.png");
        this.imgB3 = f.loadImage("/b3.png");
        this.imgB4 = f.loadImage("/b4.png");

        this.imgM1 = f.loadImage("/m1.png");
        this.imgM2 = f.loadImage("/m2.png");
        this.imgM3 = f.loadImage("/m3.png");
        this.imgM4 = f.loadImage("/m4.png");
        this.imgM5 = f.loadImage("/m5.png");
        this.imgM6 = f.loadImage("/m6.png");

        this.imgS1 = f.loadImage("/s1.png");
        this.imgS2 = f.loadImage("/s2.png");
        this.imgS3 = f.loadImage("/s3.png");
        this.imgStart = f.loadImage("/start.png");

        // Frames used when facing left
        this.cfFrames[0] = this.cfImages[0];
        // Only frames 2, 3, 7, 8, 9 and 10 get their own left-facing images, and those are exactly
        // the frames updatePlayer picks while moving sideways; the others are shared with
        // cfImages.
        this.cfFrames[1] = this.cfImages[1];
        this.cfFrames[2] = this.imgCf3;
        this.cfFrames[3] = this.imgCf4;
        this.cfFrames[4] = this.cfImages[4];
        this.cfFrames[5] = this.cfImages[5];
        this.cfFrames[6] = this.cfImages[6];
        this.cfFrames[7] = this.imgCf8;
        this.cfFrames[8] = this.imgCf9;
        this.cfFrames[9] = this.imgCf10;
        this.cfFrames[10] = this.imgCf11;
        this.cfFrames[11] = this.cfImages[11];

        this.digitsImage = f.loadImage("/ignums.png");
        imgTarget = f.loadImage("/Target.png");
    }

    /**
     * Loads the score table before Board and Blocks are made; both get this MIDlet as their owner.
     */
    public void createGame() {
        loadRecords();
        f.collectGarbage();
        board = new Board(this);
        blocks = new Blocks(this);
    }

    /**
     * Must finish before startLevel, which reads imgLadder's width to place the player.
     */
    public void loadHudImages() {
        this.imgWobm = f.loadImage("/wobm.png");
        this.imgWobp = f.loadImage("/wobp.png");
        this.imgScore = f.loadImage("/score.png");
        this.imgTime = f.loadImage("/time.png");
        this.imgDots = f.loadImage("/dots.png");

        this.imgSman = f.loadImage("/sman.png");
        this.imgLadder = f.loadImage("/lad.png");
        this.imgWw = f.loadImage("/ww.png");
        this.imgThumb = f.loadImage("/thumb.png");
        this.imgWater = f.loadImage("/water.png");
        this.imgLift = f.loadImage("/lift.png");
        this.imgTick = f.loadImage("/tick.png");
        this.imgBk = f.loadImage("/bk.png");
        this.imgGback = f.loadImage("/gback.png");

        this.titleImages[0] = f.loadImage("/title.png");
        this.titleImages[1] = f.loadImage("/t2.png");
    }

    /**
     * Sets the clear colour to black, starts a Timer that advances the clock digits once a second,
     * and picks the three fonts; clockRunning is left false, so the clock stays still until
     * startLevel turns it on.
     */
    public void startClock() {
        this.clearBlue = 0;
        this.clearGreen = 0;
        this.clearRed = 0;

        this.clockRunning = false;
        // Game clock, ticks once per second while a level is running
        TimerTask task = new TimerTask() {
            public void run() {
                synchronized (MFMain.this) {
                    if ((!exiting) && (clockRunning) && (!paused)) {
                        // The clock wraps from 9:59 back to 0:00. It runs on the Timer thread and
                        // shares these counters with the game thread, which resets them in
                        // startLevel under the same lock.
                        if (++seconds > 9) {
                            seconds = 0;
                            if (++tenSeconds > 5) {
                                tenSeconds = 0;
                                if (++minutes > 9) {
                                    minutes = 0;
                                }
                            }
                        }
                    }
                }
            }
        };
        this.clockTimer = new Timer();
        // A delay of 0 makes the first tick immediate; it is skipped while clockRunning is false.
        this.clockTimer.scheduleAtFixedRate(task, 0L, 1000L);
        this.mainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.monoFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

        this.tableFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        f.collectGarbage();
    }

    /**
     * Builds the canvas and the game thread without starting it; startApp does that, and
     * resetState runs first so any early paint sees screen 127 and only clears.
     */
    public MFMain() {
        this.rotationMap = new int[]{0, 1, 2, 3};

        this.showHelp = false;
        this.showAbout = false;

        this.destroyed = false;
        this.splashImage = null;

        this.menuDone = false;
        resetState();
        canvas = new GameCanvas(this);
        this.gameThread = new Thread(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * startApp can be called again after pauseApp, so the static threadStarted flag starts
     * gameThread only once.
     */
    public void startApp() {
        if (!threadStarted) {

            threadStarted = true;
            this.gameThread.start();
        }
    }

    /**
     * Order matters: images and records first, then Board and Blocks, then HUD images, then clock
     * and fonts; started is set only after all of them.
     */
    public void loadAll() {
        loadImages();
        createGame();
        loadHudImages();
        startClock();

        started = true;
    }

    /**
     * Body of gameThread; each pass of the outer loop is one menu session followed by one game,
     * ending when the player quits or the MIDlet is destroyed.
     */
    public void run() {
        long ms1;
        loadAll();

        // Sound is set up after loading and before the splash screens.
        engine = new SoundEngine();
        SoundEngine.load();
        SoundEngine.prefetch();

        if (running) {
            if (destroyed) {
                return;
            }
            drawLogo();
            if (destroyed) {
                return;
            }
        }

        // Each pass restarts the menu state and music; quitting or destruction leaves the loop.
        while (running) {
            f.collectGarbage();
            if (destroyed) {
                return;
            }

            f.playTune(1, 0);
            this.menuSelection = 0;
            this.optionIndex = 0;
            this.spareCounter = 0;
            this.idleTicks = 0;
            screen = 1;
            hudDirty = true;
            this.menuDone = false;
            // menuTick waits out a 50 ms frame on each call and returns true only when Quit is
            // chosen.
            while (!this.menuDone) {
                if (destroyed) {
                    return;
                }
                if (menuTick()) {
                    break;
                }
            }
            f.stopTune();
            if (this.quitRequested) {
                break;
            }
            // blankScreen repaints black before the level draws.
            blankScreen();

            level = 0;
            score = 0;
            startLevel();
            f.collectGarbage();

            // Clears key flags left over from the menu so they do not act in the first frame of
            // play.
            canvas.clearKeys();
            while (playing) {
                if (destroyed) {
                    return;
                }
                try {
                    ms1 = System.currentTimeMillis();
                    this.frameCount += 1;
                    // While paused, nothing updates; with only the pause text up, key 14 resumes,
                    // and with the menu up, key 14 closes menu, help and about at once.
                    if (this.paused) {
                        if (!menuOpen) {
                            if (consumeKey(14)) {
                                this.paused = false;
                            }
                        } else {
                            if (consumeKey(14)) {
                                this.paused = false;
                                menuOpen = false;
                                this.showAbout = false;
                                this.showHelp = false;
                                clearAll = true;
                                this.progressDirty = true;
                            }
                            // Help scrolling allows up to six ten-character lines past the scroll
                            // point; helpScroll stops rising once (helpScroll + 6) * 10 reaches
                            // the text length.
                            if (this.showHelp) {
                                if (consumeKeys(20, 2)) {
                                    if (this.helpScroll > 0) {
                                        this.helpScroll -= 1;
                                    }
                                }
                                if (consumeKeys(19, 8)) {
                                    String str = "\u672c\u6e38\u620f\u662f\u4e00\u6b3e\u52a8\u4f5c\u76ca\u667a\u7c7b\u6e38\u620f\u3002\u73a9\u5bb6\u901a\u8fc7\u64cd\u7eb5\u6e38\u620f\u4e2d\u7684\u7cbe\u7075\u5154\u5c0f\u59b9\u63a5\u4f4f\u4ece\u7a7a\u4e2d\u843d\u4e0b\u7684\u79ef\u6728\uff0c\u5c06\u5176\u7ec4\u5408\u6210\u9ad8\u53f0\u3002\u4ece\u800c\u907f\u5f00\u6c79\u6d8c\u7684\u6d2a\u6c34\uff0c\u53ea\u8981\u722c\u4e0a\u697c\u68af\uff0c\u9003\u5230\u795e\u8ff9\u4e0a\u5c31\u80fd\u83b7\u5f97\u4fdd\u62a4\uff0c\u5373\u6e38\u620f\u8fc7\u5173\u80dc\u5229\u3002\u5982\u679c\u9ad8\u53f0\u7a7a\u9699\u592a\u591a\uff0c\u5c06\u5bfc\u81f4\u9ad8\u53f0\u4e0b\u6c89\u3002\u5f53\u6c34\u4f4d\u8d85\u8fc7\u9ad8\u53f0\u9ad8\u5ea6\u65f6\uff0c\u6e38\u620f\u7ed3\u675f\u3002\u6e38\u620f\u6709\u4e13\u95e8\u7684\u79ef\u5206\u6392\u540d\u699c\u3002\u6bcf\u901a\u8fc7\u4e00\u5173\uff0c\u6c34\u6d41\u4e0a\u6da8\u7684\u901f\u5ea6\u90fd\u4f1a\u589e\u52a0\u3002\u968f\u7740\u96be\u5ea6\u7684\u9010\u6e10\u63d0\u9ad8\uff0c\u7cbe\u7075\u795e\u5c06\u4e0d\u65ad\u8003\u9a8c\u73a9\u5bb6\u7684\u53cd\u5e94\u901f\u5ea6\u548c\u5224\u65ad\u80fd\u529b\u3002\u6e38\u620f\u952e\u4f4d\u8bbe\u7f6e\uff1a\u6447\u6746\u5411\u4e0a\u6216\u6570\u5b572\u952e\uff1a\u4e3b\u89d2\u5411\u4e0a\u8df3\u8dc3\u3002\u6447\u6746\u5411\u5de6\u6216\u6570\u5b574\u952e\uff1a\u4e3b\u89d2\u5411\u5de6\u79fb\u52a8\u3002\u6447\u6746\u5411\u53f3\u6216\u6570\u5b576\u952e\uff1a\u4e3b\u89d2\u5411\u53f3\u79fb\u52a8\u3002\u6570\u5b578\u952e\uff1a\u4e3b\u89d2\u4f7f\u7528\u6551\u751f\u5708\u3002\u6570\u5b571\u30013\u952e\uff1a\u4e3b\u89d2\u65cb\u8f6c\u79ef\u6728\u3002OK\u952e\u6216\u6570\u5b575\u30017\u952e\uff1a\u4e3b\u89d2\u653e\u4e0b\u79ef\u6728\u3002\u6570\u5b579\u952e\uff1a\u4e3b\u89d2\u4e22\u5f03\u79ef\u6728\u3002\u5de6\u8f6f\u952e\uff1a \u786e\u5b9a/\u547c\u51fa\u83dc\u5355\u3002\u53f3\u8f6f\u952e\uff1a \u6682\u505c/\u8fd4\u56de/\u9000\u51fa\u3002";
                                    if ((this.helpScroll + 6) * 10 < str.length())
                                        this.helpScroll += 1;
                                }
                            }

                            // Menu movement is ignored while help or about is shown, and wraps
                            // between items 0 and 5.
                            if ((consumeKeys(20, 2)) && (!this.showAbout) &&
                                    (!this.showHelp)) {
                                menuIndex -= 1;
                                if (menuIndex < 0) {
                                    menuIndex = 5;
                                }
                            }
                            if ((consumeKeys(19, 8)) && (!showAbout) && (!showHelp)) {
                                menuIndex += 1;
                                if (menuIndex > 5) {
                                    menuIndex = 0;
                                }
                            }
                            // Key 15 or 5 selects; key 16 also selects while paused.
                            if ((consumeKeys(15, 5)) || (consumeKey(16) && paused)) {
                                if (menuIndex == 0) {
                                    this.paused = false;
                                    menuOpen = false;
                                    clearAll = true;
                                    progressDirty = true;

                                    // Clears key 7, the place key in updatePlayer, so the press
                                    // that resumed play does not also place a block.
                                    canvas.keys[7] = false;
                                } else if (menuIndex == 2) {
                                    // Toggles sound between 0 and 100 and starts or stops the tune
                                    // to match.
                                    if (f.sound == 0) {
                                        f.sound = 100;

                                        f.playTune(1, 1);
                                    } else {
                                        f.sound = 0;

                                        f.stopTune();
                                    }
                                } else if (menuIndex == 3) {
                                    this.showHelp = (!this.showHelp);
                                    if (!this.showHelp) {
                                        canvas.keys[7] = false;
                                        clearAll = true;
                                        progressDirty = true;
                                        this.paused = false;
                                        menuOpen = false;
                                    }
                                } else if (menuIndex == 4) {
                                    this.showAbout = (!this.showAbout);
                                    if (!this.showAbout) {
                                        canvas.keys[7] = false;
                                        clearAll = true;
                                        progressDirty = true;
                                        this.paused = false;
                                        menuOpen = false;
                                    }
                                } else if (menuIndex == 5) {
                                    // destroyed is set before destroyApp, so destroyApp skips
                                    // joining gameThread, which is the thread running here. It
                                    // returns at once: destroyApp has dropped the canvas.
                                    this.destroyed = true;
                                    destroyApp(true);
                                    return;
                                } else if (menuIndex == 1) {
                                    // Ends the frame loop; the score still goes through the
                                    // high-score check below.
                                    this.playing = false;
                                }
                            }
                            repaintNow();

                        }

                    } else {

                        // Key 16 opens the pause menu at item 0 and key 14 pauses without it;
                        // neither works during game over.
                        if ((consumeKey(16)) && (gameOverTimer == 0)) {
                            menuIndex = 0;
                            this.paused = true;
                            menuOpen = true;
                        }
                        if ((consumeKey(14)) && (gameOverTimer == 0)) {
                            this.paused = true;
                            menuOpen = false;
                        }
                        // The demo runs 6300 / 7 = 900 frames, about 45 seconds at 50 ms per
                        // frame, then ends play and zeroes the score before the high-score check.
                        if (this.demoMode) {
                            if (this.demoPos >= 6300) {
                                this.demoMode = false;
                                this.playing = false;
                                score = 0;
                            } else {
                                readDemoInput();
                            }
                        }
                        updatePlayer();
                        // Standing at the top of the ladder finishes the level
                        if ((playerState != 4) && (playerState != 1) && (playerState != 3) && (levelDoneTimer == 0) && (playerY < 5) && (playerX >= 45) && (playerX <= 109)) {

                            // Parks the player at the field centre, using the same X rule as
                            // startLevel, empty-handed, for the 150 frames draw counts off.
                            playerX = (154 - cfImages[0].getWidth()) / 2 - slotPositions[0];
                            playerY = 14;
                            facingLeft = 0;
                            playerFrame = 5;
                            blockIndex = -1;
                            levelDoneTimer = 150;

                            f.playJingle(255, 3, 3);
                        }
                        // Water rises before blocks fall each frame.
                        updateWater();
                        blocks.fall();
                        // draw holds levelDoneTimer at 1 once it runs out, so this fires on the
                        // following frame; startLevel then sets it back to 0.
                        if (levelDoneTimer == 1) {

                            blankScreen();
                            level += 1;
                            startLevel();
                            f.collectGarbage();
                        }
                        if ((levelDoneTimer == 0) && (gameOverTimer == 0)) {
                            // A change from board.measure redraws the progress bar. Above 5, progress
                            // is held at 5 and board.awardTowerBonus runs.
                            int oldProgress = this.progress;
                            board.measure();
                            if (oldProgress != this.progress) {
                                this.progressDirty = true;
                            }

                            if (this.progress > 5) {
                                this.progress = 5;
                                board.awardTowerBonus();
                            }
                            board.easeTarget();
                        }
                        // Each frame is padded out to 50 ms, about 20 frames a second; a frame
                        // that runs longer is not shortened.
                        repaintNow();
                        while (System.currentTimeMillis() - ms1 < 50L) {
                            Thread.yield();
                        }
                    }
                } catch (Exception ex) {
                    // An exception in one frame is logged and the loop goes on with the next
                    // frame.
                    GameCanvas.log("Error running game : " + ex.toString());

                    ex.printStackTrace();
                }
            }
            canvas.clearKeys();

            f.collectGarbage();
            // insertScore has already shifted lower entries down; the new score and name go into
            // the freed slot.
            int rank = insertScore(score);
            if (rank != -1) {
                enterName();
                this.highScores[rank] = score;
                String str = this.nameBuffer.toString();
                // Inserting the four-character name at the front and cutting back to four
                // characters replaces the old name.
                this.highNames[rank].insert(0, str);
                this.highNames[rank].setLength(4);
                saveRecords();
                showHighScores();
            }
        }
        // Reached only through the quit path; destroyed is set first so destroyApp does not join
        // this thread.
        this.destroyed = true;
        destroyApp(true);
    }

    /**
     * Repaints the table until key 14 or 15 is pressed, with no frame wait; it returns false on
     * every path.
     */
    private boolean showHighScores() {
        screen = 4;
        int i = 1;
        while (i == 1) {
            if (this.destroyed) {
                return false;
            }
            repaintNow();

            if ((consumeKeys(14, 15)) && (screen == 4)) {
                i = 0;
            }
        }
        return false;
    }

    /**
     * One main-menu frame: handles selection, sub-screen exits, movement and the sound toggle,
     * then waits out 50 ms; returns true only for Quit.
     */
    public boolean menuTick() {

        long ms = System.currentTimeMillis();
        this.frameCount += 1;

        // Idling in the main menu starts the demo
        if (this.idleTicks++ >= 200) {
            if (screen == 1) {
                this.demoMode = true;
                this.menuDone = true;
            }
        }

        if (screen == 1) {
            // Keys 15 and 16 select the current item.
            if (consumeKeys(15, 16)) {
                switch (this.menuSelection) {
                    case 0:
                        this.menuDone = true;
                        // The first Start after launch plays the demo instead of a real game.
                        if (this.firstStart) {
                            this.demoMode = true;
                            this.firstStart = false;
                        }
                        break;
                    case 1:
                        screen = 5;
                        break;
                    case 2:
                        screen = 8;
                        break;
                    case 3:
                        screen = 9;
                        break;
                    case 4:
                        this.quitRequested = true;
                        return true;
                    case 5:
                        screen = 4;
                        break;
                    default:
                        break;
                }
            }
        } else if ((consumeKeys(14, 15)) && ((screen == 4) || (screen == 5) || (screen == 8) || (screen == 9))) {
            if (screen == 8) {
                this.helpScroll = 0;
                screen = 1;
            } else {
                screen = 1;
            }
        }

        if (screen == 1) {
            // The main menu moves with the keys that move the player left and right in play, 18 or
            // 4 and 17 or 6.
            if (consumeKeys(18, 4)) {
                this.menuSelection -= 1;
                if (this.menuSelection < 0) {
                    this.menuSelection = 5;
                }
            }
            if (consumeKeys(17, 6)) {
                this.menuSelection += 1;
                if (this.menuSelection > 5) {
                    this.menuSelection = 0;
                }
            }

        } else if (screen == 5) {
            // Both directions toggle the same setting: sound when optionIndex is 0, otherwise
            // vibration.
            if (consumeKeys(18, 4)) {
                if (this.optionIndex == 0) {
                    if (f.sound == 0) {
                        f.sound = 100;

                        f.playTune(1, 0);
                    } else {
                        f.sound = 0;

                        f.stopTune();
                    }
                } else if (f.vibration == 0) {
                    f.vibration = 100;
                } else {
                    f.vibration = 0;
                }
            }
            if (consumeKeys(17, 6)) {
                if (this.optionIndex == 0) {
                    if (f.sound == 0) {
                        f.sound = 100;

                        f.playTune(1, 0);
                    } else {
                        f.sound = 0;

                        f.stopTune();
                    }
                } else if (f.vibration == 0) {
                    f.vibration = 100;
                } else {
                    f.vibration = 0;
                }
            }

        }


        if (screen == 8) {
            if (consumeKeys(20, 2)) {
                if (this.helpScroll > 0) {
                    this.helpScroll -= 1;
                }
            }
            if (consumeKeys(19, 8)) {
                String str = "\u672c\u6e38\u620f\u662f\u4e00\u6b3e\u52a8\u4f5c\u76ca\u667a\u7c7b\u6e38\u620f\u3002\u73a9\u5bb6\u901a\u8fc7\u64cd\u7eb5\u6e38\u620f\u4e2d\u7684\u7cbe\u7075\u5154\u5c0f\u59b9\u63a5\u4f4f\u4ece\u7a7a\u4e2d\u843d\u4e0b\u7684\u79ef\u6728\uff0c\u5c06\u5176\u7ec4\u5408\u6210\u9ad8\u53f0\u3002\u4ece\u800c\u907f\u5f00\u6c79\u6d8c\u7684\u6d2a\u6c34\uff0c\u53ea\u8981\u722c\u4e0a\u697c\u68af\uff0c\u9003\u5230\u795e\u8ff9\u4e0a\u5c31\u80fd\u83b7\u5f97\u4fdd\u62a4\uff0c\u5373\u6e38\u620f\u8fc7\u5173\u80dc\u5229\u3002\u5982\u679c\u9ad8\u53f0\u7a7a\u9699\u592a\u591a\uff0c\u5c06\u5bfc\u81f4\u9ad8\u53f0\u4e0b\u6c89\u3002\u5f53\u6c34\u4f4d\u8d85\u8fc7\u9ad8\u53f0\u9ad8\u5ea6\u65f6\uff0c\u6e38\u620f\u7ed3\u675f\u3002\u6e38\u620f\u6709\u4e13\u95e8\u7684\u79ef\u5206\u6392\u540d\u699c\u3002\u6bcf\u901a\u8fc7\u4e00\u5173\uff0c\u6c34\u6d41\u4e0a\u6da8\u7684\u901f\u5ea6\u90fd\u4f1a\u589e\u52a0\u3002\u968f\u7740\u96be\u5ea6\u7684\u9010\u6e10\u63d0\u9ad8\uff0c\u7cbe\u7075\u795e\u5c06\u4e0d\u65ad\u8003\u9a8c\u73a9\u5bb6\u7684\u53cd\u5e94\u901f\u5ea6\u548c\u5224\u65ad\u80fd\u529b\u3002\u6e38\u620f\u952e\u4f4d\u8bbe\u7f6e\uff1a\u6447\u6746\u5411\u4e0a\u6216\u6570\u5b572\u952e\uff1a\u4e3b\u89d2\u5411\u4e0a\u8df3\u8dc3\u3002\u6447\u6746\u5411\u5de6\u6216\u6570\u5b574\u952e\uff1a\u4e3b\u89d2\u5411\u5de6\u79fb\u52a8\u3002\u6447\u6746\u5411\u53f3\u6216\u6570\u5b576\u952e\uff1a\u4e3b\u89d2\u5411\u53f3\u79fb\u52a8\u3002\u6570\u5b578\u952e\uff1a\u4e3b\u89d2\u4f7f\u7528\u6551\u751f\u5708\u3002\u6570\u5b571\u30013\u952e\uff1a\u4e3b\u89d2\u65cb\u8f6c\u79ef\u6728\u3002OK\u952e\u6216\u6570\u5b575\u30017\u952e\uff1a\u4e3b\u89d2\u653e\u4e0b\u79ef\u6728\u3002\u6570\u5b579\u952e\uff1a\u4e3b\u89d2\u4e22\u5f03\u79ef\u6728\u3002\u5de6\u8f6f\u952e\uff1a \u786e\u5b9a/\u547c\u51fa\u83dc\u5355\u3002\u53f3\u8f6f\u952e\uff1a \u6682\u505c/\u8fd4\u56de/\u9000\u51fa\u3002";
                if ((this.helpScroll + 6) * 10 < str.length()) {
                    this.helpScroll += 1;
                }
            }
        }
        // waitFrame repaints, then pads the frame to 50 ms from ms.
        waitFrame(ms);
        return false;
    }

    /**
     * demoPos 850 gives index 2; the line is centred at f.f >> 1 with anchor 17, HCENTER plus TOP.
     */
    public void drawHint(Graphics g) {
        g.setColor(255, 200, 0);
        int index = this.demoPos / 425;
        g.drawString(hintTexts[index], f.f >> 1, f.b - 18, 17);
    }

    /**
     * Paints the current screen and also advances state: during play it moves a released lift down
     * and counts down gameOverTimer, levelDoneTimer and bonusTimer, so those tick once per paint
     * rather than once per update.
     */
    public void draw(Graphics g) {

        // Nothing is drawn while exiting.
        if (exiting) {
            return;
        }
        g.setFont(this.mainFont);
        g.setClip(0, 0, f.f, f.b);
        if (clearAll) {
            clearAll = false;
            g.setColor(this.clearRed, this.clearGreen, this.clearBlue);
            g.fillRect(0, 0, f.f, f.b);
        }
        switch (screen) {
            // Play screen; centerX is the middle of the f.j - 22 wide field offset by f.g.
            case 0: {
                int centerX = f.g + (f.j - 22 >> 1);
                if (this.paused) {
                    if (menuOpen) {
                        if (this.showHelp) {
                            drawHelp(g);
                            break;
                        }
                        if (this.showAbout) {
                            drawAbout(g);
                            break;
                        }
                        // Six items stacked itemHeight apart in a rounded box; the selected one is
                        // white, the rest grey.
                        int itemHeight = this.mainFont.getHeight() + 4;
                        int itemTop = f.d_2 + 60 - (itemHeight * 3 >> 1) + 2;
                        int boxWidth = this.mainFont.stringWidth("\u6e38\u620f\u6682\u505c") + 14;
                        g.setColor(0, 0, 255);
                        g.fillRoundRect(centerX - (boxWidth >> 1), itemTop - 3, boxWidth, itemHeight * 6, 8, 8);
                        g.setColor(0, 0, 128);
                        g.drawRoundRect(centerX - (boxWidth >> 1), itemTop - 3, boxWidth, itemHeight * 6, 8, 8);
                        g.setFont(this.mainFont);
                        if (menuIndex == 0) {
                            g.setColor(255, 255, 255);
                        } else {
                            g.setColor(128, 128, 128);
                        }
                        g.drawString("\u8fd4\u56de\u6e38\u620f", centerX, itemTop, 17);
                        itemTop += itemHeight;
                        if (menuIndex == 1) {
                            g.setColor(255, 255, 255);
                        } else {
                            g.setColor(128, 128, 128);
                        }
                        g.drawString("\u56de\u4e3b\u83dc\u5355", centerX, itemTop, 17);
                        itemTop += itemHeight;
                        if (menuIndex == 2) {
                            g.setColor(255, 255, 255);
                        } else {
                            g.setColor(128, 128, 128);
                        }
                        if (f.sound != 0) {
                            g.drawString("\u97f3\u6548\u3000\u5f00", centerX, itemTop, 17);
                        } else {
                            g.drawString("\u97f3\u6548\u3000\u5173", centerX, itemTop, 17);
                        }
                        itemTop += itemHeight;
                        if (menuIndex == 3) {
                            g.setColor(255, 255, 255);
                        } else {
                            g.setColor(128, 128, 128);
                        }
                        g.drawString("\u6e38\u620f\u5e2e\u52a9", centerX, itemTop, 17);
                        itemTop += itemHeight;
                        if (menuIndex == 4) {
                            g.setColor(255, 255, 255);
                        } else {
                            g.setColor(128, 128, 128);
                        }
                        g.drawString("\u5173\u4e8e\u6e38\u620f", centerX, itemTop, 17);
                        itemTop += itemHeight;
                        if (menuIndex == 5) {
                            g.setColor(255, 255, 255);
                        } else {
                            g.setColor(128, 128, 128);
                        }
                        g.drawString("\u9000\u51fa\u6e38\u620f", centerX, itemTop, 17);
                        break;
                    }
                    g.setColor(255, 255, 255);
                    g.setFont(this.monoFont);
                    g.drawString("\u6e38\u620f\u6682\u505c", centerX, f.e - 40, 17);
                    g.drawString("\u6309\u53f3\u8f6f\u952e\u7ee7\u7eed", centerX, f.e - 20, 17);
                    break;
                }
                // Moves the origin to (f.g, f.d_2) whatever translation is current, and clips to
                // the field, so the field is drawn in its own coordinates.
                g.translate(f.g - g.getTranslateX(), f.d_2 - g.getTranslateY());
                g.setClip(0, 0, f.j - 22, f.c - 45);
                drawBackground(g);
                board.draw(g);
                // When holding a block, asks the board where it would go and draws that target,
                // marked by whether it fits.
                if (blockIndex != -1) {
                    boolean fits = board.findTarget((blockIndex << 2) + rotation, playerX, playerY);
                    board.drawTarget(g, (blockIndex << 2) + rotation, fits);
                }
                // While riding, the lift is drawn under the player; after release it keeps sliding
                // down 8 per paint until liftY reaches 544.
                if (playerState == 4) {
                    g.drawImage(this.imgLift, playerX + 11, playerY + 35 - scrollY, 20);
                } else if (liftY < 544) {
                    g.drawImage(this.imgLift, liftX, liftY - scrollY, 20);
                    liftY += 8;
                }
                int screenY = playerY - scrollY;
                if (facingLeft == 0) {
                    g.drawImage(this.cfImages[playerFrame], playerX + this.slotPositions[playerFrame << 2],
                            screenY + this.slotPositions[(playerFrame << 2) + 1], 20);
                } else {
                    g.drawImage(this.cfFrames[playerFrame], playerX + this.slotPositions[playerFrame << 2],
                            screenY + this.slotPositions[(playerFrame << 2) + 1], 20);
                }
                // The ladder sits at world Y 0, so it scrolls out of view as the player goes down.
                g.drawImage(this.imgLadder, (f.j - 22 - this.imgLadder.getWidth()) / 2, -scrollY, 20);
                // The held block follows the frame's hand offset, mirrored by choosing entry 2
                // instead of entry 0 when facing left.
                if (blockIndex != -1) {
                    int offsetX;
                    if (facingLeft != 0) {
                        offsetX = slotOffsets[(playerFrame << 2) + 2];
                    } else {
                        offsetX = slotOffsets[playerFrame << 2];
                    }
                    int offsetY = slotOffsets[(playerFrame << 2) + 1];
                    blocks.drawBlock(g, blockIndex, playerX + offsetX, playerY + offsetY, this.rotationMap[rotation]);
                    heldBlockX = playerX + offsetX;
                }
                blocks.draw(g);
                // frameCount & 8 is set for 8 frames and clear for the next 8, so the warning
                // blinks at that pace.
                if (waterWarning && (this.frameCount & 8) != 0) {
                    g.drawImage(this.imgWw, (f.j - 22 - this.imgWw.getWidth()) / 2, 48, 3);
                }
                // World surface Y; waterLevel 6 puts it at 522, which with scrollY 431 lands at
                // screen Y 91.
                int waterTop = 528 - waterLevel;
                int waterY = waterTop - scrollY;
                // (frameCount & 2) << 2 is 0 or 8, changing every two frames, shifting the wave
                // tile up to animate it.
                int wave = (this.frameCount & 2) << 2;
                g.setClip(0, 0, f.j - 22, f.c - 46);
                // Limits drawing to the 8-pixel strip at the surface, so the tiles show only their
                // top rows.
                g.clipRect(0, waterY, f.j - 22, 8);
                int width = this.imgWater.getWidth();
                for (int x = 0; x * width < f.j - 22; x++) {
                    g.drawImage(this.imgWater, x * width, waterY - wave, 20);
                }
                // Everything below the strip is filled solid down to the field bottom.
                g.setClip(0, 0, f.j - 22, f.c - 45);
                g.setColor(1077424);
                g.fillRect(0, waterY + 8, f.j - 22, f.c - 45 - (waterY + 8));
                drawHud(g);
                // drawNumber in drawHud leaves the translation at zero, so the meter and demo
                // banner add f.g and f.d_2 themselves.
                drawWaterMeter(g);
                if (this.demoMode) {
                    if ((this.frameCount & 8) != 0) {
                        g.setFont(this.mainFont);
                        int height = this.mainFont.getHeight();
                        int top = f.d_2 + 12 - (height >> 1);
                        int textWidth = this.mainFont.stringWidth("DEMO MODE");
                        int left = f.g + (f.j - 22 - textWidth) / 2;
                        g.fillRect(left - 4, top - 3, textWidth + 8, height + 6);
                        g.setColor(0, 0, 0);
                        g.drawRect(left - 4, top - 3, textWidth + 8, height + 6);
                        g.setColor(255, 200, 0);
                        g.drawString("\u6f14\u793a\u6a21\u5f0f", f.a - 12, top, 17);
                    }
                    // Full-screen clip for a 20-pixel hint bar at the bottom; the return skips the
                    // countdown and overlays below.
                    g.setClip(0, 0, f.f, f.b);
                    g.setColor(1077424);
                    g.fillRect(0, f.b - 20, f.f - 1, 20);
                    g.setColor(0, 0, 0);
                    g.drawRect(0, f.b - 20, f.f - 1, 20);
                    drawHint(g);
                    break;
                }
                // startCountdown runs 60 to 1, each image lasting 15 frames: above 45, above 30,
                // above 15, then the last image.
                if (startCountdown != 0) {
                    g.setFont(this.monoFont);
                    int top = f.d_2 + 65;
                    if (startCountdown > 45) {
                        g.drawImage(this.imgS3, f.g + 77, top, 17);
                        break;
                    }
                    if (startCountdown > 30) {
                        g.drawImage(this.imgS2, f.g + 77, top, 17);
                        break;
                    }
                    if (startCountdown > 15) {
                        g.drawImage(this.imgS1, f.g + 77, top, 17);
                        break;
                    }
                    g.drawImage(this.imgStart, f.g + 77, top, 17);
                    break;
                }
                // Once the count reaches zero, playing is cleared and the timer is put back to 1,
                // so the box stays until the frame loop exits.
                if (gameOverTimer != 0) {
                    if (--gameOverTimer <= 0) {
                        this.playing = false;
                        gameOverTimer++;
                    }
                    g.setFont(this.monoFont);
                    int height = this.monoFont.getHeight();
                    int top = f.d_2 + 62 - (height >> 1);
                    int boxWidth = this.monoFont.stringWidth("Game Over") + 8;
                    g.setColor(255, 255, 0);
                    g.fillRoundRect(centerX - (boxWidth >> 1), top - 4, boxWidth, height + 6, 8, 8);
                    g.setColor(48, 48, 0);
                    g.drawRoundRect(centerX - (boxWidth >> 1), top - 4, boxWidth, height + 6, 8, 8);
                    g.setColor(0, 0, 255);
                    g.drawString("\u6e38\u620f\u7ed3\u675f", centerX, top, 17);
                    break;
                }
                // Held at 1 after counting down; run watches for 1 to start the next level.
                if (levelDoneTimer != 0) {
                    if (--levelDoneTimer <= 0) {
                        levelDoneTimer++;
                    }
                    g.setFont(this.monoFont);
                    int height = this.monoFont.getHeight();
                    int top = f.d_2 + 62 - (height >> 1);
                    int boxWidth = this.monoFont.stringWidth("Well Done!") + 8;
                    g.setColor(0, 255, 0);
                    g.fillRoundRect(centerX - (boxWidth >> 1), top - 4, boxWidth, height + 6, 8, 8);
                    g.setColor(0, 48, 0);
                    g.drawRoundRect(centerX - (boxWidth >> 1), top - 4, boxWidth, height + 6, 8, 8);
                    g.setColor(255, 255, 0);
                    g.drawString("\u987a\u5229\u8fc7\u5173!", centerX, top, 17);
                    g.drawImage(this.imgThumb, centerX, top + height + 5, 17);
                    break;
                }
                // Shown while bonusTimer is positive; bonusType 1 and 2 pick one of two labels,
                // and other values draw an empty box.
                if (this.bonusTimer <= 0) {
                    break;
                }
                this.bonusTimer--;
                g.setFont(this.mainFont);
                int bonusHeight = this.mainFont.getHeight();
                int bonusTop = f.d_2 + 48 - (bonusHeight >> 1);
                int bonusWidth = this.mainFont.stringWidth("Well Done!") + 8;
                g.setColor(0, 255, 0);
                g.fillRoundRect(centerX - (bonusWidth >> 1), bonusTop - 4, bonusWidth, bonusHeight + 6, 8, 8);
                g.setColor(0, 48, 0);
                g.drawRoundRect(centerX - (bonusWidth >> 1), bonusTop - 4, bonusWidth, bonusHeight + 6, 8, 8);
                g.setColor(255, 255, 0);
                if (this.bonusType == 1) {
                    g.drawString("+150\u5206", centerX, bonusTop, 17);
                    break;
                }
                if (this.bonusType == 2) {
                    g.drawString("+450\u5206", centerX, bonusTop, 17);
                }
                break;
            }
            case 5:
                drawSoundMenu(g);
                break;
            case 8:
                drawHelp(g);
                break;

            // Main menu: the title, then one image per selected item.
            case 1:
                drawTitle(g);

                g.setFont(this.monoFont);
                int itemHeight = this.mainFont.getHeight() + 2;

                int tmpTop = f.b - f.d_2 - itemHeight;

                g.setColor(128, 255, 128);

                switch (this.menuSelection) {
                    case 1:
                        g.drawImage(this.imgM2, f.a, tmpTop, 17);
                        break;
                    case 2:
                        g.drawImage(this.imgM3, f.a, tmpTop, 17);
                        break;
                    case 3:
                        g.drawImage(this.imgM4, f.a, tmpTop, 17);
                        break;
                    case 4:
                        g.drawImage(this.imgM5, f.a, tmpTop, 17);
                        break;
                    case 5:
                        g.drawImage(this.imgM6, f.a, tmpTop, 17);
                        break;
                    default:
                        g.drawImage(this.imgM1, f.a, tmpTop, 17);
                }

                // Steps one animation frame per paint through 0 to 3, drawing the A image to the
                // right and the B image to the left of the menu image.
                if (this.animateMenu) {
                    this.animFrame += 1;
                    if (this.animFrame >= 4) {
                        this.animFrame = 0;
                    }
                    int offset = 35;
                    int animTop = tmpTop + 1;

                    switch (this.animFrame) {
                        case 0:
                            g.drawImage(this.imgA1, f.a + offset, animTop, 17);
                            g.drawImage(this.imgB1, f.a - offset, animTop, 17);
                            break;
                        case 1:
                            g.drawImage(this.imgA2, f.a + offset, animTop, 17);
                            g.drawImage(this.imgB2, f.a - offset, animTop, 17);
                            break;
                        case 2:
                            g.drawImage(this.imgA3, f.a + offset, animTop, 17);
                            g.drawImage(this.imgB3, f.a - offset, animTop, 17);
                            break;
                        case 3:
                            g.drawImage(this.imgA4, f.a + offset, animTop, 17);
                            g.drawImage(this.imgB4, f.a - offset, animTop, 17);
                            break;
                    }

                }
                break;

            case 4:
                drawHighScores(g);
                break;
            case 2:
                // The splash image is centred on f.a and f.e with anchor 3, HCENTER plus VCENTER.
                if (this.splashImage != null) {
                    g.drawImage(this.splashImage, f.a, f.e, 3);
                }
                break;
            case 3:
                drawNameEntry(g);
                break;
            case 9:
                drawAbout(g);
                break;


            default:
                break;
        }
    }

    /**
     * Draws labels, progress marker, clock and score; hudDirty is set just before the test, so the
     * labels are drawn on every call.
     */
    public void drawHud(Graphics g) {
        g.setClip(0, 0, f.f, f.b);
        hudDirty = true;
        g.setColor(16777215);
        if (hudDirty) {
            hudDirty = false;
            /*
            Score: xxxx    Time: xx:xx
             */
            g.drawImage(this.imgScore, this.scoreX, 180, 20);
            g.drawImage(this.imgTime, this.timeX, 180, 20);
            g.drawImage(this.imgDots, this.dotsX, 180 + 11, 20);
        }
        if (this.progressDirty) {
            this.progressDirty = false;
            // The progress bar background is drawn only when progressDirty is set, under the
            // marker drawn next.
            g.drawImage(this.imgWobm, this.barX, 169, 20);
        }
        g.drawImage(this.imgWobp, 44 + this.progress * 13, 168, 20);
        // Each clock digit shows through a 10 by 10 clip; with minutes 3 the strip is drawn at 98
        // - 30 = 68, putting digit 3's cell at 98.
        g.setClip(98, 180 + 11, 10, 10);
        g.drawImage(this.digitsImage, 98 - this.minutes * 10, 180 + 11, 20);
        g.setClip(112, 180 + 11, 10, 10);
        g.drawImage(this.digitsImage, 112 - this.tenSeconds * 10, 180 + 11, 20);
        g.setClip(122, 180 + 11, 10, 10);
        g.drawImage(this.digitsImage, 122 - this.seconds * 10, 180 + 11, 20);
        g.setClip(0, 0, f.f, f.b);
        drawNumber(g, score, this.scoreX, 180 + 11);
        g.setClip(0, 0, f.f, f.b);
    }

    /**
     * Draws value in digit cells from the digit strip, one every 8 pixels from (x, y), and leaves
     * the translation at zero.
     */
    public void drawNumber(Graphics g, int value, int x, int y) {
        String str = Integer.toString(value);
        int length = str.length();
        g.translate(x, y);
        for (int j = 0; j < length; j++) {
            // Each digit is a 10 pixel wide cell of the digit strip
            int digitOffset = (str.charAt(j) - '0') * 10;
            g.setClip(0, 0, 10, 10);
            g.drawImage(this.digitsImage, -digitOffset, 0, 20);
            // Steps 8 pixels while cells are 10 wide, so neighbouring digits overlap by 2 pixels.
            g.translate(8, 0);
        }
        // Resets to absolute zero, not to the translation on entry, which undoes any translate
        // made before the call as well.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    /**
     * Side meter: a light full-height bar with the marker and water heights filled up from the
     * bottom and a small figure at the player's height.
     */
    public void drawWaterMeter(Graphics g) {
        int scale = 144000;
        // 76032 is 144 * 528, so this equals (f.c - 44) * 1000 / 528, the meter height per 1000
        // units; with f.c - 44 = 132 it is 250.
        int meterHeight = scale * (f.c - 44) / 76032;
        int barTop = 0;
        int barHeight = f.c - 45 - barTop;
        // Both heights are the level's share of 528 scaled to the meter; waterLevel 6 with a
        // 132-pixel meter gives 6 * 250 / 1000 = 1.
        int markerHeight = meterHeight * markerLevel / 1000;
        int waterHeight = meterHeight * waterLevel / 1000;
        int bottom = f.d_2 + f.c - 45;
        g.setClip(f.g, f.d_2, f.j, f.c - 45);

        g.setColor(200, 255, 255);
        g.fillRect(f.g + 163, f.d_2 + barTop, 6, barHeight);

        g.setColor(255, 128, 0);
        g.fillRect(f.g + 163, bottom - markerHeight, 6, markerHeight);

        g.setColor(0, 100, 255);
        g.fillRect(f.g + 163, bottom - waterHeight, 6, waterHeight);

        // Maps playerY with the same 1000-unit scale, so the figure moves down the meter as the
        // player goes down.
        int manY = scale * (f.c - 44) / 76032 * playerY / 1000;
        g.drawImage(this.imgSman, f.g + 162, f.d_2 + manY, 20);
    }

    /**
     * One water step per frame; it does nothing during game over or level completion, which also
     * clears the warning.
     */
    public static final void updateWater() {
        if (gameOverTimer != 0) {
            waterWarning = false;
            return;
        }
        if (levelDoneTimer != 0) {
            waterWarning = false;
            return;
        }
        // The test sees the value before the decrement, so a reload of 20 rises every 22 frames;
        // the reload is 20 - ((level >> 1) & 15), so level 6 gives 17.
        if (waterTimer-- < 0) {
            waterTimer = 20 - (level >> 1 & 0xF);
            waterLevel += 1;
            waterRatio = waterLevel * 2 / 11;
            // Row of 22 units just above the surface; waterLevel 6 gives (528 - 1) / 22 = 23.
            int warnRow = (528 - (waterLevel - 5)) / 22;
            waterWarning = board.hasGap(warnRow, false);
            // One unit lower, at the surface; waterLevel 6 gives 528 / 22 = 24.
            int floodRow = ((528 - (waterLevel - 6)) / 22);

            if (board.hasGap(floodRow, true)) {
                f.vibrate(10, 100);
                // The game is over only when the stack top is below the flooded row. Otherwise only the
                // vibration above runs.
                if (Board.stackTop > floodRow) {
                    blockIndex = -1;
                    gameOverTimer = 150;

                    f.vibrate(20, 500);
                    f.playJingle(255, 2, 2);
                }
            }
        }
    }

    /**
     * Counts startCountdown down by one and reports whether it was running.
     */
    public static boolean tickCountdown() {
        if (startCountdown != 0) {
            startCountdown -= 1;
            return true;
        }
        return false;
    }

    /**
     * One frame of player logic: countdown, lift ride, catching, the state machine, held-block
     * keys, sideways movement, then ground checks.
     */
    public static final void updatePlayer() {
        if (startCountdown != 0) {
            tickCountdown();
            return;
        }
        // The player is frozen while the level-done timer runs.
        if (levelDoneTimer != 0) {
            return;
        }

        // Riding the lift back up
        if (playerState == 4) {
            facingLeft = 0;
            playerFrame = 4;
            playerY -= 8;
            // The player rises 8 per frame until playerY is above (Board.stackTop - 4) * 16. The player
            // then falls, and the lift is released where it was; draw moves the lift down 8 per
            // frame until liftY reaches 544.
            if (playerY < (Board.stackTop - 4) * 16) {
                playerState = 1;
                playerFrame = 6;
                liftX = playerX + 11;
                liftY = playerY + 35;
            }
            return;
        }

        // A block can be caught only with empty hands, outside the post-placement hop, and before
        // game over.
        if ((blockIndex == -1) && (playerState != 3) && (gameOverTimer == 0)) {
            blocks.catchBlock();

            if (blockIndex != -1) {

                // A newly caught block restarts the target marker values in Board.
                Board.targetLight = 255;
                Board.targetShift = -16;
            }
        }
        switch (playerState) {
            // Standing: key 20 or 2 starts a jump from step 0; key 8 moves down 8 and clears
            // collide.
            case 0:
                if (gameOverTimer == 0) {
                    if ((canvas.keys[20]) || (canvas.keys[2])) {
                        jumpIndex = 0;
                        playerState = 2;
                    }
                    if (canvas.keys[8]) {
                        playerY += 8;

                        collide = false;
                    }
                }

                if (blockIndex == -1) {
                    playerFrame = 0;
                } else {
                    playerFrame = 1;
                }

                break;
            // Falling: 4 units per frame; getting within 20 of the surface drops the block and
            // switches to the lift.
            case 1:
                playerY += 4;
                if (blockIndex == -1) {
                    playerFrame = 6;
                } else {
                    playerFrame = 5;
                }
                int waterTop = 528 - waterLevel;
                if (playerY > waterTop - 20) {
                    blockIndex = -1;
                    playerState = 4;

                    // Masking with 0xFFFFFFF8 rounds playerY down to a multiple of 8, matching the
                    // lift's 8-unit steps.
                    playerY &= 0xFFFFFFF8;

                    f.vibrate(25, 250);

                    return;
                }
                break;
            case 2:
                if (blockIndex == -1) {
                    playerFrame = 4;
                } else {
                    playerFrame = 5;
                }
                // The step after the one applied is checked, so the 32768 marker is never added to
                // playerY.
                playerY += jumpSteps[(jumpIndex++)];
                if (jumpSteps[jumpIndex] == 32768) {
                    playerState = 1;
                    if (blockIndex == -1) {
                        playerFrame = 6;
                    } else {
                        playerFrame = 5;
                    }
                }
                break;
            case 3:
                playerFrame = 11;
                playerY += dropSteps[(jumpIndex++)];
                if (dropSteps[jumpIndex] == 32768) {
                    playerState = 1;
                    playerFrame = 6;
                }
                break;
            default:
                break;
        }


        // Key 7 places only where board.findTarget accepts the block, then starts the
        // post-placement steps from a Y rounded down to a multiple of 8.
        if (blockIndex != -1) {
            if ((consumeKey(7)) && (board.findTarget((blockIndex << 2) + rotation, playerX, playerY))) {
                board.place((blockIndex << 2) + rotation);
                blockIndex = -1;

                jumpIndex = 0;
                playerY &= 0xFFFFFFF8;
                playerState = 3;
            }
            // Key 3 turns one way and key 1 the other; masking with 3 wraps, so 0 - 1 becomes 3.
            if (consumeKey(3)) {
                rotation += 1;
                rotation &= 0x3;
            }

            if (consumeKey(1)) {
                rotation -= 1;
                rotation &= 0x3;
            }

            // Key 9 throws the block from the X recorded by the last paint.
            if ((consumeKey(9)) && (blockIndex != -1)) {
                blocks.throwAway(heldBlockX, blockIndex);
                blockIndex = -1;
            }
        }

        // No sideways movement during the post-placement hop.
        if (playerState != 3) {
            if ((canvas.keys[18]) || (canvas.keys[4])) {
                facingLeft = 1;
                playerX -= 4;
                if ((collide) && (board.blockedLeft(playerX, playerY))) {
                    playerX += 4;
                }

                // X is clamped to -20 on the left and 124 on the right.
                if (playerX < -20) {
                    playerX = -20;
                }

                // Moving frames: 9 and 10 while falling, 7 and 8 while jumping, 2 and 3 otherwise,
                // the second of each pair when holding a block.
                if (playerState == 1) {
                    if (blockIndex == -1) {
                        playerFrame = 9;
                    } else {
                        playerFrame = 10;
                    }
                } else if (playerState == 2) {
                    if (blockIndex == -1) {
                        playerFrame = 7;
                    } else {
                        playerFrame = 8;
                    }
                } else if (blockIndex == -1) {
                    playerFrame = 2;
                } else {
                    playerFrame = 3;
                }

            }
            if ((canvas.keys[17]) || (canvas.keys[6])) {
                facingLeft = 0;
                playerX += 4;
                if ((collide) && (board.blockedRight(playerX, playerY))) {
                    playerX -= 4;
                }

                if (playerX > 124) {
                    playerX = 124;
                }
                if (playerState == 1) {
                    if (blockIndex == -1) {
                        playerFrame = 9;
                    } else {
                        playerFrame = 10;
                    }
                } else if (playerState == 2) {
                    if (blockIndex == -1) {
                        playerFrame = 7;
                    } else {
                        playerFrame = 8;
                    }
                } else if (blockIndex == -1) {
                    playerFrame = 2;
                } else {
                    playerFrame = 3;
                }

            }


        }
        // Only standing and falling are settled here, by board.falls; jumps and the post-placement
        // hop end through their step tables.
        if ((playerState == 0) || (playerState == 1)) {
            if (!board.falls(playerX, playerY)) {
                playerState = 0;
            } else {
                playerState = 1;
            }

        }
    }

    /**
     * Scrolls the view to keep the player about 72 units below the top, then draws the background
     * at a third of that speed with colour bands on both sides.
     */
    public void drawBackground(Graphics g) {
        int scroll = playerY - 72;

        if (scroll < 0) {
            scroll = 0;
        }
        int maxScroll = 431;
        if (scroll > maxScroll) {
            scroll = maxScroll;
        }
        scrollY = scroll;
        // playerY 300 gives scroll 228 and a background offset of 76.
        int bgScroll = scroll / 3;

        int width = imgGback.getWidth();
        int left;
        // An image 80 or more wide is drawn once, centred; a narrower one is tiled two wide down
        // to Y 175.
        if (width >= 80) {
            left = (154 - width) / 2;

            g.drawImage(imgGback, left, -bgScroll, 20);
        } else {
            int tileWidth = width;
            int tileHeight = imgGback.getHeight();

            int y = -(bgScroll % tileHeight);

            for (int x = (154 - tileWidth * 2) / 2; y < 175; y += tileHeight) {
                g.drawImage(imgGback, x, y, 20);
                g.drawImage(imgGback, x + tileWidth, y, 20);
            }

            // Doubling makes the band fill below treat the two tiles as one block.
            width *= 2;
            left = (154 - width) / 2;
        }

        int areaHeight = 175;
        // Eight bands split 175 rows, band 0 from 0 to 21, each filling the strips left and right
        // of the background.
        for (int band = 0; band < 8; band++) {
            computeGradient(band, playerY);
            g.setColor(gradientColor[0], gradientColor[1], gradientColor[2]);

            int bandTop = band * areaHeight / 8;
            int bandBottom = (band + 1) * areaHeight / 8;
            g.fillRect(0, bandTop, left, bandBottom - bandTop);
            g.fillRect(left + width, bandTop, 154 - (left + width), bandBottom - bandTop);
        }
    }

    // Blends the band colour by band index and by the player's height
    public static void computeGradient(int band, int height) {
        // Colours are mixed in thousandths: height 162 gives a height weight of 500, band 7 a band
        // weight of 1000.
        if (height > gradientRange - 1) {
            height = gradientRange - 1;
        }

        if (height < 0) {
            height = 0;
        }

        int heightWeight = height * 1000 / gradientRange;

        int heightRest = 1000 - heightWeight;

        int bandWeight = band * 1000 / 7;

        int bandRest = 1000 - bandWeight;
        for (int i = 0; i < 3; i++) {
            // At height 0 the red top colour is 205 and the red bottom colour 6, so band 0 gets
            // 205 and band 7 gets 6.
            int top = (topHigh[i] * heightWeight + topLow[i] * heightRest) / 1000;

            int bottom = (bottomHigh[i] * heightWeight + bottomLow[i] * heightRest) / 1000;

            gradientColor[i] = (top * bandRest + bottom * bandWeight) / 1000;
        }
    }

    /**
     * Resets board, blocks, player, water and timers for the current level, then switches to the
     * play screen.
     */
    public void startLevel() {
        this.demoPos = 0;
        this.bonusTimer = -1;

        board.clear();

        blocks.clear();

        int offsetX = slotPositions[0];
        // Centres the first frame in the 154-wide field; a 30-pixel frame gives (154 - 30) / 2 - 3
        // = 59.
        playerX = (154 - cfImages[0].getWidth()) / 2 - offsetX;

        playerY = (this.imgLadder.getWidth() * 3 / 4 - 2);

        waterLevel = 6;
        waterRatio = waterLevel * 2 / 11;
        markerLevel = 4;
        // First rise delay: level 0 waits 500 frames, about 25 seconds; from level 27 on, 500 - 15
        // * level falls below 100 and is held at 100.
        waterTimer = (500 - level * 15);
        if (waterTimer < 100) {
            waterTimer = 100;
        }
        waterWarning = false;
        liftY = 550;

        blockIndex = -1;
        facingLeft = 0;
        playerFrame = 5;
        // 60 frames, about 3 seconds at 50 ms per frame.
        startCountdown = 60;
        hudDirty = true;
        progressDirty = true;
        // The clock task changes these under the same lock, so a tick cannot land between the
        // three resets.
        synchronized (this) {
            seconds = 0;
            tenSeconds = 0;
            minutes = 0;
        }
        clockRunning = true;
        paused = false;
        animFrame = 0;
        playing = true;
        // The player starts falling and lands through board.falls.
        playerState = 1;
        frameCount = 0;
        gameOverTimer = 0;
        levelDoneTimer = 0;
        progress = 0;
        hudDirty = true;
        progressDirty = true;
        f.playTune(1, 1);
        // Set last so the play screen is not drawn before the level is ready.
        screen = 0;

    }

    /**
     * Fills data with exactly data.length bytes from the resource; any exception, such as a
     * missing resource or a short file, becomes a RuntimeException naming the path.
     */
    public void readResource(String path, byte[] data) {
        String str = path;
        try {
            DataInputStream stream = new DataInputStream(
                    getClass().getResourceAsStream(str));
            stream.readFully(data);
            stream.close();
            f.collectGarbage();
        } catch (Exception ex) {
            throw new RuntimeException("Cannot find file " + ex + " " + str);
        }
    }

    /**
     * Runs its own 33 ms loop on screen 3 until confirm is chosen, then turns unfilled '-' slots
     * into spaces in the four-character nameBuffer.
     */
    public void enterName() {
        this.namePos = 0;
        this.nameSpare = 0;
        this.prevCol = 0;
        this.cursorCol = 0;
        this.prevRow = 0;
        this.cursorRow = 0;

        this.nameBuffer = new StringBuffer();
        this.nameBuffer.ensureCapacity(4);
        this.nameBuffer.setLength(4);
        int i = 0;
        while (i < 4) {
            this.nameBuffer.setCharAt(i, '-');
            i += 1;
        }
        screen = 3;
        this.nameDirty = true;
        i = 1;
        while (i != 0) {
            if (this.destroyed) {
                return;
            }
            long ms1 = System.currentTimeMillis();
            // Keys 15 or 5 act on the cursor cell: delete, confirm, or append a letter.
            if (consumeKeys(15, 5)) {
                // Last row, columns 5 and 6 are the delete and confirm buttons
                if ((this.cursorRow == 3) && (this.cursorCol == 5)) {
                    // Delete steps back and restores the '-'; with nothing entered it does
                    // nothing.
                    if (this.namePos != 0) {
                        this.namePos -= 1;
                        this.nameBuffer.setCharAt(this.namePos, '-');
                    }
                } else if ((this.cursorRow == 3) && (this.cursorCol == 6)) {
                    i = 0;
                } else {
                    // The cell index plus 65 gives the letter; row 2, column 3 is 17 + 65, 'R'.
                    this.nameChar = ((char) (this.cursorRow * 7 + this.cursorCol + 65));
                    // Letters beyond the fourth are ignored.
                    if (this.namePos < 4) {
                        this.nameBuffer.setCharAt(this.namePos, this.nameChar);
                        this.namePos += 1;
                    }
                }
            }
            // Saved before the move so the next paint can erase the old highlight.
            this.prevRow = this.cursorRow;
            this.prevCol = this.cursorCol;
            // Rows wrap between 0 and 3 and columns between 0 and 6.
            if (consumeKeys(20, 2)) {
                this.cursorRow -= 1;
                if (this.cursorRow < 0) {
                    this.cursorRow = 3;
                }
                if (this.cursorRow > 3) {
                    this.cursorRow = 0;
                }
            }
            if (consumeKeys(19, 8)) {
                this.cursorRow += 1;
                if (this.cursorRow < 0) {
                    this.cursorRow = 3;
                }
                if (this.cursorRow > 3) {
                    this.cursorRow = 0;
                }
            }
            if (consumeKeys(18, 4)) {
                this.cursorCol -= 1;
                if (this.cursorCol < 0) {
                    this.cursorCol = 6;
                }
                if (this.cursorCol > 6) {
                    this.cursorCol = 0;
                }
            }
            if (consumeKeys(17, 6)) {
                this.cursorCol += 1;
                if (this.cursorCol < 0) {
                    this.cursorCol = 6;
                }
                if (this.cursorCol > 6) {
                    this.cursorCol = 0;
                }
            }
            repaintNow();
            while (System.currentTimeMillis() - ms1 < 33L) {
                Thread.yield();
            }
        }
        i = 0;
        while (i < 4) {
            if (this.nameBuffer.charAt(i) == '-') {
                this.nameBuffer.setCharAt(i, ' ');
            }
            i += 1;
        }
        blankScreen();
        System.gc();
    }

    /**
     * Redraws the whole letter grid only when nameDirty is set; otherwise each paint erases the
     * previous highlight, draws the cursor and refreshes the name line.
     */
    public void drawNameEntry(Graphics g) {
        g.setFont(this.mainFont);
        int itemWidth = this.mainFont.charWidth('W') + 6;
        int itemHeight = this.mainFont.getHeight() + 7;
        int left = f.a - (itemWidth * 7 >> 1);
        int top = f.e - (itemHeight * 4 >> 1);
        if (this.nameDirty) {
            this.nameDirty = false;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, f.f, f.b);
            g.setColor(255, 255, 0);
            int i = 0;
            while (i < 4) {
                int j = 0;
                while (j < 7) {
                    g.drawString(new String(this.letters, i * 7 + j, 1), left + itemWidth * j,
                            top + itemHeight * i, 20);

                    j += 1;
                }
                i += 1;
            }
        }
        // Blacking out the old cell also wipes its letter, so it is drawn again.
        g.setColor(0, 0, 0);
        g.fillRect(left + this.prevCol * itemWidth - 4, top + this.prevRow * itemHeight - 3,
                itemWidth + 1, itemHeight + 1);
        g.setColor(255, 255, 0);
        g.drawString(new String(this.letters, this.prevRow * 7 + this.prevCol, 1), left + itemWidth * this.prevCol,
                top + itemHeight * this.prevRow, 20);

        g.setColor(255, 0, 0);
        g.drawRect(left + this.cursorCol * itemWidth - 4, top + this.cursorRow * itemHeight - 3, itemWidth,
                itemHeight);

        // The delete and confirm icons are drawn after the erase, so an erase of row 3, columns 5
        // or 6 does not leave them missing.
        g.drawImage(this.imgBk, left + itemWidth * 5 - 2, top + itemHeight * 3, 20);

        g.drawImage(this.imgTick, left + itemWidth * 6 - 2, top + itemHeight * 3, 20);

        g.setColor(20, 128, 255);
        int tmpTop2 = f.e - (itemHeight * 4 >> 1) - (itemHeight + 2);
        g.drawString("\u8bf7\u8f93\u5165\u6635\u79f0", f.a, tmpTop2, 17);

        // The name line sits just below the grid and is cleared before each redraw.
        tmpTop2 = f.e + (itemHeight * 4 >> 1) + 2;
        g.setColor(0, 0, 0);
        g.fillRect(f.g, tmpTop2, f.f, itemHeight);
        g.setColor(255, 255, 255);
        g.drawString(this.nameBuffer.toString(), f.a, tmpTop2, 17);

    }

    /**
     * Title background, then a box with a heading and five rows of rank, name and score.
     */
    public void drawHighScores(Graphics g) {
        drawTitle(g);

        g.setFont(this.tableFont);
        int lineHeight = this.tableFont.getHeight();
        int tmpWidth2 = 156;
        int tmpHeight2 = 7 * lineHeight + 2;
        int boxHeight = tmpHeight2 + 2;

        int tmpTop2 = f.e - (boxHeight >> 1);
        g.setColor(0, 0, 255);
        g.fillRect(f.a - (tmpWidth2 >> 1), tmpTop2 - 2, tmpWidth2, boxHeight + 2);
        g.setColor(0, 0, 128);
        g.drawRect(f.a - (tmpWidth2 >> 1), tmpTop2 - 2, tmpWidth2, boxHeight + 2);

        g.setColor(255, 255, 255);
        g.drawString("\u5386\u53f2\u6392\u884c", f.a, tmpTop2, 17);

        int y = tmpTop2 + (lineHeight + 2);
        int m = 0;
        while (m < 5) {
            g.setColor(255, 255, 0);
            String str1 = "" + (m + 1);
            g.drawString(str1, f.g + 14, y, 20);
            String str2 = this.highNames[m].toString();
            g.drawString(str2, f.g + 30, y, 20);
            String str3 = "" + this.highScores[m];
            g.drawString(str3, f.g + 24 + 56, y, 20);
            y += lineHeight;
            m += 1;
        }
        y += 2;
        g.setColor(255, 0, 0);
        g.drawString("\u6309\u786e\u8ba4\u952e\u79bb\u5f00", f.a, y, 17);
    }

    /**
     * Draws the sound option in a box; optionIndex 0 shows it at full brightness, any other value
     * dims it by 128.
     */
    public void drawSoundMenu(Graphics g) {
        int bright = 255;
        drawTitle(g);

        g.setFont(this.monoFont);
        int lineHeight = this.monoFont.getHeight();
        int boxHeight = 4 * lineHeight + 2 + 2;

        int boxWidth = this.monoFont.stringWidth("VibratePaused") + 24;
        int y = f.e - (boxHeight >> 1);
        g.setColor(0, 0, 255);
        g.fillRect(f.a - (boxWidth >> 1), y - 2, boxWidth, boxHeight + 2);

        g.setColor(0, 0, 128);
        g.drawRect(f.a - (boxWidth >> 1), y - 2, boxWidth, boxHeight + 2);

        g.setColor(255, 255, 255);
        g.drawString("\u6e38\u620f\u97f3\u6548", f.a, y, 17);

        y += lineHeight + 8;
        int dim = this.optionIndex == 0 ? 0 : 128;
        g.setColor(bright - dim, bright - dim, 0);
        g.drawString("\u97f3\u6548", f.a - (boxWidth >> 1) + 4, y, 20);

        String label;
        if (f.sound != 0) {
            g.setColor(0, bright - dim, 0);
            label = "\u5f00";
        } else {
            g.setColor(bright - dim, 0, 0);
            label = "\u5173";
        }
        g.drawString(label, f.a + (boxWidth >> 1) - 12, y, 24);
        y += lineHeight;

        y += 8;

        g.setColor(255, 255, 255);
        g.drawString("\u6309\u5de6\u53f3\u952e\u9009\u62e9", f.a, y, 17);
    }

    /**
     * No work on pause; the game thread is left running.
     */
    public void pauseApp() {
    }

    /**
     * Shows six ten-character slices of the help text from the scroll position, 20 pixels apart,
     * between a top and bottom margin of 30.
     */
    public final void drawHelp(Graphics g) {
        int tmpWidth = f.f;
        int tmpHeight = f.b;
        g.setClip(0, 0, tmpWidth, tmpHeight);
        g.setColor(0);
        g.fillRect(0, 0, tmpWidth, tmpHeight);
        g.setColor(255, 255, 255);
        g.drawString("\u6e38\u620f\u5e2e\u52a9", f.f >> 1, 1, 17);
        String str = "\u672c\u6e38\u620f\u662f\u4e00\u6b3e\u52a8\u4f5c\u76ca\u667a\u7c7b\u6e38\u620f\u3002\u73a9\u5bb6\u901a\u8fc7\u64cd\u7eb5\u6e38\u620f\u4e2d\u7684\u7cbe\u7075\u5154\u5c0f\u59b9\u63a5\u4f4f\u4ece\u7a7a\u4e2d\u843d\u4e0b\u7684\u79ef\u6728\uff0c\u5c06\u5176\u7ec4\u5408\u6210\u9ad8\u53f0\u3002\u4ece\u800c\u907f\u5f00\u6c79\u6d8c\u7684\u6d2a\u6c34\uff0c\u53ea\u8981\u722c\u4e0a\u697c\u68af\uff0c\u9003\u5230\u795e\u8ff9\u4e0a\u5c31\u80fd\u83b7\u5f97\u4fdd\u62a4\uff0c\u5373\u6e38\u620f\u8fc7\u5173\u80dc\u5229\u3002\u5982\u679c\u9ad8\u53f0\u7a7a\u9699\u592a\u591a\uff0c\u5c06\u5bfc\u81f4\u9ad8\u53f0\u4e0b\u6c89\u3002\u5f53\u6c34\u4f4d\u8d85\u8fc7\u9ad8\u53f0\u9ad8\u5ea6\u65f6\uff0c\u6e38\u620f\u7ed3\u675f\u3002\u6e38\u620f\u6709\u4e13\u95e8\u7684\u79ef\u5206\u6392\u540d\u699c\u3002\u6bcf\u901a\u8fc7\u4e00\u5173\uff0c\u6c34\u6d41\u4e0a\u6da8\u7684\u901f\u5ea6\u90fd\u4f1a\u589e\u52a0\u3002\u968f\u7740\u96be\u5ea6\u7684\u9010\u6e10\u63d0\u9ad8\uff0c\u7cbe\u7075\u795e\u5c06\u4e0d\u65ad\u8003\u9a8c\u73a9\u5bb6\u7684\u53cd\u5e94\u901f\u5ea6\u548c\u5224\u65ad\u80fd\u529b\u3002\u6e38\u620f\u952e\u4f4d\u8bbe\u7f6e\uff1a\u6447\u6746\u5411\u4e0a\u6216\u6570\u5b572\u952e\uff1a\u4e3b\u89d2\u5411\u4e0a\u8df3\u8dc3\u3002\u6447\u6746\u5411\u5de6\u6216\u6570\u5b574\u952e\uff1a\u4e3b\u89d2\u5411\u5de6\u79fb\u52a8\u3002\u6447\u6746\u5411\u53f3\u6216\u6570\u5b576\u952e\uff1a\u4e3b\u89d2\u5411\u53f3\u79fb\u52a8\u3002\u6570\u5b578\u952e\uff1a\u4e3b\u89d2\u4f7f\u7528\u6551\u751f\u5708\u3002\u6570\u5b571\u30013\u952e\uff1a\u4e3b\u89d2\u65cb\u8f6c\u79ef\u6728\u3002OK\u952e\u6216\u6570\u5b575\u30017\u952e\uff1a\u4e3b\u89d2\u653e\u4e0b\u79ef\u6728\u3002\u6570\u5b579\u952e\uff1a\u4e3b\u89d2\u4e22\u5f03\u79ef\u6728\u3002\u5de6\u8f6f\u952e\uff1a \u786e\u5b9a/\u547c\u51fa\u83dc\u5355\u3002\u53f3\u8f6f\u952e\uff1a \u6682\u505c/\u8fd4\u56de/\u9000\u51fa\u3002";
        g.setClip(0, 30, tmpWidth, tmpHeight - 60);
        // Six lines of ten characters each, starting at the scroll position
        int i = 0;
        while (i < 6) {
            String tmpString = str.substring(this.helpScroll * 10 + 10 * i, this.helpScroll * 10 + 10 * (i + 1) < str.length() ? this.helpScroll * 10 + 10 * (i + 1) : str.length());
            g.drawString(tmpString, f.f >> 1, 30 + 20 * i, 17);
            i += 1;
        }

        g.setClip(0, tmpHeight - 30, tmpWidth, 30);
        g.drawString("按上下键滚屏", f.f >> 1, tmpHeight - 25, 17);
    }

    /**
     * A static text screen; lines are one font height plus 2 apart, with a double gap after the
     * heading.
     */
    public final void drawAbout(Graphics g) {
        int tmpHeight4 = mainFont.getHeight() + 2;
        int j = 10;
        g.setFont(mainFont);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, f.f, f.b);

        g.setColor(255, 255, 255);
        g.drawString("\u5173\u4e8e", f.a, j, 17);
        j += tmpHeight4 + tmpHeight4;
        g.drawString("示例游戏", f.a, j, 17);
        j += tmpHeight4;
        g.drawString("软件有限公司", f.a, j, 17);
        j += tmpHeight4;
        g.drawString("", f.a, j, 17);
        j += tmpHeight4;

        g.drawString("客服电话及邮箱", f.a, j, 17);
        j += tmpHeight4;
        g.drawString("000-00000000", f.a, j, 17);
        j += tmpHeight4;
        g.drawString("support", f.a, j, 17);
        j += tmpHeight4;
        g.drawString("@studio.example", f.a, j, 17);
    }

    /**
     * Clears to black and draws the two title images; the other menu screens call this first.
     */
    public final void drawTitle(Graphics g) {
        g.setClip(0, 0, f.f, f.b);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, f.f, f.b);

        g.drawImage(this.titleImages[0], f.a, f.e, 3);
        g.drawImage(this.titleImages[1], f.a, 90, 3);

    }

    // Returns true and clears both keys if either of them is down
    public static boolean consumeKeys(int key1, int key2) {
        if ((!canvas.keys[key1]) && (!canvas.keys[key2])) {
            return false;
        }
        canvas.keys[key1] = false;
        canvas.keys[key2] = false;
        return true;
    }

    /**
     * Reads and clears one key flag, so a held key registers once until it is set again.
     */
    public static boolean consumeKey(int key) {
        if (canvas.keys[key]) {
            canvas.keys[key] = false;
            return true;
        }
        return false;
    }

    // Replays one frame of recorded key states for the demo
    public void readDemoInput() {
        // Seven bytes per frame in the order 2, 8, 4, 6, 1, 7, 9, overwriting those flags so real
        // presses of them are replaced; other keys, such as 14 and 16, still work.
        canvas.keys[2] = this.demoData[(this.demoPos++)] != 0;

        canvas.keys[8] = this.demoData[(this.demoPos++)] != 0;

        canvas.keys[4] = this.demoData[(this.demoPos++)] != 0;

        canvas.keys[6] = this.demoData[(this.demoPos++)] != 0;

        canvas.keys[1] = this.demoData[(this.demoPos++)] != 0;

        canvas.keys[7] = this.demoData[(this.demoPos++)] != 0;

        canvas.keys[9] = this.demoData[(this.demoPos++)] != 0;
    }

    /**
     * Screen 127 has no case in draw, so this repaints just the black clear once; the check skips
     * the paint before the canvas exists.
     */
    public void blankScreen() {
        screen = 127;
        clearAll = true;
        this.clearBlue = 0;
        this.clearGreen = 0;
        this.clearRed = 0;

        if (canvas != null) {
            waitFor(0L);
        }


        System.gc();
    }

    /**
     * Called by the platform or by the game thread; on the platform path it marks destroyed and
     * joins gameThread so run has returned before resources are freed.
     */
    public void destroyApp(boolean unconditional) {
        if (!this.destroyed) {
            this.destroyed = true;
            try {
                this.gameThread.join();
            } catch (InterruptedException ex) {
            }
        }


        blankScreen();

        f.random = null;

        this.demoData = null;
        this.gameThread = null;


        // Stops the clock task before its fields are torn down.
        this.clockTimer.cancel();
        this.clockTimer = null;

        Display.getDisplay(this).setCurrent(null);

        // The sound and vibration settings are kept for the next start.
        saveRecords();
        this.recordStore = null;

        this.digitsImage = null;



        this.imgWobm = null;
        this.imgWobp = null;
        this.imgScore = null;
        this.imgTime = null;
        this.imgDots = null;
        this.imgSpare = null;

        this.imgSman = null;
        this.imgLadder = null;
        this.imgWw = null;
        this.imgThumb = null;
        this.imgWater = null;
        this.imgLift = null;
        this.imgTick = null;
        this.imgBk = null;
        this.imgGback = null;
        this.imgCf3 = null;
        this.imgCf4 = null;
        this.imgCf8 = null;
        this.imgCf9 = null;
        this.imgCf10 = null;
        this.imgCf11 = null;
        for (int i = 0; i < 12; i++) {
            cfImages[i] = null;
            cfFrames[i] = null;
        }

        this.recordIds = null;
        this.highScores = null;
        this.highNames = null;

        // Board, blocks and canvas release their own resources before the references are dropped.
        if (board != null) {
            board.dispose();
            board = null;
        }
        if (blocks != null) {
            blocks.dispose();
            blocks = null;
        }
        if (canvas != null) {
            canvas.dispose();
            canvas = null;
        }

        f.collectGarbage();
        notifyDestroyed();
    }

    /**
     * Fills the table with defaults, scores 200, 175, 150, 125 and 100, then overlays any stored
     * record and writes the result back so record 1 exists afterwards.
     */
    public void loadRecords() {


        this.recordIds = new int[5];

        this.highScores = new int[5];

        this.highNames = new StringBuffer[5];
        for (int i = 0; i < 5; i++) {
            this.highNames[i] = new StringBuffer(defaultNames[i]);
            this.highNames[i].ensureCapacity(4);
            this.highNames[i].setLength(4);

            this.recordIds[i] = i;
            this.highScores[i] = (200 - i * 25);
        }
        readRecords();
        saveRecords();
    }

    public void readRecords() {
        try {
            this.recordStore = RecordStore.openRecordStore("Eggo", true);
            // Record 1 holds two ints, f.sound and f.vibration, then five entries of id, score and UTF
            // name. On a first run the record does not exist and getRecord throws. The defaults
            // then stay, and fields read before a failure keep their stored values.
            byte[] data = this.recordStore.getRecord(1);
            ByteArrayInputStream byteStream =
                    new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(byteStream);

            f.sound = dataStream.readInt();
            f.vibration = dataStream.readInt();

            int i = 0;
            for (; i < 5; i++) {
                this.recordIds[i] = dataStream.readInt();
                this.highScores[i] = dataStream.readInt();
                String name = dataStream.readUTF();
                // Inserting then cutting to four characters keeps the stored name's first four; a
                // stored "AB" over "Read" gives "ABRead", then "ABRe".
                this.highNames[i].insert(0, name);
                this.highNames[i].setLength(4);
            }
            dataStream.close();
        } catch (Exception ex) {
            try {
                this.recordStore.closeRecordStore();
            } catch (RecordStoreException closeEx) {
            }
            return;
        } finally {
            try {
                this.recordStore.closeRecordStore();
            } catch (RecordStoreException closeEx) {
            }
        }
        try {
            this.recordStore.closeRecordStore();
        } catch (RecordStoreException closeEx) {
        }
    }

    /**
     * Writes f.sound, f.vibration and the five entries in the layout readRecords expects; the
     * store is closed whether or not the write succeeds.
     */
    public void saveRecords() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);

            dataStream.writeInt(f.sound);
            dataStream.writeInt(f.vibration);

            int i = 0;
            for (; i < 5; i++) {
                dataStream.writeInt(this.recordIds[i]);
                dataStream.writeInt(this.highScores[i]);
                dataStream.writeUTF(this.highNames[i].toString());
            }
            byte[] data = byteStream.toByteArray();
            dataStream.close();
            this.recordStore = RecordStore.openRecordStore("Eggo", true);
            try {
                // getRecord throws when record 1 does not yet exist; addRecord then creates it, as
                // the first record in a new store gets ID 1.
                this.recordStore.getRecord(1);
            } catch (Exception missing) {
                this.recordStore.addRecord(data, 0, data.length);
            }
            // Overwrites record 1 with the new bytes on every save.
            this.recordStore.setRecord(1, data, 0, data.length);
        } catch (Exception ex) {
            try {
                this.recordStore.closeRecordStore();
            } catch (RecordStoreException closeEx) {
            }
            return;
        } finally {
            try {
                this.recordStore.closeRecordStore();
            } catch (RecordStoreException closeEx) {
            }
        }
        try {
            this.recordStore.closeRecordStore();
        } catch (RecordStoreException closeEx) {
        }
    }

    // Finds the rank for a score and shifts the lower entries down
    public int insertScore(int value) {
        // Ties rank above the old entry; with scores 200, 175, 150, 125, 100 a value of 160
        // returns 2, moves 150 and 125 down and drops 100, and the caller writes the new score.
        int i = 0;
        while (i < 5) {
            if (value >= this.highScores[i]) {
                if (i != 4) {
                    int j = 4;
                    while (j > i) {
                        this.highScores[j] = this.highScores[(j - 1)];
                        String name = this.highNames[(j - 1)].toString();
                        this.highNames[j].insert(0, name);
                        this.highNames[j].setLength(4);
                        j -= 1;
                    }
                }
                return i;
            }
            i += 1;
        }
        return -1;
    }

    /**
     * Forces one full repaint, then yields until millis have passed or the MIDlet is destroyed.
     */
    public void waitFor(long millis) {
        long start = System.currentTimeMillis();
        clearAll = true;
        repaintNow();
        while (System.currentTimeMillis() - start < millis) {
            if (this.destroyed) {
                return;
            }
            Thread.yield();
        }
    }

    /**
     * serviceRepaints makes the pending paint run before returning, so draw, with its timer side
     * effects, runs once per call.
     */
    public static void repaintNow() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Repaints, then yields until 50 ms have passed since ms; it does not poll destroyed.
     */
    public static void waitFrame(long ms) {
        repaintNow();
        while (System.currentTimeMillis() - ms < 50L) {
            Thread.yield();
        }
    }

    /**
     * Shows two splash images for 2 seconds each on white, arms the menu animation, seeds the
     * shared random source and blanks the screen; it stops early if destroyed.
     */
    private void drawLogo() {

        this.animateMenu = false;
        this.splashShown = false;

        screen = 2;
        this.clearBlue = 255;
        this.clearGreen = 255;
        this.clearRed = 255;
        this.splashImage = f.loadImage("/net.png");

        waitFor(2000L);

        if (this.destroyed) {
            return;
        }
        this.clearBlue = 255;
        this.clearGreen = 255;
        this.clearRed = 255;
        this.splashImage = f.loadImage("/sp.png");
        this.splashShown = true;
        waitFor(2000L);

        this.splashShown = false;

        if (this.destroyed) {
            return;
        }
        // 255 wraps to frame 0 on the first menu paint.
        this.animFrame = 255;
        this.animStep = 16;
        this.animateMenu = true;
        this.clearBlue = 255;
        this.clearGreen = 255;
        this.clearRed = 255;

        if (this.destroyed) {
            return;
        }

        // A Random seeded from the clock is stored in f.random, and destroyApp sets it back to null.
        f.random = new Random(System.currentTimeMillis());

        blankScreen();
        this.splashImage = null;
        f.collectGarbage();
    }

}
