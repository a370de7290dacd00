/*
 * Plays a paid copy through Phone, which steps one painted frame at a time with the game's loop
 * held and reads the canvas's fields by reflection after chosen frames. Most tests start from
 * Phone.race, which has pressed FIRE at the menu and reached driving state 7. The asserted values
 * are exact per-frame counts, so changing a per-frame rate, a timing or the order of frames
 * changes them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class RaceTest {
    @Test
    public void raceLoadsCountsDownLightsUpAndDrives() throws Exception {
        Phone phone = Phone.atMenu();
        phone.press(Phone.FIRE);
        List<Integer> states = new ArrayList<>();
        int countdown = 0;
        int lights = 0;
        // States are kept only on change, and countdown and lights count the frames that end in
        // state 5 and in state 6.
        for (int i = 0; i < 200 && phone.state() != 7; i++) {
            if (states.isEmpty() || states.get(states.size() - 1) != phone.state()) {
                states.add(phone.state());
            }
            phone.frame();
            countdown += phone.state() == 5 ? 1 : 0;
            lights += phone.state() == 6 ? 1 : 0;
            if (phone.state() == 5) {
                assertEquals("/Start.mid", phone.get("currentMusic"));
            }
        }
        states.add(phone.state());
        assertEquals(Arrays.asList(0, 3, 5, 6, 7), states);
        assertEquals(40, countdown);
        assertEquals(53, lights);
        assertEquals(16, ((short[][]) phone.get("roadSegments")).length);
        assertEquals(40, phone.num("playerX"));
        // The first frame drawn in state 7 switches the tune and creates the player.
        phone.frame();
        assertEquals("/Speed_Up.mid", phone.get("currentMusic"));
        assertNotNull(phone.get("player"));
    }

    @Test
    public void drivingSpeedsUpScrollsSteersAndBrakes() throws Exception {
        Phone phone = Phone.race();
        // Speed rises by one each frame, from 1 to 4, while scrollOffset grows by 3 each frame
        // whatever the speed.
        phone.frames(4);
        assertEquals(4, phone.num("speed"));
        assertEquals(3 + 3 + 3 + 3, phone.num("scrollOffset"));
        phone.keyDown(Phone.LEFT);
        phone.frame();
        phone.keyUp(Phone.LEFT);
        // A single frame with LEFT held moves the car from 40 to 37; two frames with RIGHT held
        // then take it to 43.
        assertEquals(37, phone.num("playerX"));
        phone.keyDown(Phone.RIGHT);
        phone.frames(2);
        phone.keyUp(Phone.RIGHT);
        phone.frame();
        assertEquals(43, phone.num("playerX"));
        assertEquals(8, phone.num("speed"));
        // Holding FIRE brakes the car by one per frame, from 8 to 5; letting go lets it rise again
        // to 6.
        phone.keyDown(Phone.FIRE);
        phone.frames(3);
        assertEquals(5, phone.num("speed"));
        phone.keyUp(Phone.FIRE);
        phone.frame();
        assertEquals(6, phone.num("speed"));
        // stageTime counts one per driving frame: 4 + 1 + 2 + 1 + 3 + 1 = 12.
        assertEquals(12, phone.num("stageTime"));
    }

    @Test
    public void topGearComesInAtSixteenThenEightAndTwoShiftByHand() throws Exception {
        Phone phone = Phone.race();
        phone.frames(5);
        phone.press(Phone.UP);
        // At speed 5 the cap is still 16, so UP has no effect.
        assertEquals("no shifting by hand before the top gear came in", 16, phone.num("speedCap"));
        phone.until(() -> phone.num("speed") == 16, 20, "speed 16");
        // Reaching speed 16 raises the cap to 32 by itself.
        assertEquals(32, phone.num("speedCap"));
        phone.until(() -> phone.num("speed") == 20, 30, "speed 20");
        // DOWN drops the cap to 16, and after six more frames the speed has come down to it.
        phone.press(Phone.DOWN);
        assertEquals(16, phone.num("speedCap"));
        phone.frames(6);
        assertEquals(16, phone.num("speed"));
        phone.press(Phone.UP);
        assertEquals(32, phone.num("speedCap"));
        phone.until(() -> phone.num("speed") == 32, 20, "speed 32");
    }

    @Test
    public void leavingTheRoadCrashesAndDrivesOnFromTheCentre() throws Exception {
        Phone phone = Phone.race();
        phone.frames(5);
        phone.keyDown(Phone.LEFT);
        // The car starts at x 40 and moves 3 per frame, so LEFT leaves the road within 3 frames.
        phone.until(() -> phone.flag("obstacleHit"), 3, "a crash");
        phone.keyUp(Phone.LEFT);
        assertTrue(phone.num("playerX") < 35);
        int progress = 0;
        int crashFrames = 0;
        // progress is read before each frame, so it ends as the value just before the frame that
        // left state 7.
        for (; phone.state() == 7 && crashFrames < 30; crashFrames++) {
            progress = phone.num("timeUsed");
            phone.frame();
        }
        assertEquals(21, phone.state());
        assertEquals(17, crashFrames);
        // The frame that ends the crash adds its usual 1 and 100 more.
        assertEquals("the time bar loses 100", progress + 101, phone.num("timeUsed"));
        assertEquals("the road's centre", 55, phone.num("playerX"));
        // The car comes back at speed 0 and gains 1 on its first driving frame.
        phone.until(7, 11);
        assertEquals(0, phone.num("speed"));
        phone.frame();
        assertEquals(1, phone.num("speed"));

        // on a narrowing type 11 piece only the 8-unit strip level with the car (y 84 to 92) decides
        phone.set("obstacleHit", false);
        phone.set("playerX", (short) 75);
        short[] piece = {30, 60, 80, 60, 11, 20};
        Class<?>[] shorts = new Class<?>[piece.length];
        Arrays.fill(shorts, short.class);
        // getMethod needs the exact parameter types, so each of the six is short.class; the Short
        // values that autoboxing makes are unboxed again by invoke.
        phone.canvas.getClass().getMethod("updateSegmentCollision", shorts)
                .invoke(phone.canvas, piece[0], piece[1], piece[2], piece[3], piece[4], piece[5]);
        assertFalse(phone.flag("obstacleHit"));
    }

    @Test
    public void trafficPaysBumpsAndOvertakesLowerTheRank() throws Exception {
        Phone phone = Phone.race();
        // the first object is a type 15 in the car's lane: 300 once, and the time bar refilled
        int score;
        int progress;
        int frames = 0;
        // Frames are stepped until a frame does not raise timeUsed, the refill, with score and
        // timeUsed kept from just before that frame.
        do {
            score = phone.num("score");
            progress = phone.num("timeUsed");
            phone.frame();
        } while (phone.num("timeUsed") > progress && ++frames < 200);
        assertEquals(0, phone.num("timeUsed"));
        // Each frame adds 10 to the score and 1 to timeUsed, and the type 15 adds 300 once.
        assertEquals(score + 300 + 10, phone.num("score"));
        score = phone.num("score");
        phone.frame();
        assertEquals(1, phone.num("timeUsed"));
        assertEquals(score + 10, phone.num("score"));
        phone.until(() -> phone.num("rank") < 40, 60, "the type 14 overtaken");
        // Overtaking moves the rank from the starting 40 to 39.
        assertEquals(39, phone.num("rank"));
        // the type 13 comes down the right lane: driving into its side bumps the car back left
        phone.keyDown(Phone.RIGHT);
        phone.until(() -> phone.num("playerX") >= 58, 10, "the right lane");
        phone.keyUp(Phone.RIGHT);
        phone.until(() -> phone.flag("leftHit"), 30, "a bump");
        // The bump sets the car at 55 with carFrame 1, and the next frame pushes it 2 further
        // left.
        assertEquals(55, phone.num("playerX"));
        assertEquals(1, phone.num("carFrame"));
        phone.frame();
        assertEquals(53, phone.num("playerX"));
    }

    @Test
    public void timeUpStopsTheCarAndShowsTheGameOver() throws Exception {
        Phone phone = Phone.race();
        phone.frames(5);
        phone.keyDown(Phone.FIRE);
        // Holding the brake keeps the speed low, which makes the time bar the first thing to end
        // the race.
        phone.until(() -> phone.num("timeUsed") == 800, 900, "the time nearly gone");
        phone.keyUp(Phone.FIRE);
        phone.until(() -> phone.flag("timeUp"), 40, "time up");
        // timeUp stops the bar at 840 while the car is still moving; it then slows to 0 by the
        // game-over state 8.
        assertEquals(840, phone.num("timeUsed"));
        assertTrue(phone.num("speed") > 0);
        phone.until(8, 60);
        assertEquals(0, phone.num("speed"));
        phone.frame();
        // The game-over tune is chosen on the first frame drawn in state 8.
        assertEquals("/GameOver.mid", phone.get("currentMusic"));
        phone.press(Phone.FIRE);
        assertEquals("the title", 2, phone.state());
    }

    @Test
    public void endOfEachStageShowsResultsAndTheLastLeadsToTheTitle() throws Exception {
        Phone phone = Phone.race();
        // The number of road rows in each of the six stages, checked once that stage has finished.
        int[] rows = {16, 25, 47, 30, 32, 42};
        for (int stage = 1; stage <= 6; stage++) {
            phone.driveUntil(() -> phone.flag("finished"), 700, "the end of stage " + stage);
            short[][] road = (short[][]) phone.get("roadSegments");
            assertEquals(rows[stage - 1], road.length);
            // At the finish, segIndex is within 3 of the last row.
            assertTrue("the road window is at the end of the list", phone.num("segIndex") >= road.length - 3);
            phone.until(21, 20);
            // By state 21 the car has left the screen at y -20, and the next stage puts it back at
            // y 85.
            assertEquals("the car drove off the top", -20, phone.num("playerY"));
            assertEquals("CheckPointBounus.mid", phone.get("currentMusic"));
            if (stage == 1) {
                assertEquals("the traffic window is at the end of the list", 4, phone.num("objIndex"));
            }
            if (stage < 6) {
                int next = stage + 1;
                phone.until(() -> phone.state() == 7 && phone.num("stage") == next, 200, "stage " + next);
                assertEquals(85, phone.num("playerY"));
                assertFalse(phone.flag("finished"));
            }
        }
        // After the sixth stage the game goes to state 1 and then to the title, with the stage
        // number reset to 1.
        phone.until(1, 80);
        phone.until(2, 2);
        assertEquals(1, phone.num("stage"));
    }

    @Test
    public void pauseMenuResumesOrRestarts() throws Exception {
        Phone phone = Phone.race();
        phone.frames(5);
        // The right soft key pauses the race into state 22, and no frame moves the race while it
        // is paused.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(22, phone.state());
        int stageTime = phone.num("stageTime");
        phone.frames(3);
        assertEquals("nothing moves while paused", stageTime, phone.num("stageTime"));
        phone.press(Phone.DOWN);
        assertEquals(1, phone.num("pauseMenuIndex"));
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertEquals(7, phone.state());
        // The FIRE press that resumes the race also steps one driving frame, so stageTime gains 1.
        assertEquals(stageTime + 1, phone.num("stageTime"));
        // the host pausing the MIDlet, then the right soft key to drive on
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        phone.frame();
        assertEquals(22, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, phone.state());
        // the host hiding the canvas, as for a call, then restart
        phone.display().setCurrent(new Form("call"));
        // Hiding the canvas pauses the game on the host's threads rather than in a frame, so this
        // waits instead of stepping.
        Phone.await(() -> phone.state() == 22, "paused when hidden");
        phone.display().setCurrent(phone.canvas);
        Phone.await(phone.canvas::isShown, "the game shown again");
        // The second pause entry leads to the title.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals("the title", 2, phone.state());
    }
}
