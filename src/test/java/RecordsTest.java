import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordsTest {
    @Test
    public void beatenRecordsAreSavedAtTheGameOver() throws Exception {
        Phone phone = Phone.race();
        // overtake the first type 14 until it leaves at the bottom, then stop and let the time run out
        phone.until(() -> phone.num("objIndex") >= 2, 200, "the type 14 overtaken");
        phone.keyDown(Phone.FIRE);
        phone.until(8, 1000);
        phone.keyUp(Phone.FIRE);
        phone.frame();
        int score = phone.num("score");
        int rank = phone.num("rank");
        assertTrue(score > 0 && rank < 40);
        assertArrayEquals(new byte[] {(byte) score, (byte) (score >> 8), (byte) (score >> 16)}, Phone.record("ROADF_HISCORE"));
        assertArrayEquals(new byte[] {(byte) rank, 0, 0}, Phone.record("ROADF_RANK"));
        // left alone, the game-over screen goes back to the title, which reads the records again
        phone.until(2, 70);
        assertEquals(score, phone.num("hiScore"));
        assertEquals(rank, phone.num("bestRank"));
    }

    @Test
    public void titleReadsThreeLittleEndianBytesAndFallsBackOnABadRecord() throws Exception {
        Phone phone = new Phone(Phone.PAID);
        Phone.store("ROADF_HISCORE", new byte[] {(byte) 0xE0, (byte) 0x93, 0x04});
        Phone.store("ROADF_RANK", new byte[] {7});
        phone.until(2, 100);
        assertEquals(300000, phone.num("hiScore"));
        assertEquals("too short a rank record reads as none", 40, phone.num("bestRank"));
    }
}
