import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {
    /** Crashes until the time bar holds at least this much, each time steering left off the road. */
    private static void crashUntil(Phone phone, int progress) {
        while (phone.num("timeUsed") < progress) {
            phone.frames(3);
            phone.keyDown(Phone.LEFT);
            phone.until(() -> phone.flag("obstacleHit"), 10, "a crash");
            phone.keyUp(Phone.LEFT);
            phone.until(7, 40);
        }
    }

    @Test
    public void timeBarEndsAtExactly840AfterItsCrashAndBonusSteps() throws Exception {
        // a crash late in the bar stops at 839, so the next driving frame still ends the time
        Phone late = Phone.race();
        late.frames(5);
        late.keyDown(Phone.FIRE);
        late.until(() -> late.num("timeUsed") >= 750, 800, "a late time bar");
        late.keyUp(Phone.FIRE);
        crashUntil(late, 800);
        assertEquals(839, late.num("timeUsed"));
        assertFalse(late.flag("timeUp"));
        late.frame();
        assertEquals(840, late.num("timeUsed"));
        assertTrue(late.flag("timeUp"));

        // the type 15 takes 200 off a bar that holds more than that
        Phone bonus = Phone.race();
        crashUntil(bonus, 201);
        bonus.keyDown(Phone.LEFT);
        bonus.until(() -> bonus.num("playerX") <= 40, 10, "back in the lane of the type 15");
        bonus.keyUp(Phone.LEFT);
        int progress;
        int frames = 0;
        do {
            progress = bonus.num("timeUsed");
            bonus.frame();
        } while (bonus.num("timeUsed") > progress && ++frames < 300);
        assertTrue(progress > 200);
        assertEquals(progress + 1 - 200, bonus.num("timeUsed"));
    }

    @Test
    public void rankStaysAtOneOrAboveWhenTheLeaderOvertakes() throws Exception {
        Phone phone = Phone.race();
        phone.set("rank", 1);
        phone.until(() -> phone.num("objIndex") >= 2, 200, "the type 14 overtaken and gone");
        assertEquals(1, phone.num("rank"));
    }
}
