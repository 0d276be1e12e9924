import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

public class GameTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Headless.main(new String[]{"--usesystemclassloader", "GameMidlet"});
        for (int wait = 0; wait < 100 && (GameMidlet.instance == null || Display.getDisplay(GameMidlet.instance).getCurrent() == null); ++wait) {
            Thread.sleep(50);
        }
    }

    static void press(int key) {
        GameState.canvas.keyPressed(key);
        GameState.canvas.keyReleased(key);
    }

    @Test
    public void newGameWithoutRecordOpensFullGamePage() {
        assertSame(GameState.canvas, Display.getDisplay(GameMidlet.instance).getCurrent());
        assertEquals(15, GameState.state);
        assertEquals(1, GameState.choice);
        press(-5);
        assertEquals(400, GameState.state);
        assertEquals(13, ShopScreen.instance.action);
        press(-7);
        assertEquals(15, GameState.state);
    }
}
