/*
 * Runs a top-down road racing game as a MIDlet on a full-screen canvas. A background thread asks
 * for a repaint about every 83 ms, and each paint calls renderFrame, which advances a state
 * machine held in gameState: splash and logo screens, main menu, options and help, per-stage
 * loading, the start countdown, driving, crash recovery, stage results, pause and game over. Key
 * handlers mostly set flags or switch states, and renderFrame acts on them in the next frame. Each
 * stage's road and traffic are read from binary resources into parallel arrays, and drawRoad and
 * drawCars walk a small window of those arrays, drawing, colliding and scoring in the same pass.
 * The best score and best rank persist between runs as three-byte records.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet itself only builds the canvas and forwards lifecycle events to it. All game state
 * lives in GameCanvas, and the lifecycle methods reach it through that class's static accessors.
 */
public class roadfighter extends MIDlet {
    private Display display;
    private GameCanvas canvas;
    private Thread gameThread;
    /**
     * Self-reference that the canvas constructor uses to read the application descriptor
     * properties.
     */
    public roadfighter app = this;

    /**
     * The canvas constructor measures getWidth before full-screen mode is requested here, so
     * originX is based on the width the canvas reported at that moment, not on the full-screen
     * width.
     */
    public roadfighter() {
        display = Display.getDisplay(this);
        canvas = new GameCanvas();
        canvas.setFullScreenMode(true);
    }

    /**
     * isReady reports the canvas's initialized flag, which stays true from construction until the
     * first paint clears it. So the first startApp starts the frame thread. A later call, after
     * painting has begun, only makes the canvas current again and calls startGame, whose body is
     * empty; the thread started the first time is still looping.
     */
    public void startApp() {
        if (GameCanvas.isReady(this.canvas)) {
            this.display.setCurrent(this.canvas);
            this.gameThread = new Thread(this.canvas);
            this.gameThread.start();
        } else {
            this.display.setCurrent(this.canvas);
            this.canvas.startGame();
        }

    }

    /**
     * Acts only while driving, in state 7, so pausing the MIDlet from a menu, results or loading
     * screen leaves the state alone. It moves the game to the pause menu, state 22, and stops the
     * music the same way hideNotify does, except that pauseMenuIndex keeps its previous value
     * here, so the cursor may start on the second item.
     */
    public void pauseApp() {
        if (GameCanvas.getState(this.canvas) == 7) {
            GameCanvas.setPaused(this.canvas, true);
            GameCanvas.setState(this.canvas, (short) 22);
            // renderFrame clears hiddenByHost once paused is false again.
            GameCanvas.setHiddenByHost(this.canvas, true);
            GameCanvas.setExitPending(this.canvas, false);
            // renderFrame clears hiddenFlag on its next frame.
            GameCanvas.setHiddenFlag(this.canvas, true);
            this.canvas.stopMusic();
        }

    }

    /**
     * Releases nothing: the media player is neither stopped nor closed here, and the frame
     * thread's loop has no exit condition.
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Holds the whole game: the frame loop in run, drawing and rules in renderFrame, key handlers
     * that edit the shared fields, and loaders that fill the stage arrays. Game positions are
     * logical units that become pixels by multiplying by 3/2 and adding originX and originY, which
     * place a 180 by 180 pixel play area on the screen. The visible road rows run from logical y 0
     * to about 120, which is 180 pixels.
     */
    private class GameCanvas extends Canvas implements Runnable {
        private long randomSeed;
        /**
         * True from construction until paint first runs. paint uses it to capture the Graphics
         * object once, and the MIDlet uses it to decide whether the frame thread still has to be
         * started.
         */
        private boolean initialized = true;
        /**
         * The Graphics captured on the first paint call. Every later frame draws through this same
         * object, not through the one each later paint call receives.
         */
        private Graphics graphics;
        /**
         * Pixel offset of the play area from the screen's left edge: half of the spare width, or 0
         * when the screen is narrower than 180 pixels. A 240-pixel-wide screen gives 30.
         */
        private int originX;
        private int originY;
        private int[] flags = new int[29];
        /**
         * Image cache indexed by resource number: slot n holds /n.png, with one-digit numbers
         * padded to two digits. Slots fill lazily through loadImage or in bulk through
         * loadStageImages, and groups of them are set back to null to free memory before other
         * screens load theirs.
         */
        private Image[] images = new Image[112];
        /**
         * Set when the countdown ends so the first driving frame starts the speed track once; the
         * driving state clears it right after.
         */
        private boolean musicRestart = false;
        /**
         * Path of the last track handed to playMidi; it is recorded even when music is switched
         * off.
         */
        private String currentMusic;
        private Player player;
        private boolean restartRequested = false;
        /**
         * Current screen or phase, switched on in renderFrame. It starts at 105, the splash
         * screen, which hands on to 104 for the logo, 103 for the first image load, then 1 and the
         * main menu in state 2.
         */
        private short gameState = 105;
        /**
         * Left edge of the player's car in logical units. Loading step 8 sets it 5 units right of
         * the first road piece's left edge, and steering moves it 3 units per frame.
         */
        private short playerX = 40;
        /**
         * Where the car is put when a crash finishes. updateSegmentCollision sets it to the middle
         * of the road band minus 5, and a type-19 object sets it to the spot beside that object.
         */
        private short targetX;
        /**
         * Top of the player's car in logical units. It stays at 85 while driving, which is the row
         * updateSegmentCollision tests, and only rises, by 8 per frame, during the finish run.
         */
        private short playerY = 85;
        /**
         * Set on key press and cleared on release, so steering repeats on every frame while the
         * key stays down.
         */
        private boolean leftHeld = false;
        private boolean rightHeld = false;
        /**
         * Set when another car bumps the player from the right. Each driving frame it then pushes
         * the car 2 units left and costs 2 speed, until speed reaches 0, steering clears it, or
         * rightHit is set too.
         */
        private boolean leftHit = false;
        private boolean rightHit = false;
        private boolean fireHeld = false;
        /**
         * One row per road piece from the stage file: column 0 left x, 1 y (negated on load), 2
         * width, 3 length, 4 shape type, 5 sideways shift across the piece. A piece's screen y is
         * column 1 plus scrollOffset, so rows start above the view and move down as scrollOffset
         * grows.
         */
        private short[][] roadSegments;
        /**
         * Distance the road has scrolled, added to every piece's y. It grows by speed / 4 + 3 on a
         * normal driving frame, so at the top speed of 32 it gains 11 per frame.
         */
        private short scrollOffset = 0;
        /**
         * Written by drawCars as the opposite of obstacleHit on frames when the first object of
         * the window is outside the view.
         */
        private boolean crashed = true;
        /**
         * Driving speed from 0 up to speedCap. It sets how far the road and the objects move on
         * each frame of state 7.
         */
        private short speed = 0;
        /**
         * Either 16 or 32. Before the first gear change the driving state sets it itself; once
         * speed first reaches 16, gearShifted is set, the cap becomes 32, and from then on UP and
         * DOWN switch between the two values.
         */
        private short speedCap = 16;
        /**
         * Added to every object's stored y. While moving it grows more slowly than scrollOffset,
         * so objects drift down the screen slower than the road. While stopped, braking, crashed
         * or finished it shrinks, so objects move up the screen away from the player.
         */
        private short worldOffset = 0;
        /**
         * Set by leaving the road or touching a type-19 object, and cleared only after the crash
         * animation and ten recovery frames in state 21. While it is set the car is stopped and
         * cannot steer.
         */
        private boolean obstacleHit = false;
        /**
         * Counts the recovery frames in state 21 after a crash; at 10 driving resumes.
         */
        private short hitTimer = 0;
        private boolean finished = false;
        /**
         * Frames into the crash animation; the value 18 ends it.
         */
        private short crashFrame = 0;
        /**
         * Type code of each scripted object. The same number is the image index it is drawn with
         * and selects its behaviour in handleCarObject.
         */
        private short[] carTypes;
        /**
         * Maps a frame number to a car image index. Every entry equals its position; frame 0 is
         * the normal sprite, 1 and 7 are set on bumps, and a spin cycles through all eight.
         */
        private short[] carFrames = new short[]{0, 1, 2, 3, 4, 5, 6, 7};
        private short carFrame = 0;
        /**
         * obstacleX, obstacleY, obstacleScreenX and carTypes are parallel arrays with one entry per
         * scripted object.
         */
        private short[] obstacleX;
        /**
         * Object y in road coordinates, negated on load; its screen y is this value plus
         * worldOffset.
         */
        private short[] obstacleY;
        /**
         * Screen x of each object, recomputed each frame by alignObstacle from obstacleX and the
         * road piece under the object. resetCarOffsets sets every entry to 0, and its length is
         * the object count used by drawCars.
         */
        private short[] obstacleScreenX;
        /**
         * Set when the player steers into a bump. While set, the sprite cycles through the eight
         * car frames and the left and right keys are ignored; it clears when the bump has cost all
         * the speed.
         */
        private boolean spinning = false;
        private short spinFrame = 0;
        /**
         * Number of rows in roadSegments, read from one unsigned byte, so 0 to 255.
         */
        private int stageLength = 0;
        /**
         * Asks the driving state to resume music on the first frame with speed above 0. It is set
         * after a pause, a crash, a stop while braking and at the end of each results screen.
         */
        private boolean pendingStart = false;
        private boolean turboUnlocked = false;
        /**
         * First of the three road pieces drawRoad handles. Stage 1 starts it at 3, and drawRoad
         * draws pieces 0 to 2 through a separate block while piece 1 is still near the view.
         */
        private int segIndex = 3;
        /**
         * First of the six objects drawCars handles. It moves on by one when that object's y
         * passes 120.
         */
        private int objIndex = 0;
        /**
         * Counts rendered frames while not paused and doubles as a per-state timer: states set it
         * to 0 when they start timing, and stage loading uses its values as step numbers.
         */
        private int frameCounter = 0;
        /**
         * frameCounter at the moment the finish run ended. The results screen subtracts it from
         * frameCounter to number its loading steps 1 to 11.
         */
        private int finishFrame = 0;
        /**
         * Driving frames in the current stage, shown as tenths of a second: 1234 is displayed as
         * 02:03.4.
         */
        private int stageTime = 0;
        /**
         * Sum of stageTime over the run. It is reset only when stage 1 starts.
         */
        private int totalTime = 0;
        /**
         * Scratch values for the time display. Each holds a digit plus 32, because the displays
         * draw digit n with image 32 + n.
         */
        private int tenthsDigit = 0;
        private int secondLow = 0;
        private int secondHigh = 0;
        private int seconds = 0;
        private int minutes = 0;
        private int minuteLow = 0;
        private int minuteHigh = 0;
        /**
         * Frames of contact with a pickup (type 15). It and pickupTaken are reset in drawCars once
         * no type-15 object is among the six in the window, so the next pickup can pay its bonus.
         */
        private int pickupTicks = 0;
        private boolean pickupTaken = false;
        /**
         * Share of the stage's time budget used, from 0 to 840. The lower bar in the side panel
         * shows what remains.
         */
        private int timeUsed = 0;
        private boolean timeUp = false;
        /**
         * Shared counter. While driving it counts frames of a bump or spin; on the game-over
         * screen it counts frames up to 64, and the fire key checks it there.
         */
        private int turnCounter = 0;
        /**
         * Frames since the finish line was reached; the value 1 starts the bonus tune.
         */
        private int finishTicks = 0;
        /**
         * Frames of contact with the current pickup; 0 means no contact has happened yet.
         */
        private int hitCounter = 0;
        /**
         * True while fire is held during normal driving. The driving state then takes one from
         * speed on each frame.
         */
        private boolean brakeHeld = false;
        private boolean paused = false;
        /**
         * How far stage 1's grid cars have slid up since driving began, 10 units per frame.
         */
        private int slideY = 0;
        /**
         * Current stage, 1 to 6. Loading step 1 raises it after a completed stage, and the value 7
         * means the last stage is done.
         */
        private int stage = 1;
        /**
         * Set on the results screen after a finish; loading step 1 only advances the stage while
         * it is set.
         */
        private boolean stageComplete = false;
        /**
         * Race position, starting at 40. Passing a type-14 car lowers it by one and being passed
         * back raises it again; renderFrame keeps it at least 1.
         */
        private int rank = 40;
        /**
         * Frames since the last pass of a type-14 car. A pass only lowers rank while this is 0,
         * and it returns to 0 when a type-14 object reaches y 120 or the pass is undone.
         */
        private int rankTicks = 0;
        /**
         * Set to -1 right after a pass and counted up while the object is ahead again, so a pass
         * is undone once. handleCarObject sets it to 0 for any object outside its visible range.
         */
        private int rankDelta = 0;
        private int score = 0;
        /**
         * Best score, read from the record store in state 1 and written whenever a run beats it.
         */
        private int hiScore;
        /**
         * Best (lowest) rank, read from the record store in state 1; a stored 0 becomes 40.
         */
        private int bestRank;
        /**
         * Becomes true the first time speed reaches 16 and never returns to false. After that, the
         * driving state no longer sets the cap and UP and DOWN do.
         */
        private boolean gearShifted = false;
        /**
         * Main menu column, 0 or 1, flipped by LEFT and RIGHT. The cursor is drawn at pixel x 28 +
         * 60 * menuRow.
         */
        private int menuRow;
        /**
         * Main menu row, 0 or 1, flipped by UP and DOWN. The cursor is drawn at pixel y 98 + 30 *
         * menuCol.
         */
        private int menuCol;
        /**
         * Counts game-over frames; the title image shows on 6 of every 10.
         */
        private int blinkCounter = 0;
        private boolean passedCheckpoint = false;
        /**
         * Music switch from the options screen. With it off, playMidi plays nothing and stopMusic
         * and resumeMusic do nothing.
         */
        private boolean musicOn = true;
        /**
         * Set when the host hides or pauses the game during driving; renderFrame clears it once
         * paused is false again.
         */
        private boolean hiddenByHost = false;
        /**
         * Frames shown after the last stage is done, before returning to the menu.
         */
        private short stageTimer = 0;
        private boolean canPause = true;
        private boolean pauseRequested = false;
        /**
         * Set by key code -7 while driving or paused. In the driving branch it is turned into a
         * pause in the same key event.
         */
        private boolean exitPending = false;
        /**
         * Frames of contact with a type-22 object, cleared once the car leaves its vertical band.
         */
        private int hitCount = 0;
        /**
         * True while the car touches a pickup outside a crash; cleared once the car leaves the
         * pickup's vertical band.
         */
        private boolean wasHit = false;
        private boolean soundOn = true;
        /**
         * Frames on the results screen after a finish; above 64 the next stage starts.
         */
        private int endTicks = 0;
        /**
         * True after the pause menu resumes play, false after it returns to the menu.
         */
        private boolean resumeFlag = false;
        /**
         * Set when the host hides or pauses the game during driving; the next frame clears it.
         */
        private boolean hiddenFlag = false;
        private long frameEnd;
        private long frameStart;
        /**
         * Set by the quit menu item; run then calls notifyDestroyed after the next repaint.
         */
        private boolean quitRequested = false;
        /**
         * Logical y at which the help page image is drawn; leaving the help or records screen sets
         * it to 0.
         */
        private int scrollTarget;
        /**
         * Options cursor: 0 is the music toggle, 1 returns to the menu.
         */
        private int optionIndex;
        /**
         * When set, run skips serviceRepaints. Every assignment to it stores false.
         */
        private boolean loadingFlag = false;
        /**
         * Frame count for the splash and logo screens; the logo screen starts it again from 0.
         */
        private int splashStep;
        private Image[] logoImages;
        private Image carrierImage;
        private Image spImage;
        /**
         * Set when the finish tune starts and cleared when a stage begins driving.
         */
        private boolean finishedFlag;
        /**
         * Which help page is shown: false for image 110, true for image 111.
         */
        private boolean secondPage;
        /**
         * Pause menu cursor: 0 resumes, 1 ends the run and returns to the main menu through state
         * 1.
         */
        private int pauseMenuIndex;
        /**
         * Descriptor property read by the constructor; without it the MIDlet is asked to end.
         */
        private String mediaPrice;
        private String vendor;
        /**
         * The enclosing MIDlet, used by run to end the application.
         */
        private final roadfighter owner;

