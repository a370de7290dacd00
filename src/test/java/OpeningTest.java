/*
 * Checks how the MIDlet starts. With the shipped descriptor the host stops running it right after
 * start. With the paid one, stepped frames pass through the opening states, showing the splash and
 * logo images, on to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class OpeningTest {
    @Test
    public void shippedDescriptorIsEndedByThePurchaseCheck() {
        // Only start is called, without a Phone, so nothing waits for the canvas or holds the
        // game's loop.
        Phone.start(Phone.SHIPPED);
        assertFalse("the host still runs the game", MIDletBridge.getCurrentMIDlet() instanceof roadfighter);
    }

    @Test
    public void paidCopyOpensWithSplashesAndLogoOnToTheMenu() throws Exception {
        Phone phone = new Phone(Phone.PAID);
        List<Integer> states = new ArrayList<>();
        boolean splashes = false;
        boolean logo = false;
        // A state is added only when it differs from the last one kept, so the list holds each
        // change once; the loop stops at state 2 or after 100 frames.
        for (int i = 0; i < 100 && phone.state() != 2; i++) {
            if (states.isEmpty() || states.get(states.size() - 1) != phone.state()) {
                states.add(phone.state());
            }
            phone.frame();
            // |= keeps a true seen on any frame, so the two splash images need to be set together
            // for a single frame only.
            splashes |= phone.get("carrierImage") != null && phone.get("spImage") != null;
            logo |= ((Object[]) phone.get("logoImages"))[3] != null;
        }
        // The loop exits before it can record state 2, so that state is appended here.
        states.add(phone.state());
        assertEquals(Arrays.asList(105, 104, 103, 1, 2), states);
        assertTrue(splashes);
        assertTrue(logo);
        // the title read the records: with none stored, the best rank is the starting 40
        assertEquals(0, phone.num("hiScore"));
        assertEquals(40, phone.num("bestRank"));
        assertNotNull(((Object[]) phone.get("images"))[25]);
    }
}
