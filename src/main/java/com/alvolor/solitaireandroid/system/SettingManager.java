/*
 * Keeps the player's game settings in one lazily created singleton and persists them. Construction
 * loads from UserDefaults when the "draw" key exists and otherwise applies defaults. Each setter
 * changes one field, rewrites every setting through saveToLocal, calls the listeners registered
 * for that SettingOption and mostly logs the change to analytics. The ids of customization items
 * the player has already seen are kept in sets and stored in SaveDataManager as numbered keys
 * ending with -1. Player avatar entries are built once from the "PlayerIcon" config table and kept
 * in a list indexed by id.
 */
package com.alvolor.solitaireandroid.system;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeCustomizeSetting;
import com.alvolor.solitaireandroid.gameplay.spider.SpiderCustomizeSetting;
import com.alvolor.solitaireandroid.general.IdObject;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.CustomizationManager;
import com.alvolor.solitaireandroid.tools.PerformanceChecker;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingManager extends ManagerBase {

    /**
     * Only Drag and TapMove are returned by getAllowedTapOptions; None and TapSelect are never
     * offered there.
     */
    public enum CardMoveOption {

        None,
        Drag,
        TapSelect,
        TapMove
    }

    /**
     * Saved by ordinal in saveToLocal and read back by index in loadFromLocal, so reordering or
     * removing constants changes what already-saved values mean.
     */
    public enum OrientationOption {
        Portrait,
        Landscape,
        Auto
    }

    /**
     * Saved and loaded by ordinal like OrientationOption. NoSelect is the value after
     * resetToDefaults.
     */
    public enum AutoCompleteOption {
        NoSelect,
        Ask,
        Never,
        Always
    }

    /**
     * Selects which listener list add/remove and the setters use. None has no list, and DrawNumber
     * through AutoHints each have one.
     */
    public enum SettingOption {
        None,
        DrawNumber,
        Customization,
        Orientation,
        AutoComplete,
        Handedness,
        Sound,
        AutoHints
    }

    public enum TapOption {
        None,
        DragOnly,
        DragAndTapSelect,
        DragAndTapMove
    }

    /**
     * The callback gets only the option that changed, so a listener reads the new value back
     * through the getters.
     */
    public interface OnSettingChangeListener {
        public void onSettingChange(SettingOption option);
    }

    /**
     * Saved by ordinal under "draw". saveToLocal always writes that key, and hasStoredSettings
     * treats its presence as the sign that settings exist.
     */
    private KlondikeCustomizeSetting.DrawNumberOption drawNumberOption = KlondikeCustomizeSetting.DrawNumberOption.One;


    private SpiderCustomizeSetting.SpiderNumberOfSuit spiderSuit = SpiderCustomizeSetting.SpiderNumberOfSuit.One;
    private OrientationOption orientationOption = OrientationOption.Auto;
    private int customizationCardFrontIndex = 0;
    private int customizationCardBackIndex = 0;
    private int customizationTableIndex = 0;
    private AutoCompleteOption autoCompleteOption = AutoCompleteOption.NoSelect;
    private boolean handedness = true; //true = right
    private boolean sound = true;
    private boolean autoHints = true;
    /**
     * Its default from resetToDefaults depends on the device performance level, not a constant.
     */
    private boolean animationToggle = true;
    /**
     * Starts true and is set to false on the first setAnimationToggle call. No shown code sets it
     * back to true except resetToDefaults.
     */
    private boolean lowPerformanceWarningEndAnimation = true;
    /**
     * Holds GamePlayMode's ordinal and is turned back into the enum through
     * GamePlayMode.enumValue.
     */
    private int gamePlayMode = 0;

    /**
     * Stays null until getProfileAvatarSets builds it. Slot n holds the avatar whose pk_id is n.
     */
    private Vector profileAvatarSets;

    /**
     * Integer ids the player has already seen. isNewCardFront, isNewCardBack and isNewTable report
     * an id as new while it is absent. The shown code only adds ids.
     */
    private Set checkedCardFronts = new HashSet();
    private Set checkedCardBacks = new HashSet();
    private Set checkedTables = new HashSet();

    /**
     * One list per SettingOption except None. The setters walk these with for-each over Vector's
     * fail-fast iterator, so a listener must not add or remove listeners for the same option
     * inside its callback.
     */
    private Vector drawNumberListeners = new Vector();
    private Vector orientationListeners = new Vector();
    private Vector customizationListeners = new Vector();
    private Vector autoCompleteListeners = new Vector();
    private Vector handednessListeners = new Vector();
    private Vector soundListeners = new Vector();
    private Vector autoHintsListeners = new Vector();

    private static SettingManager instance;


    /**
     * If loading or resetting throws, the exception is logged and swallowed. Fields keep whatever
     * they held when it failed: values loaded before the throw, otherwise the field initializers.
     */
    private SettingManager() {
        try {
            if (this.hasStoredSettings()) {
                this.loadFromLocal();
            } else {
                this.resetToDefaults();
            }
        } catch (Exception e) {
            // Records whether UserDefaults had been initialised, next to the exception.
            CrashlyticsHelper.log("UserDefault hasInit = " + UserDefaults.getHasInit());
            CrashlyticsHelper.logException(e);
        }
    }

    @Override
    protected void onConfigUpdated() {
    }

    private boolean hasStoredSettings() {
        return UserDefaults.contains("draw");
    }

    /**
     * Reads checkedCardBack0, checkedCardBack1, … until a read returns -1, either the terminator
     * that saveCheckedCardBacks writes or the default for a missing key. For example, keys 0=4,
     * 1=7, 2=-1 load the set {4, 7}. An id of -1 can't be stored, because it ends the list.
     */
    private void loadCheckedCardBacks() {
        int cardBack = SaveDataManager.getInstance().loadInt("checkedCardBack" + 0, -1);
        int i = 0;

        while (cardBack != -1) {
            this.checkedCardBacks.add(cardBack);

            i++;
            cardBack = SaveDataManager.getInstance().loadInt("checkedCardBack" + i, -1);
        }
    }

    private void loadCheckedCardFronts() {
        int cardFront = SaveDataManager.getInstance().loadInt("checkedCardFront" + 0, -1);
        int i = 0;

        while (cardFront != -1) {
            this.checkedCardFronts.add(cardFront);

            i++;
            cardFront = SaveDataManager.getInstance().loadInt("checkedCardFront" + i, -1);
        }
    }

    private void loadCheckedTables() {
        int table = SaveDataManager.getInstance().loadInt("checkedTable" + 0, -1);
        int i = 0;

        while (table != -1) {
            this.checkedTables.add(table);

            i++;
            table = SaveDataManager.getInstance().loadInt("checkedTable" + i, -1);
        }
    }

    /**
     * Only orientation and auto_complete are guarded by contains. The other keys are read directly
     * because saveToLocal writes them all together with "draw". An enum index outside values()
     * throws, and the constructor catches it.
     */
    private void loadFromLocal() {
        if (!UserDefaults.contains("draw")) {
            return;
        }

        if (UserDefaults.contains("orientation")) {
            this.orientationOption = OrientationOption.values()[UserDefaults.getInt("orientation")];
        }

        if (UserDefaults.contains("auto_complete")) {
            this.autoCompleteOption = AutoCompleteOption.values()[UserDefaults.getInt("auto_complete")];
        }

        this.drawNumberOption = KlondikeCustomizeSetting.DrawNumberOption.values()[UserDefaults.getInt("draw")];
        this.spiderSuit = SpiderCustomizeSetting.SpiderNumberOfSuit.values()[UserDefaults.getInt("spiderSuit")];
        this.customizationCardFrontIndex = UserDefaults.getInt("customization_front_index");
        this.customizationCardBackIndex = UserDefaults.getInt("customization_back_index");
        this.customizationTableIndex = UserDefaults.getInt("customization_table_index");
        this.handedness = UserDefaults.getBoolean("handedness");
        this.sound = UserDefaults.getBoolean("sound");
        this.autoHints = UserDefaults.getBoolean("auto_hints");
        this.animationToggle = UserDefaults.getBoolean("end_animation");
        this.lowPerformanceWarningEndAnimation = UserDefaults.getBoolean("lpw_end_animation");

        this.loadCheckedCardFronts();
        this.loadCheckedCardBacks();
        this.loadCheckedTables();
        this.loadGamePlayMode();
    }

    /**
     * Falls back to 0 when the key is missing, so data saved without this key still loads.
     */
    private void loadGamePlayMode(){
        this.gamePlayMode = UserDefaults.getInt("gamePlayMode", 0);
    }

    /**
     * Synchronized and re-checks instance, so concurrent callers that both saw null in getInstance
     * construct only one manager. The recorder calls bracket the constructor.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("SettingManager");
            instance = new SettingManager();
            ManagerInstantiateRecorder.finishInitialization("SettingManager");
        }
    }

    /**
     * The null check here is unsynchronized as a fast path. The locked re-check happens in
     * createInstance.
     */
    public static SettingManager getInstance() {
        if (instance == null) {
            SettingManager.createInstance();
        }

        return instance;
    }

    /**
     * Nothing here is persisted, and the checked sets and orientationOption are left untouched.
     * Stored data appears only when something later calls saveToLocal.
     */
    private void resetToDefaults() {
        this.drawNumberOption = KlondikeCustomizeSetting.DrawNumberOption.One;
        this.spiderSuit = SpiderCustomizeSetting.SpiderNumberOfSuit.One;
        this.customizationCardFrontIndex = 0;
        this.customizationCardBackIndex = 0;
        this.customizationTableIndex = 0;

        this.autoCompleteOption = AutoCompleteOption.NoSelect;

        this.handedness = true;
        this.sound = true;
        this.autoHints = true;
        // The end animation starts off only on devices that PerformanceChecker rates Low.
        this.animationToggle = PerformanceChecker.getDeviceLevel() != PerformanceChecker.DeviceLevel.Low;
        this.lowPerformanceWarningEndAnimation = true;
        gamePlayMode = 0;
    }

    /**
     * Writes each id at consecutive indexes, then -1 at the next index so loadCheckedCardBacks
     * knows where to stop. Three ids produce keys 0..2 and a terminator at 3. HashSet order is
     * arbitrary, so index positions carry no meaning.
     */
    private void saveCheckedCardBacks() {
        int i = 0;
        for (Object checkedCardBack : this.checkedCardBacks) {
            int cardID = (Integer) checkedCardBack;
            SaveDataManager.getInstance().saveInt("checkedCardBack" + i, cardID);
            i++;
        }

        SaveDataManager.getInstance().saveInt("checkedCardBack" + i, -1);
    }

    private void saveCheckedCardFronts() {
        int i = 0;
        for (Object checkedCardFront : this.checkedCardFronts) {
            int cardID = (Integer) checkedCardFront;
            SaveDataManager.getInstance().saveInt("checkedCardFront" + i, cardID);
            i++;
        }

        SaveDataManager.getInstance().saveInt("checkedCardFront" + i, -1);
    }

    private void saveCheckedTables() {
        int i = 0;
        for (Object checkedTable : this.checkedTables) {
            int tableID = (Integer) checkedTable;
            SaveDataManager.getInstance().saveInt("checkedTable" + i, tableID);
            i++;
        }

        SaveDataManager.getInstance().saveInt("checkedTable" + i, -1);
    }

    /**
     * Unlike the checked lists, this writes to UserDefaults. The synchronize call in saveToLocal
     * follows it.
     */
    private void saveGamePlayMode(){
        UserDefaults.putInt("gamePlayMode", gamePlayMode);
    }

    /**
     * Only these seven options have lists. Registering for None falls through to default and is
     * ignored.
     */
    public void addOnSettingChangeListener(OnSettingChangeListener listener, SettingOption option) {
        switch (option) {
            case DrawNumber:
                this.drawNumberListeners.add(listener);
                break;
            case Customization:
                this.customizationListeners.add(listener);
                break;
            case Orientation:
                this.orientationListeners.add(listener);
                break;
            case Handedness:
                this.handednessListeners.add(listener);
                break;
            case Sound:
                this.soundListeners.add(listener);
                break;
            case AutoHints:
                this.autoHintsListeners.add(listener);
                break;
            case AutoComplete:
                this.autoCompleteListeners.add(listener);
                break;
            default:
        }
    }

    /**
     * Adding an id that is already present leaves the set unchanged, but all settings are still
     * saved again.
     */
    public void checkedCardBack(int checkedID) {
        this.checkedCardBacks.add(checkedID);
        this.saveToLocal();
    }

    public void checkedCardFront(int checkedID) {
        this.checkedCardFronts.add(checkedID);
        this.saveToLocal();
    }

    public void checkedTable(int checkedID) {
        this.checkedTables.add(checkedID);
        this.saveToLocal();
    }

    /**
     * Builds a new list on every call, so callers may change it without affecting later results.
     */
    public List<CardMoveOption> getAllowedTapOptions() {
        Vector<CardMoveOption> options = new Vector<>();
        options.add(CardMoveOption.Drag);
        options.add(CardMoveOption.TapMove);

        return options;
    }

    public boolean getAnimationToggle() {
        return this.animationToggle;
    }

    public AutoCompleteOption getAutoCompleteOption() {
        return this.autoCompleteOption;
    }

    public boolean getAutoHints() {
        return this.autoHints;
    }

    public GamePlayMode getCurrentGamePlayMode(){
        return GamePlayMode.enumValue(gamePlayMode);
    }

    /**
     * Falls back to avatar 0 in three cases: the stored icon is unavailable, it is locked because
     * unlockLevel is above the user's level, or the lookup throws. The first two also reset the
     * stored icon to 0. For example, icon 5 with unlockLevel 10 and user level 3 sets the icon to
     * 0 and returns entry 0.
     */
    public ProfileAvatarSet getCurrentPlayerIconData() {
        int currentPlayerIconId = UserDataManager.getInstance().getPlayerIcon();
        // Called only so that profileAvatarSets is built before it is indexed below.
        this.getProfileAvatarSets();
        try {
            // An id past the list end (ArrayIndexOutOfBoundsException) or an empty slot left by a
            // bad config row (NullPointerException) lands in the catch. That path returns entry 0
            // without changing the stored icon.
            if (!((ProfileAvatarSet) this.profileAvatarSets.get(currentPlayerIconId)).isAvailable()) {
                UserDataManager.getInstance().setPlayerIcon(0);
                return (ProfileAvatarSet) this.profileAvatarSets.get(0);
            }
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
            return (ProfileAvatarSet) this.profileAvatarSets.get(0);
        }

        int userLevel = UserDataManager.getInstance().getLevel();
        if (((ProfileAvatarSet) this.profileAvatarSets.get(currentPlayerIconId)).getUnlockLevel() > userLevel) {
            UserDataManager.getInstance().setPlayerIcon(0);
            return (ProfileAvatarSet) this.profileAvatarSets.get(0);
        }

        return (ProfileAvatarSet) this.profileAvatarSets.get(currentPlayerIconId);
    }

    public int getCustomizationCardBackIndex() {
        return this.customizationCardBackIndex;
    }

    public String getCustomizationCardBackPrefix() {
        return CustomizationManager.getCustomPrefix(this.customizationCardBackIndex);
    }

    public int getCustomizationCardFrontIndex() {
        return this.customizationCardFrontIndex;
    }

    public String getCustomizationCardFrontPrefix() {
        return CustomizationManager.getCustomPrefix(this.customizationCardFrontIndex);
    }

    public int getCustomizationTableIndex() {
        return this.customizationTableIndex;
    }

    /**
     * With the "newClassicTableBackground" feature on, "classic" becomes "classic_new". Every
     * other prefix is returned unchanged.
     */
    public String getCustomizationTablePrefix() {
        String tablePrefix = CustomizationManager.getCustomPrefix(this.customizationTableIndex);
        if(FeatureManager.getInstance().isFeatureEnabled("newClassicTableBackground") && tablePrefix.equals("classic")){
            tablePrefix += "_new";
        }

        return tablePrefix;
    }

    /**
     * Maps None, One and Three to 0, 1 and 3. Any other constant falls through to the final return
     * 0.
     */
    public int getDrawCardCount() {
        switch (this.drawNumberOption) {
            case None:
                return 0;
            case One:
                return 1;
            case Three:
                return 3;
        }

        return 0;
    }

    public KlondikeCustomizeSetting.DrawNumberOption getDrawNumberOption() {
        return this.drawNumberOption;
    }

    public boolean getHandedness() {
        return this.handedness;
    }

    public boolean getLowPerformanceWarningEndAnimation() {
        return lowPerformanceWarningEndAnimation;
    }

    public OrientationOption getOrientationOption() {
        return this.orientationOption;
    }

    /**
     * Builds the list once and then returns the cached list, which callers can change.
     * onConfigUpdated is empty, so later config updates do not rebuild it.
     */
    public List<ProfileAvatarSet> getProfileAvatarSets() {
        if (this.profileAvatarSets != null) {
            return this.profileAvatarSets;
        }

        HashMap<String, JSONObject> profiles = ConfigManager.getInstance().getTable("PlayerIcon");
        this.profileAvatarSets = new Vector();
        // setSize fills every slot with null, so set() can place rows by id whatever order the
        // HashMap yields them in. A pk_id of size or more makes set() throw
        // ArrayIndexOutOfBoundsException, which is not caught here.
        this.profileAvatarSets.setSize(profiles.size());
        Iterator it = profiles.values().iterator();

        while (it.hasNext()) {
            JSONObject value = (JSONObject) it.next();
            ProfileAvatarSet avatarSet = new ProfileAvatarSet();

            try {
                avatarSet.setId(value.getInt("pk_id"));
                avatarSet.setAvailable(value.getInt("available") == 1);
                avatarSet.setSortingOrder(value.getInt("sortingOrder"));
                avatarSet.setUnlockLevel(value.getInt("unlockLevel"));
                // With rows pk_id 2, 0, 1, the loop fills slots 2, 0, 1. A row missing any field
                // throws JSONException before this line, so its slot stays null.
                this.profileAvatarSets.set(avatarSet.getId(), avatarSet);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return this.profileAvatarSets;
    }

    public boolean getSound() {
        return this.sound;
    }

    public SpiderCustomizeSetting.SpiderNumberOfSuit getSpiderSuitOption() {
        return this.spiderSuit;
    }

    /**
     * Has a side effect: if the index is the current selection, it is first marked checked and
     * settings are saved. The selected back is therefore never reported as new.
     */
    public boolean isNewCardBack(int cardBackIndex) {
        if (cardBackIndex == this.getCustomizationCardBackIndex()) {
            this.checkedCardBack(cardBackIndex);
        }

        return !this.checkedCardBacks.contains(cardBackIndex);
    }

    public boolean isNewCardFront(int cardFrontIndex) {
        if (cardFrontIndex == this.getCustomizationCardFrontIndex()) {
            this.checkedCardFront(cardFrontIndex);
        }

        return !this.checkedCardFronts.contains(cardFrontIndex);
    }

    public boolean isNewTable(int tableID) {
        if (tableID == this.getCustomizationTableIndex()) {
            this.checkedTable(tableID);
        }

        return !this.checkedTables.contains(tableID);
    }

    public void removeOnSettingChangeListener(OnSettingChangeListener listener, SettingOption option) {
        switch (option) {
            case DrawNumber:
                this.drawNumberListeners.remove(listener);
                break;
            case Customization:
                this.customizationListeners.remove(listener);
                break;
            case Orientation:
                this.orientationListeners.remove(listener);
                break;
            case Handedness:
                this.handednessListeners.remove(listener);
                break;
            case Sound:
                this.soundListeners.remove(listener);
                break;
            case AutoHints:
                this.autoHintsListeners.remove(listener);
                break;
            case AutoComplete:
                this.autoCompleteListeners.remove(listener);
                break;
            default:
        }
    }

    /**
     * Rewrites every key on each call. Enums are stored as ordinals, then the checked lists and
     * game play mode are written. synchronize is called once after all the puts.
     */
    public void saveToLocal() {
        int drawNumberIndex = this.drawNumberOption.ordinal();
        int spiderSuitIndex = this.spiderSuit.ordinal();
        int orientationIndex = this.orientationOption.ordinal();
        int autoCompleteIndex = this.autoCompleteOption.ordinal();
        UserDefaults.putInt("draw", drawNumberIndex);
        UserDefaults.putInt("spiderSuit", spiderSuitIndex);
        UserDefaults.putInt("orientation", orientationIndex);
        UserDefaults.putInt("auto_complete", autoCompleteIndex);
        UserDefaults.putInt("customization_front_index", this.customizationCardFrontIndex);
        UserDefaults.putInt("customization_back_index", this.customizationCardBackIndex);
        UserDefaults.putInt("customization_table_index", this.customizationTableIndex);
        UserDefaults.putBoolean("handedness", this.handedness);
        UserDefaults.putBoolean("sound", this.sound);
        UserDefaults.putBoolean("auto_hints", this.autoHints);
        UserDefaults.putBoolean("end_animation", this.animationToggle);
        UserDefaults.putBoolean("lpw_end_animation", this.lowPerformanceWarningEndAnimation);
        this.saveCheckedCardFronts();
        this.saveCheckedCardBacks();
        this.saveCheckedTables();
        this.saveGamePlayMode();

        UserDefaults.synchronize();
    }

    public void setAnimationToggle(boolean newValue) {
        // once the player changes the toggle, the low performance warning flag is cleared
        lowPerformanceWarningEndAnimation = false;

        this.animationToggle = newValue;
        this.saveToLocal();

        AnalyticsManager.getInstance().logSettingChanged("end_animation", newValue ? "on" : "off");
    }

    /**
     * Listeners run before saveToLocal here. If a listener throws, the new value stays in memory
     * but is neither saved nor logged.
     */
    public void setAutoComplete(AutoCompleteOption option) {
        this.autoCompleteOption = option;

        for (Object autoCompleteListener : this.autoCompleteListeners) {
            OnSettingChangeListener listener = (OnSettingChangeListener) autoCompleteListener;
            listener.onSettingChange(SettingOption.AutoComplete);
        }

        this.saveToLocal();

        AnalyticsManager.getInstance().logSettingChanged("auto_complete", option.name());
    }

    public void setAutoHints(boolean auto) {
        this.autoHints = auto;
        this.saveToLocal();

        for (Object listener : this.autoHintsListeners) {
            OnSettingChangeListener settingListener = (OnSettingChangeListener) listener;
            settingListener.onSettingChange(SettingOption.AutoHints);
        }

        AnalyticsManager.getInstance().logSettingChanged("auto_hints", auto ? "on" : "off");
    }

    /**
     * Only saves the ordinal. No listener list or analytics event exists for game play mode.
     */
    public void setCurrentGamePlayMode(GamePlayMode mode) {
        gamePlayMode = mode.ordinal();
        saveToLocal();
    }

    /**
     * Customization listeners run before the save. The achievement manager is told last and sees
     * the new index.
     */
    public void setCustomizationCardBackIndex(int backIndex) {
        this.customizationCardBackIndex = backIndex;

        for (Object customizationListener : this.customizationListeners) {
            OnSettingChangeListener listener = (OnSettingChangeListener) customizationListener;
            listener.onSettingChange(SettingOption.Customization);
        }

        this.saveToLocal();
        GoogleAchievementManager.getInstance().onSkinChanged();
    }

    public void setCustomizationCardFrontIndex(int frontIndex) {
        int lastIndex = this.customizationCardFrontIndex;
        this.customizationCardFrontIndex = frontIndex;
        // Drawables are reloaded only when the index really changes, and before listeners run, so
        // listeners find the new card fronts loaded.
        if (lastIndex != frontIndex) {
            ResourceManager.getInstance().reloadCardFrontDrawables();
        }

        for (Object customizationListener : this.customizationListeners) {
            OnSettingChangeListener listener = (OnSettingChangeListener) customizationListener;
            listener.onSettingChange(SettingOption.Customization);
        }

        this.saveToLocal();
        GoogleAchievementManager.getInstance().onSkinChanged();
    }

    public void setCustomizationTableIndex(int tableIndex) {
        this.customizationTableIndex = tableIndex;

        for (Object customizationListener : this.customizationListeners) {
            OnSettingChangeListener listener = (OnSettingChangeListener) customizationListener;
            listener.onSettingChange(SettingOption.Customization);
        }

        this.saveToLocal();
        GoogleAchievementManager.getInstance().onSkinChanged();
    }

    /**
     * Saves before notifying, so a listener that throws leaves the value already persisted.
     */
    public void setDraw(KlondikeCustomizeSetting.DrawNumberOption option) {
        this.drawNumberOption = option;
        this.saveToLocal();

        for (Object drawNumberListener : this.drawNumberListeners) {
            OnSettingChangeListener listener = (OnSettingChangeListener) drawNumberListener;
            listener.onSettingChange(SettingOption.DrawNumber);
        }

        AnalyticsManager.getInstance().logSettingChanged("draw", option.name());
    }

    /**
     * Notifies before saving, as setAutoComplete does, so a listener that throws stops the save.
     */
    public void setHandedness(boolean right) {
        this.handedness = right;

        for (Object handednessListener : this.handednessListeners) {
            OnSettingChangeListener listener = (OnSettingChangeListener) handednessListener;
            listener.onSettingChange(SettingOption.Handedness);
        }

        this.saveToLocal();

        AnalyticsManager.getInstance().logSettingChanged("handedness", right ? "right_handed" : "left_handed");
    }

    public void setOrientationOption(OrientationOption option) {
        this.orientationOption = option;
        this.saveToLocal();

        for (Object orientationListener : this.orientationListeners) {
            OnSettingChangeListener listener = (OnSettingChangeListener) orientationListener;
            listener.onSettingChange(SettingOption.Orientation);
        }

        AnalyticsManager.getInstance().logOrientationChange(option.name(), "settings_screen");
    }

    /**
     * SoundManager.enable runs before listeners. If sound preloading failed, SoundManager stays
     * disabled even though this setting is true.
     */
    public void setSound(boolean soundOn) {
        this.sound = soundOn;
        this.saveToLocal();
        SoundManager.enable(sound);

        for (Object soundListener : this.soundListeners) {
            OnSettingChangeListener listener = (OnSettingChangeListener) soundListener;
            listener.onSettingChange(SettingOption.Sound);
        }

        AnalyticsManager.getInstance().logSettingChanged("sound", soundOn ? "on" : "off");
    }

    /**
     * No listener list exists for spider suit, so this only saves and logs.
     */
    public void setSpiderSuit(SpiderCustomizeSetting.SpiderNumberOfSuit option) {
        this.spiderSuit = option;
        this.saveToLocal();
        AnalyticsManager.getInstance().logSettingChanged("spiderSuit", option.name());
    }

    /**
     * A non-static inner class, so each entry holds a reference to its SettingManager. Entries are
     * built from config rows in getProfileAvatarSets.
     */
    public class ProfileAvatarSet implements IdObject {
        private boolean available;
        private int id;
        private int sortingOrder;
        private int unlockLevel;

        /**
         * The name is the fixed prefix plus the id: id 3 gives "profile_popup_image_3".
         */
        public String getDrawableName() {
            return "profile_popup_image_" + this.id;
        }

        @Override
        public int getId() {
            return this.id;
        }

        /**
         * Returned boxed so the comparator can call compareTo on it.
         */
        public Integer getSortingOrder() {
            return this.sortingOrder;
        }

        public int getUnlockLevel() {
            return this.unlockLevel;
        }

        public boolean isAvailable() {
            return this.available;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSortingOrder(int order) {
            this.sortingOrder = order;
        }

        public void setUnlockLevel(int unlockLevel) {
            this.unlockLevel = unlockLevel;
        }
    }

    /**
     * Orders avatars by ascending sortingOrder. The raw Comparator casts its arguments, so
     * anything that is not a ProfileAvatarSet throws ClassCastException, and a null slot from
     * getProfileAvatarSets throws NullPointerException.
     */
    static public class ProfileAvatarSetComparator implements Comparator {
        public int compare(Object obj1, Object obj2) {
            return ((ProfileAvatarSet) obj1).getSortingOrder().compareTo(((ProfileAvatarSet) obj2).getSortingOrder());
        }
    }
}
