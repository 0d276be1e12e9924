/*
 * Drives the game in a headless MicroEmulator through JUnit. The phone is started once, and before
 * each test the record store and billing are reset and startApp waits until the canvas is current.
 * Each test presses keys as a press and release on the same screen, then checks the static state
 * of GameState and ShopScreen and the last SMS that Connection recorded.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;

public class GameTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        // Launches the emulator with GameMidlet as the midlet.
        Headless.main(new String[]{"--usesystemclassloader", "GameMidlet"});
        // Waits up to 100 × 50 ms, which is 5 seconds, for the midlet to exist.
        for (int wait = 0; wait < 100 && GameMidlet.instance == null; ++wait) {
            Thread.sleep(50);
        }
    }

    // each test starts on the menu of a new canvas, with no full-game record and the billing unpaid
    @Before
    public void startGame() throws Exception {
        try {
            // Clears any full-game record left by an earlier test; a missing store is fine.
            RecordStore.deleteRecordStore("evil_db");
        } catch (RecordStoreNotFoundException e) {
        }
        // While paid is false, every SMS send throws an IOException.
        Connection.paid = false;
        GameMidlet.instance.startApp();
        for (int wait = 0; wait < 100 && Display.getDisplay(GameMidlet.instance).getCurrent() != GameState.canvas; ++wait) {
            Thread.sleep(50);
        }
    }

    static void press(int key) {
        // Both calls happen on the same screen, so the release always acts.
        GameState.canvas.keyPressed(key);
        GameState.canvas.keyReleased(key);
    }

    static void paint() {
        // Paints into a 176x208 off-screen image, because some ShopScreen values are checked only
        // after a paint.
        GameState.canvas.paint(Image.createImage(176, 208).getGraphics());
    }

    // from the menu: buys the full game, which starts a new game on the level start
    static void buyFullGame() {
        Connection.paid = true;
        // On the menu with no save, -5 opens the full-game page, -6 confirms the purchase, and -7
        // continues to the level start.
        press(-5);
        press(-6);
        press(-7);
    }

    // from the playing screen: confirms the purchase of an item and continues
    static void buy(int item) {
        ShopScreen.instance.selectItem(item);
        press(-6);
        // The test expects screen 600 after a paid send and the SMS to go to the given address
        // with the shop's payload.
        assertEquals(600, GameState.state);
        assertEquals("sms://5550100", Connection.lastAddress);
        assertEquals(ShopScreen.smsPayload, Connection.lastText);
    }

    @Test
    public void newGameWithoutRecordOpensFullGamePage() {
        assertSame(GameState.canvas, Display.getDisplay(GameMidlet.instance).getCurrent());
        assertEquals(15, GameState.state);
        assertEquals(1, GameState.choice);
        // -5 acts as fire here, so it selects the only entry, new game.
        press(-5);
        assertEquals(400, GameState.state);
        assertEquals(13, ShopScreen.instance.action);
        // the left soft key went down on the page: released on the menu, it does nothing
        GameState.canvas.keyPressed(-6);
        press(-7);
        GameState.canvas.keyReleased(-6);
        assertEquals(15, GameState.state);
    }

    @Test
    public void arsenalWrapsScrollsSelectsAndGoesBack() {
        buyFullGame();
        // -5 leaves the level start for play, and -6 opens the arsenal.
        press(-5);
        press(-6);
        assertEquals(300, GameState.state);
        // Moving up from item 0 wraps to item 10.
        press(-1);
        assertEquals(10, ShopScreen.instance.cursor);
        paint();
        // The test expects scrollTop to be 6 only after the paint.
        assertEquals(6, ShopScreen.instance.scrollTop);
        press(-5);
        assertEquals(400, GameState.state);
        assertEquals(12, ShopScreen.instance.action);
        press(-7);
        assertEquals(300, GameState.state);
        // Moving down from item 10 wraps to item 0.
        press(-2);
        assertEquals(0, ShopScreen.instance.cursor);
        press(-7);
        assertEquals(5, GameState.state);
    }

    @Test
    public void refusedPurchaseRetriesAndGivesUp() {
        buyFullGame();
        Connection.paid = false;
        press(-5);
        press(-6);
        // Opens an item and confirms it; the refused send lands on screen 700.
        press(-5);
        press(-6);
        assertEquals(700, GameState.state);
        // lastText is cleared so that the next assert proves -6 on screen 700 sends again.
        Connection.lastText = null;
        press(-6);
        assertEquals(700, GameState.state);
        assertEquals(ShopScreen.smsPayload, Connection.lastText);
        press(-7);
        assertEquals(300, GameState.state);

        press(-7);
        // Item 0 refused, then -7 goes to the menu, where choice is 0 because the full game is
        // saved.
        ShopScreen.instance.selectItem(0);
        press(-6);
        assertEquals(700, GameState.state);
        press(-7);
        assertEquals(15, GameState.state);
        assertEquals(0, GameState.choice);
    }

    @Test
    public void paidPurchasesReachTheGame() {
        buyFullGame();
        press(-5);
        // Lowered so that the refill to 100 is visible.
        GameState.energy = 10;
        buy(3);
        assertEquals(100, GameState.energy);
        press(-7);
        assertEquals(5, GameState.state);

        buy(9);
        // Item 9 adds {8, 0} to the held items.
        assertArrayEquals(new int[]{8, 0}, (int[]) GameState.canvas.items.lastElement());
        press(-7);

        // Item 1 raises the level to 1, and continuing leads to the level start (6).
        buy(1);
        assertEquals(1, GameState.level);
        press(-7);
        assertEquals(6, GameState.state);

        // Item 0 revives the player: playerState returns to 2, health to 100, and reviveTimer is
        // set to 6000.
        GameState.canvas.health[GameState.slot] = 0;
        GameState.playerState = 0;
        buy(0);
        assertEquals(2, GameState.playerState);
        assertEquals(100, GameState.canvas.health[GameState.slot]);
        assertEquals(6000, GameState.reviveTimer);
    }

    @Test
    public void fullGamePurchaseIsKeptInRecordStore() {
        buyFullGame();
        assertEquals(6, GameState.state);
        assertTrue(GameState.hasSave);
        // A fresh start reads the record store again, so the save survives and continue is
        // preselected.
        GameMidlet.instance.startApp();
        assertTrue(GameState.hasSave);
        assertEquals(0, GameState.choice);
        // Continuing with a save needs no payment.
        Connection.paid = false;
        press(-5);
        assertEquals(5, GameState.state);
    }
}
