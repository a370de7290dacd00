/*
 * Drives the main menu of a paid copy through Phone, which holds the game's loop so that each
 * press is a key down and up followed by one painted frame, then reads the canvas's fields by
 * reflection. The menu cursor acts as a two-by-two grid: RIGHT and LEFT set menuRow, while DOWN
 * and UP set menuCol. Every test begins at state 2, reached by Phone.atMenu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void cursorMovesAcrossAndDownAndEachEntryOpens() throws Exception {
        Phone phone = Phone.atMenu();
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.num("menuRow"));
        phone.press(Phone.LEFT);
        assertEquals(0, phone.num("menuRow"));
        phone.press(Phone.DOWN);
        assertEquals(1, phone.num("menuCol"));
        // The cell at row 0, column 1 opens the help, and FIRE there leaves it again.
        phone.press(Phone.FIRE);
        assertEquals("help", 102, phone.state());
        phone.press(Phone.FIRE);
        phone.press(Phone.UP);
        assertEquals(0, phone.num("menuCol"));
        phone.press(Phone.RIGHT);
        // The left soft key selects like FIRE; the cell at row 1, column 0 is the options.
        phone.press(Phone.LEFT_SOFT);
        assertEquals("options", 23, phone.state());
        // In the options the second entry returns to the menu, so LEFT can bring the cursor to
        // cell 0, 0, which starts a race at state 0.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        assertEquals("race", 0, phone.state());
    }

    @Test
    public void optionsSwitchTheMusicAndGoBack() throws Exception {
        Phone phone = Phone.atMenu();
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        assertEquals(23, phone.state());
        // The first option toggles musicOn, which starts out true.
        phone.press(Phone.FIRE);
        assertFalse(phone.flag("musicOn"));
        phone.press(Phone.FIRE);
        assertTrue(phone.flag("musicOn"));
        // optionIndex 1 is the way back, taken here with the left soft key instead of FIRE.
        phone.press(Phone.DOWN);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(2, phone.state());
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertFalse(phone.flag("musicOn"));
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(2, phone.state());
        // optionIndex was 1 when FIRE was pressed, so leaving the options sets it back to 0.
        assertEquals(0, phone.num("optionIndex"));
        // with the music off, a race names its tune but plays none
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        // Steps at most 20 frames until the countdown's state 5, where the race has already chosen
        // its tune.
        phone.until(5, 20);
        assertEquals("/Start.mid", phone.get("currentMusic"));
        assertNull(phone.get("player"));
    }

    @Test
    public void helpPagesTurnAndGoBack() throws Exception {
        Phone phone = Phone.atMenu();
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(102, phone.state());
        assertFalse("page 110", phone.flag("secondPage"));
        phone.press(Phone.RIGHT);
        assertTrue("page 111", phone.flag("secondPage"));
        assertNotNull(((Object[]) phone.get("images"))[111]);
        phone.press(Phone.LEFT);
        assertFalse(phone.flag("secondPage"));
        phone.press(Phone.FIRE);
        assertEquals(2, phone.state());
    }

    @Test
    public void quitEndsTheMidletThroughTheHost() throws Exception {
        Phone phone = Phone.atMenu();
        phone.press(Phone.RIGHT);
        phone.press(Phone.DOWN);
        // Cell row 1, column 1 only raises quitRequested. The held loop must be released before it
        // can act on that, and the host ends the MIDlet on its own threads, so await polls instead
        // of stepping frames.
        phone.press(Phone.FIRE);
        assertTrue(phone.flag("quitRequested"));
        phone.release();
        Phone.await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof roadfighter), "the host ended the game");
        phone.hold();
    }
}
