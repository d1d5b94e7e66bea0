/*
 * Draws the role menu and its five pages (status, equipment, items, skills, material refining),
 * plus a separate system menu for saving, loading, sound, help and exit. Each page turns key codes
 * into changes of its own cursor fields and of the shared GameData roles, inventory and party.
 * paint pairs with keyPressed and paintSystemMenu with systemKeyPressed: a key handler only moves
 * fields, and the matching paint reads them on the next frame. Some paint paths also finish a
 * pending choice and reset cursors themselves. The state byte and the open flag pick the page with
 * focus, and all goods live in roles[0].inventory, shared by the whole party.
 */
package com.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import unnamed.MessageOverlay;
import unnamed.Renderer;
import unnamed.SaveReader;

/**
 * 菜单界面 - 角色状态 / 装备 / 物品 / 技能 / 炼化，以及存档、读档等系统菜单
 */
public final class MenuScreen {
    /**
     * Animated frame of the system menu; paintSystemMenu positions and paints it, and
     * systemKeyPressed passes menuIndex to setAction on every cursor move. The constructor leaves
     * it null, so it has to be assigned before either method runs, and key -7 on the top-level
     * list sets it back to null.
     */
    public Renderer systemPanel;
    /**
     * Animated frame behind every role page. setAction receives pageIndex while a page has focus
     * and pageIndex + 5 while pages are only being browsed. paint and keyPressed call it without a
     * null check, yet the constructor never sets it and leaving the menu with key -7 clears it, so
     * it must be assigned before each use.
     */
    public Renderer menuPanel;
    /**
     * Recipe tables for refining. A new CraftRecipe is built each time page 4 (or 5) is confirmed,
     * and refineKeyPressed reads its four parallel arrays at tabIndex.
     */
    private CraftRecipe craft;
    /**
     * Picks the page that gets keys and drawing: 1 role status, 22 equipment, 2 items, 4 skills,
     * 25 refining, 24 party setup, 18 map view. State 23 ignores every key, and state 8 toggles
     * detailShown on confirm. It is set when a page is confirmed from the closed menu.
     */
    public byte state;
    /**
     * True while a page has input focus. When false, keyPressed only leaves the menu, opens the
     * highlighted page or flips between pages, and paint draws the panel at the bottom edge with
     * no page content.
     */
    public boolean open = false;
    /**
     * Equipment from the inventory that fits the slot under itemSubIndex, filled by
     * refreshEquipChoices. Only the first equipCount entries are valid; the rest stay null.
     */
    private Equipment[] menuItems;
    /**
     * Item page step: 0 moves the grid cursor, 1 shows the 使用/返回 choice, 2 shows the target-role
     * list. Confirm steps it forward, and key -7 sets it back to 0 before it drops the grid
     * cursor.
     */
    private byte subMode;
    /**
     * Layout origin: loadAssets sets offsetX to 32 and offsetY to 56, and most drawing adds these
     * to fixed offsets, so moving the whole page means changing only these two values.
     */
    private int offsetX;
    private int offsetY;
    /**
     * System menu labels. Only index 2 is drawn, as the sound title. Both the title and the 关/开
     * value are placed by subtracting the width of index 2, trailing spaces included, so the value
     * always sits 42 pixels right of where the title starts.
     */
    private String[] menuNames;

    /**
     * Ten images from /ui/mu0.png to /ui/mu9.png. By use in this class: 0 has its halves drawn as
     * dialog buttons, 1 sits behind the refining dialogs, 2 marks every cursor, 3 is the item tab
     * header, 6 the experience bar, 7 the HP and MP bars, 8 the selected-tab highlight, 9 the coin
     * icon.
     */
    public Image[] menuIcons;
    /**
     * Left and right halves of strip tb1, drawn as drug icons on the item page, so a drug's icon
     * value must be 0 or 1.
     */
    public Image[] tabHalves;
    /**
     * Three equal columns of strip tb3, drawn for equipment of kind 1; getIcon must return 0..2
     * for those.
     */
    public Image[] thirdIcons;
    /**
     * Nine equal columns of strip tb2, drawn for materials on item tab 2.
     */
    public Image[] gemIcons;
    /**
     * Four equal columns of strip tb0, drawn for equipment of any kind other than 1.
     */
    public Image[] quarterIcons;
    /**
     * Source strips tb0..tb3. They are kept only until sliceImages has cut them; after that every
     * entry is null.
     */
    private Image[] uiStrips;

    /**
     * Page drawn by paint, 0..4 in the order status, equipment, items, skills, refining. The left
     * and right keys wrap it while the menu is closed.
     */
    private int pageIndex;
    /**
     * System menu cursor 0..4 in the order save, load, sound, help, exit; it wraps in both
     * directions.
     */
    public int menuIndex = 0;
    /**
     * On the item page, false while the left and right keys switch tabs, and true once confirm
     * moves focus into the grid of six columns.
     */
    private boolean itemCursor;
    /**
     * Drug tab compacted by rebuildItems: invIds and invCounts hold the non-empty slots of
     * inventory tab 0 in order, and invCount says how many entries are valid.
     */
    private byte[] invIds;
    private byte[] invCounts;
    private byte invCount;
    /**
     * Item grid offsets. With offsetX 32 and offsetY 56, a drug cell's x is 98 - 51 - 32 + 32 +
     * col * 26 = 47 + col * 26 and its y is 70 + 26 - 56 + 56 + row * 27 = 96 + row * 27. So slot
     * 7, column 1 and row 1, lands at (73, 123); tabs 1 and 2 start one pixel higher.
     */
    private int gridOffsetX;
    private int gridOffsetY;
    private boolean craftPending;
    private boolean craftFinished;
    /**
     * Refining dialog: 0 none, 1 asks 确定炼化吗?, 2 success, 3 not enough material. Confirm moves 0 to
     * 1, and 1 to 2 or 3; states 2 and 3 go back to 0. The recipe cursor moves only while it is 0.
     */
    private int confirmState;
    /**
     * Slot cursor on the equipment page (0..3) and row cursor on the skill page (0..3). For
     * equipment, 0 maps to equipment[2]/helmetId, 1 to equipment[1]/armorId, 2 to
     * equipment[4]/accessoryId and 3 to equipment[0]/weaponId.
     */
    private byte itemSubIndex;
    /**
     * Cursor whose meaning depends on the page: grid cell 0..17 on the item page, role row on the
     * party page (state 24), and row in menuItems during equipStep 2 on the equipment page.
     */
    byte slotIndex;
    /**
     * Item page tab 0..2 (drugs, equipment, materials) and, on the refining page, recipe 0..7.
     */
    private byte tabIndex;
    /**
     * Index of the role whose data and portrait are shown; it wraps over GameData.roles.length.
     */
    private byte roleIndex;
    /**
     * Toggled by confirm or key -6 while state is 8; moving the row cursor on the skill page
     * clears it.
     */
    private boolean detailShown;
    private boolean slotChanged;
    /**
     * Equipment page step: 0 moves the slot cursor, 1 shows 更换/卸下/返回, 2 carries out the choice, 3
     * shows 等级不够! for an item above the role's level. Confirm and key -6 advance it, while paint
     * itself sets it back to 0 for 卸下 and 返回.
     */
    private int equipStep;
    /**
     * Row in the small choice menus: 0..2 on equipment step 1, 0..1 (使用/返回) in item subMode 1.
     */
    private int selectIndex;
    /**
     * Has two uses. On the equipment page it counts the valid entries of menuItems. On the item
     * page in subMode 2 it holds the index of the role that receives the drug.
     */
    private int equipCount;
    /**
     * Written by drawItemPanel for the slot under the cursor: the list index into invIds on the
     * drug tab, the raw inventory index on tabs 1 and 2. itemKeyPressed reads it on the drug tab,
     * so it holds the value from the last paint.
     */
    private int selectedIndex;
    /**
     * Notice shown by paintSystemMenu while popupShown is true and subMenuMode is 0;
     * handleSystemAction fills it after a save attempt. popupShown also freezes the skill row
     * cursor.
     */
    private String popupText;
    private boolean popupShown;
    /**
     * Set once the exit overlay has been opened. The next handleSystemAction call then sets
     * GameState.nextMode to 8 instead of dispatching on menuIndex; key -7 on the sub-screen clears
     * it.
     */
    private boolean exitConfirm;
    /**
     * HelpText.content wrapped by ImageUtil.wrapText with 100 each time help opens; the lines are
     * drawn 17 pixels apart.
     */
    private String[] helpLines;
    /**
     * Help scroll page 0..2. Each page shifts the lines up 136 pixels, which is exactly 8 lines of
     * 17.
     */
    private int helpPage;
    /**
     * True while a system sub-screen has the keys; false hands them back to the system menu list.
     */
    private boolean subMenuActive;
    /**
     * System sub-screen drawn by paintSystemMenu: 0 save notice, 1 load (nothing extra is drawn),
     * 2 sound, 3 help, 4 exit question, 5 the MessageOverlay.
     */
    private byte subMenuMode;
    /**
     * While either helpShown or soundShown is true, paintSystemMenu skips the system panel, so the
     * sub-screen is drawn on its own.
     */
    private boolean helpShown;
    private boolean soundShown;

    /**
     * Only loads and slices images. menuPanel, systemPanel, craft and the item lists stay unset
     * here and are filled later, when a page opens or by other code.
     */
    public MenuScreen() {
        String[] itemTabs = {"药品", "装备", "材料"};
        this.gridOffsetX = 51;
        this.gridOffsetY = 26;
        this.detailShown = false;
        this.slotChanged = false;
        this.popupShown = false;
        this.exitConfirm = false;
        String[] systemItems = {"存档", "读档", "设置", "帮助", "主菜单"};

        // Both arrays need their final size before loadAssets fills them by index, and uiStrips
        // must hold exactly the four strips that sliceImages cuts.
        this.uiStrips = new Image[4];
        this.menuIcons = new Image[10];
        this.loadAssets();
    }

    /**
     * Loads the images by numbered path, fixes the layout origin and labels, then cuts the strips.
     * The order matters because sliceImages reads uiStrips, so it has to run after the strips are
     * loaded.
     */
    private void loadAssets() {
        offsetX = 32;
        offsetY = 56;
        
        for (int i = 0; i < menuIcons.length; i++) {
            menuIcons[i] = ImageUtil.loadImage("/ui/mu" + i + ".png");
        }
        
        for (int i = 0; i < uiStrips.length; i++) {
            uiStrips[i] = ImageUtil.loadImage("/ui/tb" + i + ".png");
        }
        
        menuNames = new String[]{"存档", "读档", "声音     ", "帮助", "返回主菜单"};
        sliceImages();
    }