        /**
         * Draws image index at logical (x, y) inside the play area, scaled by 3/2, and loads the
         * image on first use. For example, (40, 85) lands at originX + 60, originY + 127.
         */
        public void drawScaledImage(int index, int x, int y) {
            if (this.images[index] == null) {
                loadImage(index);
            }

            this.graphics.drawImage(this.images[index], this.originX + x * 3 / 2, this.originY + y * 3 / 2, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * Same lazy load as drawScaledImage, but x and y are pixels inside the play area and are
         * not scaled. Menu parts and side panel pieces laid out in pixels use this.
         */
        public void drawImageAt(int index, int x, int y) {
            if (this.images[index] == null) {
                loadImage(index);
            }

            this.graphics.drawImage(this.images[index], this.originX + x, this.originY + y, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * Builds the resource name from the index, padding one-digit numbers: 5 gives /05.png, 68
         * gives /68.png and 103 gives /103.png. Any failure is swallowed and the slot stays null,
         * so the next draw of that index tries to load it again.
         */
        public void loadImage(int index) {
            String name = "";

            try {
                if (index < 10) {
                    name = "0" + index;
                } else {
                    name = "" + index;
                }

                name = "/" + name + ".png";
                this.images[index] = Image.createImage(name);
            } catch (Exception e) {
            }

        }

        /**
         * Reads or writes a non-negative value of up to 24 bits as one 3-byte record, low byte
         * first: saving 123456, hex 01E240, stores 40, E2, 01. On load, any failure, including a
         * store that has no record yet, leaves value unchanged, so the argument acts as the
         * default; callers pass 0. On save, bits above the lowest 24 are dropped and the value
         * passed in is returned.
         */
        public int accessIntRecord(boolean load, String storeName, int value) {
            try {
                byte[] data;
                if (load) {
                    data = loadRecord(storeName);
                    // The masks undo sign extension: byte E2 reads as -30, -30 << 8 is FFFFE200,
                    // and masking with FF00 keeps E200. So bytes 40, E2, 01 rebuild 123456.
                    value = data[0] & 255 | data[1] << 8 & 65280 | data[2] << 16 & 16711680;
                } else {
                    data = new byte[3];
                    data[0] = (byte) (value & 255);
                    data[1] = (byte) (value >> 8 & 255);
                    data[2] = (byte) (value >> 16 & 255);
                    saveRecord(storeName, data, 3);
                }
            } catch (Exception e) {
            }

            return value;
        }

        /**
         * Draws one road piece given in logical units, shaped by type: 0 and 1 straight, 2 and 4
         * widening or narrowing on one side, 6 and 7 sliding left or right at constant width, 8
         * and 9 sliding with extra lane lines, 10 and 11 widening or narrowing on both sides;
         * other types draw nothing. The caller sets the road grey first, and stripes use the
         * off-white set inside. A piece is skipped when its bottom is above the view or its top is
         * below y 120.
         */
        public void drawRoadSegment(short x, short y, short length, short width, short type, short shift) {
            short row;
            if (y + length >= 0 && y <= 120) {
                switch (type) {
                    case 0:
                        // The fill runs 3 units past length, so it overlaps the top of the piece
                        // below it in the drawing and leaves no gap between them.
                        this.graphics.fillRect(this.originX + x * 3 / 2, this.originY + y * 3 / 2, width * 3 / 2, (length + 3) * 3 / 2);
                        this.graphics.setColor(250, 250, 240);
                        // Solid centre line along the whole piece, 3 pixels wide; unlike the grey
                        // fill it is not extended past length.
                        this.graphics.fillRect(this.originX + (x + width / 2) * 3 / 2, this.originY + y * 3 / 2, 3, length * 3 / 2);
                        // Pieces narrower than 80 units get dashed lines at a quarter and three
                        // quarters of the width; wider ones get four, at a sixth, a third, two
                        // thirds and five sixths. One dash, 12 pixels tall, is drawn per full 20
                        // units of length, so a 100-unit piece gets dashes at y, y + 20 up to y +
                        // 80.
                        if (width < 80) {
                            for (row = 0; row < length / 20; ++row) {
                                this.graphics.fillRect(this.originX + (x + width / 4) * 3 / 2, this.originY + (y + row * 20) * 3 / 2, 3, 12);
                                this.graphics.fillRect(this.originX + (x + width / 2 + width / 4) * 3 / 2, this.originY + (y + row * 20) * 3 / 2, 3, 12);
                            }
                        } else {
                            for (row = 0; row < length / 20; ++row) {
                                this.graphics.fillRect(this.originX + (x + width / 6) * 3 / 2, this.originY + (y + row * 20) * 3 / 2, 3, 12);
                                this.graphics.fillRect(this.originX + (x + width * 1 / 3) * 3 / 2, this.originY + (y + row * 20) * 3 / 2, 3, 12);
                                this.graphics.fillRect(this.originX + (x + width * 2 / 3) * 3 / 2, this.originY + (y + row * 20) * 3 / 2, 3, 12);
                                this.graphics.fillRect(this.originX + (x + width * 5 / 6) * 3 / 2, this.originY + (y + row * 20) * 3 / 2, 3, 12);
                            }
                        }

                        // Scenery depends on stage and on where the piece sits. In stage 1 a piece
                        // ending at or left of x 105 gets decor types 2 and 0, and one starting at
                        // x 35 or more gets type 3. Most decor calls pass 0 as the x, so those
                        // sprites sit in fixed columns.
                        if (this.stage == 1) {
                            if (x + width <= 105) {
                                this.drawRoadDecor(0, y, length, width, 2);
                                this.drawRoadDecor(0, y, length, width, 0);
                            } else if (x >= 35) {
                                this.drawRoadDecor(0, y, length, width, 3);
                            }
                        } else if (this.stage == 2) {
                            this.drawRoadDecor(0, y, length, width, 4);
                        } else if (this.stage == 3) {
                            // In stage 3, a piece whose top lies between the current y of rows 46
                            // and 24 gets decor type 8, placed against the piece's own edges; any
                            // other gets type 7.
                            if (y <= this.roadSegments[24][1] + this.scrollOffset && y >= this.roadSegments[46][1] + this.scrollOffset) {
                                this.drawRoadDecor(x, y, length, width, 8);
                            } else {
                                this.drawRoadDecor(x, y, length, width, 7);
                            }
                        } else if (this.stage == 4) {
                            if (x >= 40) {
                                this.drawRoadDecor(0, y, length, width, 9);
                            } else if (x + width <= 80) {
                                this.drawRoadDecor(0, y, length, width, 10);
                            }
                        } else if (this.stage == 5) {
                            if (x >= 30) {
                                this.drawRoadDecor(0, y, length, width, 12);
                            }
                        } else if (this.stage == 6) {
                            if (x >= 40) {
                                this.drawRoadDecor(0, y, length, width, 13);
                            } else if (x + width <= 90) {
                                this.drawRoadDecor(90, y, length, width, 13);
                            }

                            if (x < 40) {
                                this.drawRoadDecor(0, y, length, width, 14);
                            }
                        }
                        break;
                    // Straight piece without a solid centre: one dashed line in the middle, or, in
                    // stages 2 and 5, two dashed lines at a third and two thirds of the width.
                    case 1:
                        this.graphics.fillRect(this.originX + x * 3 / 2, this.originY + y * 3 / 2, width * 3 / 2, (length + 3) * 3 / 2);
                        this.graphics.setColor(250, 250, 240);
                        if (this.stage != 2 && this.stage != 5) {
                            for (row = 0; row < length / 20; ++row) {
                                this.graphics.fillRect(this.originX + (x + width / 2) * 3 / 2, this.originY + (y + row * 20) * 3 / 2, 3, 12);
                            }
                        } else if (this.stage == 2 || this.stage == 5) {
                            for (row = 0; row < length / 20; ++row) {
                                this.graphics.fillRect(this.originX + (x + width / 3) * 3 / 2, this.originY + (y + row * 20) * 3 / 2, 3, 12);
                                this.graphics.fillRect(this.originX + (x + width * 2 / 3) * 3 / 2, this.originY + (y + row * 20) * 3 / 2, 3, 12);
                            }
                        }

                        if (this.stage == 1) {
                            this.drawRoadDecor(0, y, length, width, 1);
                        } else if (this.stage == 2) {
                            if (x >= 45) {
                                this.drawRoadDecor(0, y, length, width, 5);
                            } else if (x + width <= 70) {
                                this.drawRoadDecor(0, y, length, width, 6);
                            }
                        } else if (this.stage == 4) {
                            if (x + width <= 40) {
                                this.drawRoadDecor(0, y, length, width, 11);
                            }
                        } else if (this.stage == 5 && x >= 30) {
                            this.drawRoadDecor(0, y, length, width, 12);
                        }
                        break;
                    // Widening piece, drawn as bands 8 units (12 pixels) tall. Band row moves its
                    // left edge left and grows its width by row * shift * 8 / length, so the last
                    // band is about shift wider: with shift 20 and length 80, band 5 starts 10
                    // units further left and is 10 wider. The loop runs to length / 8 inclusive,
                    // so the bands cover 8 units past length. Dashes appear on even bands only.
                    case 2:
                        for (row = 0; row <= length / 8; ++row) {
                            this.graphics.setColor(186, 186, 179);
                            this.graphics.fillRect(this.originX + (x - row * shift * 8 / length) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, (width + row * shift * 8 / length) * 3 / 2, 12);
                            this.graphics.setColor(250, 250, 240);
                            if (this.stage != 2 && this.stage != 5) {
                                if (row % 2 < 1) {
                                    this.graphics.fillRect(this.originX + (x + width / 2) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                }
                            } else if (this.stage == 2 || this.stage == 5) {
                                if (row % 2 < 1) {
                                    this.graphics.fillRect(this.originX + (x + width / 3) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                    this.graphics.fillRect(this.originX + (x + width * 2 / 3) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                }
                            }
                        }
                        break;
                    // Narrowing mirror of type 2: the left edge moves right and the width shrinks
                    // by the same per-band amount, so the right edge stays put. The centre dash
                    // sits midway across the final narrow part, at x + shift + (width - shift) /
                    // 2, on every even band.
                    case 4:
                        for (row = 0; row <= length / 8; ++row) {
                            this.graphics.setColor(186, 186, 179);
                            this.graphics.fillRect(this.originX + (x + row * shift * 8 / length) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, (width - row * shift * 8 / length) * 3 / 2, 12);
                            this.graphics.setColor(250, 250, 240);
                            if (this.stage != 2 && this.stage != 5) {
                                if (row % 2 < 1) {
                                    this.graphics.fillRect(this.originX + (x + shift + (width - shift) / 2) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                }
                            } else if (this.stage == 2 || this.stage == 5) {
                                if (row % 2 < 1) {
                                    this.graphics.fillRect(this.originX + (x + width / 2) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                    this.graphics.fillRect(this.originX + (x + width * 3 / 4) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                }
                            }
                        }
                        break;
                    // Slides left at constant width: each band's left edge is x - row * shift * 8
                    // / length and the dashes move with it. In stage 2 the decor is split into two
                    // runs 120 units apart vertically, the first at the left and the second at x
                    // 90.
                    case 6:
                        if (this.stage == 2) {
                            this.drawRoadDecor(0, y, length - 120, width, 4);
                            this.drawRoadDecor(90, y + 120, length - 120, width, 4);
                        }

                        for (row = 0; row <= length / 8; ++row) {
                            this.graphics.setColor(186, 186, 179);
                            this.graphics.fillRect(this.originX + (x - row * shift * 8 / length) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, width * 3 / 2, 12);
                            this.graphics.setColor(250, 250, 240);
                            if (this.stage != 2 && this.stage != 5) {
                                if (row % 2 < 1) {
                                    this.graphics.fillRect(this.originX + (x - row * shift * 8 / length + width / 2) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                }
                            } else if (this.stage == 2 || this.stage == 5) {
                                if (row % 2 < 1) {
                                    this.graphics.fillRect(this.originX + (x - row * shift * 8 / length + width / 3) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                    this.graphics.fillRect(this.originX + (x - row * shift * 8 / length + width * 2 / 3) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                }
                            }
                        }
                        break;
                    // Slides right at constant width, the mirror of type 6; in stage 2 its two
                    // decor runs are swapped, with the lower run at the left.
                    case 7:
                        if (this.stage == 2) {
                            this.drawRoadDecor(0, y + 120, length - 120, width, 4);
                            this.drawRoadDecor(90, y, length - 120, width, 4);
                        }

                        for (row = 0; row <= length / 8; ++row) {
                            this.graphics.setColor(186, 186, 179);
                            this.graphics.fillRect(this.originX + (x + row * shift * 8 / length) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, width * 3 / 2, 12);
                            this.graphics.setColor(250, 250, 240);
                            if (this.stage != 2 && this.stage != 5) {
                                if (row % 2 < 1) {
                                    this.graphics.fillRect(this.originX + (x + row * shift * 8 / length + width / 2) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                }
                            } else if ((this.stage == 2 || this.stage == 5) && row % 2 < 1) {
                                this.graphics.fillRect(this.originX + (x + row * shift * 8 / length + width / 3) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                this.graphics.fillRect(this.originX + (x + row * shift * 8 / length + width * 2 / 3) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                            }
                        }
                        break;
                    // Wide piece sliding left: a solid centre stripe on every band and dashed
                    // quarter lines on even bands, all shifted with the band. Stage 1 adds decor
                    // type 4.
                    case 8:
                        for (row = 0; row <= length / 8; ++row) {
                            this.graphics.setColor(186, 186, 179);
                            this.graphics.fillRect(this.originX + (x - row * shift * 8 / length) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, width * 3 / 2, 12);
                            this.graphics.setColor(250, 250, 240);
                            this.graphics.fillRect(this.originX + (x - row * shift * 8 / length + width / 2) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                            if (row % 2 < 1) {
                                this.graphics.fillRect(this.originX + (x - row * shift * 8 / length + width / 4) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                this.graphics.fillRect(this.originX + (x - row * shift * 8 / length + width / 2 + width / 4) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                            }
                        }

                        if (this.stage == 1) {
                            this.drawRoadDecor(0, y, length, width, 4);
                        }
                        break;
                    // Wide piece sliding right, the mirror of type 8.
                    case 9:
                        for (row = 0; row <= length / 8; ++row) {
                            this.graphics.setColor(186, 186, 179);
                            this.graphics.fillRect(this.originX + (x + row * shift * 8 / length) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, width * 3 / 2, 12);
                            this.graphics.setColor(250, 250, 240);
                            this.graphics.fillRect(this.originX + (x + row * shift * 8 / length + width / 2) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                            if (row % 2 < 1) {
                                this.graphics.fillRect(this.originX + (x + row * shift * 8 / length + width / 4) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                this.graphics.fillRect(this.originX + (x + row * shift * 8 / length + width / 2 + width / 4) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                            }
                        }

                        if (this.stage == 1) {
                            this.drawRoadDecor(0, y, length, width, 4);
                        }
                        break;
                    // Widens on both sides. The first band is drawn at exactly x and width; from
                    // the second on, the left edge moves left by row * shift * 8 / length and the
                    // width grows by (row - 1) * 2 * shift * 8 / length. In stages 4 and 6 extra
                    // lane dashes are placed against the final span, starting at x - shift and
                    // width + 2 * shift wide, and in stage 4 only on the lower half of the bands.
                    case 10:
                        for (row = 0; row <= length / 8; ++row) {
                            this.graphics.setColor(186, 186, 179);
                            if (row != 0) {
                                this.graphics.fillRect(this.originX + (x - row * shift * 8 / length) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, (width + (row - 1) * shift * 8 * 2 / length) * 3 / 2, 12);
                            } else {
                                this.graphics.fillRect(this.originX + x * 3 / 2, this.originY + y * 3 / 2, width * 3 / 2, 12);
                            }

                            this.graphics.setColor(250, 250, 240);
                            this.graphics.fillRect(this.originX + (x - row * shift * 8 / length + (width + (row - 1) * shift * 8 * 2 / length) / 2) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                            if (this.stage == 4 && row > length / 16 && row % 2 < 1) {
                                this.graphics.fillRect(this.originX + (x - shift + (width + shift * 2) / 4) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                this.graphics.fillRect(this.originX + (x - shift + (width + shift * 2) * 3 / 4) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                            }

                            if (this.stage == 6) {
                                if (row > length / 16 && row % 2 < 1) {
                                    this.graphics.fillRect(this.originX + (x - shift + (width + shift * 2) / 6) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                    this.graphics.fillRect(this.originX + (x - shift + (width + shift * 2) * 5 / 6) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                }

                                if (row % 2 < 1) {
                                    this.graphics.fillRect(this.originX + (x - shift + (width + shift * 2) / 3) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                    this.graphics.fillRect(this.originX + (x - shift + (width + shift * 2) * 2 / 3) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                }
                            }
                        }
                        break;
                    // Narrows on both sides, the mirror of type 10: the left edge moves right as
                    // the width shrinks. The extra lane dashes in stages 4 and 6 use the starting
                    // width and, in stage 4, only the upper half of the bands.
                    case 11:
                        for (row = 0; row <= length / 8; ++row) {
                            this.graphics.setColor(186, 186, 179);
                            if (row != 0) {
                                this.graphics.fillRect(this.originX + (x + row * shift * 8 / length) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, (width - (row - 1) * shift * 8 * 2 / length) * 3 / 2, 12);
                            } else {
                                this.graphics.fillRect(this.originX + x * 3 / 2, this.originY + y * 3 / 2, width * 3 / 2, 12);
                            }

                            this.graphics.setColor(250, 250, 240);
                            this.graphics.fillRect(this.originX + (x + row * shift * 8 / length + (width - (row - 1) * shift * 8 * 2 / length) / 2) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                            if (this.stage == 4 && row < length / 16 && row % 2 < 1) {
                                this.graphics.fillRect(this.originX + (x + width / 4) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                this.graphics.fillRect(this.originX + (x + width * 3 / 4) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                            }

                            if (this.stage == 6) {
                                if (row < length / 16 && row % 2 < 1) {
                                    this.graphics.fillRect(this.originX + (x + width / 6) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                    this.graphics.fillRect(this.originX + (x + width * 5 / 6) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                }

                                if (row % 2 < 1) {
                                    this.graphics.fillRect(this.originX + (x + width / 3) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                    this.graphics.fillRect(this.originX + (x + width * 2 / 3) * 3 / 2, this.originY + (y + row * 8) * 3 / 2, 3, 12);
                                }
                            }
                        }
                }
            }

        }

        /**
         * Tests the player's car against one road piece at the fixed row y 85. If the car's left
         * edge is left of the road, or lies more than width - 9 right of the road's left edge, it
         * sets obstacleHit and stores in targetX the middle of that road row minus 5. For a type-0
         * piece at x 30 and width 60, playerX 25 or 82 both hit and both give targetX 55. It never
         * clears obstacleHit, and types without a case never collide.
         */
        public void updateSegmentCollision(short x, short y, short length, short width, short type, short shift) {
            short row;
            if (y + length >= -10 && y <= 130) {
                switch (type) {
                    case 0:
                        // On straight pieces the edges are the same all the way down, so the only
                        // vertical test is whether row 85 falls within the piece.
                        if (y <= 85 && y + length >= 85) {
                            if (this.playerX < x) {
                                this.targetX = (short) (x + width / 2 - 5);
                                this.obstacleHit = true;
                            } else if (this.playerX > x + width - 9) {
                                this.targetX = (short) (x + width / 2 - 5);
                                this.obstacleHit = true;
                            }
                        }
                        break;
                    case 1:
                        if (y <= 85 && y + length >= 85) {
                            if (this.playerX < x) {
                                this.targetX = (short) (x + width / 2 - 5);
                                this.obstacleHit = true;
                            } else if (this.playerX > x + width - 9) {
                                this.targetX = (short) (x + width / 2 - 5);
                                this.obstacleHit = true;
                            }
                        }
                        break;
                    case 2:
                        // Shaped pieces test only the 8-unit band that contains row 85, using that
                        // band's moved edges. When a band boundary is exactly at 85, two bands
                        // match and both are tested, so the second can overwrite targetX.
                        for (row = 0; row <= length / 8; ++row) {
                            if (y + row * 8 <= 85 && y + (row + 1) * 8 >= 85) {
                                if (this.playerX < x - row * shift * 8 / length) {
                                    this.targetX = (short) (x - row * shift * 8 / length + (width + row * shift * 8 / length) / 2 - 5);
                                    this.obstacleHit = true;
                                } else if (this.playerX > x - row * shift * 8 / length + width + row * shift * 8 / length - 9) {
                                    this.targetX = (short) (x - row * shift * 8 / length + (width + row * shift * 8 / length) / 2 - 5);
                                    this.obstacleHit = true;
                                }
                            }
                        }
                        break;
                    case 4:
                        for (row = 0; row <= length / 8; ++row) {
                            if (y + row * 8 <= 85 && y + (row + 1) * 8 >= 85) {
                                if (this.playerX < x + row * shift * 8 / length) {
                                    this.targetX = (short) (x + row * shift * 8 / length + (width - row * shift * 8 / length) / 2 - 5);
                                    this.obstacleHit = true;
                                } else if (this.playerX > x + row * shift * 8 / length + width - row * shift * 8 / length - 9) {
                                    this.targetX = (short) (x + row * shift * 8 / length + (width - row * shift * 8 / length) / 2 - 5);
                                    this.obstacleHit = true;
                                }
                            }
                        }
                        break;
                    case 6:
                        for (row = 0; row <= length / 8; ++row) {
                            if (y + row * 8 <= 85 && y + (row + 1) * 8 >= 85) {
                                if (this.playerX < x - row * shift * 8 / length) {
                                    this.targetX = (short) (x - row * shift * 8 / length + width / 2 - 5);
                                    this.obstacleHit = true;
                                } else if (this.playerX > x - row * shift * 8 / length + width - 9) {
                                    this.targetX = (short) (x - row * shift * 8 / length + width / 2 - 5);
                                    this.obstacleHit = true;
                                }
                            }
                        }
                        break;
                    case 7:
                        for (row = 0; row <= length / 8; ++row) {
                            if (y + row * 8 <= 85 && y + (row + 1) * 8 >= 85) {
                                if (this.playerX < x + row * shift * 8 / length) {
                                    this.targetX = (short) (x + row * shift * 8 / length + width / 2 - 5);
                                    this.obstacleHit = true;
                                } else if (this.playerX > x + row * shift * 8 / length + width - 9) {
                                    this.targetX = (short) (x + row * shift * 8 / length + width / 2 - 5);
                                    this.obstacleHit = true;
                                }
                            }
                        }
                        break;
                    case 8:
                        for (row = 0; row <= length / 8; ++row) {
                            if (y + row * 8 <= 85 && y + (row + 1) * 8 >= 85) {
                                if (this.playerX < x - row * shift * 8 / length) {
                                    this.targetX = (short) (x - row * shift * 8 / length + width / 2 - 5);
                                    this.obstacleHit = true;
                                } else if (this.playerX > x - row * shift * 8 / length + width - 9) {
                                    this.targetX = (short) (x - row * shift * 8 / length + width / 2 - 5);
                                    this.obstacleHit = true;
                                }
                            }
                        }
                        break;
                    case 9:
                        for (row = 0; row <= length / 8; ++row) {
                            if (y + row * 8 <= 85 && y + (row + 1) * 8 >= 85) {
                                if (this.playerX < x + row * shift * 8 / length) {
                                    this.targetX = (short) (x + row * shift * 8 / length + width / 2 - 5);
                                    this.obstacleHit = true;
                                } else if (this.playerX > x + row * shift * 8 / length + width - 9) {
                                    this.targetX = (short) (x + row * shift * 8 / length + width / 2 - 5);
                                    this.obstacleHit = true;
                                }
                            }
                        }
                        break;
                    case 10:
                        for (row = 0; row <= length / 8; ++row) {
                            if (y + row * 8 <= 85 && y + (row + 1) * 8 >= 85) {
                                // Type 10 moves the left edge by half the per-band growth, so here
                                // the band widens evenly on both sides: with a growth of 10, the
                                // left edge moves 5 left and the right edge 5 right. Type 11
                                // narrows by the same rule in reverse.
                                if (this.playerX < x - row * shift * 8 / length / 2) {
                                    this.targetX = (short) (x - row * shift * 8 / length / 2 + (width + row * shift * 8 / length) / 2 - 5);
                                    this.obstacleHit = true;
                                } else if (this.playerX > x - row * shift * 8 / length / 2 + (width + row * shift * 8 / length) - 9) {
                                    this.targetX = (short) (x - row * shift * 8 / length / 2 + (width + row * shift * 8 / length) / 2 - 5);
                                    this.obstacleHit = true;
                                }
                            }
                        }
                        break;
                    case 11:
                        for (row = 0; row <= length / 8; ++row) {
                            if (y + row * 8 <= 85 && y + (row + 1) * 8 >= 85) {
                                if (this.playerX < x + row * shift * 8 / length / 2) {
                                    this.targetX = (short) (x + row * shift * 8 / length / 2 + (width - row * shift * 8 / length) / 2 - 5);
                                    this.obstacleHit = true;
                                } else if (this.playerX > x + row * shift * 8 / length / 2 + (width - row * shift * 8 / length) - 9) {
                                    this.targetX = (short) (x + row * shift * 8 / length / 2 + (width - row * shift * 8 / length) / 2 - 5);
                                    this.obstacleHit = true;
                                }
                            }
                        }
                }
            }

        }

        /**
         * Runs one object for this frame: collision with the player, its push or slowdown, score,
         * sideways drift, rank changes, and drawing with the image whose index equals type. objX
         * and objY are screen positions in logical units, and index points into obstacleX; only
         * the drifting types 14, 16, 17 and 18 use it. Outside y -10 to 130 nothing happens except
         * that rankDelta is reset. Types without a case are neither tested nor drawn.
         */
        public void handleCarObject(short type, short objX, short objY, short heroX, short heroY, int index) {
            if (objY >= -10 && objY <= 130) {
                // A type-14 object at or below y 120 clears rankTicks, so the next type-14 pass
                // can lower the rank again.
                if (objY >= 120 && type == 14) {
                    this.rankTicks = 0;
                }

                switch (type) {
                    case 13:
                        // Bumps need vertical overlap within 11 units. If the player's left edge
                        // lies within the object's 8 units, the car jumps to objX + 10 and
                        // rightHit keeps pushing it right; if its right edge lies within them, it
                        // jumps to objX - 10 with leftHit. The 20 points are added on every frame
                        // of vertical overlap, even without sideways contact.
                        if (heroY < objY + 11 && heroY > objY - 11) {
                            if (heroX >= objX && heroX <= objX + 8) {
                                this.playerX = (short) (objX + 10);
                                this.carFrame = this.carFrames[7];
                                this.rightHit = true;
                            } else if (heroX + 8 >= objX && heroX + 8 <= objX + 8) {
                                this.playerX = (short) (objX - 10);
                                this.carFrame = this.carFrames[1];
                                this.leftHit = true;
                            }

                            this.score += 20;
                        }

                        this.drawScaledImage(13, objX, objY);
                        break;
                    case 14:
                        if (heroY <= objY + 10 && heroY >= objY - 10) {
                            if (heroX >= objX && heroX <= objX + 8) {
                                this.playerX = (short) (objX + 8);
                                this.carFrame = this.carFrames[7];
                                this.rightHit = true;
                            } else if (heroX + 8 >= objX && heroX + 8 <= objX + 8) {
                                this.playerX = (short) (objX - 8);
                                this.carFrame = this.carFrames[1];
                                this.leftHit = true;
                            }

                            this.score += 100;
                        }

                        // Between y 15 and 50 the object steers toward the player by 2 units of
                        // its road offset per frame; alignObstacle turns the new offset into
                        // screen x. When both x values are equal it moves right.
                        if (objY >= 15 && objY <= 50) {
                            if (objX > heroX) {
                                this.obstacleX[index] -= 2;
                            } else {
                                this.obstacleX[index] += 2;
                            }
                        }

                        // heroY + 11 <= objY means the player is at least 11 units ahead of the
                        // object. On the first such frame, with rankTicks at 0, rank drops by one
                        // and rankDelta becomes -1: rank 40 becomes 39.
                        if (heroY + 11 <= objY) {
                            if (this.rankTicks == 0) {
                                --this.rank;
                                this.rankDelta = -1;
                            }

                            ++this.rankTicks;
                        }

                        // heroY >= objY + 10 means the object is ahead again. If it had just been
                        // passed, with rankDelta at -1, the rank goes back up and rankTicks is
                        // cleared; rankDelta then counts up, so the undo happens once.
                        if (heroY >= objY + 10) {
                            if (this.rankDelta == -1) {
                                ++this.rank;
                                this.rankTicks = 0;
                            }

                            ++this.rankDelta;
                        }

                        this.drawScaledImage(14, objX, objY);
                        break;
                    case 15:
                        if (heroY <= objY + 12 && heroY >= objY - 12) {
                            // Collecting needs the two 8-unit spans to overlap within 12 units
                            // vertically. Contact during a crash does not collect; the pickup is
                            // then drawn only while hitCounter is 0.
                            if (heroX + 8 >= objX && heroX <= objX + 8) {
                                if (!this.obstacleHit) {
                                    this.wasHit = true;
                                    // Both counters at 0 marks the first frame of contact, so the
                                    // bonus is paid once. timeUsed drops by 200, floored at 0,
                                    // which delays the 840-frame limit: 500 becomes 300. The score
                                    // gains 300.
                                    if (this.hitCounter == 0 && this.pickupTicks == 0) {
                                        this.passedCheckpoint = true;
                                        this.pickupTaken = true;
                                        this.timeUsed -= 200;
                                        if (this.timeUsed <= 0) {
                                            this.timeUsed = 0;
                                        }

                                        this.score += 300;
                                    }

                                    ++this.hitCounter;
                                    ++this.pickupTicks;
                                } else if (this.hitCounter == 0) {
                                    this.drawScaledImage(15, objX, objY);
                                }
                            } else if (!this.pickupTaken) {
                                this.hitCounter = 0;
                                this.drawScaledImage(15, objX, objY);
                            }

                            // Ten points on every frame inside the vertical band, whether or not
                            // the pickup is touched.
                            this.score += 10;
                        } else {
                            if (this.wasHit) {
                                this.wasHit = false;
                            }

                            if (!this.pickupTaken) {
                                this.hitCounter = 0;
                                this.drawScaledImage(15, objX, objY);
                            }
                        }
                        break;
                    case 16:
                        // Types 16, 17 and 18 act like type 14, with an 8-unit push and 50 points
                        // per frame of vertical overlap, but drift by 1 unit per frame and do not
                        // change rank.
                        if (heroY <= objY + 11 && heroY >= objY - 11) {
                            if (heroX >= objX && heroX <= objX + 8) {
                                this.playerX = (short) (objX + 8);
                                this.carFrame = this.carFrames[7];
                                this.rightHit = true;
                            } else if (heroX + 8 >= objX && heroX + 8 <= objX + 8) {
                                this.playerX = (short) (objX - 8);
                                this.carFrame = this.carFrames[1];
                                this.leftHit = true;
                            }

                            this.score += 50;
                        }

                        if (objY >= 15 && objY <= 50) {
                            if (objX > heroX) {
                                --this.obstacleX[index];
                            } else {
                                ++this.obstacleX[index];
                            }
                        }

                        this.drawScaledImage(16, objX, objY);
                        break;
                    case 17:
                        if (heroY <= objY + 11 && heroY >= objY - 11) {
                            if (heroX >= objX && heroX <= objX + 8) {
                                this.playerX = (short) (objX + 8);
                                this.carFrame = this.carFrames[7];
                                this.rightHit = true;
                            } else if (heroX + 8 >= objX && heroX + 8 <= objX + 8) {
                                this.playerX = (short) (objX - 8);
                                this.carFrame = this.carFrames[1];
                                this.leftHit = true;
                            }

                            this.score += 50;
                        }

                        if (objY >= 15 && objY <= 50) {
                            if (objX > heroX) {
                                --this.obstacleX[index];
                            } else {
                                ++this.obstacleX[index];
                            }
                        }

                        this.drawScaledImage(17, objX, objY);
                        break;
                    case 18:
                        if (heroY <= objY + 11 && heroY >= objY - 11) {
                            if (heroX >= objX && heroX <= objX + 8) {
                                this.playerX = (short) (objX + 8);
                                this.carFrame = this.carFrames[7];
                                this.rightHit = true;
                            } else if (heroX + 8 >= objX && heroX + 8 <= objX + 8) {
                                this.playerX = (short) (objX - 8);
                                this.carFrame = this.carFrames[1];
                                this.leftHit = true;
                            }

                            this.score += 50;
                        }

                        if (objY >= 15 && objY <= 50) {
                            if (objX > heroX) {
                                --this.obstacleX[index];
                            } else {
                                ++this.obstacleX[index];
                            }
                        }

                        this.drawScaledImage(18, objX, objY);
                        break;
                    case 19:
                        // Taller object: vertical overlap within 22 units and a 9-unit span.
                        // Touching it puts the car beside it and sets obstacleHit with that spot
                        // as targetX, so the crash sequence runs and the car restarts there.
                        if (heroY <= objY + 22 && heroY >= objY - 22) {
                            if (heroX >= objX && heroX <= objX + 9) {
                                this.playerX = (short) (objX + 9);
                                this.targetX = this.playerX;
                                this.obstacleHit = true;
                            } else if (heroX + 9 >= objX && heroX + 9 <= objX + 9) {
                                this.playerX = (short) (objX - 9);
                                this.targetX = this.playerX;
                                this.obstacleHit = true;
                            }

                            this.score += 50;
                        }

                        this.drawScaledImage(19, objX, objY);
                        break;
                    case 21:
                        // Bumps without moving playerX: only the frame and the hit flag change,
                        // and the hit flag then pushes the car 2 units per frame in the driving
                        // state. These objects come from placeStageSprites, not from the object
                        // files.
                        if (heroY <= objY + 11 && heroY >= objY - 11) {
                            if (heroX >= objX && heroX <= objX + 11) {
                                this.carFrame = this.carFrames[7];
                                this.rightHit = true;
                            } else if (heroX + 11 >= objX && heroX + 11 <= objX + 11) {
                                this.carFrame = this.carFrames[1];
                                this.leftHit = true;
                            }

                            this.score += 50;
                        }

                        this.drawScaledImage(21, objX, objY);
                        break;
                    case 22:
                        // Overlap takes 5 off speed per frame, floored at 5: speed 12 becomes 7,
                        // then 5, and stays there while the contact lasts. Speeds of 5 or less are
                        // not touched.
                        if (heroY < objY + 11 && heroY > objY - 11) {
                            if (heroX + 8 > objX && heroX < objX + 8) {
                                this.carFrame = this.carFrames[0];
                                if (this.speed > 5) {
                                    this.speed -= 5;
                                    if (this.speed <= 5) {
                                        this.speed = 5;
                                    }
                                }

                                ++this.hitCount;
                            }

                            this.score += 50;
                        } else {
                            this.hitCount = 0;
                        }

                        this.drawScaledImage(22, objX, objY);
                }
            } else {
                this.rankDelta = 0;
            }

        }

        /**
         * Converts obstacleX[index], an offset from the segment's left edge, into the screen x
         * kept in obstacleScreenX[index]. It is clamped so the 8-unit object stays inside the right
         * edge. For example, with x 30, width 60 and offset 55, the result would pass 90, so it
         * becomes 82.
         */
        public void alignObstacle(short x, short y, short length, short width, short type, short carX, short carY, int index, short shift) {
            short row;
            // Objects are 11 units tall, so one counts as visible while its bottom is at or below
            // the top of the view and its top is at or above y 120.
            if (carY + 11 >= 0 && carY <= 120) {
                switch (type) {
                    case 0:
                        // Straight pieces place the object only when it lies wholly within the
                        // piece vertically; otherwise obstacleScreenX keeps last frame's value.
                        // The test on the next line reduces to obstacleX + 8 < width.
                        if (carY >= y && carY + 8 <= y + length) {
                            if (x + width > x + this.obstacleX[index] + 8) {
                                this.obstacleScreenX[index] = (short) (x + this.obstacleX[index]);
                            } else {
                                this.obstacleScreenX[index] = (short) (x + width - 8);
                            }
                        }
                        break;
                    case 1:
                        if (carY >= y && carY + 8 <= y + length) {
                            if (x + width > x + this.obstacleX[index] + 8) {
                                this.obstacleScreenX[index] = (short) (x + this.obstacleX[index]);
                            } else {
                                this.obstacleScreenX[index] = (short) (x + width - 8);
                            }
                        }
                        break;
                    case 2:
                        // Shaped pieces pick the band with carY between y + (row - 1) * 8 and y +
                        // row * 8, add that band's sideways shift to the left edge, then clamp as
                        // for straight pieces. On a boundary two bands match and the later one
                        // wins.
                        for (row = 0; row <= length / 8; ++row) {
                            if (carY >= y + (row - 1) * 8 && carY <= y + row * 8) {
                                if (x - row * shift * 8 / length + width > x - row * shift * 8 / length + this.obstacleX[index] + 8) {
                                    this.obstacleScreenX[index] = (short) (x - row * shift * 8 / length + this.obstacleX[index]);
                                } else {
                                    this.obstacleScreenX[index] = (short) (x - row * shift * 8 / length + width - 8);
                                }
                            }
                        }
                        break;
                    case 4:
                        for (row = 0; row <= length / 8; ++row) {
                            if (carY >= y + (row - 1) * 8 && carY <= y + row * 8) {
                                if (x + row * shift * 8 / length + width > x + row * shift * 8 / length + this.obstacleX[index] + 8) {
                                    this.obstacleScreenX[index] = (short) (x + row * shift * 8 / length + this.obstacleX[index]);
                                } else {
                                    this.obstacleScreenX[index] = (short) (x + row * shift * 8 / length + width - 8);
                                }
                            }
                        }
                        break;
                    case 6:
                        for (row = 0; row <= length / 8; ++row) {
                            if (carY >= y + (row - 1) * 8 && carY <= y + row * 8) {
                                if (x - row * shift * 8 / length + width > x - row * shift * 8 / length + this.obstacleX[index] + 8) {
                                    this.obstacleScreenX[index] = (short) (x - row * shift * 8 / length + this.obstacleX[index]);
                                } else {
                                    this.obstacleScreenX[index] = (short) (x - row * shift * 8 / length + width - 8);
                                }
                            }
                        }
                        break;
                    case 7:
                        for (row = 0; row <= length / 8; ++row) {
                            if (carY >= y + (row - 1) * 8 && carY <= y + row * 8) {
                                if (x + row * shift * 8 / length + width > x + row * shift * 8 / length + this.obstacleX[index] + 8) {
                                    this.obstacleScreenX[index] = (short) (x + row * shift * 8 / length + this.obstacleX[index]);
                                } else {
                                    this.obstacleScreenX[index] = (short) (x + row * shift * 8 / length + width - 8);
                                }
                            }
                        }
                        break;
                    case 8:
                        for (row = 0; row <= length / 8; ++row) {
                            if (carY >= y + (row - 1) * 8 && carY <= y + row * 8) {
                                if (x - row * shift * 8 / length + width > x - row * shift * 8 / length + this.obstacleX[index] + 8) {
                                    this.obstacleScreenX[index] = (short) (x - row * shift * 8 / length + this.obstacleX[index]);
                                } else {
                                    this.obstacleScreenX[index] = (short) (x - row * shift * 8 / length + width - 8);
                                }
                            }
                        }
                        break;
                    case 9:
                        for (row = 0; row <= length / 8; ++row) {
                            if (carY >= y + (row - 1) * 8 && carY <= y + row * 8) {
                                if (x + row * shift * 8 / length + width > x + row * shift * 8 / length + this.obstacleX[index] + 8) {
                                    this.obstacleScreenX[index] = (short) (x + row * shift * 8 / length + this.obstacleX[index]);
                                } else {
                                    this.obstacleScreenX[index] = (short) (x + row * shift * 8 / length + width - 8);
                                }
                            }
                        }
                        break;
                    case 10:
                        for (row = 0; row <= length / 8; ++row) {
                            if (carY >= y + (row - 1) * 8 && carY <= y + row * 8) {
                                if (x - row * shift * 8 / length + width > x - row * shift * 8 / length + this.obstacleX[index] + 8) {
                                    this.obstacleScreenX[index] = (short) (x - row * shift * 8 / length + this.obstacleX[index]);
                                } else {
                                    this.obstacleScreenX[index] = (short) (x - row * shift * 8 / length + width - 8);
                                }
                            }
                        }
                        break;
                    case 11:
                        for (row = 0; row <= length / 8; ++row) {
                            if (carY >= y + (row - 1) * 8 && carY <= y + row * 8) {
                                if (x + row * shift * 8 / length + width > x + row * shift * 8 / length + this.obstacleX[index] + 8) {
                                    this.obstacleScreenX[index] = (short) (x + row * shift * 8 / length + this.obstacleX[index]);
                                } else {
                                    this.obstacleScreenX[index] = (short) (x + row * shift * 8 / length + width - 8);
                                }
                            }
                        }
                }
            }

        }

        /**
         * Reads stage_N.bin for stages 1 to 6: one byte that is skipped, a row count byte, then
         * that many rows of six shorts. Any other stage number, a missing resource or a read error
         * is swallowed. The array is allocated before the rows are read, so a short file leaves
         * its remaining rows zero, while a failure before allocation keeps the previous stage's
         * rows.
         */
        public void loadStageData(int stageNo) {
            try {
                DataInputStream in = null;
                switch (stageNo) {
                    case 1:
                        in = new DataInputStream(this.getClass().getResourceAsStream("stage_1.bin"));
                        break;
                    case 2:
                        in = new DataInputStream(this.getClass().getResourceAsStream("stage_2.bin"));
                        break;
                    case 3:
                        in = new DataInputStream(this.getClass().getResourceAsStream("stage_3.bin"));
                        break;
                    case 4:
                        in = new DataInputStream(this.getClass().getResourceAsStream("stage_4.bin"));
                        break;
                    case 5:
                        in = new DataInputStream(this.getClass().getResourceAsStream("stage_5.bin"));
                        break;
                    case 6:
                        in = new DataInputStream(this.getClass().getResourceAsStream("stage_6.bin"));
                }

                // The first byte is skipped; the second is the number of rows, 0 to 255.
                in.readUnsignedByte();
                this.stageLength = in.readUnsignedByte();
                this.roadSegments = new short[this.stageLength][6];

                for (int row = 0; row < this.stageLength; ++row) {
                    for (int col = 0; col < 6; ++col) {
                        // readShort takes the two bytes big-endian as a signed value, so stored
                        // values above 32767 come out negative.
                        short value = in.readShort();
                        // the y column is stored as a positive distance ahead
                        if (col == 1) {
                            value = (short) (value * -1);
                        }

                        this.roadSegments[row][col] = value;
                    }
                }

                in.close();
            } catch (Exception e) {
            }

        }

        /**
         * Same two-byte header as the stage file, followed by one short per object giving its type
         * code. The count here must equal the counts in the X and Y files, because drawCars uses
         * one index into all four object arrays.
         */
        public void loadCarChoiceData(int stageNo) {
            try {
                DataInputStream in = null;
                switch (stageNo) {
                    case 1:
                        in = new DataInputStream(this.getClass().getResourceAsStream("choosecar.bin"));
                        break;
                    case 2:
                        in = new DataInputStream(this.getClass().getResourceAsStream("choosecar2.bin"));
                        break;
                    case 3:
                        in = new DataInputStream(this.getClass().getResourceAsStream("choosecar3.bin"));
                        break;
                    case 4:
                        in = new DataInputStream(this.getClass().getResourceAsStream("choosecar4.bin"));
                        break;
                    case 5:
                        in = new DataInputStream(this.getClass().getResourceAsStream("choosecar5.bin"));
                        break;
                    case 6:
                        in = new DataInputStream(this.getClass().getResourceAsStream("choosecar6.bin"));
                }

                in.readUnsignedByte();
                int count = in.readUnsignedByte();
                this.carTypes = new short[count];

                for (int index = 0; index < count; ++index) {
                    this.carTypes[index] = in.readShort();
                }

                in.close();
            } catch (Exception e) {
            }

        }

        /**
         * Object y values, negated on load like the road's y column, so objects start above the
         * view; a failure leaves the previous array in place.
         */
        public void loadCarDataY(int stageNo) {
            try {
                DataInputStream in = null;
                switch (stageNo) {
                    case 1:
                        in = new DataInputStream(this.getClass().getResourceAsStream("OcarDataY1.bin"));
                        break;
                    case 2:
                        in = new DataInputStream(this.getClass().getResourceAsStream("OcarDataY2.bin"));
                        break;
                    case 3:
                        in = new DataInputStream(this.getClass().getResourceAsStream("OcarDataY3.bin"));
                        break;
                    case 4:
                        in = new DataInputStream(this.getClass().getResourceAsStream("OcarDataY4.bin"));
                        break;
                    case 5:
                        in = new DataInputStream(this.getClass().getResourceAsStream("OcarDataY5.bin"));
                        break;
                    case 6:
                        in = new DataInputStream(this.getClass().getResourceAsStream("OcarDataY6.bin"));
                }

                in.readUnsignedByte();
                int count = in.readUnsignedByte();
                this.obstacleY = new short[count];

                for (int index = 0; index < count; ++index) {
                    this.obstacleY[index] = (short) (in.readShort() * -1);
                }

                in.close();
            } catch (Exception e) {
            }

        }

        /**
         * Reads only the count from the same file that loadCarChoiceData uses, so obstacleScreenX
         * has the same length as carTypes. drawCars bounds its window by this length.
         */
        public void resetCarOffsets(int stageNo) {
            try {
                DataInputStream in = null;
                switch (stageNo) {
                    case 1:
                        in = new DataInputStream(this.getClass().getResourceAsStream("choosecar.bin"));
                        break;
                    case 2:
                        in = new DataInputStream(this.getClass().getResourceAsStream("choosecar2.bin"));
                        break;
                    case 3:
                        in = new DataInputStream(this.getClass().getResourceAsStream("choosecar3.bin"));
                        break;
                    case 4:
                        in = new DataInputStream(this.getClass().getResourceAsStream("choosecar4.bin"));
                        break;
                    case 5:
                        in = new DataInputStream(this.getClass().getResourceAsStream("choosecar5.bin"));
                        break;
                    case 6:
                        in = new DataInputStream(this.getClass().getResourceAsStream("choosecar6.bin"));
                }

                in.readUnsignedByte();
                int count = in.readUnsignedByte();
                this.obstacleScreenX = new short[count];

                for (int index = 0; index < count; ++index) {
                    this.obstacleScreenX[index] = 0;
                }

                in.close();
            } catch (Exception e) {
            }

        }

        /**
         * Object x values, kept as offsets from the left edge of the road piece the object is on.
         * alignObstacle turns them into screen x each frame, and drifting objects change them
         * while they approach.
         */
        public void loadCarDataX(int stageNo) {
            try {
                DataInputStream in = null;
                switch (stageNo) {
                    case 1:
                        in = new DataInputStream(this.getClass().getResourceAsStream("carDataX1.bin"));
                        break;
                    case 2:
                        in = new DataInputStream(this.getClass().getResourceAsStream("carDataX2.bin"));
                        break;
                    case 3:
                        in = new DataInputStream(this.getClass().getResourceAsStream("carDataX3.bin"));
                        break;
                    case 4:
                        in = new DataInputStream(this.getClass().getResourceAsStream("carDataX4.bin"));
                        break;
                    case 5:
                        in = new DataInputStream(this.getClass().getResourceAsStream("carDataX5.bin"));
                        break;
                    case 6:
                        in = new DataInputStream(this.getClass().getResourceAsStream("carDataX6.bin"));
                }

                in.readUnsignedByte();
                int count = in.readUnsignedByte();
                this.obstacleX = new short[count];

                for (int index = 0; index < count; ++index) {
                    this.obstacleX[index] = in.readShort();
                }

                in.close();
            } catch (Exception e) {
            }

        }

        /**
         * Draws up to three road pieces from segIndex, fills stage 3's coloured background behind
         * pieces 24 to 46, runs the off-road test against one piece, and moves segIndex on when
         * the first piece has scrolled off the bottom. While the first piece lies wholly outside
         * rows 0 to 130, nothing in the window is drawn and segIndex does not advance.
         */
        public void drawRoad() {
            int seg0 = this.segIndex;
            int seg1 = this.segIndex + 1;
            int seg2 = this.segIndex + 2;
            // Near the end of the stage the later indices are clamped to valid rows: with 40 rows
            // and segIndex 38, seg1 is 39 and seg2 is also 39. The guards on the second and third
            // draws then skip the repeated piece.
            if (this.segIndex == this.stageLength - 3) {
                seg1 = this.segIndex + 1;
                seg2 = this.segIndex + 2;
            } else if (this.segIndex == this.stageLength - 2) {
                seg2 = this.segIndex + 1;
            } else if (this.segIndex == this.stageLength - 1) {
                seg1 = this.segIndex;
                seg2 = this.segIndex;
            }

            // Screen y of each piece is its stored y plus scrollOffset; its length is column 3.
            short y0 = (short) (this.roadSegments[seg0][1] + this.scrollOffset);
            short length0 = this.roadSegments[seg0][3];
            short y1 = (short) (this.roadSegments[seg1][1] + this.scrollOffset);
            short y2 = (short) (this.roadSegments[seg2][1] + this.scrollOffset);
            short length1 = this.roadSegments[seg1][3];
            short length2 = this.roadSegments[seg2][3];
            if (y0 + length0 >= 0 && y0 <= 130) {
                // Stage 3 fills the full width behind pieces 24 to 46 before drawing the road:
                // from the piece's top to below the view when the top is on screen, otherwise from
                // the top of the view to the end of the piece.
                if (this.stage == 3 && seg0 >= 24 && seg0 <= 46) {
                    this.graphics.setColor(107, 105, 221);
                    if (y0 >= 0) {
                        this.graphics.fillRect(this.originX + 0, this.originY + y0 * 3 / 2, 165, (120 - y0 + 10) * 3 / 2);
                    } else {
                        this.graphics.fillRect(this.originX + 0, this.originY + 0, 165, (y0 + length0) * 3 / 2);
                    }
                }

                // drawRoadSegment expects the road grey to be set and leaves the stripe colour
                // set, so the grey is restored before each piece.
                this.graphics.setColor(186, 186, 179);
                this.drawRoadSegment(this.roadSegments[seg0][0], (short) (this.roadSegments[seg0][1] + this.scrollOffset), this.roadSegments[seg0][3], this.roadSegments[seg0][2], this.roadSegments[seg0][4], this.roadSegments[seg0][5]);
                if (this.segIndex < this.stageLength - 1 && y1 + length1 >= 0) {
                    if (this.stage == 3 && seg1 >= 24 && seg1 <= 46) {
                        this.graphics.setColor(107, 105, 221);
                        if (y1 >= 0) {
                            this.graphics.fillRect(this.originX + 0, this.originY + y1 * 3 / 2, 165, (120 - y1 + 10) * 3 / 2);
                        } else {
                            this.graphics.fillRect(this.originX + 0, this.originY + 0, 165, (y1 + length1) * 3 / 2);
                        }
                    }

                    this.graphics.setColor(186, 186, 179);
                    this.drawRoadSegment(this.roadSegments[seg1][0], (short) (this.roadSegments[seg1][1] + this.scrollOffset), this.roadSegments[seg1][3], this.roadSegments[seg1][2], this.roadSegments[seg1][4], this.roadSegments[seg1][5]);
                }

                if (this.segIndex < this.stageLength - 2 && y2 + length2 >= 0) {
                    if (this.stage == 3 && seg2 >= 24 && seg2 <= 46) {
                        this.graphics.setColor(107, 105, 221);
                        if (y2 >= 0) {
                            this.graphics.fillRect(this.originX + 0, this.originY + y2 * 3 / 2, 165, (120 - y2 + 10) * 3 / 2);
                        } else {
                            this.graphics.fillRect(this.originX + 0, this.originY + 0, 165, (y2 + length2) * 3 / 2);
                        }
                    }

                    this.graphics.setColor(186, 186, 179);
                    this.drawRoadSegment(this.roadSegments[seg2][0], (short) (this.roadSegments[seg2][1] + this.scrollOffset), this.roadSegments[seg2][3], this.roadSegments[seg2][2], this.roadSegments[seg2][4], this.roadSegments[seg2][5]);
                }

                // Only one piece is tested for leaving the road: the first of the three, in window
                // order, whose top is at or above the player's row. seg0 is tried first because it
                // is the piece that leaves the bottom of the view first.
                if (y0 <= this.playerY) {
                    this.updateSegmentCollision(this.roadSegments[seg0][0], (short) (this.roadSegments[seg0][1] + this.scrollOffset), this.roadSegments[seg0][3], this.roadSegments[seg0][2], this.roadSegments[seg0][4], this.roadSegments[seg0][5]);
                } else if (y1 <= this.playerY) {
                    this.updateSegmentCollision(this.roadSegments[seg1][0], (short) (this.roadSegments[seg1][1] + this.scrollOffset), this.roadSegments[seg1][3], this.roadSegments[seg1][2], this.roadSegments[seg1][4], this.roadSegments[seg1][5]);
                } else if (y2 <= this.playerY) {
                    this.updateSegmentCollision(this.roadSegments[seg2][0], (short) (this.roadSegments[seg2][1] + this.scrollOffset), this.roadSegments[seg2][3], this.roadSegments[seg2][2], this.roadSegments[seg2][4], this.roadSegments[seg2][5]);
                }

                // Advances at most one piece per frame, once the first piece's top has passed y
                // 120, and never past the last row.
                if (y0 >= 120 && this.segIndex < this.stageLength - 1) {
                    ++this.segIndex;
                }
            }

            // In stage 1, pieces 0 to 2 are drawn here while the top of piece 1 is at or above y
            // 130. Pieces 0 and 1 are also tested for leaving the road; piece 2 is only drawn.
            if (this.stage == 1 && this.roadSegments[1][1] + this.scrollOffset <= 130) {
                this.graphics.setColor(186, 186, 179);
                this.updateSegmentCollision(this.roadSegments[0][0], (short) (this.roadSegments[0][1] + this.scrollOffset), this.roadSegments[0][3], this.roadSegments[0][2], this.roadSegments[0][4], this.roadSegments[0][5]);
                this.drawRoadSegment(this.roadSegments[0][0], (short) (this.roadSegments[0][1] + this.scrollOffset), this.roadSegments[0][3], this.roadSegments[0][2], this.roadSegments[0][4], this.roadSegments[0][5]);
                this.graphics.setColor(186, 186, 179);
                this.updateSegmentCollision(this.roadSegments[1][0], (short) (this.roadSegments[1][1] + this.scrollOffset), this.roadSegments[1][3], this.roadSegments[1][2], this.roadSegments[1][4], this.roadSegments[1][5]);
                this.drawRoadSegment(this.roadSegments[1][0], (short) (this.roadSegments[1][1] + this.scrollOffset), this.roadSegments[1][3], this.roadSegments[1][2], this.roadSegments[1][4], this.roadSegments[1][5]);
                this.graphics.setColor(186, 186, 179);
                this.drawRoadSegment(this.roadSegments[2][0], (short) (this.roadSegments[2][1] + this.scrollOffset), this.roadSegments[2][3], this.roadSegments[2][2], this.roadSegments[2][4], this.roadSegments[2][5]);
            }

        }

        /**
         * Handles up to six scripted objects from objIndex. For each visible one it finds the road
         * piece under it, lets alignObstacle set its screen x, then lets handleCarObject collide,
         * score and draw it. The whole pass depends on the first object lying within y -11 to 130;
         * if it does not, no object is handled. carTypes, obstacleX and obstacleY must be at least
         * as long as obstacleScreenX, whose length sets the window's end.
         */
        public void drawCars() {
            int seg0 = this.segIndex;
            int seg1 = this.segIndex + 1;
            int seg2 = this.segIndex + 2;
            if (this.segIndex == this.stageLength - 3) {
                seg1 = this.segIndex + 1;
                seg2 = this.segIndex + 2;
            } else if (this.segIndex == this.stageLength - 2) {
                seg2 = this.segIndex + 1;
            } else if (this.segIndex == this.stageLength - 1) {
                seg1 = this.segIndex;
                seg2 = this.segIndex;
            }

            int car0 = this.objIndex;
            int car1 = this.objIndex + 1;
            int car2 = this.objIndex + 2;
            int car3 = this.objIndex + 3;
            int car4 = this.objIndex + 4;
            int car5 = this.objIndex + 5;
            // Clamps the window at the end of the list: with 20 objects and objIndex 17, car2 to
            // car5 all become 19. A repeated index sends that object through alignObstacle and
            // handleCarObject once per slot in the frame.
            if (this.objIndex == this.obstacleScreenX.length - 6) {
                car5 = this.objIndex + 5;
            } else if (this.objIndex == this.obstacleScreenX.length - 5) {
                car4 = this.objIndex + 4;
                car5 = this.objIndex + 4;
            } else if (this.objIndex == this.obstacleScreenX.length - 4) {
                car3 = this.objIndex + 3;
                car4 = this.objIndex + 3;
                car5 = this.objIndex + 3;
            } else if (this.objIndex == this.obstacleScreenX.length - 3) {
                car2 = this.objIndex + 2;
                car3 = this.objIndex + 2;
                car4 = this.objIndex + 2;
                car5 = this.objIndex + 2;
            } else if (this.objIndex == this.obstacleScreenX.length - 2) {
                car1 = this.objIndex + 1;
                car2 = this.objIndex + 1;
                car3 = this.objIndex + 1;
                car4 = this.objIndex + 1;
                car5 = this.objIndex + 1;
            } else if (this.objIndex == this.obstacleScreenX.length - 1) {
                car1 = this.objIndex;
                car2 = this.objIndex;
                car3 = this.objIndex;
                car4 = this.objIndex;
                car5 = this.objIndex;
            }

            // Screen y of each object in the window: its stored y plus worldOffset.
            short carY0 = (short) (this.obstacleY[car0] + this.worldOffset);
            short carY1 = (short) (this.obstacleY[car1] + this.worldOffset);
            short carY2 = (short) (this.obstacleY[car2] + this.worldOffset);
            short carY3 = (short) (this.obstacleY[car3] + this.worldOffset);
            short carY4 = (short) (this.obstacleY[car4] + this.worldOffset);
            short carY5 = (short) (this.obstacleY[car5] + this.worldOffset);
            // When none of the six is a pickup, the pickup counters reset, which lets the next
            // pickup pay its bonus.
            if (this.carTypes[car0] != 15 && this.carTypes[car1] != 15 && this.carTypes[car2] != 15 && this.carTypes[car3] != 15 && this.carTypes[car4] != 15 && this.carTypes[car5] != 15) {
                this.pickupTicks = 0;
                this.pickupTaken = false;
            }

            if (carY0 + 11 >= 0 && carY0 <= 130) {
                // The object goes on the first of the three pieces whose top is at or above the
                // object's bottom, y + 11. If none qualifies, obstacleScreenX keeps its previous
                // value.
                if (carY0 + 11 >= (short) (this.roadSegments[seg0][1] + this.scrollOffset)) {
                    this.alignObstacle(this.roadSegments[seg0][0], (short) (this.roadSegments[seg0][1] + this.scrollOffset), this.roadSegments[seg0][3], this.roadSegments[seg0][2], this.roadSegments[seg0][4], this.obstacleScreenX[car0], (short) (this.obstacleY[car0] + this.worldOffset), car0, this.roadSegments[seg0][5]);
                } else if (carY0 + 11 >= (short) (this.roadSegments[seg1][1] + this.scrollOffset)) {
                    this.alignObstacle(this.roadSegments[seg1][0], (short) (this.roadSegments[seg1][1] + this.scrollOffset), this.roadSegments[seg1][3], this.roadSegments[seg1][2], this.roadSegments[seg1][4], this.obstacleScreenX[car0], (short) (this.obstacleY[car0] + this.worldOffset), car0, this.roadSegments[seg1][5]);
                } else if (carY0 + 11 >= (short) (this.roadSegments[seg2][1] + this.scrollOffset)) {
                    this.alignObstacle(this.roadSegments[seg2][0], (short) (this.roadSegments[seg2][1] + this.scrollOffset), this.roadSegments[seg2][3], this.roadSegments[seg2][2], this.roadSegments[seg2][4], this.obstacleScreenX[car0], (short) (this.obstacleY[car0] + this.worldOffset), car0, this.roadSegments[seg2][5]);
                }

                this.handleCarObject(this.carTypes[car0], this.obstacleScreenX[car0], (short) (this.obstacleY[car0] + this.worldOffset), this.playerX, this.playerY, car0);
                // Later objects only need their bottom at or below the top of the view;
                // handleCarObject applies its own -10 to 130 range for everything else.
                if (carY1 + 11 >= 0) {
                    if (carY1 + 11 >= (short) (this.roadSegments[seg0][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg0][0], (short) (this.roadSegments[seg0][1] + this.scrollOffset), this.roadSegments[seg0][3], this.roadSegments[seg0][2], this.roadSegments[seg0][4], this.obstacleScreenX[car1], (short) (this.obstacleY[car1] + this.worldOffset), car1, this.roadSegments[seg0][5]);
                    } else if (carY1 + 11 >= (short) (this.roadSegments[seg1][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg1][0], (short) (this.roadSegments[seg1][1] + this.scrollOffset), this.roadSegments[seg1][3], this.roadSegments[seg1][2], this.roadSegments[seg1][4], this.obstacleScreenX[car1], (short) (this.obstacleY[car1] + this.worldOffset), car1, this.roadSegments[seg1][5]);
                    } else if (carY1 + 11 >= (short) (this.roadSegments[seg2][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg2][0], (short) (this.roadSegments[seg2][1] + this.scrollOffset), this.roadSegments[seg2][3], this.roadSegments[seg2][2], this.roadSegments[seg2][4], this.obstacleScreenX[car1], (short) (this.obstacleY[car1] + this.worldOffset), car1, this.roadSegments[seg2][5]);
                    }

                    this.handleCarObject(this.carTypes[car1], this.obstacleScreenX[car1], (short) (this.obstacleY[car1] + this.worldOffset), this.playerX, this.playerY, car1);
                }

                if (carY2 + 11 >= 0) {
                    if (carY2 + 11 >= (short) (this.roadSegments[seg0][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg0][0], (short) (this.roadSegments[seg0][1] + this.scrollOffset), this.roadSegments[seg0][3], this.roadSegments[seg0][2], this.roadSegments[seg0][4], this.obstacleScreenX[car2], (short) (this.obstacleY[car2] + this.worldOffset), car2, this.roadSegments[seg0][5]);
                    } else if (carY2 + 11 >= (short) (this.roadSegments[seg1][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg1][0], (short) (this.roadSegments[seg1][1] + this.scrollOffset), this.roadSegments[seg1][3], this.roadSegments[seg1][2], this.roadSegments[seg1][4], this.obstacleScreenX[car2], (short) (this.obstacleY[car2] + this.worldOffset), car2, this.roadSegments[seg1][5]);
                    } else if (carY2 + 11 >= (short) (this.roadSegments[seg2][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg2][0], (short) (this.roadSegments[seg2][1] + this.scrollOffset), this.roadSegments[seg2][3], this.roadSegments[seg2][2], this.roadSegments[seg2][4], this.obstacleScreenX[car2], (short) (this.obstacleY[car2] + this.worldOffset), car2, this.roadSegments[seg2][5]);
                    }

                    this.handleCarObject(this.carTypes[car2], this.obstacleScreenX[car2], (short) (this.obstacleY[car2] + this.worldOffset), this.playerX, this.playerY, car2);
                }

                if (carY3 + 11 >= 0) {
                    if (carY3 + 11 >= (short) (this.roadSegments[seg0][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg0][0], (short) (this.roadSegments[seg0][1] + this.scrollOffset), this.roadSegments[seg0][3], this.roadSegments[seg0][2], this.roadSegments[seg0][4], this.obstacleScreenX[car3], (short) (this.obstacleY[car3] + this.worldOffset), car3, this.roadSegments[seg0][5]);
                    } else if (carY3 + 11 >= (short) (this.roadSegments[seg1][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg1][0], (short) (this.roadSegments[seg1][1] + this.scrollOffset), this.roadSegments[seg1][3], this.roadSegments[seg1][2], this.roadSegments[seg1][4], this.obstacleScreenX[car3], (short) (this.obstacleY[car3] + this.worldOffset), car3, this.roadSegments[seg1][5]);
                    } else if (carY3 + 11 >= (short) (this.roadSegments[seg2][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg2][0], (short) (this.roadSegments[seg2][1] + this.scrollOffset), this.roadSegments[seg2][3], this.roadSegments[seg2][2], this.roadSegments[seg2][4], this.obstacleScreenX[car3], (short) (this.obstacleY[car3] + this.worldOffset), car3, this.roadSegments[seg2][5]);
                    }

                    this.handleCarObject(this.carTypes[car3], this.obstacleScreenX[car3], (short) (this.obstacleY[car3] + this.worldOffset), this.playerX, this.playerY, car3);
                }

                if (carY4 + 11 >= 0) {
                    if (carY4 + 11 >= (short) (this.roadSegments[seg0][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg0][0], (short) (this.roadSegments[seg0][1] + this.scrollOffset), this.roadSegments[seg0][3], this.roadSegments[seg0][2], this.roadSegments[seg0][4], this.obstacleScreenX[car4], (short) (this.obstacleY[car4] + this.worldOffset), car4, this.roadSegments[seg0][5]);
                    } else if (carY4 + 11 >= (short) (this.roadSegments[seg1][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg1][0], (short) (this.roadSegments[seg1][1] + this.scrollOffset), this.roadSegments[seg1][3], this.roadSegments[seg1][2], this.roadSegments[seg1][4], this.obstacleScreenX[car4], (short) (this.obstacleY[car4] + this.worldOffset), car4, this.roadSegments[seg1][5]);
                    } else if (carY4 + 11 >= (short) (this.roadSegments[seg2][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg2][0], (short) (this.roadSegments[seg2][1] + this.scrollOffset), this.roadSegments[seg2][3], this.roadSegments[seg2][2], this.roadSegments[seg2][4], this.obstacleScreenX[car4], (short) (this.obstacleY[car4] + this.worldOffset), car4, this.roadSegments[seg2][5]);
                    }

                    this.handleCarObject(this.carTypes[car4], this.obstacleScreenX[car4], (short) (this.obstacleY[car4] + this.worldOffset), this.playerX, this.playerY, car4);
                }

                if (carY5 + 11 >= 0) {
                    if (carY5 + 11 >= (short) (this.roadSegments[seg0][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg0][0], (short) (this.roadSegments[seg0][1] + this.scrollOffset), this.roadSegments[seg0][3], this.roadSegments[seg0][2], this.roadSegments[seg0][4], this.obstacleScreenX[car5], (short) (this.obstacleY[car5] + this.worldOffset), car5, this.roadSegments[seg0][5]);
                    } else if (carY5 + 11 >= (short) (this.roadSegments[seg1][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg1][0], (short) (this.roadSegments[seg1][1] + this.scrollOffset), this.roadSegments[seg1][3], this.roadSegments[seg1][2], this.roadSegments[seg1][4], this.obstacleScreenX[car5], (short) (this.obstacleY[car5] + this.worldOffset), car5, this.roadSegments[seg1][5]);
                    } else if (carY5 + 11 >= (short) (this.roadSegments[seg2][1] + this.scrollOffset)) {
                        this.alignObstacle(this.roadSegments[seg2][0], (short) (this.roadSegments[seg2][1] + this.scrollOffset), this.roadSegments[seg2][3], this.roadSegments[seg2][2], this.roadSegments[seg2][4], this.obstacleScreenX[car5], (short) (this.obstacleY[car5] + this.worldOffset), car5, this.roadSegments[seg2][5]);
                    }

                    this.handleCarObject(this.carTypes[car5], this.obstacleScreenX[car5], (short) (this.obstacleY[car5] + this.worldOffset), this.playerX, this.playerY, car5);
                }

                // objIndex moves on at most once per frame, once the first object's top passes y
                // 120, and never past the last object.
                if (carY0 >= 120 && this.objIndex < this.obstacleScreenX.length - 1) {
                    ++this.objIndex;
                }

                // In stage 1, while the first object's bottom is at or below the top of piece 1,
                // it is aligned against piece 1 and handled again, so its collision, score and
                // drawing run twice on those frames.
                if (this.stage == 1 && carY0 + 11 >= (short) (this.roadSegments[1][1] + this.scrollOffset)) {
                    this.alignObstacle(this.roadSegments[1][0], (short) (this.roadSegments[1][1] + this.scrollOffset), this.roadSegments[1][3], this.roadSegments[1][2], this.roadSegments[1][4], this.obstacleScreenX[car0], (short) (this.obstacleY[car0] + this.worldOffset), car0, this.roadSegments[1][5]);
                    this.handleCarObject(this.carTypes[car0], this.obstacleScreenX[car0], (short) (this.obstacleY[car0] + this.worldOffset), this.playerX, this.playerY, car0);
                }
            } else if (this.obstacleHit) {
                // Reached only when the first object is outside the view.
                this.crashed = false;
            } else {
                this.crashed = true;
            }

        }

        /**
         * Draws roadside sprites in repeating 120-unit blocks starting at y, using image 68, 84,
         * 85, 86, 91 or 97 depending on type. The block count is length divided by 120, rounded
         * down (by 130 for type 2 and 100 for type 4), so a shorter piece gets none. A sprite is
         * skipped only when it is more than 25 units above the view, 70 for types 10 and 11;
         * nothing is skipped below it. Types 4, 8, 12, 13 and 14 place sprites relative to x, the
         * rest in fixed columns.
         */
        public void drawRoadDecor(int x, int y, int length, int width, int type) {
            int block;
            int item;
            switch (type) {
                case 0:
                    // Type 0 puts one sprite at the block start in column 0 and four at 15-unit
                    // spacing in column 11 from 50 units in. A 360-unit piece gets three blocks,
                    // at y, y + 120 and y + 240.
                    for (block = 0; block < length / 120; ++block) {
                        if (y + block * 120 >= -25) {
                            this.drawScaledImage(68, 0, y + block * 120);
                        }

                        for (item = 0; item < 4; ++item) {
                            if (y + 50 + item * 15 + block * 120 >= -25) {
                                this.drawScaledImage(68, 11, y + 50 + item * 15 + block * 120);
                            }
                        }
                    }
                    break;
                case 1:
                    for (block = 0; block < length / 120; ++block) {
                        for (item = 0; item < 5; ++item) {
                            if (y + item * 15 + block * 120 >= -25) {
                                this.drawScaledImage(68, 11, y + item * 15 + block * 120);
                            }
                        }

                        if (y + 75 + block * 120 >= -25) {
                            this.drawScaledImage(68, 0, y + 75 + block * 120);
                        }
                    }
                    break;
                case 2:
                    // Type 2 counts blocks by 130 but still steps by 120, so a 390-unit piece gets
                    // three blocks at y, y + 120 and y + 240.
                    for (block = 0; block < length / 130; ++block) {
                        if (y + block * 120 >= -25) {
                            this.drawScaledImage(68, 101, y + block * 120);
                        }

                        if (y + 45 + block * 120 >= -25) {
                            this.drawScaledImage(68, 101, y + 45 + block * 120);
                            this.drawScaledImage(68, 101, y + 55 + block * 120);
                        }

                        if (y + 75 + block * 120 >= -25) {
                            this.drawScaledImage(68, 101, y + 75 + block * 120);
                        }
                    }
                    break;
                case 3:
                    for (block = 0; block < length / 120; ++block) {
                        // Type 3 fills only every third block, starting with the first: six
                        // sprites 10 apart in column 23 and one more in column 0 at 90 units in.
                        if (block % 3 == 0) {
                            for (item = 0; item < 6; ++item) {
                                if (y + item * 10 + block * 120 >= -25) {
                                    this.drawScaledImage(68, 23, y + item * 10 + block * 120);
                                }
                            }

                            if (y + 90 + block * 120 >= -25) {
                                this.drawScaledImage(68, 0, y + 90 + block * 120);
                            }
                        }
                    }
                    break;
                case 4:
                    // Type 4 counts blocks by 100 while stepping by 120, and puts seven sprites 15
                    // units apart at x in each block.
                    for (block = 0; block < length / 100; ++block) {
                        for (item = 0; item < 7; ++item) {
                            if (y + item * 15 + block * 120 >= -25) {
                                this.drawScaledImage(68, x, y + item * 15 + block * 120);
                            }
                        }
                    }
                    break;
                case 5:
                    for (block = 0; block < length / 120; ++block) {
                        for (item = 0; item < 2; ++item) {
                            if (y + item * 18 + 30 + block * 120 >= -25) {
                                // Type 5 draws two pairs per block, in columns 8 and 23, 18 units
                                // apart vertically, with the second pair 50 units lower.
                                this.drawScaledImage(68, 8 + item * 15, y + item * 18 + block * 120);
                            }

                            if (y + item * 18 + 50 + block * 120 >= -25) {
                                this.drawScaledImage(68, 8 + item * 15, y + item * 18 + 50 + block * 120);
                            }
                        }
                    }
                    break;
                case 6:
                    for (block = 0; block < length / 120; ++block) {
                        for (item = 0; item < 8; ++item) {
                            if (y + item * 15 + block * 120 >= -25) {
                                this.drawScaledImage(68, 77, y + item * 15 + block * 120);
                            }
                        }
                    }
                    break;
                case 7:
                    for (block = 0; block < length / 120; ++block) {
                        for (item = 0; item < 8; ++item) {
                            if (y + item * 15 + block * 120 >= -25) {
                                this.drawScaledImage(86, 5, y + item * 15 + block * 120);
                            }
                        }
                    }
                    break;
                case 8:
                    for (block = 0; block < length / 120; ++block) {
                        for (item = 0; item < 3; ++item) {
                            if (y + item * 40 + block * 120 >= -25) {
                                // Type 8 puts a sprite 13 units left of the road and another at
                                // its right edge, three pairs per block 40 units apart, so they
                                // follow the piece's own x and width.
                                this.drawScaledImage(84, x - 13, y + item * 40 + block * 120);
                                this.drawScaledImage(85, x + width, y + item * 40 + block * 120);
                            }
                        }
                    }
                    break;
                case 9:
                    for (block = 0; block < length / 120; ++block) {
                        for (item = 0; item < 4; ++item) {
                            if (y + item * 10 + block * 120 >= -25) {
                                this.drawScaledImage(86, 5, y + item * 10 + block * 120);
                            }
                        }

                        for (item = 0; item < 4; ++item) {
                            if (y + 40 + item * 10 + block * 120 >= -25) {
                                this.drawScaledImage(86, 20, y + 40 + item * 10 + block * 120);
                            }
                        }
                    }
                    break;
                case 10:
                    for (block = 0; block < length / 120; ++block) {
                        for (item = 0; item < 3; ++item) {
                            // Types 10 and 11 draw three large sprites per block, 70 units apart,
                            // starting 70 units above the block; the visibility test uses the
                            // position 70 units lower than where the sprite is drawn.
                            if (y + item * 70 + block * 120 >= -70) {
                                this.drawScaledImage(86, 90, y + (item - 1) * 70 + block * 120);
                            }
                        }
                    }
                    break;
                case 11:
                    for (block = 0; block < length / 120; ++block) {
                        for (item = 0; item < 3; ++item) {
                            if (y + item * 70 + block * 120 >= -70) {
                                this.drawScaledImage(86, 50, y + (item - 1) * 70 + block * 120);
                            }
                        }
                    }
                    break;
                case 12:
                    for (block = 0; block < length / 120; ++block) {
                        for (item = 0; item < 5; ++item) {
                            if (y + item * 20 + block * 120 >= -25) {
                                this.drawScaledImage(91, 20 + x, y + item * 20 + block * 120);
                            }
                        }
                    }
                    break;
                case 13:
                    for (block = 0; block < length / 120; ++block) {
                        for (item = 0; item < 10; ++item) {
                            if (y + item * 11 + block * 120 >= -25) {
                                this.drawScaledImage(97, x, y + item * 11 + block * 120);
                            }
                        }
                    }
                    break;
                case 14:
                    for (block = 0; block < length / 120; ++block) {
                        for (item = 0; item < 5; ++item) {
                            if (y + item * 20 + block * 120 >= -25) {
                                this.drawScaledImage(97, 5 + x, y + item * 20 + block * 120);
                            }
                        }
                    }
            }

        }

        /**
         * Does one step of stage loading per call so the work is spread over frames. Step 1 moves
         * to the next stage if the last one was completed; 2 drops every cached image and reloads
         * the shared set and the current stage's scenery; 3 loads missing menu and result images;
         * 4 to 8 read the stage's road and object files. Step 8 reads roadSegments, so step 4 must
         * run first. Other step numbers do nothing.
         */
        public void loadStageImages(int step) {
            switch (step) {
                case 1:
                    // Advances only after a finished stage, so the same sequence also serves a
                    // fresh start at stage 1, where stageComplete is false.
                    if (this.stageComplete) {
                        ++this.stage;
                    }
                    break;
                case 2:
                    try {
                        // Clearing every slot and collecting first keeps the old stage's images
                        // from sharing memory with the new ones. Any image that fails to load ends
                        // this step early; the images after it stay empty until something draws
                        // them and loadImage fetches them.
                        for (int index = 0; index < this.images.length; ++index) {
                            this.images[index] = null;
                        }

                        System.gc();

                        for (int index = 0; index < 64; ++index) {
                            String number;
                            if (index < 10) {
                                number = "0" + index;
                            } else {
                                number = "" + index;
                            }

                            // Indices 9, 10, 20, 28, 30, 55 and 58 are left out here; 55 and 58
                            // come from step 3, and state 1 releases 9, 10 and 20 again.
                            if (index != 9 && index != 10 && index != 20 && index != 28 && index != 30 && index != 55 && index != 58) {
                                this.images[index] = Image.createImage("/" + number + ".png");
                            }
                        }

                        String name;
                        if (this.stage == 1) {
                            for (int index = 66; index < 75; ++index) {
                                if (index < 10) {
                                    name = "0" + index;
                                } else {
                                    name = "" + index;
                                }

                                if (index == 66 || index == 68) {
                                    this.images[index] = Image.createImage("/" + name + ".png");
                                }
                            }
                        }

                        if (this.stage == 2) {
                            for (int index = 80; index < 84; ++index) {
                                if (index < 10) {
                                    name = "0" + index;
                                } else {
                                    name = "" + index;
                                }

                                if (index == 80) {
                                    this.images[index] = Image.createImage("/" + name + ".png");
                                }
                            }

                            this.images[68] = Image.createImage("/68.png");
                        }

                        if (this.stage == 3) {
                            for (int index = 84; index < 89; ++index) {
                                if (index < 10) {
                                    name = "0" + index;
                                } else {
                                    name = "" + index;
                                }

                                this.images[index] = Image.createImage("/" + name + ".png");
                            }
                        }

                        if (this.stage == 4) {
                            this.images[86] = Image.createImage("/86.png");
                        }

                        if (this.stage == 5) {
                            for (int index = 91; index < 94; ++index) {
                                if (index < 10) {
                                    name = "0" + index;
                                } else {
                                    name = "" + index;
                                }

                                if (index == 91) {
                                    this.images[index] = Image.createImage("/" + name + ".png");
                                }
                            }
                        }

                        if (this.stage == 6) {
                            for (int index = 94; index < 100; ++index) {
                                if (index < 10) {
                                    name = "0" + index;
                                } else {
                                    name = "" + index;
                                }

                                if (index == 97 || index == 99) {
                                    this.images[index] = Image.createImage("/" + name + ".png");
                                }
                            }

                            this.images[68] = Image.createImage("/68.png");
                        }

                        for (int index = 75; index < 78; ++index) {
                            if (index < 10) {
                                name = "0" + index;
                            } else {
                                name = "" + index;
                            }

                            if (index == 75 || index == 77) {
                                this.images[index] = Image.createImage("/" + name + ".png");
                            }
                        }

                        // Images shared by every stage: finish scenery, side panel icons, the
                        // game-over title and the pause menu strip used by state 22.
                        this.images[66] = Image.createImage("/66.png");
                        this.images[98] = Image.createImage("/98.png");
                        this.images[103] = Image.createImage("/103.png");
                        this.images[104] = Image.createImage("/104.png");
                        this.images[108] = Image.createImage("/108.png");
                        this.images[109] = Image.createImage("/109.png");
                    } catch (Exception e) {
                        System.out.println("IMAGE LOAD  ERROR!");
                    }
                    break;
                case 3:
                    try {
                        // Fills only slots that are still null, so after step 2 this adds just the
                        // menu, options and help images. The first load, the pause menu's exit,
                        // and the game-over screen all call it before state 1 opens the menu.
                        int[] ids = new int[]{25, 55, 58, 64, 65, 78, 79, 100, 101, 102, 105, 106, 107, 108};

                        for (int index = 0; index < ids.length; ++index) {
                            String name;
                            if (ids[index] < 10) {
                                name = "0" + ids[index];
                            } else {
                                name = "" + ids[index];
                            }

                            if (this.images[ids[index]] == null) {
                                this.images[ids[index]] = Image.createImage("/" + name + ".png");
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 4:
                    this.loadStageData(this.stage);
                    break;
                case 5:
                    this.loadCarChoiceData(this.stage);
                    break;
                case 6:
                    this.loadCarDataX(this.stage);
                    break;
                case 7:
                    this.resetCarOffsets(this.stage);
                    break;
                case 8:
                    this.loadCarDataY(this.stage);
                    // Places the car 5 units inside the first piece's left edge, which needs the
                    // rows read in step 4.
                    this.playerX = (short) (this.roadSegments[0][0] + 5);
            }

        }

        /**
         * Handles each stage's fixed type-21 and type-22 objects, which are not in the object
         * files. Each is placed from a given road row's x and y plus scrollOffset, so it moves
         * with the road, not with worldOffset. It runs every driving frame before drawCars, so
         * these objects bump, slow and score like scripted ones. Index 0 is passed because neither
         * type uses it. The rows named must exist: stage 3 reaches row 46 and stage 6 row 41.
         */
        public void placeStageSprites() {
            if (this.stage == 1) {
                this.handleCarObject((short) 21, (short) (this.roadSegments[9][0] + 30), (short) (this.roadSegments[10][1] + this.scrollOffset - 380), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 22, (short) (this.roadSegments[11][0] + 20), (short) (this.roadSegments[11][1] + this.scrollOffset + 40), this.playerX, this.playerY, 0);
            } else if (this.stage == 2) {
                this.handleCarObject((short) 21, (short) (this.roadSegments[23][0] + 25), (short) (this.roadSegments[23][1] + this.scrollOffset + 60), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 22, (short) (this.roadSegments[11][0] + 10), (short) (this.roadSegments[11][1] + this.scrollOffset + 200), this.playerX, this.playerY, 0);
            } else if (this.stage == 3) {
                this.handleCarObject((short) 22, (short) (this.roadSegments[26][0] + 15), (short) (this.roadSegments[26][1] + this.scrollOffset + 380), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[42][0] + 30), (short) (this.roadSegments[42][1] + this.scrollOffset + 380), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[46][0] + 27), (short) (this.roadSegments[46][1] + this.scrollOffset + 120), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[38][0] + 27), (short) (this.roadSegments[38][1] + this.scrollOffset + 120), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 22, (short) (this.roadSegments[34][0] + 10), (short) (this.roadSegments[34][1] + this.scrollOffset + 140), this.playerX, this.playerY, 0);
            } else if (this.stage == 4) {
                this.handleCarObject((short) 21, (short) (this.roadSegments[10][0] + 25), (short) (this.roadSegments[10][1] + this.scrollOffset + 1000), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[11][0] + 30), (short) (this.roadSegments[11][1] + this.scrollOffset + 80), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 22, (short) (this.roadSegments[13][0] + 20), (short) (this.roadSegments[19][1] + this.scrollOffset - 40), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 22, (short) (this.roadSegments[28][0] + 15), (short) (this.roadSegments[28][1] + this.scrollOffset + 40), this.playerX, this.playerY, 0);
            } else if (this.stage == 5) {
                this.handleCarObject((short) 21, (short) (this.roadSegments[9][0] + 30), (short) (this.roadSegments[9][1] + this.scrollOffset + 80), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 22, (short) (this.roadSegments[3][0] + 20), (short) (this.roadSegments[3][1] + this.scrollOffset + 40), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 22, (short) (this.roadSegments[30][0] + 30), (short) (this.roadSegments[30][1] + this.scrollOffset + 40), this.playerX, this.playerY, 0);
            } else if (this.stage == 6) {
                this.handleCarObject((short) 21, (short) (this.roadSegments[5][0] + 20), (short) (this.roadSegments[5][1] + this.scrollOffset + 80), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[12][0] + 30), (short) (this.roadSegments[12][1] + this.scrollOffset + 40), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[13][0] + 20), (short) (this.roadSegments[13][1] + this.scrollOffset + 50), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[22][0] + 30), (short) (this.roadSegments[22][1] + this.scrollOffset + 650), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[22][0] + 20), (short) (this.roadSegments[22][1] + this.scrollOffset + 450), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[22][0] + 30), (short) (this.roadSegments[22][1] + this.scrollOffset + 220), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[22][0] + 20), (short) (this.roadSegments[22][1] + this.scrollOffset + 100), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[29][0] + 30), (short) (this.roadSegments[29][1] + this.scrollOffset + 1600), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[29][0] + 20), (short) (this.roadSegments[29][1] + this.scrollOffset + 1630), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[29][0] + 30), (short) (this.roadSegments[29][1] + this.scrollOffset + 830), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[29][0] + 30), (short) (this.roadSegments[29][1] + this.scrollOffset + 630), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[29][0] + 35), (short) (this.roadSegments[29][1] + this.scrollOffset + 430), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[34][0] + 30), (short) (this.roadSegments[30][1] + this.scrollOffset - 30), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[34][0] + 40), (short) (this.roadSegments[34][1] + this.scrollOffset + 1030), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[37][0] + 20), (short) (this.roadSegments[37][1] + this.scrollOffset + 300), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[37][0] + 20), (short) (this.roadSegments[37][1] + this.scrollOffset + 100), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[39][0] + 5), (short) (this.roadSegments[39][1] + this.scrollOffset + 300), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[39][0] + 20), (short) (this.roadSegments[39][1] + this.scrollOffset + 100), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 21, (short) (this.roadSegments[41][0] + 20), (short) (this.roadSegments[41][1] + this.scrollOffset + 450), this.playerX, this.playerY, 0);
                this.handleCarObject((short) 22, (short) (this.roadSegments[34][0] + 20), (short) (this.roadSegments[34][1] + this.scrollOffset + 840), this.playerX, this.playerY, 0);
            }

        }

        /**
         * Centres the image on pixel 90 of the play area, the middle of its 180-pixel width; y is
         * in logical units scaled by 3/2.
         */
        public void drawImageCenteredX(int index, int y) {
            if (this.images[index] == null) {
                this.loadImage(index);
            }

            int width = this.images[index].getWidth();
            this.graphics.drawImage(this.images[index], this.originX + (90 - width / 2), this.originY + y * 3 / 2, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * Blacks out the play area and its margins, then draws the image so its right edge meets
         * the play area's right edge and its bottom sits 10 pixels above the bottom edge. The fill
         * starts half of originX left of the screen and spans (180 + 2 * originX) * 3/2 pixels:
         * with originX 30 it runs from -15 for 360 pixels, past both sides of a 240-pixel screen.
         */
        public void drawOverlayImage(int index) {
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(this.originX + (0 - this.originX) * 3 / 2, this.originY + (0 - this.originY) * 3 / 2, (180 + this.originX * 2) * 3 / 2, (180 + this.originY * 2) * 3 / 2);
            this.graphics.setColor(255, 255, 255);
            if (this.images[index] == null) {
                this.loadImage(index);
            }

            int width = this.images[index].getWidth();
            int height = this.images[index].getHeight();
            this.graphics.drawImage(this.images[index], this.originX + (180 - width), this.originY + (180 - height - 10), Graphics.TOP | Graphics.LEFT);
        }

        /**
         * Centres the image in pixels, at (180 - width) / 2, with y in unscaled pixels; a
         * 100-pixel-wide image lands at originX + 40.
         */
        public void drawCenteredUnscaled(int index, int y) {
            if (this.images[index] == null) {
                this.loadImage(index);
            }

            int width = this.images[index].getWidth();
            this.graphics.drawImage(this.images[index], this.originX + (180 - width) / 2, this.originY + y, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * Draws one of four logo images over a white screen, picked by step: 0 shows none, 1 to 3
         * the first three, anything higher the last. State 104 passes splashStep / 3, so each of
         * the first three shows for three frames and the last for seven. A load failure stops the
         * remaining loads for that call, and they are tried again on the next.
         */
        public void drawLogo(int step) {
            try {
                if (this.logoImages[0] == null) {
                    this.logoImages[0] = Image.createImage("/logo_025.png");
                }
                if (this.logoImages[1] == null) {
                    this.logoImages[1] = Image.createImage("/logo_050.png");
                }
                if (this.logoImages[2] == null) {
                    this.logoImages[2] = Image.createImage("/logo_075.png");
                }
                if (this.logoImages[3] == null) {
                    this.logoImages[3] = Image.createImage("/logo_100.png");
                }
            } catch (Exception e) {
            }
            this.graphics.setColor(255, 255, 255);
            this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            switch (step) {
                case 0:
                    break;
                case 1:
                    this.graphics.drawImage(this.logoImages[0], this.originX + 26, this.originY + 75, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    this.graphics.drawImage(this.logoImages[1], this.originX + 26, this.originY + 75, Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    this.graphics.drawImage(this.logoImages[2], this.originX + 26, this.originY + 75, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    this.graphics.drawImage(this.logoImages[3], this.originX + 26, this.originY + 75, Graphics.TOP | Graphics.LEFT);
            }

        }

        /**
         * Shows one of two splash images centred on the whole screen, using screenWidth and the
         * fixed screenHeight rather than the play area, over white. State 105 passes splashStep /
         * 12, giving each image 12 frames.
         */
        public void drawSplash(int step) {
            try {
                if (this.carrierImage == null) {
                    this.carrierImage = Image.createImage("/cmcc.png");
                }

                if (this.spImage == null) {
                    this.spImage = Image.createImage("/sp.png");
                }
            } catch (Exception e) {
            }

            this.graphics.setColor(255, 255, 255);
            this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            switch (step) {
                case 0:
                    this.graphics.drawImage(this.carrierImage, (this.screenWidth - this.carrierImage.getWidth()) / 2, (this.screenHeight - this.carrierImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    this.graphics.drawImage(this.spImage, (this.screenWidth - this.spImage.getWidth()) / 2, (this.screenHeight - this.spImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }

        }

        /**
         * Shows a clipWidth by clipHeight window of image, taken from (srcX, srcY) inside it, at
         * pixel (x, y) of the play area: the clip limits the draw, and the image is shifted up and
         * left by the source offset. The clip is then reset to the whole screen. The pause menu
         * cuts its two items out of image 104 this way.
         */
        public void drawClipped(Image image, int x, int y, int srcX, int srcY, int clipWidth, int clipHeight) {
            this.graphics.setClip(x + this.originX, y + this.originY, clipWidth, clipHeight);
            this.graphics.drawImage(image, x + this.originX - srcX, y + this.originY - srcY, Graphics.TOP | Graphics.LEFT);
            this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        }

        /**
         * Scales x and y by 3/2 like drawScaledImage but ignores originX and originY, so the
         * position is measured from the screen's top-left corner.
         */
        public void drawImageScaled(int index, int x, int y) {
            if (this.images[index] == null) {
                this.loadImage(index);
            }

            this.graphics.drawImage(this.images[index], x * 3 / 2, y * 3 / 2, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * Reads two descriptor properties and asks the MIDlet to end when the price property is
         * missing or the vendor differs from the expected one; construction continues either way.
         * It then sizes the play area from getWidth and a fixed height of 220 and creates the
         * Random.
         */
        public GameCanvas() {
            super();
            this.owner = roadfighter.this;
            this.loadingFlag = false;
            this.logoImages = new Image[4];
            this.finishedFlag = false;
            this.mediaPrice = roadfighter.this.app.getAppProperty("Media-Price");
            this.vendor = roadfighter.this.app.getAppProperty("MIDlet-Vendor");
            // quit unless the descriptor carries a price and the expected vendor
            if (this.mediaPrice == null || !this.vendor.equals("ACMESOFT")) {
                roadfighter.this.notifyDestroyed();
            }

            // Height is fixed at 220 rather than measured, so originY is always (220 - 180) / 2 =
            // 20. A 176-pixel-wide screen gives originX 0 and a 240-pixel one gives 30.
            this.screenWidth = this.getWidth();
            this.screenHeight = 220;
            if (this.screenWidth >= 180) {
                this.originX = (this.screenWidth - 180) / 2;
            } else {
                this.originX = 0;
            }

            if (this.screenHeight >= 180) {
                this.originY = (this.screenHeight - 180) / 2;
            } else {
                this.originY = 0;
            }

            this.initialized = true;
            this.random = new Random(this.randomSeed);
        }

        /**
         * Has an empty body, so it neither starts nor resumes anything.
         */
        public void startGame() {
        }

        private void updateTimestamp() {
            this.randomSeed = System.currentTimeMillis();
        }

        /**
         * Frame loop with no exit. Each pass asks for a repaint and, outside states 105, 104, 103
         * and 0 and while loadingFlag is clear, waits for that paint to finish with
         * serviceRepaints. It then handles a quit request and sleeps out the rest of an 83 ms
         * frame.
         */
        public void run() {
            while (true) {
                this.frameStart = System.currentTimeMillis();
                this.repaint();
                if (this.gameState != 105 && this.gameState != 103 && this.gameState != 0 && this.gameState != 104 && !this.loadingFlag) {
                    this.serviceRepaints();
                }

                // notifyDestroyed does not end this loop; once quitRequested is set it is called
                // again on every pass.
                if (this.quitRequested) {
                    this.owner.notifyDestroyed();
                }

                this.frameEnd = System.currentTimeMillis();
                long elapsed = this.frameEnd - this.frameStart;
                // A frame whose work took 30 ms sleeps 53 ms. One that took 80 ms or more does not
                // sleep at all, so slow frames follow each other directly.
                if (elapsed < 80L) {
                    try {
                        Thread.sleep(83L - elapsed);
                    } catch (Exception e) {
                    }
                }
            }
        }

        public void showNotify() {
        }

        /**
         * When the canvas is hidden while driving, the game goes to the pause menu with the cursor
         * on resume, marks itself hidden and stops the music. In any other state nothing changes.
         */
        public void hideNotify() {
            if (this.gameState == 7) {
                this.paused = true;
                this.gameState = 22;
                this.hiddenByHost = true;
                this.exitPending = false;
                this.pauseMenuIndex = 0;
                this.hiddenFlag = true;
                this.stopMusic();
            }

        }

        /**
         * Keys change flags and states rather than moving anything directly; renderFrame applies
         * them on the next frame. The first branch serves every state while not paused: movement
         * and fire keys, then key codes -6 and -7. The second branch is the pause menu: UP and
         * DOWN move the cursor, fire or -6 picks the item, and -7 always resumes.
         */
        protected void keyPressed(int keyCode) {
            if (!this.paused) {
                if (keyCode != -6 && keyCode != -7) {
                    // Key 4 or LEFT sets leftHeld, which state 7 turns into a move of 3 units left.
                    // On the main menu it moves the cursor between the two columns drawn at x 28
                    // and 88.
                    if (keyCode == KEY_NUM4 || this.getGameAction(keyCode) == LEFT) {
                        this.leftHeld = true;
                        // On the main menu there are only two columns, so LEFT and RIGHT both flip
                        // menuRow.
                        if (this.gameState == 2) {
                            this.menuRow = (this.menuRow + 1) % 2;
                        } else if (this.gameState == 102 && this.secondPage) {
                            this.secondPage = false;
                            this.images[111] = null;
                            System.gc();
                        }
                    }

                    if (keyCode == KEY_NUM6 || this.getGameAction(keyCode) == RIGHT) {
                        this.rightHeld = true;
                        if (this.gameState == 2) {
                            this.menuRow = (this.menuRow + 1) % 2;
                        } else if (this.gameState == 102 && !this.secondPage) {
                            this.secondPage = true;
                            this.images[110] = null;
                            System.gc();
                        }
                    }

                    if (keyCode == KEY_NUM2 || this.getGameAction(keyCode) == UP) {
                        if (this.gameState == 7) {
                            // After the first gear change, UP raises the cap to 32 and DOWN lowers
                            // it to 16. Before that, the driving state sets the cap itself on
                            // every frame, so these keys have no effect.
                            if (this.gearShifted && this.speedCap == 16) {
                                this.speedCap = 32;
                            }
                        }

                        if (this.gameState == 2) {
                            this.menuCol = (this.menuCol + 1) % 2;
                        }

                        if (this.gameState == 23) {
                            this.optionIndex = 0;
                        }
                    }

                    if (keyCode == KEY_NUM8 || this.getGameAction(keyCode) == DOWN) {
                        if (this.gameState == 7) {
                            if (this.gearShifted && this.speedCap == 32) {
                                this.speedCap = 16;
                            }
                        }

                        if (this.gameState == 2) {
                            this.menuCol = (this.menuCol + 1) % 2;
                        }

                        if (this.gameState == 23) {
                            this.optionIndex = 1;
                        }
                    }

                    if (keyCode == KEY_NUM5 || this.getGameAction(keyCode) == FIRE) {
                        this.fireHeld = true;
                        // After a finish or time-up, outside driving, fire only acts on the
                        // game-over screen: once that screen has counted at least one frame, fire
                        // skips the wait and goes to state 1 and the menu.
                        if (this.gameState != 7 && (this.finished || this.timeUp)) {
                            this.brakeHeld = false;
                            if (this.gameState == 8) {
                                if (this.turnCounter > 0) {
                                    this.gameState = 1;
                                    this.loadStageImages(3);
                                }
                            }
                        } else if (this.gameState == 7 || this.gameState == 22) {
                            // Braking is allowed only while driving normally: no spin, bump,
                            // crash, finish or pending start, speed at least 4 but not 10 or 11,
                            // not paused and no exit pending. Any other case clears the brake.
                            if (!this.spinning && !this.leftHit && !this.rightHit && this.speed >= 4 && this.speed != 10 && this.speed != 11 && !this.finished && !this.pendingStart && !this.obstacleHit && this.canPause && !this.exitPending && !this.paused && this.fireHeld) {
                                this.brakeHeld = true;
                            } else {
                                this.brakeHeld = false;
                            }
                        } else {
                            this.brakeHeld = false;
                        }

                        // Menu choice by (menuRow, menuCol): (0, 0) starts a run through state 0
                        // with frameCounter 0, so stage loading runs from step 1; (1, 0) opens
                        // options; (0, 1) opens help on its first page; (1, 1) asks to quit.
                        if (this.gameState == 2) {
                            if (this.menuRow == 0 && this.menuCol == 0) {
                                this.frameCounter = 0;
                                this.gameState = 0;
                            } else if (this.menuRow == 1 && this.menuCol == 0) {
                                this.gameState = 23;
                            } else if (this.menuRow == 0 && this.menuCol == 1) {
                                this.gameState = 102;
                                this.secondPage = false;
                            } else if (this.menuRow == 1 && this.menuCol == 1) {
                                this.quitRequested = true;
                            }
                        } else if (this.gameState == 23) {
                            // In options, fire on the first item toggles music; on the second it
                            // returns to the menu and puts the cursor back on the first item.
                            if (this.optionIndex == 0 && this.musicOn) {
                                this.musicOn = false;
                            } else if (this.optionIndex == 0 && !this.musicOn) {
                                this.musicOn = true;
                            } else {
                                this.optionIndex = 0;
                                this.gameState = 2;
                            }
                        } else if (this.gameState == 102) {
                            // Leaving help resets the page position and releases both page images.
                            this.scrollTarget = 0;
                            this.gameState = 2;
                            this.images[110] = null;
                            this.images[111] = null;
                            System.gc();
                        }
                    }
                }

                // Key code -6 repeats the fire actions on the menu and options screens, and also
                // leaves state 100 for the menu.
                if (keyCode == -6) {
                    if (this.gameState == 2) {
                        if (this.menuRow == 0 && this.menuCol == 0) {
                            this.frameCounter = 0;
                            this.gameState = 0;
                        } else if (this.menuRow == 1 && this.menuCol == 0) {
                            this.gameState = 23;
                        } else if (this.menuRow == 0 && this.menuCol == 1) {
                            this.gameState = 102;
                            this.secondPage = false;
                        } else if (this.menuRow == 1 && this.menuCol == 1) {
                            this.quitRequested = true;
                        }
                    } else if (this.gameState == 100) {
                        this.scrollTarget = 0;
                        this.gameState = 2;
                    } else if (this.gameState == 23) {
                        if (this.optionIndex == 0 && this.musicOn) {
                            this.musicOn = false;
                        } else if (this.optionIndex == 0 && !this.musicOn) {
                            this.musicOn = true;
                        } else {
                            this.optionIndex = 0;
                            this.gameState = 2;
                        }
                    }
                }

                // Key code -7 while driving sets exitPending, and the next check turns it into a
                // pause in the same call: state 22, cursor on resume, music stopped.
                if (keyCode == -7) {
                    if ((this.gameState == 7 || this.gameState == 22) && this.canPause) {
                        this.exitPending = true;
                    }
                }

                if (keyCode == -7 && this.exitPending && this.gameState == 7) {
                    this.paused = true;
                    this.resumeFlag = false;
                    this.gameState = 22;
                    this.exitPending = false;
                    this.pauseMenuIndex = 0;
                    this.stopMusic();
                }
            } else {
                if (keyCode != -6 && keyCode != -7) {
                    // Pause cursor: UP selects the first item, DOWN the second.
                    if ((keyCode == KEY_NUM2 || this.getGameAction(keyCode) == UP) && this.pauseMenuIndex == 1) {
                        this.pauseMenuIndex = 0;
                    }

                    if ((keyCode == KEY_NUM8 || this.getGameAction(keyCode) == DOWN) && this.pauseMenuIndex == 0) {
                        this.pauseMenuIndex = 1;
                    }

                    if (keyCode == KEY_NUM5 || this.getGameAction(keyCode) == FIRE) {
                        if (this.pauseMenuIndex == 0) {
                            this.resumeFlag = true;
                            this.paused = false;
                            this.gameState = 7;
                            this.resumeMusic();
                            this.exitPending = false;
                        } else {
                            // The second pause item ends the run: every cached image is dropped,
                            // step 3 reloads the menu images, and state 1 then reloads the
                            // records, resets the stage to 1 and opens the main menu.
                            this.restartRequested = true;
                            this.resumeFlag = false;
                            this.paused = false;
                            this.exitPending = false;
                            this.frameCounter = 0;
                            this.gameState = 1;
                            this.stopMusic();

                            for (int index = 0; index < this.images.length; ++index) {
                                this.images[index] = null;
                            }

                            System.gc();
                            this.loadStageImages(3);
                        }
                    }
                }

                if (keyCode == -7) {
                    if ((this.gameState == 7 || this.gameState == 22) && this.canPause) {
                        this.exitPending = true;
                    }
                }

                // -7, or -6 on the first item, resumes play; -6 on the second item ends the run
                // like fire does. Other keys fall through with nothing more to do.
                if (keyCode != -7 && (keyCode != -6 || this.pauseMenuIndex != 0)) {
                    if (keyCode == -6 && this.pauseMenuIndex == 1) {
                        this.restartRequested = true;
                        this.resumeFlag = false;
                        this.paused = false;
                        this.exitPending = false;
                        this.frameCounter = 0;
                        this.gameState = 1;
                        this.stopMusic();

                        for (int index = 0; index < this.images.length; ++index) {
                            this.images[index] = null;
                        }

                        System.gc();
                        this.loadStageImages(3);
                    }
                } else {
                    this.resumeFlag = true;
                    this.paused = false;
                    this.gameState = 7;
                    this.resumeMusic();
                    this.exitPending = false;
                }
            }

        }

        /**
         * Releasing a direction key stops steering. Releasing fire ends braking; if the car had
         * stopped, pendingStart is set so the music resumes once it moves again.
         */
        protected void keyReleased(int keyCode) {
            if (keyCode == KEY_NUM4 || this.getGameAction(keyCode) == LEFT) {
                this.leftHeld = false;
            }

            if (keyCode == KEY_NUM6 || this.getGameAction(keyCode) == RIGHT) {
                this.rightHeld = false;
            }

            if (keyCode == KEY_NUM5 || this.getGameAction(keyCode) == FIRE) {
                this.fireHeld = false;

                if (!this.finished && !this.timeUp && (this.gameState == 7 || this.gameState == 22) && !this.spinning && !this.leftHit && !this.rightHit && !this.obstacleHit && this.brakeHeld && this.canPause) {
                    this.brakeHeld = false;
                    if (this.speed == 0) {
                        this.pendingStart = true;
                    }
                } else {
                    this.brakeHeld = false;
                }
            }

        }

        /**
         * Replaces the current track. An existing player is stopped and closed, then a new one is
         * created from the resource, realized, prefetched, given the loop count and started. Each
         * step has its own catch, so a failure in one still lets the next be tried on whatever
         * player exists. With music off nothing plays and the old player stays, but the path is
         * still recorded. A loop count of 1 plays the track once.
         */
        public void playMidi(String path, int loops) {
            this.currentMusic = path;
            if (this.musicOn) {
                if (this.player != null) {
                    try {
                        this.player.stop();
                    } catch (Exception e) {
                    }

                    try {
                        this.player.close();
                        this.player = null;
                        System.gc();
                    } catch (Exception e) {
                    }
                }

                try {
                    InputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));

                    try {
                        this.player = Manager.createPlayer(in, "audio/midi");
                    } catch (Exception e) {
                    }

                    try {
                        this.player.realize();
                    } catch (Exception e) {
                    }

                    try {
                        this.player.prefetch();
                    } catch (Exception e) {
                    }

                    try {
                        this.player.setLoopCount(loops);
                    } catch (Exception e) {
                    }

                    try {
                        this.player.start();
                    } catch (Exception e) {
                    }

                    // The stream is closed after start; any failure here is swallowed by the outer
                    // catch.
                    in.close();
                } catch (Exception e) {
                }
            }

        }

        /**
         * Stops the player only while music is on; with music off it is left as it is.
         */
        public void stopMusic() {
            try {
                if (this.player != null && this.musicOn) {
                    this.player.stop();
                }
            } catch (Exception e) {
            }

        }

        public void resumeMusic() {
            try {
                if (this.player != null && this.musicOn) {
                    try {
                        int state = this.player.getState();
                        // An unrealized, realized or closed player, or the -1 code, cannot simply
                        // be restarted. The speed track is then reloaded from the start instead. A
                        // prefetched or started player continues from where it stopped.
                        if (state != Player.UNREALIZED && state != Player.REALIZED && state != Player.CLOSED && state != -1) {
                            this.player.start();
                        } else {
                            this.playMidi("/Speed_Up.mid", 1);
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }

        }

        /**
         * Closes the player but keeps the reference, so the next resumeMusic finds it closed and
         * reloads the speed track. The driving state calls this on the first frame of a crash.
         */
        public void closeMusic() {
            if (this.player != null) {
                try {
                    this.player.close();
                } catch (Exception e) {
                }
            }

        }

        /**
         * Writes data as record 1 of the named store, creating the store when needed. An empty
         * store gets the record added, which is record 1 in a new store; otherwise record 1 is
         * overwritten. Returns false when opening, writing or closing fails.
         */
        private final boolean saveRecord(String name, byte[] data, int length) {
            RecordStore store = null;
            boolean ok;
            try {
                RecordStore.listRecordStores();
                store = RecordStore.openRecordStore(name, true);
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, length);
                } else {
                    store.setRecord(1, data, 0, length);
                }

                ok = true;
            } catch (Exception e) {
                ok = false;
                return ok;
            } finally {
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (Exception closeError) {
                    ok = false;
                }

            }

            return ok;
        }

        /**
         * Returns record 1 of the named store, or null on any failure. The store is opened with
         * create set, so on a first run an empty store is made, getRecord fails and null comes
         * back; accessIntRecord then returns its default.
         */
        private final byte[] loadRecord(String name) {
            RecordStore store = null;
            byte[] record;
            try {
                store = RecordStore.openRecordStore(name, true);
                record = store.getRecord(1);
            } catch (Exception e) {
                record = null;
            } finally {
                try {
                    if (store != null) {
                        store.closeRecordStore();
                    }
                } catch (Exception closeError) {
                }

            }

            return record;
        }

        /**
         * The first call keeps g for all later frames, blacks out the screen and stores the time
         * as randomSeed. Every call then draws one frame through renderFrame.
         */
        public void paint(Graphics g) {
            if (this.initialized) {
                this.graphics = g;
                this.initialized = false;
                this.updateTimestamp();
                this.graphics.setColor(0, 0, 0);
                this.graphics.fillRect(this.originX + (0 - this.originX) * 3 / 2, this.originY + (0 - this.originY) * 3 / 2, (180 + this.originX * 2) * 3 / 2, (180 + this.originY * 2) * 3 / 2);
                this.graphics.setColor(255, 255, 255);
            }

            this.renderFrame();
        }

        /**
         * Frame count modulo 8 for the periodic garbage collection.
         */
        private int frameTick;

        /**
         * Draws one frame and advances the game: it clears the play area, counts the frame, runs
         * the case for the current gameState, then masks the margins and adds corner icons for
         * some states. Many cases change gameState, and the new case first runs on the next frame.
         */
        protected void renderFrame() {
            // Collects garbage on every eighth frame: frameTick counts 1 to 7 between collections
            // and the check fires when it reaches 8.
            if (this.frameTick % 8 != 0) {
                ++this.frameTick;
            } else {
                System.gc();
                this.frameTick = 1;
            }

            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(this.originX + (0 - this.originX) * 3 / 2, this.originY + (0 - this.originY) * 3 / 2, (180 + this.originX * 2) * 3 / 2, (180 + this.originY * 2) * 3 / 2);
            this.graphics.setColor(255, 255, 255);
            // frameCounter stands still while paused, so state timers freeze in the pause menu.
            if (!this.paused) {
                ++this.frameCounter;
            }

            if (this.hiddenFlag) {
                this.hiddenFlag = false;
            }

            if (this.hiddenByHost && !this.paused) {
                this.hiddenByHost = false;
            }

            switch (this.gameState) {
                // Stage setup: resets the car, scroll, timers and flags for a new attempt. Stage 1
                // also resets totalTime, score and rank and runs loading steps with frameCounter
                // as the step number, 1 to 10 with step 3 left out; later stages loaded theirs on
                // the results screen. On the frame frameCounter passes 9 it moves to state 3.
                case 0:
                    this.stopMusic();
                    this.speedCap = 16;
                    this.playerY = 85;
                    this.leftHeld = false;
                    this.rightHeld = false;
                    this.leftHit = false;
                    this.rightHit = false;
                    this.scrollOffset = 0;
                    this.speed = 0;
                    this.worldOffset = 0;
                    this.obstacleHit = false;
                    this.hitTimer = 0;
                    this.finished = false;
                    this.spinning = false;
                    this.paused = false;
                    this.carFrame = this.carFrames[0];
                    this.objIndex = 0;
                    this.stageTime = 0;
                    if (this.stage == 1) {
                        this.totalTime = 0;
                        this.score = 0;
                    }

                    this.tenthsDigit = 0;
                    this.secondLow = 0;
                    this.secondHigh = 0;
                    this.seconds = 0;
                    this.minutes = 0;
                    this.pickupTicks = 0;
                    this.pickupTaken = false;
                    this.timeUsed = 0;
                    this.timeUp = false;
                    this.turnCounter = 0;
                    this.brakeHeld = false;
                    this.slideY = 0;
                    this.exitPending = false;
                    this.hitCount = 0;
                    if (this.stage == 1) {
                        this.segIndex = 3;
                    } else {
                        this.segIndex = 0;
                    }

                    if (this.stage == 1) {
                        this.rank = 40;
                        if (this.frameCounter != 3) {
                            this.loadStageImages(this.frameCounter);
                        }
                    }

                    if (this.frameCounter > 9) {
                        this.frameCounter = -1;
                        this.finishFrame = 0;
                        this.flags[18] = 0;
                    }

                    if (this.frameCounter == -1) {
                        this.gameState = 3;
                        this.frameCounter = 0;
                    }
                    break;
                // Entry to the main menu after boot, game over or ending a run. It drops images 9,
                // 10 and 20, reloads the saved best score and rank, and resets the run to stage 1.
                // A rank of 0, which is also what a missing record yields, becomes 40.
                case 1:
                    this.stopMusic();
                    this.images[9] = null;
                    this.images[10] = null;
                    this.images[20] = null;
                    System.gc();
                    this.hiScore = this.accessIntRecord(true, "ROADF_HISCORE", 0);
                    this.bestRank = this.accessIntRecord(true, "ROADF_RANK", 0);
                    if (this.bestRank == 0) {
                        this.bestRank = 40;
                    }

                    this.frameCounter = 0;
                    this.stage = 1;
                    this.restartRequested = true;
                    this.hitCount = 0;
                    this.exitPending = false;
                    this.paused = false;
                    this.finishTicks = 0;
                    this.hitCounter = 0;
                    this.stageComplete = false;
                    this.gameState = 2;
                    break;
                // Main menu: title images, four item images in a two-by-two grid, and the cursor
                // placed from menuRow and menuCol.
                case 2:
                    this.drawCenteredUnscaled(65, 20);
                    this.drawCenteredUnscaled(64, 54);
                    this.drawImageAt(79, 30, 153);
                    this.drawImageAt(78, 42, 95);
                    this.drawImageAt(100, 102, 95);
                    this.drawImageAt(101, 42, 125);
                    this.drawImageAt(102, 102, 125);
                    this.drawImageAt(25, 28 + this.menuRow * 60, 98 + this.menuCol * 30);
                    this.frameCounter = 0;
                    break;
                // Plays the start tune only before stage 1; later stages start without music until
                // the driving state starts the speed track.
                case 3:
                    if (this.stage == 1) {
                        this.playMidi("/Start.mid", 1);
                    }

                    this.frameCounter = 0;
                    this.gameState = 5;
                    break;
                // Grid screen for 40 frames: the road at rest, the side panel, the player's car
                // and, in stage 1, nine rival cars at fixed spots. The rank blinks, shown on four
                // of every six frames, drawn with images 42 + digit, so rank 40 uses images 46 and
                // 42. Stages 1, 2 and 6 use a green background, 5 a yellow-brown one and 3 and 4 a
                // pale one.
                case 5:
                    if (this.stage != 3 && this.stage != 4 && this.stage != 5) {
                        this.graphics.setColor(107, 221, 66);
                    } else if (this.stage == 5) {
                        this.graphics.setColor(222, 186, 66);
                    } else {
                        this.graphics.setColor(255, 223, 148);
                    }

                    this.graphics.fillRect(this.originX + 0, this.originY + 0, 180, 180);
                    this.drawRoad();
                    if (this.stage == 1) {
                        // Drawn 6 units inside the first piece at the player's row plus
                        // scrollOffset, so it scrolls away with the road.
                        this.drawScaledImage(31, this.roadSegments[0][0] + 6, this.playerY + this.scrollOffset);
                    }

                    this.graphics.setColor(0, 0, 0);
                    // The side panel is a black strip 18 pixels wide at pixel 163 of the play
                    // area; the speed and time bars are drawn at pixel 166 inside it.
                    this.graphics.fillRect(this.originX + 163, this.originY + 0, 18, this.getHeight() * 3 / 2);
                    this.drawScaledImage(77, 110, 1);
                    this.drawScaledImage(77, 110, 59);
                    this.graphics.setColor(0, 255, 255);
                    this.graphics.fillRect(this.originX + 166, this.originY + 90, 3, 72);
                    this.drawImageAt(56, 164, 76);
                    this.drawImageAt(57, 164, 164);
                    if (this.frameCounter % 6 <= 3) {
                        this.drawScaledImage(29, 42, 15);
                        this.drawScaledImage(42 + this.rank / 10, 40, 35);
                        this.drawScaledImage(42 + this.rank % 10, 53, 35);
                    }

                    this.drawScaledImage(this.carFrame, this.playerX, this.playerY);
                    if (this.stage == 1) {
                        this.drawScaledImage(14, 52, 85);
                        this.drawScaledImage(14, 40, 65);
                        this.drawScaledImage(14, 52, 65);
                        this.drawScaledImage(14, 40, 45);
                        this.drawScaledImage(14, 52, 45);
                        this.drawScaledImage(14, 40, 25);
                        this.drawScaledImage(14, 52, 25);
                        this.drawScaledImage(14, 40, 5);
                        this.drawScaledImage(14, 52, 5);
                    }

                    if (this.frameCounter >= 40) {
                        this.frameCounter = 0;
                        this.gameState = 6;
                    }
                    break;
                // Start countdown. Stage 1 runs 53 frames: the signal image changes at frames 11,
                // 21 and 31, and the player's car blinks until frame 24. Other stages go straight
                // to driving on their first frame here.
                case 6:
                    this.passedCheckpoint = true;
                    if (this.stage != 3 && this.stage != 4 && this.stage != 5) {
                        this.graphics.setColor(107, 221, 66);
                    } else if (this.stage == 5) {
                        this.graphics.setColor(222, 186, 66);
                    } else {
                        this.graphics.setColor(255, 223, 148);
                    }

                    this.graphics.fillRect(this.originX + 0, this.originY + 0, 180, 180);
                    this.drawRoad();
                    if (this.stage == 1) {
                        this.drawScaledImage(31, this.roadSegments[0][0] + 6, this.playerY + this.scrollOffset);
                    }

                    this.graphics.setColor(0, 0, 0);
                    this.graphics.fillRect(this.originX + 163, this.originY + 0, 18, this.getHeight() * 3 / 2);
                    this.drawScaledImage(77, 110, 1);
                    this.drawScaledImage(77, 110, 59);
                    this.graphics.setColor(0, 255, 255);
                    this.graphics.fillRect(this.originX + 166, this.originY + 90, 3, 72);
                    this.drawImageAt(56, 164, 76);
                    this.drawImageAt(57, 164, 164);
                    if (this.stage == 1) {
                        this.drawScaledImage(23, 41, 15);
                        if (this.frameCounter > 10) {
                            if (this.frameCounter > 10 && this.frameCounter <= 20) {
                                this.drawScaledImage(24, 44, 18);
                            } else if (this.frameCounter > 20 && this.frameCounter <= 30) {
                                this.drawScaledImage(24, 50, 18);
                            } else if (this.frameCounter > 30 && this.frameCounter <= 42) {
                                this.drawScaledImage(25, 56, 18);
                            }
                        }

                        if (this.frameCounter <= 24) {
                            if (this.frameCounter % 6 >= 3) {
                                this.drawScaledImage(this.carFrame, this.playerX, this.playerY);
                            }
                        } else {
                            this.drawScaledImage(this.carFrame, this.playerX, this.playerY);
                        }

                        this.drawScaledImage(14, 52, 85);
                        this.drawScaledImage(14, 40, 65);
                        this.drawScaledImage(14, 52, 65);
                        this.drawScaledImage(14, 40, 45);
                        this.drawScaledImage(14, 52, 45);
                        this.drawScaledImage(14, 40, 25);
                        this.drawScaledImage(14, 52, 25);
                        this.drawScaledImage(14, 40, 5);
                        this.drawScaledImage(14, 52, 5);
                    } else {
                        this.drawScaledImage(this.carFrame, this.playerX, this.playerY);
                    }

                    if (this.stage == 1) {
                        if (this.frameCounter >= 53) {
                            this.frameCounter = 0;
                            this.gameState = 7;
                            this.musicRestart = true;
                            this.finishedFlag = false;
                        }
                    } else {
                        this.frameCounter = 0;
                        this.gameState = 7;
                        this.musicRestart = true;
                        this.finishedFlag = false;
                    }
                    break;
                // Driving. The order matters: the speed step moves scrollOffset and worldOffset
                // first, then the road is drawn, which also runs the off-road test, then the side
                // panel and time-up check, and last either the crash sequence, the steering and
                // object pass, or the finish run.
                case 7:
                    if (this.musicRestart) {
                        this.playMidi("/Speed_Up.mid", 1);
                        this.musicRestart = false;
                    }

                    // The finish is reached once the last piece's top is within 20 units above the
                    // view.
                    if (this.roadSegments[this.roadSegments.length - 1][1] + this.scrollOffset >= -20) {
                        this.finished = true;
                    }

                    if (!this.finished) {
                        // stageTime and timeUsed only count frames before the finish.
                        ++this.stageTime;
                        ++this.timeUsed;
                        // This is an equality test, so every change to timeUsed must land at
                        // or below 840. It rises by one per driving frame, a crash caps it at 839,
                        // and a type-15 pickup subtracts 200. Setting frameCounter to 40 means the
                        // 60-frame check in the timeUp block fires about 20 frames later, and even
                        // then only once speed has fallen to 0.
                        if (this.timeUsed == 840) {
                            this.timeUsed = 840;
                            this.timeUp = true;
                            this.frameCounter = 40;
                        }

                        // passedCheckpoint is cleared once 800 of the 840 budget is used.
                        if (this.timeUsed >= 800) {
                            this.passedCheckpoint = false;
                        }

                        // Normal driving: the road moves speed / 4 + 3 and objects speed / 8 + 1
                        // per frame, so objects approach more slowly than the road. With cap 16
                        // speed rises by one every frame, even from 0. At cap 32 it rises every
                        // frame from 16, every fifth frame below that, and not at all from 0.
                        // Before the first gear change the car reaches 16 in 16 frames, then the
                        // cap becomes 32 and 16 more frames bring it to 33, clamped to 32.
                        if (!this.obstacleHit) {
                            if (!this.timeUp) {
                                if (!this.brakeHeld) {
                                    if (this.speed <= this.speedCap) {
                                        if (this.speedCap == 32) {
                                            if (this.speed > 0) {
                                                this.scrollOffset = (short) (this.scrollOffset + (this.speed / 4 + 3));
                                                this.worldOffset = (short) (this.worldOffset + (this.speed / 8 + 1));
                                            } else {
                                                this.worldOffset -= 8;
                                            }
                                        } else {
                                            this.scrollOffset = (short) (this.scrollOffset + (this.speed / 4 + 3));
                                            this.worldOffset = (short) (this.worldOffset + (this.speed / 8 + 1));
                                        }
                                    } else {
                                        this.speed -= 2;
                                        this.scrollOffset = (short) (this.scrollOffset + (this.speed / 4 + this.speed / 8));
                                        this.worldOffset = (short) (this.worldOffset + (this.speed / 8 + 1));
                                    }

                                    if (this.speedCap == 32) {
                                        if (this.speed >= 16) {
                                            ++this.speed;
                                        } else if (this.speed != 0) {
                                            if (this.frameCounter % 5 == 0) {
                                                ++this.speed;
                                            }
                                        } else {
                                            this.speed = 0;
                                        }
                                    } else {
                                        ++this.speed;
                                    }

                                    if (!this.gearShifted) {
                                        if (this.speed >= 16) {
                                            this.gearShifted = true;
                                            this.speedCap = 32;
                                        } else {
                                            this.speedCap = 16;
                                        }
                                    }

                                    // Clamps the single overshoot from the increment above: speed
                                    // 17 at cap 16 becomes 16.
                                    if (this.speed == this.speedCap + 1) {
                                        this.speed = this.speedCap;
                                    }

                                    // When speed reaches 0 the objects move up the screen, away
                                    // from the player, and the music stops.
                                    if (this.speed <= 0) {
                                        this.worldOffset -= 8;
                                        this.speed = 0;
                                        this.stopMusic();
                                    }
                                } else {
                                    if (this.speed > 0) {
                                        this.scrollOffset = (short) (this.scrollOffset + (this.speed / 4 + 3));
                                        this.worldOffset -= 6;
                                    }

                                    --this.speed;
                                    if (this.speed <= 0) {
                                        this.worldOffset -= 8;
                                        this.speed = 0;
                                        this.stopMusic();
                                    }
                                }
                            } else {
                                if (this.speed > 0) {
                                    this.scrollOffset = (short) (this.scrollOffset + (this.speed / 4 + 3));
                                    this.worldOffset -= 6;
                                }

                                --this.speed;
                                if (this.speed <= 0) {
                                    this.worldOffset -= 8;
                                    this.speed = 0;
                                    this.stopMusic();
                                }
                            }

                            if (this.scrollOffset <= 0) {
                                this.stopMusic();
                            }
                        } else {
                            this.speedCap = 16;
                            this.worldOffset -= 8;
                            this.brakeHeld = false;
                            this.speed = 0;
                            if (this.scrollOffset <= 0) {
                                this.stopMusic();
                            }
                        }
                    } else {
                        this.worldOffset -= 8;
                        this.speed = 0;
                    }

                    if (this.stage != 3 && this.stage != 4 && this.stage != 5) {
                        this.graphics.setColor(107, 221, 66);
                    } else if (this.stage == 5) {
                        this.graphics.setColor(222, 186, 66);
                    } else {
                        this.graphics.setColor(255, 223, 148);
                    }

                    this.graphics.fillRect(this.originX + 0, this.originY + 0, 180, 180);
                    this.drawRoad();
                    if (this.stage == 1) {
                        this.drawScaledImage(31, this.roadSegments[0][0] + 6, this.playerY + this.scrollOffset);
                    }

                    // Near the finish the area left of the last piece is painted green and the
                    // finish images are drawn relative to the last piece's y; stage 6 uses image
                    // 99 at x 40 instead of image 75.
                    if (this.roadSegments[this.roadSegments.length - 1][1] + this.scrollOffset + 100 >= -5) {
                        this.graphics.setColor(107, 221, 66);
                        this.graphics.fillRect(this.originX + 0, this.originY + 0, this.roadSegments[this.roadSegments.length - 1][0] * 3 / 2, (this.roadSegments[this.roadSegments.length - 1][1] + this.scrollOffset + 110) * 3 / 2);
                        if (this.stage != 6) {
                            this.drawScaledImage(75, 0, this.roadSegments[this.roadSegments.length - 1][1] + this.scrollOffset + 100);
                        } else {
                            this.drawScaledImage(99, 40, this.roadSegments[this.roadSegments.length - 1][1] + this.scrollOffset + 100);
                        }

                        this.drawScaledImage(66, 1, this.roadSegments[this.roadSegments.length - 1][1] + this.scrollOffset + 65);
                        this.drawScaledImage(66, 15, this.roadSegments[this.roadSegments.length - 1][1] + this.scrollOffset + 65);
                        this.drawScaledImage(66, 27, this.roadSegments[this.roadSegments.length - 1][1] + this.scrollOffset + 65);
                        this.drawScaledImage(66, 1, this.roadSegments[this.roadSegments.length - 1][1] + this.scrollOffset + 40);
                        this.drawScaledImage(66, 15, this.roadSegments[this.roadSegments.length - 1][1] + this.scrollOffset + 40);
                        this.drawScaledImage(66, 27, this.roadSegments[this.roadSegments.length - 1][1] + this.scrollOffset + 40);
                    }

                    this.graphics.setColor(0, 0, 0);
                    this.graphics.fillRect(this.originX + 163, this.originY + 0, 18, this.getHeight() * 3 / 2);
                    this.drawScaledImage(77, 110, 1);
                    this.drawScaledImage(77, 110, 59);
                    this.graphics.setColor(0, 255, 255);
                    // Speed bar: 48 units tall at the matching cap, its top at 50 minus its
                    // height. At cap 16 and speed 8 it is 24 units, 36 pixels, starting at unit
                    // 26; at cap 32 the same speed shows half as tall.
                    if (!this.finished) {
                        if (this.speedCap == 16) {
                            if (this.speed <= this.speedCap) {
                                this.graphics.fillRect(this.originX + 166, this.originY + (50 - 48 * this.speed / 16) * 3 / 2, 3, 48 * this.speed / 16 * 3 / 2);
                            } else {
                                this.graphics.fillRect(this.originX + 166, this.originY + (50 - 48 * this.speed / 32) * 3 / 2, 3, 48 * this.speed / 32 * 3 / 2);
                            }
                        } else if (this.speedCap == 32) {
                            if (this.speed <= 16) {
                                this.graphics.fillRect(this.originX + 166, this.originY + (50 - 48 * this.speed / 32) * 3 / 2, 3, 48 * this.speed / 32 * 3 / 2);
                            } else {
                                this.graphics.fillRect(this.originX + 166, this.originY + (50 - 48 * this.speed / 32) * 3 / 2, 3, 48 * this.speed / 32 * 3 / 2);
                            }
                        }
                    }

                    this.graphics.setColor(0, 255, 255);
                    // The time bar shrinks as timeUsed rises. At 420 it is half of 48 units.
                    this.graphics.fillRect(this.originX + 166, this.originY + (108 - 48 * (840 - this.timeUsed) / 840) * 3 / 2, 3, 48 * (840 - this.timeUsed) / 840 * 3 / 2);
                    // Passing type-14 cars can take rank below 1, so it is clamped before it is
                    // drawn.
                    if (this.rank <= 0) {
                        this.rank = 1;
                    }

                    this.drawImageAt(56, 164, 76);
                    this.drawImageAt(57, 164, 164);
                    // Stage 1's grid cars slide up 10 units per frame and are no longer drawn once
                    // slideY passes 100, after ten frames.
                    if (this.stage == 1) {
                        this.slideY += 10;
                        if (this.slideY <= 100) {
                            this.drawScaledImage(14, 52, 85 - this.slideY);
                            this.drawScaledImage(14, 40, 65 - this.slideY);
                            this.drawScaledImage(14, 52, 65 - this.slideY);
                            this.drawScaledImage(14, 40, 45 - this.slideY);
                            this.drawScaledImage(14, 52, 45 - this.slideY);
                            this.drawScaledImage(14, 40, 25 - this.slideY);
                            this.drawScaledImage(14, 52, 25 - this.slideY);
                            this.drawScaledImage(14, 40, 5 - this.slideY);
                            this.drawScaledImage(14, 52, 5 - this.slideY);
                        }
                    }

                    if (this.timeUp) {
                        if (this.frameCounter >= 60) {
                            if (this.speed == 0) {
                                this.stopMusic();
                                if (!this.finished) {
                                    // Game over after time ran out: totalTime takes this stage's
                                    // time for the game-over screen.
                                    this.gameState = 8;
                                    this.totalTime += this.stageTime;
                                    this.brakeHeld = false;
                                }
                            }
                        }
                    }

                    // Once the car moves again after a pause, crash or stop, the music is resumed:
                    // a stopped player restarts and a closed one is reloaded.
                    if (this.speed > 0) {
                        if (this.pendingStart) {
                            this.resumeMusic();
                            this.pendingStart = false;
                        }
                    }

                    if (!this.finished) {
                        if (this.obstacleHit) {
                            this.rightHit = false;
                            this.leftHit = false;
                            // crashFrame is 0 only on the first crash frame, so the player is
                            // closed once per crash.
                            if (this.crashFrame == 0) {
                                this.closeMusic();
                            }

                            ++this.crashFrame;
                            this.placeStageSprites();
                            this.drawCars();
                            // The crash shows image 8 on frames 1 to 5, image 11 on 6 to 11 and
                            // image 12 on 12 to 17; frame 18 ends it.
                            if (this.crashFrame < 6) {
                                this.drawScaledImage(8, this.playerX, this.playerY);
                            } else if (this.crashFrame < 12 && this.crashFrame >= 6) {
                                this.drawScaledImage(11, this.playerX, this.playerY);
                            } else if (this.crashFrame < 18 && this.crashFrame >= 12) {
                                this.drawScaledImage(12, this.playerX, this.playerY);
                            } else {
                                this.timeUsed += 100;
                                if (this.timeUsed >= 840) {
                                    // Capping at 839 instead of 840 keeps the exact test
                                    // timeUsed == 840 reachable. From 760, adding 100 would
                                    // give 860, which is already past the test, so timeUp would
                                    // never be set. At 839 the next driving frame steps onto 840.
                                    this.timeUsed = 839;
                                }

                                // Recovery puts the car at targetX, the middle of the road or the
                                // spot beside the type-19 object, and moves to state 21, which
                                // waits 10 frames before driving resumes from speed 0.
                                this.playerX = this.targetX;
                                this.turnCounter = 0;
                                this.gameState = 21;
                                this.brakeHeld = false;
                                this.speed = 0;
                                this.crashFrame = 0;
                                this.spinning = false;
                                this.carFrame = this.carFrames[0];
                                this.pendingStart = true;
                                this.leftHeld = false;
                                this.rightHeld = false;
                                this.leftHit = false;
                                this.rightHit = false;
                            }
                        } else {
                            // Outside a crash the crash animation counter is kept at 0.
                            this.crashFrame = 0;
                            // leftHeld moves the car left 3 units a frame. Pressing against a
                            // rightward bump starts the spin instead, and the same rule mirrored
                            // applies below.
                            if (this.leftHeld && !this.spinning) {
                                if (!this.rightHit) {
                                    this.carFrame = this.carFrames[0];
                                    this.spinFrame = 0;
                                    this.spinning = false;
                                } else {
                                    this.spinning = true;
                                    this.turnCounter = 0;
                                }

                                this.leftHit = false;
                                this.playerX -= 3;
                            }

                            if (this.rightHeld && !this.spinning) {
                                if (!this.leftHit) {
                                    this.carFrame = this.carFrames[0];
                                    this.spinning = false;
                                    this.spinFrame = 0;
                                } else {
                                    this.spinning = true;
                                    this.turnCounter = 0;
                                }

                                this.rightHit = false;
                                this.playerX += 3;
                            }

                            // A bump costs 2 speed here on top of the speed step above and moves
                            // objects up 4. At speed 0 the bump, spin and counters all clear.
                            if (this.leftHit || this.rightHit) {
                                this.speed -= 2;
                                this.worldOffset -= 4;
                                if (this.speed < 0) {
                                    this.speed = 0;
                                }

                                if (this.speed == 0) {
                                    this.leftHit = false;
                                    this.rightHit = false;
                                    this.carFrame = this.carFrames[0];
                                    this.spinning = false;
                                    this.spinFrame = 0;
                                    this.turnCounter = 0;
                                }
                            }

                            // The bump flags push the car 2 units per frame toward their side.
                            if (this.leftHit) {
                                this.playerX -= 2;
                            }

                            if (this.rightHit) {
                                this.playerX += 2;
                            }

                            // Hits on both sides cancel each other at once.
                            if (this.leftHit && this.rightHit) {
                                this.leftHit = false;
                                this.rightHit = false;
                                this.carFrame = this.carFrames[0];
                                this.spinning = false;
                                this.spinFrame = 0;
                                this.turnCounter = 0;
                            } else if (!this.leftHit && !this.rightHit) {
                                this.turnCounter = 0;
                            } else if (!this.spinning) {
                                ++this.turnCounter;
                            }

                            // A spin cycles the eight car frames, one per frame, and ends only
                            // when the bump clears at speed 0 or both hit flags meet.
                            if (this.spinning) {
                                ++this.turnCounter;
                                ++this.spinFrame;
                                if (this.spinFrame == 8) {
                                    this.spinFrame = 0;
                                }

                                this.carFrame = this.carFrames[this.spinFrame];
                            }

                            // Fixed stage objects are handled before the scripted ones and both
                            // before the player's car is drawn, so the car is drawn on top and
                            // this frame's pushes already show.
                            this.placeStageSprites();
                            this.drawCars();
                            this.drawScaledImage(this.carFrame, this.playerX, this.playerY);
                        }
                    } else {
                        // finishTicks counts frames since the finish here, so the bonus tune plays
                        // only on the first.
                        ++this.finishTicks;
                        if (this.finishTicks == 1) {
                            this.finishedFlag = true;
                            this.playMidi("CheckPointBounus.mid", 1);
                        }

                        // The finish run moves the car up 8 units per frame from 85. On the 14th
                        // frame it would reach -27, is clamped to -20, and the results state 21
                        // begins, with finishFrame recorded for the loading steps.
                        this.playerY -= 8;
                        if (this.playerY <= -20) {
                            this.playerY = -20;
                            this.gameState = 21;
                            this.finishFrame = this.frameCounter;
                            this.totalTime += this.stageTime;
                            this.brakeHeld = false;
                        }

                        // The car and the objects are drawn only while the car is still at or
                        // below y -5.
                        if (this.playerY >= -5) {
                            this.drawCars();
                            this.carFrame = this.carFrames[0];
                            this.drawScaledImage(this.carFrame, this.playerX, this.playerY);
                        }
                    }

                    if (this.rank <= 0) {
                        this.rank = 1;
                    }
                    break;
                // Game over screen. Each frame it saves a better score or rank, which also updates
                // hiScore and bestRank so each save happens once, and draws the stage and total
                // times, rank, score and best score. A frame with turnCounter at 0 drops images
                // from 66 upward and plays the game-over tune. After 64 frames, or on fire, it
                // goes to state 1.
                case 8:
                    this.restartRequested = true;
                    this.hitCount = 0;
                    this.exitPending = false;
                    this.paused = false;
                    this.finishTicks = 0;
                    this.hitCounter = 0;
                    this.stageComplete = false;
                    this.frameCounter = 0;
                    this.stage = 1;
                    // Scores are capped at 999999 so they fit the six digits drawn below.
                    if (this.score >= 999999) {
                        this.score = 999999;
                    }

                    if (this.rank <= 0) {
                        this.rank = 1;
                    }

                    ++this.blinkCounter;
                    if (this.blinkCounter % 10 < 6) {
                        this.drawScaledImage(103, 50, 23);
                    }

                    if (this.score > this.hiScore) {
                        this.accessIntRecord(false, "ROADF_HISCORE", this.score);
                        this.hiScore = this.score;
                    }

                    if (this.rank < this.bestRank) {
                        this.accessIntRecord(false, "ROADF_RANK", this.rank);
                        this.bestRank = this.rank;
                    }

                    if (this.score >= 999999) {
                        this.score = 999999;
                    }

                    this.drawImageAt(53, 15, 22);
                    this.drawScaledImage(60, 38, 50);
                    this.drawScaledImage(59, 38, 40);
                    this.drawScaledImage(61, 34, 60);
                    this.drawScaledImage(62, 38, 75);
                    this.drawScaledImage(63, 34, 86);
                    this.drawScaledImage(54, 84, 87);
                    this.drawScaledImage(54, 99, 87);
                    this.drawScaledImage(54, 101, 87);
                    this.drawScaledImage(54, 84, 41);
                    this.drawScaledImage(54, 99, 41);
                    this.drawScaledImage(54, 101, 41);
                    // Time digits: 1234 tenths is 123 seconds, shown as minutes 02, seconds 03 and
                    // tenths 4, each digit drawn as image 32 + digit.
                    this.tenthsDigit = this.totalTime % 10 + 32;
                    this.seconds = this.totalTime / 10 % 60;
                    this.secondLow = this.seconds % 10 + 32;
                    this.secondHigh = this.seconds / 10 + 32;
                    this.minutes = this.totalTime / 10 / 60;
                    this.minuteLow = this.minutes % 10 + 32;
                    this.minuteHigh = this.minutes / 10 + 32;
                    this.drawScaledImage(this.minuteHigh, 73, 87);
                    this.drawScaledImage(this.minuteLow, 79, 87);
                    this.drawScaledImage(this.secondHigh, 88, 87);
                    this.drawScaledImage(this.secondLow, 94, 87);
                    this.drawScaledImage(this.tenthsDigit, 105, 87);
                    this.drawScaledImage(32 + this.rank / 10, 86, 75);
                    this.drawScaledImage(32 + this.rank % 10, 92, 75);
                    this.tenthsDigit = this.stageTime % 10 + 32;
                    this.seconds = this.stageTime / 10 % 60;
                    this.secondLow = this.seconds % 10 + 32;
                    this.secondHigh = this.seconds / 10 + 32;
                    this.minutes = this.stageTime / 10 / 60;
                    this.minuteLow = this.minutes % 10 + 32;
                    this.minuteHigh = this.minutes / 10 + 32;
                    this.drawScaledImage(this.minuteHigh, 73, 41);
                    this.drawScaledImage(this.minuteLow, 79, 41);
                    this.drawScaledImage(this.secondHigh, 88, 41);
                    this.drawScaledImage(this.secondLow, 94, 41);
                    this.drawScaledImage(this.tenthsDigit, 105, 41);
                    // Six score digits taken by division and remainder: 123456 draws 1, 2, 3, 4,
                    // 5, 6.
                    this.drawScaledImage(this.score % 1000000 / 100000 + 32, 73, 51);
                    this.drawScaledImage(this.score % 100000 / 10000 + 32, 79, 51);
                    this.drawScaledImage(this.score % 10000 / 1000 + 32, 85, 51);
                    this.drawScaledImage(this.score % 1000 / 100 + 32, 91, 51);
                    this.drawScaledImage(this.score % 100 / 10 + 32, 97, 51);
                    this.drawScaledImage(this.score % 10 + 32, 103, 51);
                    // The best-score line shows the saved best unless this run's score is higher.
                    if (this.score <= this.hiScore) {
                        this.drawScaledImage(this.hiScore % 1000000 / 100000 + 32, 73, 61);
                        this.drawScaledImage(this.hiScore % 100000 / 10000 + 32, 79, 61);
                        this.drawScaledImage(this.hiScore % 10000 / 1000 + 32, 85, 61);
                        this.drawScaledImage(this.hiScore % 1000 / 100 + 32, 91, 61);
                        this.drawScaledImage(this.hiScore % 100 / 10 + 32, 97, 61);
                        this.drawScaledImage(this.hiScore % 10 + 32, 103, 61);
                    } else {
                        this.drawScaledImage(this.score % 1000000 / 100000 + 32, 73, 61);
                        this.drawScaledImage(this.score % 100000 / 10000 + 32, 79, 61);
                        this.drawScaledImage(this.score % 10000 / 1000 + 32, 85, 61);
                        this.drawScaledImage(this.score % 1000 / 100 + 32, 91, 61);
                        this.drawScaledImage(this.score % 100 / 10 + 32, 97, 61);
                        this.drawScaledImage(this.score % 10 + 32, 103, 61);
                    }

                    this.finishTicks = 0;
                    this.hitCounter = 0;
                    if (this.rank <= 0) {
                        this.rank = 1;
                    }

                    if (this.turnCounter == 0) {
                        for (int index = 66; index < this.images.length; ++index) {
                            this.images[index] = null;
                        }

                        System.gc();
                        this.playMidi("/GameOver.mid", 1);
                        this.turnCounter = 0;
                    }

                    ++this.turnCounter;
                    this.frameCounter = 0;
                    if (this.turnCounter >= 64) {
                        this.gameState = 1;
                        this.loadStageImages(3);
                    }
                    break;
                // Records screen: best score in six digits and best rank in two. Key code -6
                // leaves it when the state is 100.
                case 9:
                case 10:
                case 20:
                case 100:
                    this.drawScaledImage(61, 28, 44);
                    this.drawScaledImage(62, 18, 64);
                    this.drawScaledImage(32 + this.bestRank / 10, 65, 64);
                    this.drawScaledImage(32 + this.bestRank % 10, 71, 64);
                    this.drawScaledImage(this.hiScore % 1000000 / 100000 + 32, 65, 44);
                    this.drawScaledImage(this.hiScore % 100000 / 10000 + 32, 71, 44);
                    this.drawScaledImage(this.hiScore % 10000 / 1000 + 32, 77, 44);
                    this.drawScaledImage(this.hiScore % 1000 / 100 + 32, 83, 44);
                    this.drawScaledImage(this.hiScore % 100 / 10 + 32, 89, 44);
                    this.drawScaledImage(this.hiScore % 10 + 32, 95, 44);
                    break;
                // Serves two cases. After a crash it waits 10 frames with the play area blank and
                // returns to driving at speed 0. After a finish it saves records, marks the stage
                // complete and shows the results while the next stage loads.
                case 21:
                    this.hitCount = 0;
                    this.finishTicks = 0;
                    this.hitCounter = 0;
                    if (this.rank <= 0) {
                        this.rank = 1;
                    }

                    if (this.finished) {
                        this.exitPending = false;
                        this.paused = false;
                        if (this.score >= 999999) {
                            this.score = 999999;
                        }

                        if (this.score > this.hiScore) {
                            this.accessIntRecord(false, "ROADF_HISCORE", this.score);
                            this.hiScore = this.score;
                        }

                        if (this.rank < this.bestRank) {
                            this.accessIntRecord(false, "ROADF_RANK", this.rank);
                            this.bestRank = this.rank;
                        }

                        this.stageComplete = true;
                    } else if (this.obstacleHit) {
                        // The crash wait: hitTimer reaches 10 after ten frames, and only then is
                        // obstacleHit cleared.
                        ++this.hitTimer;
                        if (this.hitTimer >= 10) {
                            this.hitTimer = 0;
                            this.obstacleHit = false;
                            this.gameState = 7;
                            this.speed = 0;
                        }
                    }

                    if (this.finished) {
                        this.drawImageAt(53, 24, 23);
                        this.drawScaledImage(59, 44, 19);
                        this.drawScaledImage(60, 44, 42);
                        this.drawScaledImage(61, 40, 52);
                        this.drawScaledImage(62, 44, 77);
                        this.drawScaledImage(63, 39, 91);
                        this.drawScaledImage(54, 82, 93);
                        this.drawScaledImage(54, 97, 93);
                        this.drawScaledImage(54, 99, 93);
                        this.drawScaledImage(54, 82, 21);
                        this.drawScaledImage(54, 97, 21);
                        this.drawScaledImage(54, 99, 21);
                        this.tenthsDigit = this.totalTime % 10 + 32;
                        this.seconds = this.totalTime / 10 % 60;
                        this.secondLow = this.seconds % 10 + 32;
                        this.secondHigh = this.seconds / 10 + 32;
                        this.minutes = this.totalTime / 10 / 60;
                        this.minuteLow = this.minutes % 10 + 32;
                        this.minuteHigh = this.minutes / 10 + 32;
                        this.drawScaledImage(this.minuteHigh, 71, 92);
                        this.drawScaledImage(this.minuteLow, 77, 92);
                        this.drawScaledImage(this.secondHigh, 86, 92);
                        this.drawScaledImage(this.secondLow, 92, 92);
                        this.drawScaledImage(this.tenthsDigit, 103, 92);
                        this.drawScaledImage(32 + this.rank / 10, 84, 79);
                        this.drawScaledImage(32 + this.rank % 10, 90, 79);
                        this.tenthsDigit = this.stageTime % 10 + 32;
                        this.seconds = this.stageTime / 10 % 60;
                        this.secondLow = this.seconds % 10 + 32;
                        this.secondHigh = this.seconds / 10 + 32;
                        this.minutes = this.stageTime / 10 / 60;
                        this.minuteLow = this.minutes % 10 + 32;
                        this.minuteHigh = this.minutes / 10 + 32;
                        this.drawScaledImage(this.minuteHigh, 71, 20);
                        this.drawScaledImage(this.minuteLow, 77, 20);
                        this.drawScaledImage(this.secondHigh, 86, 20);
                        this.drawScaledImage(this.secondLow, 92, 20);
                        this.drawScaledImage(this.tenthsDigit, 103, 20);
                        this.drawScaledImage(this.score % 1000000 / 100000 + 32, 76, 42);
                        this.drawScaledImage(this.score % 100000 / 10000 + 32, 82, 42);
                        this.drawScaledImage(this.score % 10000 / 1000 + 32, 88, 42);
                        this.drawScaledImage(this.score % 1000 / 100 + 32, 94, 42);
                        this.drawScaledImage(this.score % 100 / 10 + 32, 100, 42);
                        this.drawScaledImage(this.score % 10 + 32, 106, 42);
                        if (this.score <= this.hiScore) {
                            this.drawScaledImage(this.hiScore % 1000000 / 100000 + 32, 76, 52);
                            this.drawScaledImage(this.hiScore % 100000 / 10000 + 32, 82, 52);
                            this.drawScaledImage(this.hiScore % 10000 / 1000 + 32, 88, 52);
                            this.drawScaledImage(this.hiScore % 1000 / 100 + 32, 94, 52);
                            this.drawScaledImage(this.hiScore % 100 / 10 + 32, 100, 52);
                            this.drawScaledImage(this.hiScore % 10 + 32, 106, 52);
                        } else {
                            this.drawScaledImage(this.score % 1000000 / 100000 + 32, 76, 52);
                            this.drawScaledImage(this.score % 100000 / 10000 + 32, 82, 52);
                            this.drawScaledImage(this.score % 10000 / 1000 + 32, 88, 52);
                            this.drawScaledImage(this.score % 1000 / 100 + 32, 94, 52);
                            this.drawScaledImage(this.score % 100 / 10 + 32, 100, 52);
                            this.drawScaledImage(this.score % 10 + 32, 106, 52);
                        }

                        ++this.endTicks;
                        // frameCounter - finishFrame runs 1, 2, ... 11 on the frames after the
                        // finish. Each value drives one loadStageImages step. Step 1 moves stage
                        // forward, and later steps load the new stage's data while the results
                        // stay on screen.
                        if (this.frameCounter - this.finishFrame < 12 && this.frameCounter - this.finishFrame > 0) {
                            this.loadStageImages(this.frameCounter - this.finishFrame);
                            // Image 52 rises one unit per loading frame and ends at 81 - 13 *
                            // (stage - 2). stage has already advanced by then, so after stage 1 it
                            // stops at 81 and after stage 2 at 68.
                            this.drawScaledImage(52, 24, 92 - (this.frameCounter - this.finishFrame) - 13 * (this.stage - 2));
                            if (this.pauseRequested) {
                                this.frameCounter = 1;
                                this.finishFrame = 0;
                                this.pauseRequested = false;
                                this.finishedFlag = true;
                            }
                        } else {
                            // Setting frameCounter to 0 and finishFrame to 1 leaves frameCounter -
                            // finishFrame at 0 on every later frame, because frameCounter is
                            // incremented once before this runs. So the loading steps in the
                            // branch above never run again for this results screen.
                            this.frameCounter = 0;
                            this.finishFrame = 1;
                            this.drawScaledImage(52, 24, 81 - 13 * (this.stage - 2));
                            // After 65 frames on the results screen, stages up to 6 go back to
                            // state 0 to start the next one, with pendingStart set for its music.
                            if (this.endTicks > 64) {
                                this.endTicks = 0;
                                if (this.stage <= 6) {
                                    this.gameState = 0;
                                    this.pendingStart = true;
                                }
                            }
                        }

                        // Once stage 6 is done, stage is 7 and no new stage starts; after 65 more
                        // frames the game returns to state 1 and the menu.
                        if (this.stage > 6 && this.stageComplete) {
                            ++this.stageTimer;
                            if (this.stageTimer > 64) {
                                this.gameState = 1;
                                this.stopMusic();
                                this.stage = 1;
                                this.stageComplete = false;
                                this.stageTimer = 0;
                            }
                        }
                    }
                    break;
                // Pause menu: stops the music every frame, keeps pendingStart set, and draws the
                // two items cut from image 104, resume at y 76 and the second item at y 99, with
                // the cursor at 77 + 23 * pauseMenuIndex.
                case 22:
                    this.pendingStart = true;
                    this.finishTicks = 0;
                    this.hitCounter = 0;
                    this.stopMusic();
                    this.drawClipped(this.images[104], 63, 76, 0, 11, 57, 11);
                    this.drawClipped(this.images[104], 63, 99, 0, 0, 70, 11);
                    this.drawImageAt(25, 50, 77 + this.pauseMenuIndex * 23);
                    break;
                // Options screen: cursor at the music toggle or the back item, and image 105 or
                // 106 showing whether music is on.
                case 23:
                    this.drawImageCenteredX(107, 30);
                    this.drawScaledImage(25, 20, 62 + 30 * this.optionIndex);
                    this.drawScaledImage(58, 30, 60);
                    this.drawScaledImage(55, 30, 90);
                    if (this.musicOn) {
                        this.drawScaledImage(105, 80, 60);
                    } else {
                        this.drawScaledImage(106, 80, 60);
                    }
                    break;
                case 25:
                    // Prints ERROR in red near the top left of the play area.
                    this.graphics.setColor(255, 0, 0);
                    this.graphics.drawString("ERROR", this.originX + 30, this.originY + 30, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                // Help pages: image 110 for the first page and 111 for the second, each loaded
                // lazily by drawScaledImage after keyPressed dropped the other.
                case 101:
                case 102:
                    if (!this.secondPage) {
                        this.drawScaledImage(110, 0, this.scrollTarget);
                    } else {
                        this.drawScaledImage(111, 0, this.scrollTarget);
                    }
                    break;
                // Shows image 9 over a black screen, loads the menu images through step 3 in the
                // same paint, and moves to state 1. run does not wait for paints in this state.
                case 103:
                    try {
                        this.drawOverlayImage(9);
                        this.loadStageImages(3);
                        this.gameState = 1;
                    } catch (Exception e) {
                    }
                    break;
                // Logo screen for 19 frames; afterwards the logo images are released and the
                // overlay state 103 follows.
                case 104:
                    if (this.splashStep <= 18) {
                        this.drawLogo(this.splashStep / 3);
                        ++this.splashStep;
                    } else {
                        for (int index = 0; index < 4; ++index) {
                            this.logoImages[index] = null;
                        }

                        System.gc();
                        this.gameState = 103;
                    }
                    break;
                // Splash screen for 24 frames, 12 per image; afterwards the images are released,
                // splashStep restarts for the logo, and state 104 follows.
                case 105:
                    if (this.splashStep <= 23) {
                        this.drawSplash(this.splashStep / 12);
                        ++this.splashStep;
                    }

                    if (this.splashStep == 24) {
                        this.carrierImage = null;
                        this.spImage = null;
                        System.gc();
                        this.gameState = 104;
                        this.splashStep = 0;
                    }
            }

            // Masks the margins around the play area with four black bars, so sprites drawn past
            // its edges do not show there. The splash and logo screens draw to the full screen and
            // are left alone.
            if (this.gameState != 105 && this.gameState != 104) {
                this.graphics.setColor(0, 0, 0);
                this.graphics.fillRect(this.originX + 0 - this.originX, this.originY + 0 - this.originY, this.originX, this.screenHeight + 30);
                this.graphics.fillRect(this.originX + 180, this.originY + 0 - this.originY, this.originX, this.screenHeight + 30);
                this.graphics.fillRect(this.originX + 0 - this.originX, this.originY + 0 - this.originY, this.screenWidth, this.originY);
                this.graphics.fillRect(this.originX + 0 - this.originX, this.originY + 180, this.screenWidth, this.originY + 30);
            }

            // Image 108 sits in the bottom-left corner of the 220-pixel-high screen on the menu
            // and options screens, 4 pixels in and 13 up.
            if (this.gameState == 2 || this.gameState == 23) {
                this.drawImageAt(108, 4 - this.originX, this.screenHeight - 13 - this.originY);
            }

            if (this.gameState == 5 || this.gameState == 6) {
                // Status icons for the grid and countdown, placed from the screen's corner rather
                // than the play area.
                this.drawImageScaled(31, 2, 2);
                this.drawImageScaled(27, 26, 6);
                this.drawImageScaled(26, 26, 2);
            }

            if (this.gameState == 7) {
                this.drawImageScaled(31, 2, 2);
                this.drawImageScaled(27, 26, 6);
                // The progress marker moves right from x 26 as scrollOffset approaches minus the
                // last piece's y. With that y at -3000 and scrollOffset 1500, 61 * 1500 / -3000 is
                // -30, negated to 30, so x is 56.
                this.drawImageScaled(26, 26 + 61 * this.scrollOffset / this.roadSegments[this.roadSegments.length - 1][1] * -1, 2);
                this.drawImageAt(98, this.screenWidth - 35 - this.originX, this.screenHeight - 13 - this.originY);
            }

            if (this.gameState == 22) {
                // In the pause menu both bottom corners show icons, image 108 at the left and 109
                // at the right.
                this.drawImageAt(108, 4 - this.originX, this.screenHeight - 13 - this.originY);
                this.drawImageAt(109, this.screenWidth - 35 - this.originX, this.screenHeight - 13 - this.originY);
            }

        }

        /**
         * Static accessors let the enclosing MIDlet read and change the canvas's private state
         * from startApp and pauseApp; each setter returns the value it stored.
         */
        static boolean isReady(GameCanvas canvas) {
            return canvas.initialized;
        }

        static short getState(GameCanvas canvas) {
            return canvas.gameState;
        }

        static boolean setPaused(GameCanvas canvas, boolean value) {
            return canvas.paused = value;
        }

        static short setState(GameCanvas canvas, short value) {
            return canvas.gameState = value;
        }

        static boolean setHiddenByHost(GameCanvas canvas, boolean value) {
            return canvas.hiddenByHost = value;
        }

        static boolean setExitPending(GameCanvas canvas, boolean value) {
            return canvas.exitPending = value;
        }

        static boolean setHiddenFlag(GameCanvas canvas, boolean value) {
            return canvas.hiddenFlag = value;
        }

        private Random random;
        /**
         * Fixed at 220 in the constructor rather than taken from the canvas height; the splash,
         * margins and corner icons are laid out from it.
         */
        private int screenHeight;
        /**
         * Measured once in the constructor, before full-screen mode is requested.
         */
        private int screenWidth;

    }
}
