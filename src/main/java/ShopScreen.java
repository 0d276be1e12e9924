/*
 * Runs the in-game shop as a small state machine kept in GameState.state. 300 is the weapon list,
 * 400 the item detail with confirm and back, 500 waiting, 600 success and 700 failure. handleKey
 * moves between these states. confirmPurchase, when called in state 500, sends the SMS and either
 * applies the bought item's effect or shows the failure screen. paint draws whichever state is
 * current, and saveRecord stores a single int in a record store after the full-game purchase. All
 * game data is reached through GameState's static fields and its canvas.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class ShopScreen {
    public static ShopScreen instance;
    /**
     * Index of the item being bought. It indexes itemDescriptions (0 to 13); items 2 to 12 also
     * map to weaponNames[action - 2].
     */
    public int action;
    /**
     * Highlighted row of the weapon list. The up and down keys wrap it at both ends.
     */
    public int cursor;
    /**
     * Index of the first list row drawn. updateScroll keeps it consistent with cursor and
     * visibleCount.
     */
    public int scrollTop;
    public int visibleCount;
    public int menuX = 20;
    public String[] currentLines = null;
    /**
     * State to return to when a purchase other than item 0 or 1 is cancelled.
     */
    public int savedState = 0;
    /**
     * Each entry is a pair of text pages chosen by selected. Up shows page 0 and down shows page
     * 1.
     */
    public String[][] itemDescriptions = new String[][]{{"立即原地复活，只需要支付信息费1元/次", " "}, {"后面的关卡将更加精彩，关卡开启需支付信息费1元/次", " "}, {"恢复大量生命。只需支付信息费1元/次", " "}, {"能量丸让你快速恢复体力。只需支付信息费1元/次", " "}, {"增加一条生命的奖励。只需支付信息费1元/次", " "}, {"加快攻击速度，50次攻击只需支付信息费1元/次", " "}, {"攻击距离惊人，50次攻击只需支付信息费1元/次", " "}, {"重型武器.50次攻击只需支付信息费1元/次", " "}, {"超级武器，50次攻击只需支付信息费1元/次", " "}, {"猎犬手枪。50次攻击只需支付信息费1元/次", " "}, {"散弹枪.50次攻击只需支付信息费1元/次", " "}, {"立即过关，只需要支付信息费1元/次", " "}, {"一段时间内无敌.只需支付信息费1元/次", " "}, {"立即开始游戏，只需要支付信息费1元，一次付费，终身使用", " "}};
    public String[] weaponNames = new String[]{"医药", "能量丸", "1UP", "木棒", "钢棍", "铁锹", "扳手", "手枪", "来复枪", "快速过关", "无敌"};
    public int pageIndex;
    public static String smsPayload;
    public int baseY = 116;
    public int selected;
    public static RecordStore recordStore;

    public ShopScreen() {
        instance = this;
        smsPayload = "PAYMENT_CODE_PLACEHOLDER";
        this.baseY = 116;
    }

    /**
     * Remembers the current state before switching to the detail screen (400), and always starts
     * on the first description page.
     */
    public final void selectItem(int item) {
        this.savedState = GameState.state;
        this.currentLines = this.itemDescriptions[item];
        GameState.state = 400;
        this.action = item;
        this.selected = 0;
    }

    /**
     * Soft-key actions are taken only when GameState.pendingState equals the current state, so a
     * key recorded under an earlier screen does not act on this one. updateKeys must run first,
     * because every branch reads the key flags it sets.
     */
    public final void handleKey(int key) {
        GameState.canvas.updateKeys(key);
        if (GameState.state == 700) {
            if (GameState.leftSoftKey) {
                if (GameState.pendingState == 700) {
                    GameState.state = 500;
                    GameState.canvas.refresh();
                }

                return;
            }

            if (GameState.rightSoftKey && GameState.pendingState == 700) {
                this.cancelPurchase(this.action);
                return;
            }
        } else if (GameState.state == 600) {
            if (GameState.rightSoftKey && GameState.pendingState == 600) {
                // The full-game purchase (13) either continues or starts a new game, depending on
                // choice. Both paths save the record so the purchase is stored.
                if (this.action == 13) {
                    if (GameState.choice == 0) {
                        GameState.canvas.release();
                        GameState.canvas.continueGame();
                        saveRecord();
                    } else if (GameState.choice == 1) {
                        GameState.canvas.release();
                        GameState.canvas.startNewGame();
                        saveRecord();
                    }
                } else if (this.action != 1 && this.action != 11) {
                    GameState.state = 5;
                } else {
                    GameState.state = 6;
                }

                GameState.canvas.refresh();
                return;
            }
        } else if (GameState.state == 400) {
            if (GameState.upKey) {
                this.selected = 0;
                GameState.canvas.refresh();
                return;
            }

            if (GameState.downKey) {
                this.selected = 1;
                GameState.canvas.refresh();
                return;
            }

            if (GameState.leftSoftKey) {
                if (GameState.pendingState == 400) {
                    GameState.state = 500;
                    GameState.canvas.refresh();
                }

                return;
            }

            // A key code of 11 or -11 is handled like the right soft key.
            if ((GameState.rightSoftKey || Math.abs(key) == 11) && GameState.pendingState == 400) {
                this.cancelPurchase(this.action);
                return;
            }
        } else if (GameState.state == 300) {
            if (GameState.upKey) {
                // Wraps around: pressing up at cursor 0 moves to 10, the last of the 11 weapon
                // rows.
                --this.cursor;
                if (this.cursor < 0) {
                    this.cursor = this.weaponNames.length - 1;
                }

                GameState.canvas.refresh();
                return;
            }

            if (GameState.downKey) {
                ++this.cursor;
                if (this.cursor > this.weaponNames.length - 1) {
                    this.cursor = 0;
                }

                GameState.canvas.refresh();
                return;
            }

            // Without the left soft key or fire, only the right soft key (or key code 11) acts
            // here: it leaves the shop for state 5 and drops the description text.
            if (!GameState.leftSoftKey && !GameState.fireKey) {
                if ((GameState.rightSoftKey || Math.abs(key) == 11) && GameState.pendingState == 300) {
                    GameState.state = 5;
                    this.currentLines = null;
                    GameState.canvas.refresh();
                }

                return;
            }

            if (GameState.pendingState == 300) {
                // List rows start at item 2, so row 0 (weaponNames[0]) opens item 2 and the last
                // row opens item 12.
                this.selectItem(this.cursor + 2);
                GameState.canvas.refresh();
                return;
            }
        }

    }

    /**
     * The screen moves to 600 only when sendSms reports success. The item effect is applied in
     * that case only.
     */
    public final void confirmPurchase() {
        if (GameState.state == 500) {
            if (this.sendSms()) {
                GameState.state = 600;
                this.applyEffect(this.action);
                GameState.canvas.refresh();
            } else {
                GameState.state = 700;
                GameState.canvas.refresh();
            }

        }
    }

    /**
     * Maps an item index onto changes to game state. Item 0 revives the player with full health,
     * items 1 and 11 reload and advance the level, and items 2 to 10 add items or restore energy.
     * Item 12 sets health to 250, and item 13 starts the game.
     */
    public final void applyEffect(int item) {
        switch (item) {
            case 0:
                GameState.playerState = 2;
                GameState.canvas.health[GameState.slot] = 100;
                GameState.reviveTimer = 6000;
                GameState.godMode = false;
                break;
            case 1:
                GameState.canvas.clearLevel();
                GameState.canvas.loadLevel();
                ++GameState.level;
                break;
            case 2:
                GameState.canvas.addItem(11, 0);
                break;
            case 3:
                GameState.energy = 100;
                break;
            case 4:
                GameState.canvas.addItem(12, 0);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                // Items 5 to 8 share item type 5, with variant item - 5. For example, item 7 adds
                // type 5, variant 2.
                GameState.canvas.addItem(5, item - 5);
                break;
            case 9:
                GameState.canvas.addItem(8, 0);
                break;
            case 10:
                GameState.canvas.addItem(7, 0);
                break;
            case 11:
                GameState.godMode = true;
                GameState.canvas.clearLevel();
                GameState.canvas.loadLevel();
                ++GameState.level;
                break;
            case 12:
                GameState.canvas.health[GameState.slot] = 250;
                break;
            case 13:
                GameState.canvas.startGame();
                GameState.canvas.serviceRepaints();
                break;
            default:
                break;
        }

        // Play resumes only after a revive or the items 2 to 10. This test reads the field action,
        // not the parameter.
        if (this.action == 0 || this.action >= 2 && this.action <= 10) {
            GameState.canvas.resumeGame();
        }

        // Clears the stored keys so the press that confirmed the purchase does not carry into
        // play.
        GameState.canvas.pressedKey = 0;
        GameState.canvas.heldKey = 0;
    }

    /**
     * Cancelling a revive (0) or level unlock (1) resets the game to state 15. There, choice
     * defaults to 0 when a save exists and to 1 otherwise. Any other item returns to the screen
     * saved by selectItem.
     */
    public final void cancelPurchase(int item) {
        if (item != 0 && item != 1) {
            GameState.state = this.savedState;
            GameState.canvas.refresh();
        } else {
            GameState.canvas.clearLevel();
            GameState.canvas.resetGame();
            GameState.state = 15;
            GameState.choice = GameState.hasSave ? 0 : 1;
        }
    }

    /**
     * From state 300 upward, the background is redrawn in two clip regions split at menuLeft
     * across the 176x208 screen, so the shop overwrites whatever was drawn before.
     */
    public final void paint(Graphics graphics) {
        if (GameState.state >= 300) {
            this.menuX = GameState.canvas.menuLeft;
            graphics.setClip(0, 0, this.menuX, 208);
            GameState.canvas.drawBackground(graphics);
            graphics.setClip(this.menuX, 0, 176 - this.menuX, 208);
            GameState.canvas.drawBackground(graphics);
        }

        String itemName;
        if (GameState.state == 700) {
            if (this.action == 13) {
                itemName = "游戏";
            } else if (this.action == 0) {
                itemName = "生命";
            } else if (this.action == 1) {
                itemName = "关卡";
            } else {
                // Items 2 to 12 take their display name from weaponNames, offset by 2.
                itemName = this.weaponNames[this.action - 2];
            }

            graphics.setColor(0);
            GameState.drawTextAt("获取", GameState.canvas.contentTop() + GameState.lineHeight + 2, graphics, GameState.canvas);
            GameState.drawTextAt("(" + itemName + ")", GameState.canvas.contentTop() + 2 * GameState.lineHeight + 2, graphics, GameState.canvas);
            GameState.drawTextAt("失败", GameState.canvas.contentTop() + 3 * GameState.lineHeight + 2, graphics, GameState.canvas);
            this.drawButtons(graphics, "重试", "放弃");
        } else if (GameState.state == 600) {
            if (this.action == 13) {
                itemName = "游戏";
            } else if (this.action == 0) {
                itemName = "生命";
            } else if (this.action == 1) {
                itemName = "关卡";
            } else {
                itemName = this.weaponNames[this.action - 2];
            }

            graphics.setColor(0);
            GameState.drawTextAt("获取", GameState.canvas.contentTop() + GameState.lineHeight + 2, graphics, GameState.canvas);
            GameState.drawTextAt("(" + itemName + ")", GameState.canvas.contentTop() + 2 * GameState.lineHeight + 2, graphics, GameState.canvas);
            GameState.drawTextAt("成功", GameState.canvas.contentTop() + 3 * GameState.lineHeight + 2, graphics, GameState.canvas);
            this.drawButtons(graphics, null, "继续游戏");
        } else {
            if (GameState.state == 500) {
                graphics.setColor(0);
                GameState.drawTextAt("请稍候", GameState.canvas.contentTop() + GameState.lineHeight + 2, graphics, GameState.canvas);
            } else {
                Vector items;
                if (GameState.state == 400) {
                    // Shows one page of the current description, 10 lines of 4 characters each,
                    // starting at menuX.
                    this.drawTextPage(graphics, this.currentLines[this.selected], 10, 4, this.menuX, GameState.canvas.contentTop());
                    this.drawButtons(graphics, "确定", "返回");
                } else if (GameState.state == 300) {
                    graphics.setColor(1729442);
                    GameState.drawTextAt("武器库", GameState.canvas.contentTop() - GameState.lineHeight + 8, graphics, GameState.canvas);
                    items = new Vector();

                    for (int index = 0; index < this.weaponNames.length; ++index) {
                        items.addElement(this.weaponNames[index]);
                    }

                    // The list starts one line below the title, drawn at contentTop, with at most
                    // 5 rows visible.
                    this.drawList(graphics, items, 88 + this.menuX, GameState.canvas.contentTop(), 5);
                    this.drawButtons(graphics, "选择", "返回");
                }
            }
        }

    }

    /**
     * Draws up to maxVisible items from scrollTop onward, in rows 24 pixels apart. The cursor row
     * gets a filled bar with text in white. An empty or null list draws nothing and leaves
     * visibleCount unchanged.
     */
    public final void drawList(Graphics graphics, Vector items, int x, int y, int maxVisible) {
        if (items != null && items.size() != 0) {
            graphics.setFont(GameState.font);
            this.visibleCount = Math.min(items.size(), maxVisible);
            int listTop = y + GameState.lineHeight + 2;
            // Must run after visibleCount is set, because the scroll limits depend on it.
            this.updateScroll(items.size());
            graphics.setColor(1729442);
            // For cursor 3 and scrollTop 1, the bar's top is listTop + 2 * 24 + 1, which matches
            // the row in the text loop below.
            graphics.fillRect(this.menuX, listTop + (this.cursor - this.scrollTop) * 24 + 1, 176 - this.menuX, 19);

            int index;
            for (index = this.scrollTop; index < Math.min(this.scrollTop + this.visibleCount, items.size()); ++index) {
                String text = (String) items.elementAt(index);
                if (index == this.cursor) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(0);
                }

                GameState.drawTextAt(text, listTop + (index - this.scrollTop) * 24 + 4, graphics, GameState.canvas);
            }

            // arrow showing that more entries are above
            if (this.scrollTop > 0) {
                graphics.setColor(0);

                for (index = 0; index < 2; ++index) {
                    graphics.drawLine(156, listTop, 156 + (index == 0 ? -2 : 2), listTop + 3);
                }
            }

            // arrow showing that more entries are below
            if (this.scrollTop + this.visibleCount - 1 < items.size() - 1) {
                graphics.setColor(0);

                for (index = 0; index < 2; ++index) {
                    graphics.drawLine(156, listTop + this.visibleCount * 24 - GameState.lineHeight / 2, 156 + (index == 0 ? -2 : 2), listTop + this.visibleCount * 24 - GameState.lineHeight / 2 - 3);
                }
            }

        }
    }

    /**
     * Keeps the cursor off the edge rows while scrolling, except at the first and last items. With
     * 11 items and 5 visible, cursor 10 gives scrollTop 6. Cursor 5 from scrollTop 0 climbs until
     * 5 - scrollTop + 1 <= 4, ending at 2.
     */
    public final void updateScroll(int count) {
        if (this.cursor == 0) {
            this.scrollTop = 0;
        } else if (this.cursor == count - 1) {
            this.scrollTop = count - this.visibleCount;
        } else {
            while (this.cursor - this.scrollTop + 1 > this.visibleCount - 1) {
                this.scrollTop = Math.min(this.scrollTop + 1, count - this.visibleCount);
            }

            // Lowers scrollTop until the cursor is below the top row. For example, cursor 3 with
            // scrollTop 3 becomes scrollTop 2.
            while (this.cursor - this.scrollTop <= 0) {
                this.scrollTop = Math.max(this.scrollTop - 1, 0);
            }

        }
    }

    /**
     * A null label leaves that soft-key slot empty. The success screen uses this to show only the
     * right button.
     */
    public final void drawButtons(Graphics graphics, String left, String right) {
        graphics.setColor(0);
        if (left != null) {
            GameState.drawLeftButton(left, graphics, GameState.canvas);
        }

        if (right != null) {
            GameState.drawRightButton(right, graphics, GameState.canvas);
        }

    }

    /**
     * Sends smsPayload as a text message. It returns true once send completes and false on any
     * exception thrown while opening, building or sending.
     */
    public final boolean sendSms() {
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://5550100");
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setAddress("sms://5550100");
            message.setPayloadText(smsPayload);
            connection.send(message);
            connection.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void drawTextPage(Graphics graphics, String text, int lines, int charsPerLine, int x, int y) {
        int start = this.pageIndex * lines * charsPerLine;

        for (int line = 0; line < lines; ++line) {
            if (start + line * charsPerLine < text.length()) {
                String part = text.substring(start + line * charsPerLine, Math.min(text.length(), start + line * charsPerLine + charsPerLine));
                GameState.drawTextAt(part, y + line * GameState.lineHeight, graphics, GameState.canvas);
            }
        }

    }

    /**
     * Writes the int 1 as the store's only record. It is added when the store is empty and written
     * to record 1 otherwise. Any failure is printed, not rethrown.
     */
    public static final void saveRecord() {
        try {
            openStore();
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeInt(1);
            byte[] data = byteStream.toByteArray();
            if (isStoreEmpty()) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }

            byteStream.close();
            dataStream.close();
            closeStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static final void openStore() throws Exception {
        // The second argument creates the store if it does not exist yet.
        recordStore = RecordStore.openRecordStore("evil_db", true);
    }

    public static final void closeStore() throws Exception {
        if (recordStore != null) {
            recordStore.closeRecordStore();
            // Nulling the field makes isStoreEmpty report true until openStore runs again.
            recordStore = null;
        }

    }

    /**
     * A store that is not open, or any error while counting records, is treated as empty.
     * saveRecord then adds the record instead of overwriting record 1.
     */
    public static final boolean isStoreEmpty() {
        try {
            if (recordStore == null) {
                return true;
            } else {
                return recordStore.getNumRecords() == 0;
            }
        } catch (Exception e) {
            return true;
        }
    }
}