    /**
     * Cuts each strip into equal columns with Image.createImage, then drops the strips. It can run
     * only once, because a second run would find every uiStrips entry null.
     */
    private void sliceImages() {
        // 切分图条为单个图标
        tabHalves = new Image[2];
        for (int i = 0; i < tabHalves.length; i++) {
            // Column i of a strip of width w cut into n pieces starts at i * w / n, with the
            // product taken before dividing. For w 50 and n 2, the second half starts at 25.
            tabHalves[i] = Image.createImage(uiStrips[1], i * uiStrips[1].getWidth() / 2, 0,
                    uiStrips[1].getWidth() / 2, uiStrips[1].getHeight(), 0);
        }
        
        // Integer division fixes the gem width, so a 100-pixel strip gives nine 11-pixel icons and
        // leaves its last pixel unused.
        int gemWidth = uiStrips[2].getWidth() / 9;
        int gemHeight = uiStrips[2].getHeight();
        gemIcons = new Image[9];
        for (int i = 0; i < gemIcons.length; i++) {
            gemIcons[i] = Image.createImage(uiStrips[2], i * gemWidth, 0, gemWidth, gemHeight, 0);
        }
        
        thirdIcons = new Image[3];
        for (int i = 0; i < thirdIcons.length; i++) {
            thirdIcons[i] = Image.createImage(uiStrips[3], i * uiStrips[3].getWidth() / 3, 0,
                    uiStrips[3].getWidth() / 3, uiStrips[3].getHeight(), 0);
        }
        
        quarterIcons = new Image[4];
        for (int i = 0; i < quarterIcons.length; i++) {
            quarterIcons[i] = Image.createImage(uiStrips[0], i * uiStrips[0].getWidth() / 4, 0,
                    uiStrips[0].getWidth() / 4, uiStrips[0].getHeight(), 0);
        }
        
        // 清理临时图像
        for (int i = 0; i < uiStrips.length; i++) {
            // After this only the cut icons keep references to the strip pixels.
            uiStrips[i] = null;
        }
    }

    /**
     * Draws the role menu for one frame. State 18 hands the whole frame to the map view. Otherwise
     * the panel is drawn centred with the page for pageIndex on top when open, or at the bottom
     * edge when closed. nextFrame at the end advances its animation once per call, and the status,
     * equipment-cursor and skill-cursor paths each advance it one more time.
     */
    public final void paint(Graphics g) {
        if (this.state == 18) {
            GameState.mapView.paint(g);
            return;
        }
        if (this.open) {
            this.menuPanel.setPosition(GameData.screenWidth / 2, GameData.screenHeight / 2);
            this.menuPanel.paint(g);
            switch (this.pageIndex) {
                case 0:
                    // 角色状态页
                    if (this.state == 1) {
                        if (this.open) {
                            this.menuPanel.nextFrame();
                        }
                        // With state 1 the portrait follows roleIndex; otherwise party[0] is
                        // shown. Pages move role sprites to this portrait position, which is why
                        // leaving a page restores spriteX, spriteY and spriteAction.
                        GameData.roles[this.roleIndex].sprite.setPosition(38 + this.offsetX, 73 + this.offsetY);
                        GameData.roles[this.roleIndex].sprite.paint(g);
                        GameData.roles[this.roleIndex].sprite.nextFrame();
                    } else {
                        GameData.party[0].sprite.setPosition(38 + this.offsetX, 73 + this.offsetY);
                        GameData.party[0].sprite.paint(g);
                        GameData.party[0].sprite.nextFrame();
                    }
                    this.drawCharacterPanel(g);
                    // Draws from menuIcons[6] a region as wide as the share of experience still
                    // missing. With nextExp 400, experience 100 and a 120-pixel image, (400 - 100)
                    // * 120 / 400 = 90 pixels. Transform 2 (TRANS_MIRROR) and anchor 24
                    // (TOP|RIGHT) put its right edge at x 194, so the region grows from the right.
                    // nextExp must not be 0.
                    g.drawRegion(this.menuIcons[6], 0, 0,
                            (GameData.roles[this.roleIndex].nextExp - GameData.roles[this.roleIndex].experience)
                                    * this.menuIcons[6].getWidth() / GameData.roles[this.roleIndex].nextExp,
                            this.menuIcons[6].getHeight(), 2, 194, 147, 24);
                    // numberImages[1] is cut into ten equal digit cells, width / 10 each;
                    // experience, '/' and nextExp are lined up around x 104 + offsetX.
                    ImageUtil.drawNumber(g, GameData.roles[this.roleIndex].experience, 97 + this.offsetX, 60 + this.offsetY + 29,
                            GameState.numberImages[1], GameState.numberImages[1].getWidth() / 10,
                            GameState.numberImages[1].getHeight(), 24);
                    g.setColor(16049801);
                    ImageUtil.drawString(g, "/", 104 + this.offsetX, 55 + this.offsetY + 5 + 29, 24);
                    ImageUtil.drawNumber(g, GameData.roles[this.roleIndex].nextExp, 104 + this.offsetX,
                            55 + this.offsetY + 5 + 29, GameState.numberImages[1],
                            GameState.numberImages[1].getWidth() / 10, GameState.numberImages[1].getHeight(), 20);
                    ImageUtil.drawNumber(g, GameData.roles[this.roleIndex].defense, this.offsetX + 29 + 30,
                            159 + this.offsetY + 10 + 7, GameState.numberImages[1],
                            GameState.numberImages[1].getWidth() / 10, GameState.numberImages[1].getHeight(), 3);
                    ImageUtil.drawNumber(g, GameData.roles[this.roleIndex].speed, this.offsetX + 104 + 30,
                            159 + this.offsetY + 10 + 7, GameState.numberImages[1],
                            GameState.numberImages[1].getWidth() / 10, GameState.numberImages[1].getHeight(), 3);
                    ImageUtil.drawNumber(g, GameData.roles[this.roleIndex].attack, this.offsetX + 104 + 30,
                            119 + this.offsetY + 15 + 7, GameState.numberImages[1],
                            GameState.numberImages[1].getWidth() / 10, GameState.numberImages[1].getHeight(), 3);
                    // The damage range is drawn as minDamage, a '-' at offsetX + 59, and maxDamage
                    // three pixels further right.
                    ImageUtil.drawNumber(g, GameData.roles[this.roleIndex].minDamage, this.offsetX + 26 + 30,
                            118 + this.offsetY + 15 + 7, GameState.numberImages[1],
                            GameState.numberImages[1].getWidth() / 10, GameState.numberImages[1].getHeight(), 10);
                    g.setColor(16777215);
                    ImageUtil.drawString(g, "-", this.offsetX + 29 + 30, 124 + this.offsetY + 15 + 7, 3);
                    ImageUtil.drawNumber(g, GameData.roles[this.roleIndex].maxDamage, this.offsetX + 32 + 30,
                            118 + this.offsetY + 15 + 7, GameState.numberImages[1],
                            GameState.numberImages[1].getWidth() / 10, GameState.numberImages[1].getHeight(), 6);
                    break;
                case 1:
                    this.drawEquipPanel(g);
                    break;
                case 2:
                    this.drawItemPanel(g);
                    break;
                case 3:
                    this.drawMagicPanel(g);
                    break;
                case 4:
                    this.drawRefinePanel(g);
                    break;
                default:
                    break;
            }
        } else {
            // Closed menu: the panel is centred horizontally on the bottom edge of the screen, and
            // no page content is drawn.
            this.menuPanel.setPosition(GameData.screenWidth / 2, GameData.screenHeight);
            this.menuPanel.paint(g);
        }
        this.menuPanel.nextFrame();
    }

