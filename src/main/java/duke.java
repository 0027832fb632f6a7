/*
 * Runs the MIDlet life cycle and the menu screens. Construction copies the static tables below
 * into ItemTable and WeaponTable and reads the credits and help texts; the first startApp loads
 * the save, intro images and sounds and shows the canvas, while later calls resume it. The menus
 * are a state machine: openMenu builds the screen for menuState, buildMenu shows it and sets
 * prevMenu, menuState and menuIndex for the next step, and commandAction routes Select and Back
 * back into openMenu. resetGame returns from play to the main menu.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class duke extends MIDlet implements CommandListener {
   private Display display;
   private DukeCanvas gameCanvas;
   public Command selectCommand = null;
   public Command backCommand = null;
   public Command yesCommand = null;
   public Command noCommand = null;
   private Form form;
   public List menuList;
   /**
    * The menuState the current screen was opened for; commandAction reads it to decide what Back
    * does.
    */
   public int menuId = 0;
   /**
    * prevMenu, menuState and menuIndex are set by buildMenu after each screen: the state Back
    * returns to, the state the next selection opens, and the index Back reopens with.
    */
   public int prevMenu = 0;
   public int menuState = 0;
   public int menuIndex = 0;
   /**
    * Index the current screen was opened with; on the Sound and Vibration screens it tells which
    * setting Back stores.
    */
   public int chosenEntry = 0;
   public static int startDelay = 0;
   /**
    * Number of intro images, loaded as /intro/0.png upward.
    */
   public static int introFrameCount = 4;
   public static byte levelCount = 6;
   /**
    * Number of shot kinds: the shot tables below need at least this many entries, and foeShotKind
    * values must stay below it.
    */
   public static byte gunCount = 4;
   /**
    * Updates a shot may fly: kind 0 is freed on its 16th update, when its age first exceeds 15.
    */
   public static int[] shotLifetime = new int[]{15, 20, 30, 40};
   public static byte[] shotSheetX = new byte[]{0, 48, 0, 0};
   public static byte[] shotSheetY = new byte[]{0, 0, 44, 60};
   public static byte[] shotWidth = new byte[]{12, 12, 20, 40};
   public static byte[] shotHeight = new byte[]{12, 12, 16, 9};
   /**
    * Hit-animation frame n is read at sheet x impactSheetX + n times impactWidth.
    */
   public static byte[] impactSheetX = new byte[]{0, 48, 40, 0};
   public static byte[] impactSheetY = new byte[]{0, 0, 44, 12};
   public static byte[] impactWidth = new byte[]{12, 12, 20, 32};
   public static byte[] impactHeight = new byte[]{12, 12, 16, 32};
   public static byte[] impactFrames = new byte[]{3, 3, 2, 3};
   /**
    * Pixels per update along the fire direction, added to the shooter's base velocity.
    */
   public static byte[] shotSpeed = new byte[]{20, 20, 20, 20};
   /**
    * Value checkHit returns when a shot of this kind lands.
    */
   public static byte[] shotDamage = new byte[]{1, 2, 3, 5};
   public static String[] gunNames = new String[]{"Pistol", "Shotgun", "RPG", "Devastator"};
   public static byte pickupKindCount = 8;
   /**
    * Item tables, eight entries each, in the same order as pickupNames.
    */
   public static byte[] pickupAmount = new byte[]{6, 6, 6, 3, 25, 50, 12, 0};
   public static byte[] pickupSheetX = new byte[]{80, 0, 28, 60, 113, 96, 100, 96};
   public static byte[] pickupSheetY = new byte[]{60, 69, 69, 69, 64, 64, 44, 0};
   public static byte[] pickupWidth = new byte[]{16, 28, 32, 36, 18, 17, 20, 22};
   public static byte[] pickupHeight = new byte[]{7, 8, 11, 13, 12, 15, 20, 12};
   public static String[] pickupNames = new String[]{"Pistol", "Shotgun", "RPG", "Devastator", "Health", "Armor", "Ammo", "Keycard"};
   public static boolean lowMemory = false;
   public static int tilesLoaded = 0;
   public static int maxLoadedTiles = 15;
   public static boolean paused = false;
   public static int foesLoaded = 0;
   public static int startLevel = 2;
   public static int foeTypeCount = 5;
   /**
    * Foe tables, foeTypeCount (5) entries each.
    */
   public static int[] foeHitPoints = new int[]{2, 10, 100, 200, 7};
   /**
    * Shot kind each foe type fires, an index into the shot tables.
    */
   public static byte[] foeShotKind = new byte[]{1, 0, 2, 3, 2};
   public static byte[] foeFrameDelay = new byte[]{1, 2, 2, 2, 2};
   public static byte[] foeWidth = new byte[]{32, 32, 60, 60, 32};
   public static byte[] foeHeight = new byte[]{32, 32, 42, 48, 32};
   public static byte[] foeShotY = new byte[]{17, 11, 25, 19, 26};
   public static byte[] foeModeCount = new byte[]{6, 6, 6, 6, 6};
   /**
    * Each row needs at least foeModeCount entries. Each entry is {sheet x, sheet y, frame
    * count} of one animation mode.
    */
   public static int[][][] foeModes = new int[][][]{{{0, 0, 3}, {0, 0, 3}, {96, 0, 1}, {96, 0, 1}, {0, 32, 3}, {0, 32, 3}}, {{0, 0, 3}, {0, 0, 3}, {96, 0, 1}, {96, 0, 1}, {0, 32, 4}, {0, 32, 4}}, {{0, 0, 3}, {0, 0, 3}, {120, 0, 1}, {120, 0, 1}, {0, 42, 3}, {0, 42, 3}}, {{0, 0, 3}, {0, 0, 3}, {0, 0, 3}, {0, 0, 3}, {0, 48, 3}, {0, 48, 3}}, {{0, 0, 3}, {0, 0, 3}, {0, 0, 3}, {0, 0, 3}, {0, 0, 3}, {0, 0, 3}}};

   public duke() {
      // Assets load before the display is fetched; a failure inside loadAssets is only printed, so
      // the MIDlet still starts with whichever tables were filled.
      this.loadAssets();
      this.display = Display.getDisplay(this);
   }

   @Override
   protected void startApp() {
      // appPaused 1 means the app is resuming after pauseApp. Otherwise this is the first start and
      // the game loads.
      if (GameState.appPaused == 1) {
         // With gameRunning 0 only music track 0 restarts; otherwise the canvas stopped by
         // pauseApp gets stopped cleared, paused set and a new thread running it.
         if (GameState.gameRunning == 0) {
            SoundManager.playMusic(0, 0);
         } else if (this.gameCanvas != null) {
            this.gameCanvas.stopped = false;
            this.gameCanvas.paused = true;
            this.gameCanvas.keyReleased(5);
            new Thread(this.gameCanvas).start();
         }

         GameState.appPaused = 0;
      } else {
         try {
            this.loadGame();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   public void loadGame() throws IOException {
      Renderer.random = new Random();
      Renderer.speedJitter = 0;
      Player.speed = 8;
      // Fills GameState.savedStage, soundEnabled and vibrateEnabled from the stored record.
      SaveManager.syncRecord((byte)0);
      GameState.introScreen = 0;
      GameState.introTick = 0;
      GameState.introImages = new Image[introFrameCount];

      for(int i = 0; i < GameState.introImages.length; ++i) {
         // A missing or unreadable intro image is skipped and leaves its slot null.
         try {
            GameState.introImages[i] = Image.createImage("/intro/" + i + ".png");
         } catch (Exception e) {
         }
      }

      GameState.totalStages = levelCount;
      GameState.menuLabels = new String[GameState.totalStages];

      for(int i = 0; i < GameState.totalStages; ++i) {
         // Labels count from 1: stage index 0 is "Level 1".
         GameState.menuLabels[i] = "Level " + (i + 1);
      }

      SoundManager.loadSounds();
      // When the JumpCheat application property equals "GotIt", unlockMode is 7 and cheatsEnabled is
      // 1. The Load menu then offers every level plus the ending.
      if ("GotIt".equals(this.getAppProperty("JumpCheat"))) {
         GameState.unlockMode = 7;
         GameState.cheatsEnabled = 1;
      }

      GameState.introMode = 1;
      this.gameCanvas = new DukeCanvas(this);
      this.display.setCurrent(this.gameCanvas);
   }

   public void loadAssets() {
      try {
         // All loading runs in one try, so a failure at any step leaves every later table
         // unassigned.
         Player.sprite = Image.createImage("/duke.png");
         int foeTypes = foeTypeCount;
         WeaponTable.foeImages = new Image[foeTypes];
         WeaponTable.foeHitPoints = new int[foeTypes];
         WeaponTable.foeShotKind = new byte[foeTypes];
         WeaponTable.foeFrameDelay = new byte[foeTypes];
         WeaponTable.foeWidth = new byte[foeTypes];
         WeaponTable.foeHeight = new byte[foeTypes];
         WeaponTable.foeShotY = new byte[foeTypes];
         WeaponTable.foeAnimations = new FoeAnimation[foeTypes];

         byte frames;
         int i;
         // Each foe type is copied by index, and its FoeAnimation gets one sheetX, sheetY and
         // frameCount entry per mode: foe type 1's mode 4 is {0, 32, 4}, a four-frame strip at
         // sheet (0, 32).
         for(i = 0; i < foeTypes; ++i) {
            WeaponTable.foeHitPoints[i] = foeHitPoints[i];
            WeaponTable.foeShotKind[i] = foeShotKind[i];
            WeaponTable.foeFrameDelay[i] = foeFrameDelay[i];
            WeaponTable.foeWidth[i] = foeWidth[i];
            WeaponTable.foeHeight[i] = foeHeight[i];
            WeaponTable.foeShotY[i] = foeShotY[i];
            frames = foeModeCount[i];
            WeaponTable.foeAnimations[i] = new FoeAnimation(frames);

            for(int frame = 0; frame < frames; ++frame) {
               WeaponTable.foeAnimations[i].sheetX[frame] = foeModes[i][frame][0];
               WeaponTable.foeAnimations[i].sheetY[frame] = foeModes[i][frame][1];
               WeaponTable.foeAnimations[i].frameCount[frame] = (byte)foeModes[i][frame][2];
            }
         }

         ItemTable.sheet = Image.createImage("/items.png");
         byte gunTypes = gunCount;
         ItemTable.shotLifetime = new int[gunTypes];
         ItemTable.shotSheetX = new byte[gunTypes];
         ItemTable.shotSheetY = new byte[gunTypes];
         ItemTable.shotWidth = new byte[gunTypes];
         ItemTable.shotHeight = new byte[gunTypes];
         ItemTable.impactSheetX = new byte[gunTypes];
         ItemTable.impactSheetY = new byte[gunTypes];
         ItemTable.impactWidth = new byte[gunTypes];
         ItemTable.impactHeight = new byte[gunTypes];
         ItemTable.impactFrames = new byte[gunTypes];
         ItemTable.shotSpeed = new byte[gunTypes];
         ItemTable.shotDamage = new byte[gunTypes];
         ItemTable.gunNames = new String[gunTypes];

         for(i = 0; i < gunTypes; ++i) {
            ItemTable.shotLifetime[i] = shotLifetime[i];
            ItemTable.shotSheetX[i] = shotSheetX[i];
            ItemTable.shotSheetY[i] = shotSheetY[i];
            ItemTable.shotWidth[i] = shotWidth[i];
            ItemTable.shotHeight[i] = shotHeight[i];
            ItemTable.impactSheetX[i] = impactSheetX[i];
            ItemTable.impactSheetY[i] = impactSheetY[i];
            ItemTable.impactWidth[i] = impactWidth[i];
            ItemTable.impactHeight[i] = impactHeight[i];
            ItemTable.impactFrames[i] = impactFrames[i];
            ItemTable.shotSpeed[i] = shotSpeed[i];
            ItemTable.shotDamage[i] = shotDamage[i];
            ItemTable.gunNames[i] = gunNames[i];
         }

         byte itemTypes = pickupKindCount;
         ItemTable.pickupAmount = new int[itemTypes];
         ItemTable.pickupSheetX = new byte[itemTypes];
         ItemTable.pickupSheetY = new byte[itemTypes];
         ItemTable.pickupWidth = new byte[itemTypes];
         ItemTable.pickupHeight = new byte[itemTypes];
         ItemTable.pickupNames = new String[itemTypes];

         for(i = 0; i < itemTypes; ++i) {
            ItemTable.pickupAmount[i] = pickupAmount[i];
            ItemTable.pickupSheetX[i] = pickupSheetX[i];
            ItemTable.pickupSheetY[i] = pickupSheetY[i];
            ItemTable.pickupWidth[i] = pickupWidth[i];
            ItemTable.pickupHeight[i] = pickupHeight[i];
            ItemTable.pickupNames[i] = pickupNames[i];
         }

         // getResourceAsStream gives null for a missing file; the read then throws into the catch
         // below, and the help text stays unset.
         InputStream in = this.getClass().getResourceAsStream("/credits.txt");
         GameState.creditsText = "Duke Nukem Mobile" + GameState.partTitle + " (c)2003,2004 Sample Studio\n\nVersion " + this.getAppProperty("MIDlet-Version") + "\n\n";

         // Text is read one byte at a time, each byte turned into a String with the default
         // encoding and appended.
         byte[] buffer = new byte[1];
         while(in.read(buffer) != -1) {
            GameState.creditsText += new String(buffer);
         }

         in.close();
         in = this.getClass().getResourceAsStream("/help.txt");
         GameState.helpText = "";

         while(in.read(buffer) != -1) {
            GameState.helpText += new String(buffer);
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void commandAction(Command command, Displayable displayable) {
      // Yes and No belong to the exit confirmation form; No goes back to the last menu list.
      if (command == this.yesCommand) {
         this.quit();
      } else if (command == this.noCommand) {
         this.display.setCurrent(this.menuList);
      }

      // List.SELECT_COMMAND comes from an implicit list such as the main menu, selectCommand from
      // a screen's Select command; both take this path.
      if (command == List.SELECT_COMMAND || command == this.selectCommand) {
         // prevMenu equals menuState only after a screen built with the same return and next
         // state, such as the reset confirmation (both 0); then the screen at menuIndex is
         // reopened instead of following the list selection.
         if (this.prevMenu == this.menuState) {
            // confirmingReset 1 means the reset confirmation was showing. Confirming erases saved
            // progress but keeps the sound and vibration settings.
            if (GameState.confirmingReset == 1) {
               GameState.confirmingReset = 0;
               SaveManager.syncRecord((byte)2);
               GameState.savedStage = 0;
               GameState.unlockMode = 0;
               GameState.cheatsEnabled = 0;
            }

            this.openMenu(this.menuIndex);
         } else {
            this.openMenu(this.menuList.getSelectedIndex());
         }
      }

      // Back asks to exit on the main menu (menuId 0), applies the highlighted gun on the gun list
      // (3), stores and saves the highlighted setting on an Off/On screen (6), and elsewhere
      // returns to the prevMenu state.
      if (command == this.backCommand) {
         if (this.menuId == 0) {
            Form exitForm = new Form("Exit");
            this.yesCommand = new Command("Yes", Command.OK, 0);
            this.noCommand = new Command("No", Command.CANCEL, 0);
            exitForm.append("Are you sure?");
            exitForm.addCommand(this.yesCommand);
            exitForm.addCommand(this.noCommand);
            exitForm.setCommandListener(this);
            this.display.setCurrent(exitForm);
         } else if (this.menuId == 3) {
            this.openMenu(this.menuList.getSelectedIndex());
         } else if (this.menuId == 6) {
            if (this.chosenEntry == 0) {
               // Rows are Off then On, so the selected index is stored directly as 0 or 1.
               GameState.soundEnabled = (byte)this.menuList.getSelectedIndex();
               if (GameState.soundEnabled == 0) {
                  SoundManager.stopSounds();
               } else if (GameState.soundEnabled == 1) {
                  SoundManager.playMusic(0, 0);
               }
            } else if (this.chosenEntry == 1) {
               GameState.vibrateEnabled = (byte)this.menuList.getSelectedIndex();
            }

            this.openMenu(this.menuIndex);
            SaveManager.syncRecord((byte)1);
         } else {
            // Restoring menuState from prevMenu makes openMenu rebuild that earlier screen, such
            // as the main menu from Help, Load or Options.
            this.menuState = this.prevMenu;
            this.openMenu(this.menuIndex);
         }
      }

   }

   public void openMenu(int index) {
      // Recorded before the switch, because buildMenu moves menuState on to the next state.
      this.menuId = this.menuState;
      this.chosenEntry = index;
      switch(this.menuState) {
      case 0:
         this.buildMenu(new String[]{"New", "Load", "Reset", "Options", "Help", "Credits", "Exit", "Duke Nukem", "Select", "Exit"}, 0, 1, 0, 0);
         break;
      case 1:
         switch(index) {
         case 0:
            this.buildMenu(new String[]{"Super easy", "Piece of cake", "Let's rock", "Come get some", "Damn I'm good", "Difficulty", "Play", "Back"}, 0, 2, 0, 0);
            break;
         case 1:
            // Re-reads the record so the list shows the currently saved stage.
            SaveManager.syncRecord((byte)0);
            // cheatsEnabled 1 unlocks all six stages for loading.
            if (GameState.cheatsEnabled == 1) {
               GameState.savedStage = 6;
            }

            if (GameState.savedStage == 0) {
               this.buildMenu(new String[]{"No levels have been saved.", "Load", "", "Back"}, 0, 0, 0, 1);
            } else {
               // The list holds the first savedStage level labels plus title, select and back, so
               // savedStage must not exceed totalStages. With cheats, savedStage 6 gives nine
               // labels and row 5 reads "Ending".
               String[] levelLabels = new String[GameState.savedStage + 3];

               for(int i = 0; i < levelLabels.length - 3; ++i) {
                  levelLabels[i] = GameState.menuLabels[i];
               }

               if (GameState.cheatsEnabled == 1) {
                  levelLabels[levelLabels.length - 4] = "Ending";
               }

               levelLabels[levelLabels.length - 3] = "Load";
               levelLabels[levelLabels.length - 2] = "Select";
               levelLabels[levelLabels.length - 1] = "Back";
               this.buildMenu(levelLabels, 0, 5, 0, 0);
            }
            break;
         case 2:
            // The flag tells the next Select ("Yes") to erase progress; buildMenu leaves prevMenu
            // and menuState both 0 for that check.
            GameState.confirmingReset = 1;
            this.buildMenu(new String[]{"Resetting the game will erase all levels. Are you sure?", "Reset", "Yes", "No"}, 0, 0, 0, 1);
            break;
         case 3:
            this.buildMenu(new String[]{"Sound", "Vibration", "Options", "Select", "Back"}, 0, 6, 0, 0);
            break;
         case 4:
            String[] helpLabels = new String[4];
            helpLabels[0] = GameState.helpText;
            helpLabels[helpLabels.length - 3] = "Help";
            helpLabels[helpLabels.length - 2] = "";
            helpLabels[helpLabels.length - 1] = "Back";
            this.buildMenu(helpLabels, 0, 0, 0, 1);
            break;
         case 5:
            String[] creditLabels = new String[4];
            creditLabels[0] = GameState.creditsText;
            creditLabels[creditLabels.length - 3] = "Credits";
            creditLabels[creditLabels.length - 2] = "";
            creditLabels[creditLabels.length - 1] = "Back";
            this.buildMenu(creditLabels, 0, 0, 0, 1);
            break;
         case 6:
            // Exit reuses the Back handler, where menuId 0 shows the exit confirmation.
            this.menuId = 0;
            this.commandAction(this.backCommand, this.menuList);
         }
         break;
      case 2:
         // Starting play: the chosen row 0 to 4 is the difficulty, and all three menu fields
         // become 3 so a later openMenu builds the gun list.
         Player.score = 0;
         GameState.introMode = 0;
         GameState.introImages = null;
         this.gameCanvas = new DukeCanvas(this);
         GameState.difficulty = (byte)index;
         this.display.setCurrent(this.gameCanvas);
         this.menuId = 3;
         this.prevMenu = 3;
         this.menuState = 3;
         this.gameCanvas.initLevel();
         return;
      case 3:
         // One row per gun slot with its ammo, such as "Pistol (12)"; the Select label is empty,
         // so Back is what picks a gun.
         String[] gunLabels = new String[Player.gunOwned.length + 3];

         for(byte gun = 0; gun < Player.gunOwned.length; ++gun) {
            gunLabels[gun] = ItemTable.gunNames[gun] + " (" + Player.gunAmmo[gun] + ")";
         }

         gunLabels[gunLabels.length - 3] = "Select Gun";
         gunLabels[gunLabels.length - 2] = "";
         gunLabels[gunLabels.length - 1] = "Back";
         this.buildMenu(gunLabels, 3, 4, 0, 0);
         break;
      case 4:
         // A gun with no ammo is not selected; the game view returns either way.
         if (Player.gunAmmo[index] > 0) {
            Player.gunSlot = (byte)index;
         }

         this.display.setCurrent(this.gameCanvas);
         this.menuId = 3;
         this.prevMenu = 3;
         this.menuState = 3;
         break;
      case 5:
         // Rows count from 0 and stages from 1: row 5 is stage 6, equal to totalStages, so it
         // skips the difficulty list and starts at once with difficulty 0.
         GameState.currentStage = (byte)(index + 1);
         if (GameState.currentStage == GameState.totalStages) {
            this.menuState = 2;
            this.openMenu(0);
         } else {
            this.buildMenu(new String[]{"Super easy", "Piece of cake", "Let's rock", "Come get some", "Damn I'm good", "Choose Difficulty", "Play", "Back"}, 0, 2, 0, 0);
         }
         break;
      case 6:
         switch(index) {
         case 0:
            // Off/On screens have no Select command; nextIndex 3 makes Back return to the Options
            // list, and buildMenu preselects the current setting since menuState is still 6.
            this.buildMenu(new String[]{"Off", "On", "Sound:", "", "Back"}, 1, 1, 3, 0);
            break;
         case 1:
            this.buildMenu(new String[]{"Off", "On", "Vibration:", "", "Back"}, 1, 1, 3, 0);
         }
      }
   }

   // The last three entries of labels are the title, the select label and the back label.
   private void buildMenu(String[] labels, int nextPrev, int nextState, int nextIndex, int textMode) {
      byte selected = 0;
      int listType = 0;
      // Everything before the last three labels becomes a list row; on a text screen labels[0] is
      // the text.
      String[] items = new String[labels.length - 3];

      for(byte i = 0; i < items.length; ++i) {
         items[i] = labels[i];
      }

      // New Command objects are made each time and commandAction matches by identity, so only the
      // current screen's commands are recognised.
      this.selectCommand = new Command(labels[labels.length - 2], Command.OK, 1);
      this.backCommand = new Command(labels[labels.length - 1], Command.CANCEL, 2);
      // menuState is read here before being replaced below, so it names the screen being built:
      // the gun list and the Off/On screens become exclusive lists with the current choice
      // selected.
      switch(this.menuState) {
      case 3:
         listType = List.EXCLUSIVE;
         selected = Player.gunSlot;
         break;
      case 6:
         switch(this.chosenEntry) {
         case 0:
            listType = List.EXCLUSIVE;
            selected = GameState.soundEnabled;
            break;
         case 1:
            listType = List.EXCLUSIVE;
            selected = GameState.vibrateEnabled;
         }
         break;
      default:
         if (textMode == 0) {
            listType = List.IMPLICIT;
         }
      }

      // With no list type chosen the screen is a Form, showing labels[0] as text when textMode is
      // nonzero.
      if (listType == 0) {
         this.form = new Form(labels[labels.length - 3]);
         if (textMode != 0) {
            StringItem text = new StringItem(null, labels[0]);
            this.form.append(text);
         }

         this.display.setCurrent(this.form);
         // The test compares references, so only the literal "" passed from openMenu hides a
         // command.
         if (labels[labels.length - 2] != "") {
            this.form.addCommand(this.selectCommand);
         }

         if (labels[labels.length - 1] != "") {
            this.form.addCommand(this.backCommand);
         }

         this.form.setCommandListener(this);
      } else {
         this.menuList = new List(labels[labels.length - 3], listType, items, null);
         this.display.setCurrent(this.menuList);
         if (labels[labels.length - 2] != "") {
            this.menuList.addCommand(this.selectCommand);
         }

         if (labels[labels.length - 1] != "") {
            this.menuList.addCommand(this.backCommand);
         }

         this.menuList.setCommandListener(this);
         this.menuList.setSelectedIndex(selected, true);
      }

      // Set last, after the screen is shown; they decide what the next Select and Back do.
      this.prevMenu = nextPrev;
      this.menuState = nextState;
      this.menuIndex = nextIndex;
   }

   @Override
   protected void pauseApp() {
      SoundManager.stopSounds();
      // appPaused 1 makes the next startApp resume instead of reloading. The canvas thread is told to
      // stop.
      GameState.appPaused = 1;
      if (this.gameCanvas != null) {
         this.gameCanvas.paused = true;
         this.gameCanvas.stopped = true;
      }

   }

   public void resetGame() {
      // Music restarts only when leaving a screen other than the main menu, which is why menuId is
      // tested before it is cleared.
      GameState.gameRunning = 0;
      GameState.canvasActive = false;
      if (this.menuId != 0) {
         SoundManager.playMusic(0, 0);
      }

      GameState.currentStage = 1;
      this.menuId = 0;
      this.prevMenu = 0;
      this.menuState = 0;
      this.menuIndex = 0;
      this.chosenEntry = 0;
      this.display = Display.getDisplay(this);
      this.openMenu(0);
      this.display.setCurrent(this.menuList);
      // The canvas is told to stop before its reference is dropped, since nothing can reach it
      // afterwards; intro images, Renderer sprites and foe data are then released for the
      // collector.
      if (this.gameCanvas != null) {
         this.gameCanvas.stopped = true;
      }

      this.gameCanvas = null;
      GameState.introImages = null;
      Renderer.sprites = null;
      DukeCanvas.clearFoe();
      System.gc();
   }

   @Override
   protected void destroyApp(boolean unconditional) {
      // Tells the platform the MIDlet has finished; quit comes through here with unconditional
      // true.
      this.notifyDestroyed();
   }

   public void quit() {
      this.destroyApp(true);
   }
}
