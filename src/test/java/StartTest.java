import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void startShowsLoadingBarSplashesThenMenu() throws Exception {
        phone = Phone.fresh();
        Vector seen = new Vector();
        long end = System.currentTimeMillis() + 15000;
        while (phone.state() != 3 && System.currentTimeMillis() < end) {
            Integer state = new Integer(phone.state());
            if (!seen.contains(state)) {
                seen.addElement(state);
            }
            Thread.sleep(5);
        }
        seen.addElement(new Integer(phone.state()));
        assertEquals("[-1, 0, 1, 3]", seen.toString());
        assertEquals(28, ((Integer) phone.get("loadProgress")).intValue());
    }
}