    /**
     * Draws the item page: coin count, tab header, the slots of the chosen tab in a grid six cells
     * wide, the description under the cursor, and the subMode popups. The drug tab reads the list
     * built by rebuildItems, while tabs 1 and 2 walk the inventory directly and number the shown
     * slots themselves. It also writes selectedIndex, and when 返回 was chosen it resets subMode.
     */
    private void drawItemPanel(Graphics g) {
        g.drawImage(this.menuIcons[9], 100, 171, 0);
        // Coins belong to roles[0], whose inventory serves the whole party.
        ImageUtil.drawNumber(g, GameData.roles[0].coins, 120, 175, GameState.numberImages[0], 6, 7, 20);
        if (this.state == 2) {
            if (this.open) {
                // The highlight moves by one third of the tab header width plus 2 pixels for each
                // tab.
                g.drawImage(this.menuIcons[8], 79 + this.tabIndex * (this.menuIcons[3].getWidth() / 3 + 2), 78, 0);
            }
            if (this.tabIndex == 0) {
                // 药品页：按整理后的背包列表绘制
                for (int i = 0; i < this.invCount; i++) {
                    // Cell i sits at column i % 6 and row i / 6; see gridOffsetX for the worked
                    // numbers.
                    g.drawImage(this.tabHalves[GameData.drugTable.get(this.invIds[i]).icon],
                            98 - this.gridOffsetX + i % 6 * 26 - 32 + this.offsetX,
                            70 + this.gridOffsetY - 56 + this.offsetY + i / 6 * 27, 0);
                    ImageUtil.drawNumber(g, this.invCounts[i], 117 - this.gridOffsetX - 32 + this.offsetX + i % 6 * 26,
                            80 + this.gridOffsetY + i / 6 * 27 - 56 + this.offsetY, GameState.numberImages[0], 6, 7, 40);
                    // selectedIndex is recorded while drawing, so itemKeyPressed can later find
                    // the drug under the cursor.
                    if (this.itemCursor && i == this.slotIndex) {
                        this.selectedIndex = i;
                        ImageUtil.drawTextBox(g,
                                GameData.drugTable.get(this.invIds[i]).name + ":"
                                        + GameData.drugTable.get(this.invIds[i]).description,
                                24 + this.offsetX, 139 + this.offsetY, 130, 52, 16049801);
                    }
                }
            } else {
                // 装备页与材料页：直接遍历背包格子
                int shown = 0;
                // shown counts the slots drawn so far, so empty slots leave no gap. With raw slots
                // 0 and 3 filled, slot 3 is drawn in cell 1, and a cursor on cell 1 selects raw
                // index 3.
                for (int i = 0; i < GameData.roles[0].inventory.ids[0].length; i++) {
                    if (GameData.roles[0].inventory.getName(this.tabIndex, i) != null) {
                        // The clip keeps icons and counts inside the 152 by 76 grid box; it is
                        // reset after the count, before the description box is drawn.
                        g.setClip(13 + this.offsetX, 35 + this.offsetY, 152, 76);
                        switch (this.tabIndex) {
                            case 1: {
                                Inventory inventory = GameData.roles[0].inventory;
                                byte tab = this.tabIndex;
                                int kind;
                                switch (tab) {
                                    case 0:
                                        kind = inventory.ids[tab][i] != 0
                                                ? GameData.drugTable.get(inventory.ids[tab][i]).kind : 0;
                                        break;
                                    case 1:
                                        kind = inventory.ids[tab][i] != 0
                                                ? GameData.equipTable.get(inventory.ids[tab][i]).kind : 0;
                                        break;
                                    case 2:
                                        kind = inventory.ids[tab][i] > 0
                                                ? GameData.materialTable.get(inventory.ids[tab][i]).kind : 0;
                                        break;
                                    default:
                                        kind = 0;
                                        break;
                                }
                                // Inside case 1 tab is 1, so only the equipTable branch above
                                // runs. Kind 1 picks thirdIcons and any other kind picks
                                // quarterIcons.
                                if (kind == 1) {
                                    g.drawImage(this.thirdIcons[GameData.roles[0].inventory.getIcon(this.tabIndex, i)],
                                            98 - this.gridOffsetX + shown % 6 * 26 - 32 + this.offsetX,
                                            69 + this.gridOffsetY - 56 + this.offsetY + shown / 6 * 27, 0);
                                    break;
                                }
                                g.drawImage(this.quarterIcons[GameData.roles[0].inventory.getIcon(this.tabIndex, i)],
                                        98 - this.gridOffsetX + shown % 6 * 26 - 32 + this.offsetX,
                                        69 + this.gridOffsetY - 56 + this.offsetY + shown / 6 * 27, 0);
                                break;
                            }
                            case 2:
                                g.drawImage(this.gemIcons[GameData.roles[0].inventory.getIcon(this.tabIndex, i)],
                                        98 - this.gridOffsetX + shown % 6 * 26 - 32 + this.offsetX,
                                        69 + this.gridOffsetY - 56 + this.offsetY + shown / 6 * 27, 0);
                                break;
                            default:
                                break;
                        }
                        ImageUtil.drawNumber(g, GameData.roles[0].inventory.counts[this.tabIndex][i],
                                117 - this.gridOffsetX + shown % 6 * 26 - 32 + this.offsetX,
                                80 + this.gridOffsetY - 56 + this.offsetY + shown / 6 * 27,
                                GameState.numberImages[0], 6, 7, 40);
                        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                        // The cursor is compared with shown, the cell number, while selectedIndex
                        // keeps i, the inventory index.
                        if (this.itemCursor && shown == this.slotIndex) {
                            this.selectedIndex = i;
                            String label = GameData.roles[0].inventory.getName(this.tabIndex, i) + ":";
                            Inventory inventory = GameData.roles[0].inventory;
                            byte tab = this.tabIndex;
                            String description;
                            // tab is 1 or 2 here, so the description comes from equipTable or
                            // materialTable for the slot's id.
                            switch (tab) {
                                case 0:
                                    description = inventory.ids[tab][i] != 0
                                            ? GameData.drugTable.get(inventory.ids[tab][i]).description : null;
                                    break;
                                case 1:
                                    description = inventory.ids[tab][i] != 0
                                            ? GameData.equipTable.get(inventory.ids[tab][i]).description : null;
                                    break;
                                case 2:
                                    description = inventory.ids[tab][i] != 0
                                            ? GameData.materialTable.get(inventory.ids[tab][i]).description : null;
                                    break;
                                default:
                                    description = null;
                                    break;
                            }
                            ImageUtil.drawTextBox(g, label + description, 24 + this.offsetX, 139 + this.offsetY,
                                    130, 52, 16049801);
                        }
                        shown++;
                    }
                }
            }
        }
        // The header is drawn after the slots, centred at the top (anchor 17 is TOP|HCENTER).
        g.drawImage(this.menuIcons[3], GameData.screenWidth / 2, 79, 17);
        if (this.itemCursor) {
            // The cursor uses the cell formula from x 111 and y 82, so cell 0 puts it at (60,
            // 108). slotIndex runs over all 18 cells, filled or not.
            g.drawImage(this.menuIcons[2], 111 - this.gridOffsetX + this.slotIndex % 6 * 26 - 32 + this.offsetX,
                    82 + this.gridOffsetY - 56 + this.offsetY + this.slotIndex / 6 * 27, 0);
        }
        switch (this.subMode) {
            case 1:
                // 使用 / 返回 选项
                g.setColor(5847464);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                // The 使用/返回 popup exists only on the drug tab. Both rows are centred on the width
                // of 使用, and the highlight moves 31 pixels per selectIndex step.
                if (this.tabIndex == 0) {
                    ImageUtil.drawFrame(g, this.offsetX + 58, this.offsetY + 90, 47, 48, 1, 6476212, GameState.frameImages[0]);
                    g.setColor(52187);
                    g.fillRect(this.offsetX + 61, this.offsetY + 93 + this.selectIndex * 31, 52, 21);
                    if (this.selectIndex == 0) {
                        g.setColor(0);
                        ImageUtil.drawLabel(g, "使用",
                                this.offsetX + 60 + (50 - FontHelper.getInstance().stringWidth("使用")) / 2,
                                89 + this.offsetY + (30 - FontHelper.getInstance().fontHeight()) / 2, 20);
                        ImageUtil.drawLabel(g, "返回",
                                this.offsetX + 60 + (50 - FontHelper.getInstance().stringWidth("使用")) / 2,
                                119 + this.offsetY + (30 - FontHelper.getInstance().fontHeight()) / 2, 20);
                    } else if (this.selectIndex == 1) {
                        g.setColor(0);
                        ImageUtil.drawLabel(g, "使用",
                                this.offsetX + 60 + (50 - FontHelper.getInstance().stringWidth("使用")) / 2,
                                89 + this.offsetY + (30 - FontHelper.getInstance().fontHeight()) / 2, 20);
                        ImageUtil.drawLabel(g, "返回",
                                this.offsetX + 60 + (50 - FontHelper.getInstance().stringWidth("使用")) / 2,
                                119 + this.offsetY + (30 - FontHelper.getInstance().fontHeight()) / 2, 20);
                    }
                }
                break;
            case 2:
                switch (this.selectIndex) {
                    // Target list: one 45-pixel row per role showing name, current/max HP and
                    // current/max MP, with the highlight on row equipCount, the chosen role.
                    case 0:
                        // 选择使用对象
                        g.setColor(20844);
                        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                        ImageUtil.drawFrame(g, this.offsetX + 58, this.offsetY + 44, 70, 44 * GameData.roles.length, 1,
                                6476212, GameState.frameImages[0]);
                        g.setColor(52187);
                        g.fillRect(this.offsetX + 61, this.equipCount * 45 + 103 - 56 + this.offsetY, 75, 46);
                        for (int i = 0; i < GameData.roles.length; i++) {
                            g.setColor(0);
                            ImageUtil.drawLabel(g, GameData.roles[i].name,
                                    this.offsetX + 66 + (60 - FontHelper.getInstance().stringWidth(GameData.roles[i].name)) / 2,
                                    46 + this.offsetY + i * 45, 0);
                            ImageUtil.drawNumber(g, GameData.roles[i].currentHp, this.offsetX + 93, this.offsetY + 65 + i * 45,
                                    GameState.numberImages[0], 6, 7, 40);
                            ImageUtil.drawNumber(g, GameData.roles[i].maxHp, this.offsetX + 96, this.offsetY + 65 + i * 45,
                                    GameState.numberImages[0], 6, 7, 36);
                            ImageUtil.drawNumber(g, GameData.roles[i].currentMp, this.offsetX + 93, this.offsetY + 78 + i * 45,
                                    GameState.numberImages[0], 6, 7, 40);
                            ImageUtil.drawNumber(g, GameData.roles[i].maxMp, this.offsetX + 96, this.offsetY + 78 + i * 45,
                                    GameState.numberImages[0], 6, 7, 36);
                        }
                        break;
                    case 1:
                        // selectIndex 1 means 返回 was confirmed in subMode 1. This paint closes the
                        // popup by resetting subMode, selectIndex and equipCount, so no further
                        // key is needed.
                        this.selectIndex = 0;
                        this.subMode = 0;
                        this.equipCount = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Level, HP and MP of role roleIndex. maxHp and maxMp must be non-zero, because each bar
     * divides by them.
     */
    private void drawCharacterPanel(Graphics g) {
        // numberImages[1] is treated as ten equal digit cells, width / 10 each, as on the status
        // page.
        ImageUtil.drawNumber(g, GameData.roles[this.roleIndex].level, 123 + this.offsetX, 14 + this.offsetY + 12, 
                GameState.numberImages[1], GameState.numberImages[1].getWidth() / 10, GameState.numberImages[1].getHeight(), 40);
        
        // Same mirrored-bar rule as the experience bar. With maxHp 500, currentHp 350 and a
        // 100-pixel image, (500 - 350) * 100 / 500 = 30 pixels are drawn, ending at 162 + offsetX.
        // The MP bar below uses the same image 19 pixels lower.
        g.drawRegion(this.menuIcons[7], 0, 0, 
                (GameData.roles[this.roleIndex].maxHp - GameData.roles[this.roleIndex].currentHp) * this.menuIcons[7].getWidth() / GameData.roles[this.roleIndex].maxHp,
                this.menuIcons[7].getHeight(), 2, 162 + this.offsetX, 45 + this.offsetY, 24);
        
        ImageUtil.drawNumber(g, GameData.roles[this.roleIndex].currentHp, 122 + this.offsetX, 30 + this.offsetY + 14, 
                GameState.numberImages[1], GameState.numberImages[1].getWidth() / 10, GameState.numberImages[1].getHeight(), 24);
        
        g.setColor(16049801);
        ImageUtil.drawString(g, "/", 129 + this.offsetX, 29 + this.offsetY + 14, 24);
        
        ImageUtil.drawNumber(g, GameData.roles[this.roleIndex].maxHp, 129 + this.offsetX, 30 + this.offsetY + 14, 
                GameState.numberImages[1], GameState.numberImages[1].getWidth() / 10, GameState.numberImages[1].getHeight(), 20);
        
        g.drawRegion(this.menuIcons[7], 0, 0, 
                (GameData.roles[this.roleIndex].maxMp - GameData.roles[this.roleIndex].currentMp) * this.menuIcons[7].getWidth() / GameData.roles[this.roleIndex].maxMp,
                this.menuIcons[7].getHeight(), 2, 162 + this.offsetX, 64 + this.offsetY, 24);
        
        ImageUtil.drawNumber(g, GameData.roles[this.roleIndex].currentMp, 122 + this.offsetX, 24 + this.offsetY + 10 + 29, 
                GameState.numberImages[1], GameState.numberImages[1].getWidth() / 10, GameState.numberImages[1].getHeight(), 24);
        
        g.setColor(16049801);
        ImageUtil.drawString(g, "/", 129 + this.offsetX, 24 + this.offsetY + 10 + 29, 24);
        
        ImageUtil.drawNumber(g, GameData.roles[this.roleIndex].maxMp, 129 + this.offsetX, 24 + this.offsetY + 10 + 29, 
                GameState.numberImages[1], GameState.numberImages[1].getWidth() / 10, GameState.numberImages[1].getHeight(), 20);
    }

    /**
     * Compacts inventory tab 0 into invIds and invCounts, keeping order and skipping id 0. For
     * example, ids {0, 5, 0, 3} with counts {0, 2, 0, 7} give invIds {5, 3}, invCounts {2, 7} and
     * invCount 2. It allocates fresh arrays on each call and must run after any change to drugs,
     * which is why the item page calls it on entry and after each use.
     */
    public final void rebuildItems() {
        this.invCount = 0;
        this.invIds = new byte[GameData.roles[0].inventory.ids[0].length];
        this.invCounts = new byte[GameData.roles[0].inventory.ids[0].length];
        
        for (int i = 0; i < GameData.roles[0].inventory.ids[0].length; i++) {
            if (GameData.roles[0].inventory.ids[0][i] != 0) {
                this.invIds[this.invCount] = GameData.roles[0].inventory.ids[0][i];
                this.invCounts[this.invCount] = GameData.roles[0].inventory.counts[0][i];
                this.invCount++;
            }
        }
    }

    /**
     * Equipment page: stats, portrait, the four equipped slots, and the change/remove flow chosen
     * by equipStep.
     */
    private void drawEquipPanel(Graphics g) {
        this.drawCharacterPanel(g);
        
        // 绘制角色立绘
        GameData.roles[this.roleIndex].sprite.setPosition(38 + this.offsetX, 73 + this.offsetY);
        GameData.roles[this.roleIndex].sprite.paint(g);
        GameData.roles[this.roleIndex].sprite.nextFrame();
        
        // 绘制装备栏
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                if (GameData.roles[this.roleIndex].equipment[2] != null) {
                    ImageUtil.drawString(g, GameData.roles[this.roleIndex].equipment[2].name, 
                            61 + this.offsetX + i % 2 * 82, 100 + this.offsetY + i / 2 * 30, 3);
                }
            } else if (i == 1) {
                if (GameData.roles[this.roleIndex].equipment[1] != null) {
                    ImageUtil.drawString(g, GameData.roles[this.roleIndex].equipment[1].name, 
                            61 + this.offsetX + i % 2 * 82, 100 + this.offsetY + i / 2 * 30, 3);
                }
            } else if (i == 2) {
                if (GameData.roles[this.roleIndex].equipment[4] != null) {
                    ImageUtil.drawString(g, GameData.roles[this.roleIndex].equipment[4].name, 
                            61 + this.offsetX + i % 2 * 82, 92 + this.offsetY + i / 2 * 30, 3);
                }
            } else if (i == 3) {
                if (GameData.roles[this.roleIndex].equipment[0] != null) {
                    ImageUtil.drawString(g, GameData.roles[this.roleIndex].equipment[0].name, 
                            61 + this.offsetX + i % 2 * 82, 92 + this.offsetY + i / 2 * 30, 3);
                }
            }
        }
        
        // 绘制装备选择光标
        if (this.state == 22 && this.open) {
            this.menuPanel.nextFrame();
            // The cursor is placed without offsetX or offsetY. For example, slot 3 is at (111 +
            // 82, 154 + 30) = (193, 184).
            g.drawImage(this.menuIcons[2], 111 + itemSubIndex % 2 * 82, 
                    154 + itemSubIndex / 2 * 30, 0);
            
            // Outside step 2 the text box describes the item now in the slot under the cursor; an
            // empty slot shows no box.
            if (equipStep != 2) {
                switch (itemSubIndex) {
                    case 0:
                        if (GameData.roles[this.roleIndex].equipment[2] != null) {
                            ImageUtil.drawTextBox(g, GameData.roles[this.roleIndex].equipment[2].description, 
                                    22 + this.offsetX, 144 + this.offsetY, 136, 37, 16049801);
                        }
                        break;
                    case 1:
                        if (GameData.roles[this.roleIndex].equipment[1] != null) {
                            ImageUtil.drawTextBox(g, GameData.roles[this.roleIndex].equipment[1].description, 
                                    22 + this.offsetX, 144 + this.offsetY, 136, 37, 16049801);
                        }
                        break;
                    case 2:
                        if (GameData.roles[this.roleIndex].equipment[4] != null) {
                            ImageUtil.drawTextBox(g, GameData.roles[this.roleIndex].equipment[4].description, 
                                    22 + this.offsetX, 144 + this.offsetY, 136, 37, 16049801);
                        }
                        break;
                    case 3:
                        if (GameData.roles[this.roleIndex].equipment[0] != null) {
                            ImageUtil.drawTextBox(g, GameData.roles[this.roleIndex].equipment[0].description, 
                                    22 + this.offsetX, 144 + this.offsetY, 136, 37, 16049801);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        
        switch (equipStep) {
            case 0:
                break;
            case 1:
                // Step 1 menu: rows 20 pixels apart with the highlight at 47 + selectIndex * 20
                // plus offsetY. All three labels are centred on the width of 更换.
                ImageUtil.drawFrame(g, 68 + this.offsetX, 44 + this.offsetY, 34, 54, 1, 6476212, GameState.frameImages[0]);
                g.setColor(52187);
                g.fillRect(71 + this.offsetX, 47 + this.offsetY + selectIndex * 20, 39, 18);
                g.setColor(0);
                ImageUtil.drawLabel(g, "更换", 
                        70 + this.offsetX + (40 - FontHelper.getInstance().stringWidth("更换")) / 2, 48 + this.offsetY, 20);
                ImageUtil.drawLabel(g, "卸下", 
                        70 + this.offsetX + (40 - FontHelper.getInstance().stringWidth("更换")) / 2, 68 + this.offsetY, 20);
                ImageUtil.drawLabel(g, "返回", 
                        70 + this.offsetX + (40 - FontHelper.getInstance().stringWidth("更换")) / 2, 88 + this.offsetY, 20);
                break;
            case 2:
                switch (selectIndex) {
                    case 0:
                        g.setColor(6476212);
                        // With no fitting equipment, a notice replaces the list, and the next
                        // confirm returns to step 0 because equipCount is 0.
                        if (equipCount > 0) {
                            ImageUtil.drawFrame(g, 10 + this.offsetX, 134 + this.offsetY, 59, 46, 1, 6476212, GameState.frameImages[0]);
                            ImageUtil.drawFrame(g, 80 + this.offsetX, 134 + this.offsetY, 80, 46, 1, 6476212, GameState.frameImages[0]);
                            
                            int start;
                            int end;
                            // More than two choices are shown through a window of two rows. While
                            // slotIndex is 0 or 1, rows 0 and 1 are shown; from 2 on, rows
                            // slotIndex - 1 and slotIndex are shown. So slotIndex 4 shows rows 3
                            // and 4, with the selected row second.
                            if (equipCount > 2) {
                                if (slotIndex < 2) {
                                    for (start = 0; start < 2; start++) {
                                        if (start != slotIndex) {
                                            g.setColor(0);
                                            ImageUtil.drawLabel(g, this.menuItems[start].name, 
                                                    10 + this.offsetX + 30 + 2, 139 + this.offsetY + start * 18, 17);
                                        } else {
                                            g.setColor(255);
                                            ImageUtil.drawLabel(g, this.menuItems[start].name, 
                                                    10 + this.offsetX + 30 + 2, 139 + this.offsetY + start * 18, 17);
                                        }
                                    }
                                } else {
                                    start = slotIndex - 1;
                                    end = slotIndex + 1;
                                    
                                    for (int i = start; i < end; i++) {
                                        if (i != slotIndex) {
                                            g.setColor(0);
                                            ImageUtil.drawLabel(g, this.menuItems[i].name, 
                                                    10 + this.offsetX + 30 + 2, 139 + this.offsetY + (i - (slotIndex - 1)) * 18, 17);
                                        } else {
                                            g.setColor(255);
                                            ImageUtil.drawLabel(g, this.menuItems[i].name, 
                                                    10 + this.offsetX + 30 + 2, 139 + this.offsetY + (i - (slotIndex - 1)) * 18, 17);
                                        }
                                    }
                                }
                            } else {
                                for (start = 0; start < equipCount; start++) {
                                    if (start != slotIndex) {
                                        g.setColor(0);
                                        ImageUtil.drawLabel(g, this.menuItems[start].name, 
                                                10 + this.offsetX + 30 + 2, 139 + this.offsetY + start * 18, 17);
                                    } else {
                                        g.setColor(255);
                                        ImageUtil.drawLabel(g, this.menuItems[start].name, 
                                                10 + this.offsetX + 30 + 2, 139 + this.offsetY + start * 18, 17);
                                    }
                                }
                            }
                            
                            // The selected choice is described in the right-hand frame, whichever
                            // rows the window shows.
                            ImageUtil.drawTextBox(g, this.menuItems[slotIndex].description, 
                                    83 + this.offsetX, 139 + this.offsetY, 83, 43, 0);
                        } else {
                            ImageUtil.drawFrame(g, 58 + this.offsetX, 34 + this.offsetY, 60, 60, 3, 6476212, GameState.frameImages[1]);
                            g.setColor(0);
                            ImageUtil.drawLabel(g, "没有可", 72 + this.offsetX, 40 + this.offsetY, 0);
                            ImageUtil.drawLabel(g, "更换的", 72 + this.offsetX, 57 + this.offsetY, 0);
                            ImageUtil.drawLabel(g, "装备！", 72 + this.offsetX, 74 + this.offsetY, 0);
                        }
                        break;
                    case 1:
                        // 卸下 is carried out by this paint. The slot is emptied, stats of every
                        // role are recomputed, and the step returns to 0 without waiting for a
                        // key.
                        this.applyItemChoice(false);
                        
                        for (int j = 0; j < GameData.roles.length; j++) {
                            GameData.roles[j].recalculateStats();
                        }
                        
                        equipStep = 0;
                        selectIndex = 0;
                        break;
                    case 2:
                        // 返回 likewise ends the step during paint.
                        equipStep = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // Step 3 is entered only when the level check in keyPressed failed. It repeats
                // that check and shows 等级不够! until the next confirm sets the step back to 0.
                if (GameData.roles[this.roleIndex].level < GameData.equipTable.get(menuItems[slotIndex].id).level) {
                    ImageUtil.drawFrame(g, 33 + this.offsetX, 94 + this.offsetY, 80, 20, 3, 6476212, GameState.frameImages[1]);
                    g.setColor(0);
                    ImageUtil.drawLabel(g, "等级不够!", 45 + this.offsetX, 99 + this.offsetY, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Skill list of role roleIndex, 21 pixels per row; a skill id of 0 marks an empty row.
     */
    private void drawMagicPanel(Graphics g) {
        this.drawCharacterPanel(g);
        
        // 绘制角色立绘
        GameData.roles[this.roleIndex].sprite.setPosition(38 + this.offsetX, 73 + this.offsetY);
        GameData.roles[this.roleIndex].sprite.paint(g);
        GameData.roles[this.roleIndex].sprite.nextFrame();
        
        // 绘制已学习的技能列表
        for (int i = 0; i < GameData.roles[this.roleIndex].frames.length; i++) {
            if (GameData.roles[this.roleIndex].frames[i] != 0) {
                ImageUtil.drawString(g, GameData.skillTable.get(GameData.roles[this.roleIndex].frames[i]).name, 
                        53 + this.offsetX, 99 + this.offsetY + i * 21, 3);
                ImageUtil.drawString(g, "真气" + GameData.skillTable.get(GameData.roles[this.roleIndex].frames[i]).cost, 
                        127 + this.offsetX, 99 + this.offsetY + i * 21, 3);
            }
        }
        
        // 绘制技能选择光标
        if (this.state == 4) {
            if (this.open) {
                this.menuPanel.nextFrame();
                g.setColor(52187);
            } else {
                g.setColor(0);
            }
            
            if (this.open) {
                g.drawImage(this.menuIcons[2], 72 + this.offsetX, 
                        96 + this.offsetY + itemSubIndex * 21, 0);
                
                if (GameData.roles[this.roleIndex].frames[itemSubIndex] != 0) {
                    g.setColor(16049801);
                    ImageUtil.drawTextLines(g, GameData.skillTable.get(GameData.roles[this.roleIndex].frames[itemSubIndex]).description, 
                            5, 21 + this.offsetX, 173 + this.offsetY, 132, 14);
                }
            }
        }
    }

    /**
     * Lists the names of material ids 6..13 in two columns of four rows. With focus, the cursor
     * and description follow tabIndex, so recipe tabIndex goes with material 6 + tabIndex. For
     * tabIndex 5 (column 1, row 2) the name is at (162, 129) and the cursor at (189, 134), because
     * names step 20 pixels and the cursor 22.
     */
    private void drawRefinePanel(Graphics g) {
        // 绘制炼化材料列表
        for (int i = 0; i < 8; i++) {
            ImageUtil.drawString(g, GameData.materialTable.get(i + 6).name, 
                    84 + i % 2 * 78, 89 + i / 2 * 20, 3);
        }
        
        // 绘制材料说明
        if (this.state == 25 && this.open) {
            g.drawImage(this.menuIcons[2], 111 + this.tabIndex % 2 * 78, 
                    90 + this.tabIndex / 2 * 22, 0);
            ImageUtil.drawTextBox(g, GameData.materialTable.get(6 + this.tabIndex).description, 
                    56, 193, 133, 54, 16049801);
        }
        
        // 绘制确认对话框
        g.setColor(255);
        
        // The result box is chosen by confirmState and drawn at the screen centre, with
        // menuIcons[1] behind the label (drawImage anchor 3 is HCENTER|VCENTER).
        switch (this.confirmState) {
            case 1:
                g.drawImage(this.menuIcons[1], GameData.screenWidth / 2, GameData.screenHeight / 2, 3);
                ImageUtil.drawLabel(g, "确定炼化吗?", GameData.screenWidth / 2, GameData.screenHeight / 2, 3);
                break;
            case 2:
                g.drawImage(this.menuIcons[1], GameData.screenWidth / 2, GameData.screenHeight / 2, 3);
                ImageUtil.drawLabel(g, "炼化成功", GameData.screenWidth / 2, GameData.screenHeight / 2, 3);
                break;
            case 3:
                g.drawImage(this.menuIcons[1], GameData.screenWidth / 2, GameData.screenHeight / 2, 3);
                ImageUtil.drawLabel(g, "材料不足", GameData.screenWidth / 2, GameData.screenHeight / 2, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Handles one key. While closed, left and right wrap pageIndex over 0..4 and confirm opens the
     * page, setting state and resetting the role or building the page's data. While open, states 2
     * and 25 go to their own handlers, 18 closes the map, 24 runs party setup, and all other
     * states share the switch below. itemSubIndex is reset after every key while closed.
     */
    public final void keyPressed(int key) {
        if (!this.open) {
            switch (key) {
                case -7:
                    // Key -7 while closed leaves the menu: party sprites and the panel are dropped
                    // and GameState.mode becomes 1, so reopening needs both rebuilt.
                    for (int i = 0; i < GameData.party.length; i++) {
                        GameData.party[i].sprite = null;
                    }
                    this.pageIndex = 0;
                    this.roleIndex = 0;
                    this.menuPanel = null;
                    GameState.mode = 1;
                    break;
                case -5:
                case Canvas.KEY_NUM5:
                    switch (this.pageIndex) {
                        case 0:
                            this.state = 1;
                            this.roleIndex = 0;
                            break;
                        case 1:
                            this.state = 22;
                            this.roleIndex = 0;
                            break;
                        case 2:
                            this.state = 2;
                            // The item page works from the compacted drug list, so the list is
                            // rebuilt on entry.
                            this.rebuildItems();
                            break;
                        case 3:
                            this.state = 4;
                            this.roleIndex = 0;
                            break;
                        case 4:
                            this.state = 25;
                            this.craft = new CraftRecipe();
                            break;
                        case 5:
                            this.craft = new CraftRecipe();
                            break;
                        default:
                            break;
                    }
                    // An open page's panel action is the page number itself.
                    this.menuPanel.setAction(this.pageIndex);
                    this.open = true;
                    break;
                case -4:
                case Canvas.KEY_NUM6:
                    // Increment then modulo wraps 4 back to 0, and the panel gets pageIndex + 5 as
                    // the browse action for that page.
                    this.pageIndex = ++this.pageIndex % 5;
                    this.menuPanel.setAction(this.pageIndex + 5);
                    break;
                case -3:
                case Canvas.KEY_NUM4:
                    this.pageIndex--;
                    if (this.pageIndex < 0) {
                        this.pageIndex = 4;
                    }
                    this.menuPanel.setAction(this.pageIndex + 5);
                    break;
                default:
                    break;
            }
            this.itemSubIndex = 0;
            return;
        }
        // While the map is shown, any key closes it and sets GameState.mode back to 1.
        if (this.state == 18) {
            GameState.mapView.close();
            this.state = 0;
            this.open = false;
            GameState.mode = 1;
            return;
        }
        if (this.state == 2) {
            this.itemKeyPressed(key);
            return;
        }
        if (this.state == 25) {
            this.refineKeyPressed(key);
            return;
        }
        if (this.state == 23) {
            return;
        }
        if (this.state == 24) {
            // 队伍编成
            switch (key) {
                case -7:
                    if (this.open) {
                        this.slotIndex = 0;
                        this.open = false;
                        return;
                    }
                    break;
                case -5:
                case Canvas.KEY_NUM5: {
                    if (!this.open) {
                        this.slotIndex = 0;
                        this.open = true;
                        return;
                    }
                    // A member can leave unless partyLock is 1 or they are the only member; a role
                    // outside the party joins only while fewer than three are in. The array is
                    // then rebuilt in roles order, so with roles 0 and 2 in and role 1 added,
                    // party becomes {roles[0], roles[1], roles[2]}.
                    if (GameData.roles[this.slotIndex].inParty && GameData.roles[this.slotIndex].partyLock != 1) {
                        if (GameData.party.length > 1) {
                            GameData.roles[this.slotIndex].inParty = false;
                        }
                    } else if (GameData.party.length < 3) {
                        GameData.roles[this.slotIndex].inParty = true;
                    }
                    // memberCount sizes the new array before it is filled, so every party entry is
                    // a role.
                    int memberCount = 0;
                    for (int i = 0; i < GameData.roles.length; i++) {
                        if (GameData.roles[i].inParty) {
                            memberCount++;
                        }
                    }
                    if (GameData.party != null) {
                        GameData.party = null;
                    }
                    int next = 0;
                    GameData.party = new Role[memberCount];
                    for (int i = 0; i < GameData.roles.length; i++) {
                        if (GameData.roles[i].inParty) {
                            GameData.party[next] = GameData.roles[i];
                            next++;
                        }
                    }
                    return;
                }
                case -2:
                case Canvas.KEY_NUM8:
                    // slotIndex wraps over all roles, not over the party.
                    this.slotIndex++;
                    if (this.slotIndex > GameData.roles.length - 1) {
                        this.slotIndex = 0;
                        return;
                    }
                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    this.slotIndex--;
                    if (this.slotIndex < 0) {
                        this.slotIndex = (byte) (GameData.roles.length - 1);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // Shared keys for states 1, 4, 8, 22 and others. Keys -1 and -6 leave this switch by break
        // and reach the up-move switch below; every other case returns.
        switch (key) {
            case -7:
                switch (this.state) {
                    case 1:
                    case 4:
                    case 22:
                        // Leaving a page restores every role sprite to GameData.spriteX, spriteY
                        // and spriteAction, because the page drew them as portraits at another
                        // position.
                        if (this.open) {
                            this.menuPanel.setAction(this.pageIndex + 5);
                            this.open = false;
                            this.slotChanged = false;
                            this.itemSubIndex = 0;
                            this.slotIndex = 0;
                            this.selectIndex = 0;
                            this.subMode = 0;
                            this.equipCount = 0;
                            this.equipStep = 0;
                            for (int i = 0; i < GameData.roles.length; i++) {
                                GameData.roles[i].sprite.setPosition(GameData.spriteX[i], GameData.spriteY[i]);
                                GameData.roles[i].sprite.setAction(GameData.spriteAction[i]);
                            }
                            return;
                        }
                        this.roleIndex = 0;
                        break;
                    default:
                        break;
                }
                return;
            case -6:
                if (this.state == 8) {
                    if (this.detailShown) {
                        this.detailShown = false;
                    } else {
                        this.detailShown = true;
                    }
                }
                if (this.state == 22) {
                    // On the equipment page -6 works as confirm. Step 0 gathers choices for the
                    // slot and opens 更换/卸下/返回, step 1 moves on to the action, step 2 equips after
                    // a level check, and step 3 goes back to 0.
                    switch (this.equipStep) {
                        case 0:
                            this.refreshEquipChoices();
                            this.equipStep++;
                            break;
                        case 1:
                            this.equipStep++;
                            break;
                        case 2:
                            // After a paint, 卸下 and 返回 are already finished, so step 2 with
                            // choices present acts for 更换. menuItems[slotIndex] is equipped if the
                            // role's level reaches the item's level; otherwise step 3 shows the
                            // warning. Stats of every role are recomputed and the choice list is
                            // rebuilt either way.
                            if (this.equipCount > 0) {
                                if (GameData.roles[this.roleIndex].level >= GameData.equipTable.get(this.menuItems[this.slotIndex].id).level) {
                                    this.applyItemChoice(true);
                                    this.equipStep = 0;
                                    this.slotIndex = 0;
                                    this.selectIndex = 0;
                                } else {
                                    this.equipStep++;
                                }
                                for (int i = 0; i < GameData.roles.length; i++) {
                                    GameData.roles[i].recalculateStats();
                                }
                                this.refreshEquipChoices();
                                break;
                            }
                            // With no choices, the step returns to 0 and both cursors are cleared.
                            this.selectIndex = 0;
                            this.slotIndex = 0;
                            this.equipStep = 0;
                            break;
                        case 3:
                            this.selectIndex = 0;
                            this.slotIndex = 0;
                            this.equipStep = 0;
                            break;
                        default:
                            break;
                    }
                }
                // 继续执行下方的上移处理
                break;
            case -5:
            case Canvas.KEY_NUM5:
                switch (this.state) {
                    case 2:
                        return;
                    case 8:
                        if (this.detailShown) {
                            this.detailShown = false;
                            return;
                        }
                        this.detailShown = true;
                        return;
                    case 22:
                        // Same step handling as key -6, but each path returns at once, so no
                        // cursor moves afterwards.
                        switch (this.equipStep) {
                            case 0:
                                this.refreshEquipChoices();
                                this.equipStep++;
                                return;
                            case 1:
                                this.equipStep++;
                                return;
                            case 2:
                                if (this.equipCount > 0) {
                                    if (GameData.roles[this.roleIndex].level >= GameData.equipTable.get(this.menuItems[this.slotIndex].id).level) {
                                        this.applyItemChoice(true);
                                        this.equipStep = 0;
                                        this.slotIndex = 0;
                                        this.selectIndex = 0;
                                    } else {
                                        this.equipStep++;
                                    }
                                    for (int i = 0; i < GameData.roles.length; i++) {
                                        GameData.roles[i].recalculateStats();
                                    }
                                    this.refreshEquipChoices();
                                    return;
                                }
                                this.selectIndex = 0;
                                this.slotIndex = 0;
                                this.equipStep = 0;
                                return;
                            case 3:
                                this.selectIndex = 0;
                                this.slotIndex = 0;
                                this.equipStep = 0;
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            case -4:
            case Canvas.KEY_NUM6:
                switch (this.state) {
                    case 1:
                    case 4:
                    case 8:
                        // Increment then modulo wraps roleIndex, so with three roles 2 goes to 0.
                        // itemSubIndex returns to the first row for the new role.
                        this.roleIndex = (byte) (++this.roleIndex % GameData.roles.length);
                        this.itemSubIndex = 0;
                        return;
                    case 22:
                        // On the equipment page the role can change only at step 0, and the choice
                        // list is rebuilt for the new role.
                        if (this.equipStep == 0) {
                            this.roleIndex = (byte) (++this.roleIndex % GameData.roles.length);
                            this.itemSubIndex = 0;
                            this.refreshEquipChoices();
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            case -3:
            case Canvas.KEY_NUM4:
                switch (this.state) {
                    case 1:
                    case 4:
                        // Left wraps the role only for states 1 and 4 and the equipment page;
                        // state 8 has no left move.
                        this.roleIndex--;
                        if (this.roleIndex < 0) {
                            this.roleIndex = (byte) (GameData.roles.length - 1);
                        }
                        this.itemSubIndex = 0;
                        return;
                    case 22:
                        if (this.equipStep == 0) {
                            this.roleIndex--;
                            if (this.roleIndex < 0) {
                                this.roleIndex = (byte) (GameData.roles.length - 1);
                            }
                            this.refreshEquipChoices();
                            this.itemSubIndex = 0;
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            case -2:
            case Canvas.KEY_NUM8:
                switch (this.state) {
                    case 4:
                        // While popupShown the skill row cursor stays where it is.
                        if (!this.popupShown) {
                            this.itemSubIndex = (byte) (++this.itemSubIndex % 4);
                            this.detailShown = false;
                            return;
                        }
                        return;
                    case 22:
                        switch (this.equipStep) {
                            case 0:
                                this.itemSubIndex = (byte) (++this.itemSubIndex % 4);
                                return;
                            case 1:
                                // Step 1 cycles the three menu rows; step 2 cycles the equipCount
                                // choices, only when there is at least one.
                                this.selectIndex = ++this.selectIndex % 3;
                                return;
                            case 2:
                                if (this.equipCount != 0) {
                                    this.slotIndex = (byte) (++this.slotIndex % this.equipCount);
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
                return;
            case -1:
            case Canvas.KEY_NUM2:
                break;
            default:
                return;
        }
        // Up-move for key -1, and for -6 after its own handling. Rows wrap from 0 to 3 for states
        // 4, 8 and 50 unless popupShown. On the equipment page the cursor of the current step
        // wraps to its last value.
        switch (this.state) {
            case 4:
            case 8:
            case 50:
                if (!this.popupShown) {
                    this.itemSubIndex--;
                    this.detailShown = false;
                    if (this.itemSubIndex < 0) {
                        this.itemSubIndex = 3;
                        return;
                    }
                }
                return;
            case 22:
                switch (this.equipStep) {
                    case 0:
                        this.itemSubIndex--;
                        if (this.itemSubIndex < 0) {
                            this.itemSubIndex = 3;
                            return;
                        }
                        return;
                    case 1:
                        this.selectIndex--;
                        if (this.selectIndex < 0) {
                            this.selectIndex = 2;
                            return;
                        }
                        return;
                    case 2:
                        this.slotIndex--;
                        if (this.slotIndex < 0) {
                            this.slotIndex = (byte) (this.equipCount - 1);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Keys for the item page. Key -7 backs out one level per press: the popup, then the grid
     * cursor, then the page. Confirm enters the grid, walks subMode 0 → 1 → 2, and applies the
     * drug to the role at equipCount. Left and right switch tabs outside the grid or move
     * slotIndex inside it, and up and down move the popup choices.
     */
    private void itemKeyPressed(int key) {
        switch (key) {
            case -7:
                if (this.open) {
                    if (this.itemCursor) {
                        if (this.subMode != 0) {
                            this.subMode = 0;
                            return;
                        }
                        this.itemCursor = false;
                        this.slotIndex = 0;
                        return;
                    }
                    // Closing resets the page's fields and restores role sprites, as the other
                    // pages do.
                    this.menuPanel.setAction(this.pageIndex + 5);
                    this.open = false;
                    this.slotChanged = false;
                    this.tabIndex = 0;
                    this.slotIndex = 0;
                    this.selectIndex = 0;
                    this.subMode = 0;
                    this.equipCount = 0;
                    this.equipStep = 0;
                    this.popupShown = false;
                    this.exitConfirm = false;
                    for (int i = 0; i < GameData.roles.length; i++) {
                        GameData.roles[i].sprite.setPosition(GameData.spriteX[i], GameData.spriteY[i]);
                        GameData.roles[i].sprite.setAction(GameData.spriteAction[i]);
                    }
                }
                break;
            case -5:
            case Canvas.KEY_NUM5:
                if (!this.itemCursor) {
                    this.itemCursor = true;
                    this.slotIndex = 0;
                    return;
                }
                switch (this.subMode) {
                    case 0: {
                        Drug drug;
                        // Only the drug tab acts here. slotIndex must fall inside the compacted
                        // list, and the drug is found through selectedIndex, which drawItemPanel
                        // set on the last paint.
                        if (this.tabIndex == 0 && this.slotIndex < this.invCount
                                && (drug = GameData.drugTable.get(this.invIds[this.selectedIndex])) != null) {
                            // 群体药品直接进入使用，其余先选择使用对象
                            if (drug.type != 2 && drug.type != 4) {
                                this.subMode++;
                                return;
                            }
                            // Types 2 and 4 add 2 and skip the 使用/返回 popup; every other type adds
                            // 1.
                            this.subMode += 2;
                            return;
                        }
                        return;
                    }
                    case 1:
                        // Confirming either 使用 or 返回 steps to subMode 2; for 返回 the next paint
                        // then closes the popup.
                        if (this.tabIndex == 0) {
                            this.subMode++;
                            return;
                        }
                        return;
                    case 2: {
                        // On this page equipCount holds the chosen role, so it is the target index
                        // for drugs that act on one role.
                        int target = this.equipCount;
                        if (this.tabIndex == 0) {
                            Drug drug = GameData.drugTable.get(this.invIds[this.selectedIndex]);
                            if (drug.type == 1) {
                                // Type 1 heals a percentage of maxHp: hpValue 30 on maxHp 900 adds
                                // 30 * 900 / 100 = 270, and the result is capped at maxHp.
                                if (GameData.roles[target].currentHp + drug.hpValue * GameData.roles[target].maxHp / 100 <= GameData.roles[target].maxHp) {
                                    GameData.roles[target].currentHp += drug.hpValue * GameData.roles[target].maxHp / 100;
                                } else {
                                    GameData.roles[target].currentHp = GameData.roles[target].maxHp;
                                }
                                GameData.roles[0].inventory.useItem(drug.id);
                            } else if (drug.type == 3) {
                                // Type 3 adds a flat mpValue, capped at maxMp.
                                if (GameData.roles[target].currentMp + drug.mpValue <= GameData.roles[target].maxMp) {
                                    GameData.roles[target].currentMp += drug.mpValue;
                                } else {
                                    GameData.roles[target].currentMp = GameData.roles[target].maxMp;
                                }
                                GameData.roles[0].inventory.useItem(drug.id);
                            } else if (drug.type == 2) {
                                // Type 2 adds a flat hpValue to every role, each capped at its own
                                // maxHp; type 4 below does the same for MP.
                                for (int i = 0; i < GameData.roles.length; i++) {
                                    if (GameData.roles[i].currentHp + drug.hpValue <= GameData.roles[i].maxHp) {
                                        GameData.roles[i].currentHp += drug.hpValue;
                                    } else {
                                        GameData.roles[i].currentHp = GameData.roles[i].maxHp;
                                    }
                                }
                                GameData.roles[0].inventory.useItem(drug.id);
                            } else if (drug.type == 4) {
                                for (int i = 0; i < GameData.roles.length; i++) {
                                    if (GameData.roles[i].currentMp + drug.mpValue <= GameData.roles[i].maxMp) {
                                        GameData.roles[i].currentMp += drug.mpValue;
                                    } else {
                                        GameData.roles[i].currentMp = GameData.roles[i].maxMp;
                                    }
                                }
                                GameData.roles[0].inventory.useItem(drug.id);
                            } else if (drug.type == 5) {
                                // Type 5 raises the damage by 200 permanently: one more damageTier,
                                // which recalculateStats keeps. For example, 300 becomes 500, with
                                // a range of 500–510 without a weapon; the hit rate (attack) does
                                // not change.
                                GameData.roles[target].damageTier++;
                                GameData.roles[target].baseDamage += 200;
                                Role role = GameData.roles[target];
                                role.minDamage = role.baseDamage;
                                role.maxDamage = role.baseDamage + 10;
                                role.recalculateStats();
                                GameData.roles[0].inventory.useItem(drug.id);
                                // Permanent upgrades (types 5, 6, 7, 8 and 11) close the page,
                                // drop the grid cursor, set pageIndex to 0 and show a message
                                // instead of returning to the grid.
                                this.open = false;
                                this.itemCursor = false;
                                this.pageIndex = 0;
                                GameState.showMessage("攻击力提升200", false);
                            } else if (drug.type == 6) {
                                // Types 6, 8 and 11 each raise one of hpTier, mpTier or moveTier
                                // and call refresh to apply it.
                                GameData.roles[target].hpTier++;
                                GameData.roles[target].refresh();
                                GameData.roles[0].inventory.useItem(drug.id);
                                this.open = false;
                                this.itemCursor = false;
                                this.pageIndex = 0;
                                GameState.showMessage("生命值上限提升1000", false);
                            } else if (drug.type == 7) {
                                // Type 7 raises rank and level by one each and then runs levelUp.
                                GameData.roles[target].rank++;
                                GameData.roles[target].level++;
                                GameData.roles[target].levelUp();
                                GameData.roles[0].inventory.useItem(drug.id);
                                this.open = false;
                                this.itemCursor = false;
                                this.pageIndex = 0;
                                GameState.showMessage("等级提升一级", false);
                            } else if (drug.type == 8) {
                                GameData.roles[target].mpTier++;
                                GameData.roles[target].refresh();
                                GameData.roles[0].inventory.useItem(drug.id);
                                this.open = false;
                                this.itemCursor = false;
                                this.pageIndex = 0;
                                GameState.showMessage("气值上限提升1000", false);
                            } else if (drug.type == 9) {
                                // Type 9 is a flat heal on one role; type 10 restores a percentage
                                // of maxMp, as type 1 does for HP.
                                if (GameData.roles[target].currentHp + drug.hpValue <= GameData.roles[target].maxHp) {
                                    GameData.roles[target].currentHp += drug.hpValue;
                                } else {
                                    GameData.roles[target].currentHp = GameData.roles[target].maxHp;
                                }
                                GameData.roles[0].inventory.useItem(drug.id);
                            } else if (drug.type == 10) {
                                if (GameData.roles[target].currentMp + drug.mpValue * GameData.roles[target].maxMp / 100 <= GameData.roles[target].maxMp) {
                                    GameData.roles[target].currentMp += drug.mpValue * GameData.roles[target].maxMp / 100;
                                } else {
                                    GameData.roles[target].currentMp = GameData.roles[target].maxMp;
                                }
                                GameData.roles[0].inventory.useItem(drug.id);
                            } else if (drug.type == 11) {
                                GameData.roles[target].moveTier++;
                                GameData.roles[target].refresh();
                                GameData.roles[0].inventory.useItem(drug.id);
                                this.open = false;
                                this.itemCursor = false;
                                this.pageIndex = 0;
                                GameState.showMessage("永久提升5点破防", false);
                            }
                            // The drug list is rebuilt after every use, so invIds and invCounts
                            // match the inventory once useItem has run.
                            this.rebuildItems();
                        }
                        // Whether or not a drug was applied, subMode, the 使用/返回 row and the target
                        // role go back to their starting values.
                        this.subMode = 0;
                        this.selectIndex = 0;
                        this.equipCount = 0;
                        return;
                    }
                    default:
                        return;
                }
            case -4:
            case Canvas.KEY_NUM6:
                if (!this.itemCursor) {
                    // Outside the grid, right wraps the tab over 0..2 and puts the cursor on cell
                    // 0.
                    this.tabIndex = (byte) (++this.tabIndex % 3);
                    this.slotIndex = 0;
                    this.itemSubIndex = 0;
                    return;
                }
                // Inside the grid the cursor moves over all 18 cells (three rows of six), wrapping
                // 17 to 0, and stays put while a popup is open.
                if (this.subMode != 1 && this.subMode != 2) {
                    this.slotIndex++;
                    if (this.slotIndex > 17) {
                        this.slotIndex = 0;
                        return;
                    }
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                if (!this.itemCursor) {
                    this.tabIndex--;
                    this.slotIndex = 0;
                    if (this.tabIndex < 0) {
                        this.tabIndex = 2;
                    }
                    this.itemSubIndex = 0;
                    return;
                }
                if (this.subMode != 1 && this.subMode != 2) {
                    this.slotIndex--;
                    if (this.slotIndex < 0) {
                        this.slotIndex = 17;
                        return;
                    }
                }
                break;
            case -2:
            case 2:
            case Canvas.KEY_NUM8:
                if (this.itemCursor) {
                    switch (this.subMode) {
                        case 1:
                            // Down cycles 使用/返回 in subMode 1 and the target role in subMode 2.
                            this.selectIndex = ++this.selectIndex % 2;
                            return;
                        case 2:
                            this.equipCount = ++this.equipCount % GameData.roles.length;
                            return;
                        default:
                            return;
                    }
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if (this.itemCursor) {
                    switch (this.subMode) {
                        case 1:
                            this.selectIndex--;
                            if (this.selectIndex < 0) {
                                this.selectIndex = 1;
                                return;
                            }
                            break;
                        case 2:
                            this.equipCount--;
                            if (this.equipCount < 0) {
                                this.equipCount = GameData.roles.length - 1;
                                return;
                            }
                            break;
                        default:
                            return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keys for the refining page. Key -7 closes an open dialog first and leaves the page on the
     * next press. Confirm opens the page if needed, then runs the ask, craft and result steps of
     * confirmState. All four direction keys move the recipe cursor over 0..7, only while no dialog
     * is open.
     */
    private void refineKeyPressed(int key) {
        switch (key) {
            case -7:
                if (this.open) {
                    this.craftPending = false;
                    this.craftFinished = false;
                    if (this.confirmState > 0) {
                        this.confirmState = 0;
                        return;
                    }
                    this.confirmState = 0;
                    this.tabIndex = 0;
                    this.open = false;
                    this.menuPanel.setAction(this.pageIndex + 5);
                }
                break;
            case -5:
            case Canvas.KEY_NUM5:
                if (!this.open) {
                    this.open = true;
                    return;
                }
                switch (this.confirmState) {
                    case 0:
                        this.confirmState++;
                        return;
                    case 1: {
                        // 两种材料都足够时扣除材料并得到炼化结果
                        CraftRecipe recipe = this.craft;
                        byte index = this.tabIndex;
                        Inventory inventory = GameData.roles[0].inventory;
                        boolean crafted = false;
                        search:
                        for (int i = 0; i < inventory.ids[2].length; i++) {
                            if (inventory.ids[2][i] == recipe.firstIds[index] && inventory.counts[2][i] >= recipe.firstCounts[index]) {
                                for (int j = 0; j < inventory.ids[2].length; j++) {
                                    if (inventory.ids[2][j] == recipe.secondIds[index] && inventory.counts[2][j] >= recipe.secondCounts[index]) {
                                        for (int k = 0; k < recipe.firstCounts[index]; k++) {
                                            inventory.putItem(recipe.firstIds[index]);
                                        }
                                        for (int k = 0; k < recipe.secondCounts[index]; k++) {
                                            inventory.putItem(recipe.secondIds[index]);
                                        }
                                        inventory.gainItem(index + 9);
                                        crafted = true;
                                        break search;
                                    }
                                }
                            }
                        }
                        if (crafted) {
                            this.confirmState++;
                            return;
                        }
                        // Adding 2 skips the success state, so the dialog shows 材料不足.
                        this.confirmState += 2;
                        return;
                    }
                    case 2:
                        this.confirmState = 0;
                        return;
                    case 3:
                        this.confirmState = 0;
                        return;
                    default:
                        return;
                }
            case -4:
            case -2:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
                // Right and down both advance the cursor, and left and up both step it back,
                // wrapping between 0 and 7.
                if (this.confirmState <= 0) {
                    this.tabIndex++;
                    if (this.tabIndex > 7) {
                        this.tabIndex = 0;
                        return;
                    }
                }
                break;
            case -3:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
                if (this.confirmState <= 0) {
                    this.tabIndex--;
                    if (this.tabIndex < 0) {
                        this.tabIndex = 7;
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Equips (true) or removes (false) the item in slot itemSubIndex of role roleIndex. Equipping
     * returns the old id to the inventory and takes the new one out. Removing returns the id from
     * the equipment array and clears the id field. The equipment array itself is not changed here,
     * so callers run recalculateStats on every role afterwards.
     */
    private void applyItemChoice(boolean equip) {
        switch (this.itemSubIndex) {
            case 0:
                if (equip) {
                    if (GameData.roles[this.roleIndex].helmetId != 0) {
                        GameData.roles[0].inventory.putItem((int) GameData.roles[this.roleIndex].helmetId);
                    }
                    GameData.roles[this.roleIndex].helmetId = this.menuItems[this.slotIndex].id;
                    GameData.roles[0].inventory.takeItem(this.menuItems[this.slotIndex].id);
                    break;
                }
                if (GameData.roles[this.roleIndex].equipment[2] != null) {
                    GameData.roles[0].inventory.putItem((int) GameData.roles[this.roleIndex].equipment[2].id);
                }
                GameData.roles[this.roleIndex].helmetId = 0;
                break;
            case 1:
                if (equip) {
                    if (GameData.roles[this.roleIndex].armorId != 0) {
                        GameData.roles[0].inventory.putItem((int) GameData.roles[this.roleIndex].armorId);
                    }
                    GameData.roles[this.roleIndex].armorId = this.menuItems[this.slotIndex].id;
                    GameData.roles[0].inventory.takeItem(this.menuItems[this.slotIndex].id);
                    break;
                }
                if (GameData.roles[this.roleIndex].equipment[1] != null) {
                    GameData.roles[0].inventory.putItem((int) GameData.roles[this.roleIndex].equipment[1].id);
                }
                GameData.roles[this.roleIndex].armorId = 0;
                break;
            case 2:
                if (equip) {
                    if (GameData.roles[this.roleIndex].accessoryId != 0) {
                        GameData.roles[0].inventory.putItem((int) GameData.roles[this.roleIndex].accessoryId);
                    }
                    GameData.roles[this.roleIndex].accessoryId = this.menuItems[this.slotIndex].id;
                    System.out.println("treasurename:" + this.menuItems[this.slotIndex].name);
                    GameData.roles[0].inventory.takeItem(this.menuItems[this.slotIndex].id);
                    break;
                }
                if (GameData.roles[this.roleIndex].equipment[4] != null) {
                    GameData.roles[0].inventory.putItem((int) GameData.roles[this.roleIndex].equipment[4].id);
                }
                GameData.roles[this.roleIndex].accessoryId = 0;
                break;
            case 3:
                if (equip) {
                    if (GameData.roles[this.roleIndex].weaponId != 0) {
                        GameData.roles[0].inventory.putItem((int) GameData.roles[this.roleIndex].weaponId);
                    }
                    GameData.roles[this.roleIndex].weaponId = this.menuItems[this.slotIndex].id;
                    GameData.roles[0].inventory.takeItem(this.menuItems[this.slotIndex].id);
                    break;
                }
                if (GameData.roles[this.roleIndex].equipment[0] != null) {
                    GameData.roles[0].inventory.putItem((int) GameData.roles[this.roleIndex].equipment[0].id);
                }
                GameData.roles[this.roleIndex].weaponId = 0;
                break;
            default:
                break;
        }
        // The choice list is rebuilt so it matches the inventory after the swap.
        this.refreshEquipChoices();
    }

    /**
     * Collects into menuItems every non-empty equipment slot (inventory tab 1) whose equipTable
     * kind fits the slot under itemSubIndex: 0 takes kind 3, 1 kind 2, 2 kind 4 and 3 kind 1.
     * equipCount ends as the number found. The array is sized to the whole tab, so equipCount
     * stays within it. An id held in two slots is listed twice.
     */
    private void refreshEquipChoices() {
        // 按当前装备栏收集背包中可更换的装备
        this.menuItems = new Equipment[GameData.roles[0].inventory.ids[1].length];
        this.equipCount = 0;
        System.out.println("itemMenuIndex=" + this.itemSubIndex);
        for (int i = 0; i < GameData.roles[0].inventory.ids[1].length; i++) {
            if (GameData.roles[0].inventory.ids[1][i] != 0) {
                switch (this.itemSubIndex) {
                    case 0:
                        if (GameData.equipTable.get(GameData.roles[0].inventory.ids[1][i]).kind == 3) {
                            this.menuItems[this.equipCount] = GameData.equipTable.get(GameData.roles[0].inventory.ids[1][i]);
                            this.equipCount++;
                        }
                        break;
                    case 1:
                        if (GameData.equipTable.get(GameData.roles[0].inventory.ids[1][i]).kind == 2) {
                            this.menuItems[this.equipCount] = GameData.equipTable.get(GameData.roles[0].inventory.ids[1][i]);
                            this.equipCount++;
                        }
                        break;
                    case 2:
                        if (GameData.equipTable.get(GameData.roles[0].inventory.ids[1][i]).kind == 4) {
                            this.menuItems[this.equipCount] = GameData.equipTable.get(GameData.roles[0].inventory.ids[1][i]);
                            this.equipCount++;
                        }
                        break;
                    case 3:
                        if (GameData.equipTable.get(GameData.roles[0].inventory.ids[1][i]).kind == 1) {
                            this.menuItems[this.equipCount] = GameData.equipTable.get(GameData.roles[0].inventory.ids[1][i]);
                            this.equipCount++;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Carries out the system entry at menuIndex. Save and its notice take two calls: the first
     * saves, only where the map's saveAllowed is 1, and shows the result, and the second hides it
     * and leaves the sub-screen. Load runs at once. Exit first opens the MessageOverlay and sets
     * exitConfirm; after that, the next call sets GameState.nextMode to 8 whatever menuIndex is.
     */
    private void handleSystemAction(RecordStore store, String name, SaveReader reader) {
        if (!this.exitConfirm) {
            switch (this.menuIndex) {
                case 0:
                    if (GameData.mapTable.get(GameData.scene.mapId).saveAllowed == 1) {
                        if (!this.popupShown) {
                            // The scene prepares its data before saveGame serializes it through
                            // toBytes.
                            GameData.scene.prepareSave();
                            this.popupShown = true;
                            this.popupText = saveGame() ? "存档成功！" : "存档失败！";
                            return;
                        }
                        this.popupShown = false;
                        this.subMenuActive = false;
                        return;
                    }
                    if (!this.popupShown) {
                        this.popupShown = true;
                        this.popupText = "此地不能存档！";
                        return;
                    }
                    this.popupShown = false;
                    this.subMenuActive = false;
                    return;
                case 1:
                    // Loading finishes in this one call and leaves no notice.
                    loadGame(store, name, reader);
                    this.subMenuActive = false;
                    this.popupShown = false;
                    return;
                case 2:
                    this.subMenuMode = 2;
                    return;
                case 3:
                    this.subMenuMode = 3;
                    return;
                case 4:
                    if (!this.exitConfirm) {
                        this.subMenuMode = 5;
                        MessageOverlay.getInstance().open(GameData.roles[0].level);
                        this.exitConfirm = true;
                        break;
                    }
                    return;
                default:
                    break;
            }
            return;
        }
        // Reached only when exitConfirm was already set, which confirms the exit.
        GameState.nextMode = 8;
        this.exitConfirm = false;
        this.subMenuActive = false;
    }

    /**
     * Record 1 holds the scene and record 2 the players. A new store gets them from the two
     * addRecord calls, because MIDP numbers the first record 1. A non-empty store is expected to
     * hold both records already. Any exception is printed, the store closed, and false returned.
     */
    public static boolean saveGame() {
        try {
            GameData.recordStore = RecordStore.openRecordStore(GameData.recordName, true);
            byte[] sceneData = GameData.scene.toBytes();
            // Players are serialized from GameData.roles, every role rather than only the party.
            byte[] playerData = GameState.savePlayers(GameData.roles);
            if (GameData.recordStore.getNumRecords() != 0) {
                GameData.recordStore.setRecord(1, sceneData, 0, sceneData.length);
                GameData.recordStore.setRecord(2, playerData, 0, playerData.length);
            } else {
                GameData.recordStore.addRecord(sceneData, 0, sceneData.length);
                GameData.recordStore.addRecord(playerData, 0, playerData.length);
            }
            GameData.recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                GameData.recordStore.closeRecordStore();
            } catch (Exception notOpen) {
                // it was never opened, or is closed already
            }
            return false;
        }
    }

    /**
     * Reports whether the named store holds any record. Opening with createIfNecessary true makes
     * an empty store when none exists, so the first call creates it and returns false. Any
     * exception is printed and reported as false.
     */
    public static boolean hasSave(RecordStore store, String name) {
        try {
            RecordStore saved;
            if ((saved = RecordStore.openRecordStore(name, true)).getNumRecords() != 0) {
                saved.closeRecordStore();
                return true;
            }
            saved.closeRecordStore();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Resets the skill table before reading, so loaded data does not mix with current values.
     * loadedFlag is set only when both records were read without an exception; the store is
     * closed either way.
     */
    public static void loadGame(RecordStore store, String name, SaveReader reader) {
        RecordStore saved = null;
        try {
            // An empty store loads nothing and leaves loadedFlag as it was.
            if ((saved = RecordStore.openRecordStore(name, true)).getNumRecords() != 0) {
                if (GameData.skillTable != null) {
                    GameData.skillTable.reset();
                }
                // The SaveReader reads the scene from record 1 and loadPlayers reads record 2, the
                // same order in which saveGame writes them.
                reader.read(saved.getRecord(1));
                GameState.loadPlayers(saved.getRecord(2));
                GameState.loadedFlag = 1;
            }
            saved.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                saved.closeRecordStore();
            } catch (Exception notOpen) {
                // it was never opened, or is closed already
            }
        }
    }

    /**
     * Draws the system menu and the sub-screen chosen by subMenuMode. The panel is skipped while
     * help or the sound setting is shown. The save notice, the sound value, the help text and the
     * exit question each return right after drawing.
     */
    public final void paintSystemMenu(Graphics g) {
        if (!this.helpShown && !this.soundShown) {
            this.systemPanel.setPosition(GameData.screenWidth / 2, GameData.screenHeight / 2);
            this.systemPanel.paint(g);
            this.systemPanel.nextFrame();
        }
        switch (this.subMenuMode) {
            case 0:
                if (this.popupShown) {
                    this.drawDialogFrame(g);
                    g.setColor(16777215);
                    // The text is centred by halving the free width with a shift: (screenWidth -
                    // textWidth) >> 1, since subtraction binds tighter. A 96-pixel text on a
                    // 240-pixel screen starts at x 72.
                    ImageUtil.drawLabel(g, this.popupText,
                            GameData.screenWidth - FontHelper.getInstance().stringWidth(this.popupText) >> 1,
                            81 + this.offsetY, 0);
                    return;
                }
                break;
            case 1:
                return;
            case 2:
                if (this.soundShown) {
                    this.drawDialogFrame(g);
                    g.setColor(16049801);
                    ImageUtil.drawLabel(g, this.menuNames[2],
                            this.offsetX + 8 + (160 - FontHelper.getInstance().stringWidth(this.menuNames[2])) / 2,
                            this.offsetY + 30 + 60, 0);
                    // Settings.sound 0 shows 关 and 1 shows 开; any other value shows neither.
                    if (Settings.sound == 0) {
                        ImageUtil.drawLabel(g, "关",
                                this.offsetX + 50 + (160 - FontHelper.getInstance().stringWidth(this.menuNames[2])) / 2,
                                this.offsetY + 30 + 60, 0);
                    }
                    if (Settings.sound == 1) {
                        ImageUtil.drawLabel(g, "开",
                                this.offsetX + 50 + (160 - FontHelper.getInstance().stringWidth(this.menuNames[2])) / 2,
                                this.offsetY + 30 + 60, 0);
                    }
                    return;
                }
                break;
            case 3:
                if (this.helpShown) {
                    ImageUtil.drawFrame(g, 55, 84, 119, 146, 1, 6476212, GameState.frameImages[0]);
                    g.setColor(16777215);
                    g.setClip(26 + this.offsetX, 38 + this.offsetY, 126, 136);
                    for (int i = 0; i < this.helpLines.length; i++) {
                        ImageUtil.drawLabel(g, this.helpLines[i], GameData.screenWidth / 2 - 64 + 10,
                                49 + this.offsetY + i * 17 - this.helpPage * 136, 36);
                    }
                    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                    // The lower half of menuIcons[0] is drawn at the bottom-right corner of the
                    // screen.
                    g.drawRegion(this.menuIcons[0], 0, this.menuIcons[0].getHeight() / 2, this.menuIcons[0].getWidth(),
                            this.menuIcons[0].getHeight() / 2, 0, GameData.screenWidth - this.menuIcons[0].getWidth(),
                            GameData.screenHeight - this.menuIcons[0].getHeight() / 2, 20);
                    return;
                }
                break;
            case 4:
                if (this.exitConfirm) {
                    this.drawDialogFrame(g);
                    g.setColor(16777215);
                    ImageUtil.drawLabel(g, "确定返回？",
                            GameData.screenWidth - FontHelper.getInstance().stringWidth("确定返回？") >> 1,
                            79 + this.offsetY, 0);
                    return;
                }
                break;
            case 5:
                // Mode 5 hands drawing to the MessageOverlay opened by handleSystemAction.
                MessageOverlay.getInstance().paint(g);
                break;
            default:
                break;
        }
    }

    /**
     * Common dialog box: a frame plus the upper and lower halves of menuIcons[0] side by side at y
     * 165 + offsetY, 107 pixels apart.
     */
    private void drawDialogFrame(Graphics g) {
        ImageUtil.drawFrame(g, 55, 84, 119, 146, 1, 6476212, GameState.frameImages[0]);
        g.drawRegion(this.menuIcons[0], 0, 0, this.menuIcons[0].getWidth(), this.menuIcons[0].getHeight() / 2, 0,
                25 + this.offsetX, 165 + this.offsetY, 0);
        g.drawRegion(this.menuIcons[0], 0, this.menuIcons[0].getHeight() / 2, this.menuIcons[0].getWidth(),
                this.menuIcons[0].getHeight() / 2, 0, 132 + this.offsetX, 165 + this.offsetY, 0);
    }

    /**
     * Keys for the system menu. With no active sub-screen, up and down wrap menuIndex over 0..4,
     * -7 leaves the menu, and confirm opens the entry; load finishes within that key and leaves
     * the list active. With a sub-screen, keys go to help paging, the sound switch, the
     * MessageOverlay, or the save and exit popups, and -7 closes the sub-screen.
     */
    public final void systemKeyPressed(int key) {
        if (!this.subMenuActive) {
            switch (key) {
                case -7:
                    // Leaving drops the panel, so it must be set again before the menu is shown
                    // next time.
                    this.systemPanel = null;
                    GameState.mode = 1;
                    return;
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    switch (this.menuIndex) {
                        case 0:
                            this.subMenuMode = 0;
                            this.handleSystemAction(GameData.recordStore, GameData.recordName, GameData.scene);
                            break;
                        case 1:
                            this.subMenuMode = 1;
                            this.handleSystemAction(GameData.recordStore, GameData.recordName, GameData.scene);
                            break;
                        case 2:
                            this.subMenuMode = 2;
                            this.soundShown = true;
                            break;
                        case 3:
                            // Help text is wrapped again each time help opens.
                            this.helpLines = ImageUtil.wrapText(HelpText.content, 100);
                            this.subMenuMode = 3;
                            this.helpShown = true;
                            break;
                        case 4:
                            this.subMenuMode = 4;
                            this.handleSystemAction(GameData.recordStore, GameData.recordName, GameData.scene);
                            break;
                        default:
                            break;
                    }
                    // Load leaves subMenuActive false so the list keeps the keys; every other
                    // entry hands them to its sub-screen.
                    if (this.menuIndex != 1) {
                        this.subMenuActive = true;
                        break;
                    }
                    return;
                case -2:
                case Canvas.KEY_NUM8:
                    this.menuIndex = ++this.menuIndex % 5;
                    this.systemPanel.setAction(this.menuIndex);
                    return;
                case -1:
                case Canvas.KEY_NUM2:
                    this.menuIndex--;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 4;
                    }
                    this.systemPanel.setAction(this.menuIndex);
                    return;
                default:
                    break;
            }
            return;
        }
        if (this.subMenuMode == 3) {
            // 帮助翻页
            switch (key) {
                case -7:
                    this.helpShown = false;
                    this.subMenuActive = false;
                    this.helpPage = 0;
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    // Help has three pages, 0..2.
                    if (this.helpPage < 2) {
                        this.helpPage++;
                        return;
                    }
                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    if (this.helpPage > 0) {
                        this.helpPage--;
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (this.subMenuMode == 2) {
            // 声音开关
            switch (key) {
                case -7:
                    this.soundShown = false;
                    this.subMenuActive = false;
                    break;
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    // Sound is switched on confirm: turning it off stops GameState.music, and
                    // turning it on starts it through playMusic.
                    if (this.subMenuActive && this.soundShown) {
                        if (Settings.sound == 1) {
                            Settings.sound = 0;
                            GameState.music.stop();
                            return;
                        }
                        Settings.sound = 1;
                        GameState.playMusic();
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        // While the overlay runs it gets every key. Once it reports closed, mode 4 shows 确定返回？,
        // and the next confirm exits through handleSystemAction.
        if (this.subMenuMode == 5) {
            MessageOverlay.getInstance().keyPressed(key);
            if (MessageOverlay.getInstance().isClosed()) {
                this.subMenuMode = 4;
                return;
            }
        } else {
            switch (key) {
                case -7:
                    this.subMenuActive = false;
                    this.popupShown = false;
                    this.exitConfirm = false;
                    // Cancelling restores role sprites as the role pages do.
                    for (int i = 0; i < GameData.roles.length; i++) {
                        GameData.roles[i].sprite.setPosition(GameData.spriteX[i], GameData.spriteY[i]);
                        GameData.roles[i].sprite.setAction(GameData.spriteAction[i]);
                    }
                    return;
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    // Confirm on the save or exit popup calls handleSystemAction again, which
                    // hides the notice or carries out the exit.
                    this.handleSystemAction(GameData.recordStore, GameData.recordName, GameData.scene);
                    break;
                default:
                    break;
            }
        }
    }
}
