/*
 * Runs a full-screen MIDP game canvas whose screen, keys, player stats and items sit mostly in
 * static fields, so the shop and the tests can read and change them directly. Key presses only
 * record the key and the current screen. The release does the work, and only if the screen has not
 * changed in between. Screens 300 to 700 are passed to ShopScreen for both keys and painting. The
 * menu, level start and playing screens are handled here, and each handled release ends in a
 * repaint.
 */
import com.hellomoto.fullscreen.FullCn;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends FullCn {
    /**
     * Set by the constructor, so it always points at the most recently built canvas.
     */
    public static GameState canvas;
    public static Image mboxImage;
    public static Font font;
    public static int lineHeight;
    // 15 menu, 5 playing, 6 level start, 300 to 700 the shop's screens
    public static int state;
    // the screen on which the last key went down
    public static int pendingState;
    /**
     * 0 selects the continue entry and 1 selects new game; without a save only entry 1 is drawn.
     */
    public static int choice;
    public static boolean hasSave;
    public static boolean leftSoftKey;
    public static boolean rightSoftKey;
    public static boolean fireKey;
    public static boolean upKey;
    public static boolean downKey;
    public static int playerState;
    public static int slot;
    public static int reviveTimer;
    public static boolean godMode;
    public static int energy;
    public static int level;
    /**
     * Indexed by slot, and it has a single element, so slot must stay 0 or loadLevel throws.
     */
    public int[] health = new int[1];
    // the items the player holds, each as {kind, value}
    public Vector items = new Vector();
    public int pressedKey;
    /**
     * Cleared on release, while pressedKey keeps the last key.
     */
    public int heldKey;
    public int menuLeft = 20;

    public GameState() {
        canvas = this;
        font = Font.getDefaultFont();
        lineHeight = font.getHeight();
        hasSave = false;
        // If the store probe throws anything, hasSave stays false and the menu offers only a new
        // game.
        try {
            ShopScreen.openStore();
            hasSave = !ShopScreen.isStoreEmpty();
            ShopScreen.closeStore();
        } catch (Exception e) {
        }

        this.resetGame();
        state = 15;
        // With no save the cursor starts on new game, because the continue entry is hidden.
        choice = hasSave ? 0 : 1;
    }

    protected final void keyPressed(int key) {
        this.pressedKey = this.heldKey = key;
        pendingState = state;
    }

    protected final void keyReleased(int key) {
        this.heldKey = 0;
        // A key pressed on one screen and released on another is ignored. For example, the left
        // soft key pressed on the shop page and released after the right soft key returned to the
        // menu does nothing.
        if (pendingState != state) {
            return;
        }

        if (state >= 300 && state <= 700) {
            ShopScreen.instance.handleKey(key);
            // serviceRepaints waits until the pending paint completes, so screen 500 is drawn
            // before confirmPurchase runs.
            if (state == 500) {
                this.repaint();
                this.serviceRepaints();
                ShopScreen.instance.confirmPurchase();
            }

            return;
        }

        this.updateKeys(key);
        if (state == 15) {
            if (upKey || downKey) {
                if (hasSave) {
                    // Flips the choice between 0 and 1; without a save there is only one entry, so
                    // it is not moved.
                    choice = 1 - choice;
                }
            } else if (leftSoftKey || fireKey) {
                if (!hasSave) {
                    // The tests see this open shop screen 400 with action 13.
                    ShopScreen.instance.selectItem(13);
                } else if (choice == 0) {
                    this.continueGame();
                } else {
                    this.startNewGame();
                }
            } else if (rightSoftKey) {
                GameMidlet.exit();
                // Returns early, so no repaint follows the exit.
                return;
            }
        } else if (state == 6) {
            // Any key leaves the level start screen for play.
            state = 5;
        } else if (state == 5) {
            if (leftSoftKey) {
                state = 300;
            } else if (rightSoftKey) {
                state = 15;
                choice = hasSave ? 0 : 1;
            }
        }

        this.refresh();
    }

    public final void updateKeys(int key) {
        // The soft keys are compared by raw code (-6 left, -7 right) because they are not mapped
        // to game actions.
        int action = this.getGameAction(key);
        leftSoftKey = key == -6;
        rightSoftKey = key == -7;
        fireKey = action == FIRE;
        upKey = action == UP;
        downKey = action == DOWN;
    }

    public final void refresh() {
        this.repaint();
    }

    public final void resetGame() {
        // loadLevel writes health[slot] with the current slot, which is 0 unless something changed
        // it.
        this.clearLevel();
        this.loadLevel();
        godMode = false;
        energy = 100;
        level = 0;
        this.items.removeAllElements();
    }

    public final void clearLevel() {
        reviveTimer = 0;
    }

    public final void loadLevel() {
        this.resumeGame();
        // Also sets playerState to 2 through resumeGame.
        this.health[slot] = 100;
    }

    public final void resumeGame() {
        playerState = 2;
    }

    public final void addItem(int kind, int value) {
        // Each item is stored as a new two-element array.
        this.items.addElement(new int[]{kind, value});
    }

    public final void startGame() {
        hasSave = true;
    }

    public final void continueGame() {
        state = 5;
    }

    public final void startNewGame() {
        this.resetGame();
        state = 6;
    }

    public final void release() {
        this.clearLevel();
        this.pressedKey = this.heldKey = 0;
    }

    protected final void paint(Graphics g) {
        if (state >= 300 && state <= 700) {
            ShopScreen.instance.paint(g);
            return;
        }

        this.drawBackground(g);
        if (state == 15) {
            String[] entries = new String[]{"继续游戏", "新游戏"};
            // Starts at 1 when there is no save, which skips the continue entry.
            for (int index = hasSave ? 0 : 1; index < entries.length; ++index) {
                // The selected entry is drawn red (0xFF0000) and the others black.
                g.setColor(index == choice ? 16711680 : 0);
                // Entries are two lines apart: with a line height of 12, entry 1 sits at y 40 + 24
                // = 64.
                drawTextAt(entries[index], this.contentTop() + index * 2 * lineHeight, g, this);
            }

            g.setColor(0);
            drawLeftButton("确定", g, this);
            drawRightButton("退出", g, this);
        } else if (state == 6) {
            // The level is stored zero-based, so level 0 is shown as 1.
            drawTextAt("第 " + (level + 1) + " 关", this.contentTop() + lineHeight, g, this);
        } else if (state == 5) {
            String[] lines = new String[]{"关卡 " + (level + 1), "生命 " + this.health[slot], "能量 " + energy, "道具 " + this.items.size()};
            for (int index = 0; index < lines.length; ++index) {
                drawTextAt(lines[index], this.contentTop() + index * lineHeight, g, this);
            }

            drawLeftButton("武器库", g, this);
            drawRightButton("菜单", g, this);
        }
    }

    public final void drawBackground(Graphics g) {
        g.setColor(16777215);
        // Clears the fixed 176x208 screen to white (0xFFFFFF).
        g.fillRect(0, 0, 176, 208);
        if (mboxImage != null) {
            // Centred at (88, 104), the middle of the 176x208 screen.
            g.drawImage(mboxImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        }

        g.setColor(0);
    }

    public final int contentTop() {
        return 40;
    }

    public static final void drawTextAt(String text, int y, Graphics g, GameState canvas) {
        g.setFont(font);
        // Centred horizontally at x 88, with y as the top of the text.
        g.drawString(text, 88, y, Graphics.TOP | Graphics.HCENTER);
    }

    public static final void drawLeftButton(String label, Graphics g, GameState canvas) {
        // The clip is reset to the whole screen so that a clip left by earlier drawing cannot cut
        // off the label.
        g.setClip(0, 0, 176, 208);
        g.setFont(font);
        // Bottom-left anchored, 2 pixels in from the left and bottom edges.
        g.drawString(label, 2, 206, Graphics.BOTTOM | Graphics.LEFT);
    }

    public static final void drawRightButton(String label, Graphics g, GameState canvas) {
        g.setClip(0, 0, 176, 208);
        g.setFont(font);
        // Bottom-right anchored, 2 pixels in from the right and bottom edges.
        g.drawString(label, 174, 206, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
