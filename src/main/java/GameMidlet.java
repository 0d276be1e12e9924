/*
 * Entry point of the MIDlet. The constructor stores the instance statically, loads the message-box
 * image and creates the shop singleton. Each startApp call builds a new GameState canvas and makes
 * it current. exit releases that canvas before notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public static GameState gameScreen = null;

    public GameMidlet() {
        instance = this;
        try {
            // A failed image load is swallowed, so mboxImage keeps whatever value it held before.
            GameState.mboxImage = Image.createImage("/mbox.png");
        } catch (Throwable e) {
        }

        // The result is not kept here, because the ShopScreen constructor publishes itself through
        // ShopScreen.instance.
        new ShopScreen();
    }

    public final void startApp() {
        gameScreen = new GameState();
        Display.getDisplay(instance).setCurrent(gameScreen);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        gameScreen.release();
        gameScreen = null;
    }

    public static final void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
