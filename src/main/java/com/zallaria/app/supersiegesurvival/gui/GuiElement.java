/*
 * Loads the sprites and sounds that the game's gui elements draw and play, keeps them in static
 * fields, and maps country names to flag sprites. initialiseResources opens the menus atlas and
 * then the flags atlas, cuts each sprite from them, loads each sound from the Audio folder, and
 * sets resourcesInitialised only at the end. deInitialiseResources drops those references and
 * empties the flag table. Subclasses read the protected statics directly while drawing, so each
 * later initialise call refills what a deinitialise call emptied. getFlagSprite looks flags up by
 * name.
 */
package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.Gdx;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.KEGuiElement;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.KESound;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.TextureAtlasManager;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Base of the game's gui elements. Sprites and sounds are static and shared by all instances, so
 * initialiseResources() must have run before any element is created.
 */
public class GuiElement extends KEGuiElement {
	/**
	 * Tag for the Gdx log and error messages written by the two resource methods.
	 */
	private static final String TAG = GuiElement.class.getName();
	/**
	 * Set only as the last step of initialiseResources, so if a load throws partway through, the
	 * flag stays false.
	 */
	private static boolean resourcesInitialised = false;

	/**
	 * These counts size the arrays and bound the loops that name resources by index from 0 to N-1;
	 * changing one needs matching atlas regions or audio files.
	 */
	protected static final int CORPORAL_FRAMES = 10;
	protected static final int CORPORAL_WORDS = 5;
	/**
	 * With 4, the progress frames are the regions "sync.anim.progress0" to "sync.anim.progress3".
	 */
	protected static final int SYNC_ANIM_PROGRESS_FRAMES = 4;
	protected static final int CORPORAL_RECORD_COMMENTS = 2;
	protected static final int CORPORAL_NO_RECORD_COMMENTS = 3;
	protected static final int CORPORAL_LAUGHS = 3;

	/**
	 * The countries of the flag picker, in the order it lists them. Each name is also the region
	 * name of its flag in the flags atlas.
	 */
	public static final List<String> flagsList = Arrays.asList(
		"Argentina", "Australia", "Austria", "Belgium", "Brazil", "Bulgaria",
		"Canada", "Chile", "China", "Croatia", "Czech Republic", "Denmark",
		"Egypt", "Estonia", "Finland", "France", "Germany", "Greece",
		"Hungary", "India", "Indonesia", "Ireland", "Israel", "Italy",
		"Japan", "Mexico", "Netherlands", "New Zealand", "Norway", "Poland",
		"Portugal", "Romania", "Russia", "Serbia", "Slovakia", "Slovenia",
		"South Africa", "South Korea", "Spain", "Sweden", "Switzerland", "Turkey",
		"Ukraine", "United Kingdom", "United States"
	);

	/**
	 * Keyed by the names in flagsList; initialiseResources fills it and deInitialiseResources
	 * empties it, while the map object itself is never replaced.
	 */
	protected static Hashtable<String, KESprite> keSpriteFlags = new Hashtable<String, KESprite>();
	/**
	 * Fallback returned by getFlagSprite for any name that has no entry in the table.
	 */
	protected static KESprite keSpriteFlagUndefined = null;
	protected static KESprite keSpriteFlagsBackground = null;

	protected static KESprite keSpriteGuiElementFrameHorizontal = null;
	protected static KESprite keSpriteGuiElementFrameVertical = null;

	protected static KESprite keSpriteSettingsButton = null;
	protected static KESprite keSpriteMenuButton = null;
	protected static KESprite keSpriteRefreshButton = null;
	protected static KESprite keSpriteBackButton = null;
	protected static KESprite keSpriteSkipButton = null;
	protected static KESprite keSpriteYesButton = null;
	protected static KESprite keSpriteNoButton = null;
	protected static KESprite keSpriteHelpButton = null;

	protected static KESprite keSpriteSettingsSoundOn = null;
	protected static KESprite keSpriteSettingsSoundOff = null;
	protected static KESprite keSpriteSettingsVibrationOn = null;
	protected static KESprite keSpriteSettingsVibrationOff = null;
	protected static KESprite keSpriteSettingsSyncOn = null;
	protected static KESprite keSpriteSettingsSyncOff = null;

	protected static KESprite keSpriteWorldIcon = null;
	protected static KESprite keSpriteSigmaIcon = null;
	protected static KESprite keSpriteSyncIcon = null;
	protected static KESprite keSpriteSyncAnimFailed = null;
	/**
	 * Unlike the sound arrays, the sprite arrays are created once when the class loads; the two
	 * resource methods only replace or null their entries.
	 */
	protected static KESprite[] keSpriteSyncAnimProgress = new KESprite[SYNC_ANIM_PROGRESS_FRAMES];

	protected static KESprite keSpriteLevelDesertIcon = null;
	protected static KESprite keSpriteLevelCoastIcon = null;
	protected static KESprite keSpriteLevelWinterIcon = null;

	protected static KESprite keSpriteHealthBar = null;
	protected static KESprite keSpriteBlood = null;

	protected static KESprite keSpriteBubbleBackground = null;
	protected static KESprite keSpriteBubbleDoubleKill = null;
	protected static KESprite keSpriteBubbleMultiKill = null;
	protected static KESprite keSpriteBubbleButcherCombo = null;
	protected static KESprite keSpriteBubbleDoubleGatling = null;
	protected static KESprite keSpriteBubbleDoubleMortar = null;
	protected static KESprite keSpriteBubbleScore50 = null;
	protected static KESprite keSpriteBubbleScore100 = null;
	protected static KESprite keSpriteBubbleScore200 = null;
	protected static KESprite keSpriteBubbleScore500 = null;
	protected static KESprite keSpriteBubbleScore1000 = null;
	protected static KESprite keSpriteBubbleScore2000 = null;
	protected static KESprite keSpriteBubbleScore5000 = null;

	protected static KESprite[] keSpriteCorporal = new KESprite[CORPORAL_FRAMES];
	protected static KESprite[] keSpriteCorporalWord = new KESprite[CORPORAL_WORDS];

	protected static KESprite keSpriteKeyboard = null;
	protected static KESprite keSpriteKeyboardKey = null;

	protected static KESound keSoundGuiTap = null;
	protected static KESound keSoundHealthCharging = null;
	protected static KESound keSoundKeyPress = null;
	/**
	 * The sound arrays stay null until initialiseResources creates them, so reading their length
	 * earlier throws a NullPointerException.
	 */
	protected static KESound[] keSoundCorporalRecordComment = null;
	protected static KESound[] keSoundCorporalNoRecordComment = null;
	protected static KESound[] keSoundCorporalLaugh = null;

	//--------------------------------------------------------------------------------------------
	public static void initialiseResources() {
		// A second call is allowed: it first clears the earlier references and then loads
		// everything again.
		if (resourcesInitialised) {
			Gdx.app.log(TAG, "initialiseResources(): Resources already initialised, deiniting first");
			deInitialiseResources();
		}

		// Every sprite up to the flags is cut from this one menus atlas, which is opened before
		// the first createKESprite call on it.
		String atlasFileName = "TexturePacks/Menus/pack";
		TextureAtlasManager.openTextureAtlas(atlasFileName);

		// Pivots: (0, 100) draws from the bottom-left corner, (0, 0) hangs from the top-left one,
		// (50, 50) is centred.
		keSpriteGuiElementFrameHorizontal = TextureAtlasManager.createKESprite(atlasFileName, "gui.frame.horizontal", 0, 100);
		keSpriteGuiElementFrameVertical = TextureAtlasManager.createKESprite(atlasFileName, "gui.frame.vertical", 0, 100);

		keSpriteSettingsButton = TextureAtlasManager.createKESprite(atlasFileName, "button.settings", 0, 100);
		keSpriteMenuButton = TextureAtlasManager.createKESprite(atlasFileName, "button.menu", 0, 100);
		keSpriteRefreshButton = TextureAtlasManager.createKESprite(atlasFileName, "button.refresh", 0, 100);
		keSpriteBackButton = TextureAtlasManager.createKESprite(atlasFileName, "button.back", 0, 100);
		keSpriteSkipButton = TextureAtlasManager.createKESprite(atlasFileName, "button.skip", 0, 100);
		keSpriteYesButton = TextureAtlasManager.createKESprite(atlasFileName, "button.yes", 0, 100);
		keSpriteNoButton = TextureAtlasManager.createKESprite(atlasFileName, "button.no", 0, 100);
		keSpriteHelpButton = TextureAtlasManager.createKESprite(atlasFileName, "button.help", 0, 100);

		keSpriteSettingsSoundOn = TextureAtlasManager.createKESprite(atlasFileName, "settings.sound.on", 0, 100);
		keSpriteSettingsSoundOff = TextureAtlasManager.createKESprite(atlasFileName, "settings.sound.off", 0, 100);
		keSpriteSettingsVibrationOn = TextureAtlasManager.createKESprite(atlasFileName, "settings.vibration.on", 0, 100);
		keSpriteSettingsVibrationOff = TextureAtlasManager.createKESprite(atlasFileName, "settings.vibration.off", 0, 100);
		keSpriteSettingsSyncOn = TextureAtlasManager.createKESprite(atlasFileName, "settings.sync.on", 0, 100);
		keSpriteSettingsSyncOff = TextureAtlasManager.createKESprite(atlasFileName, "settings.sync.off", 0, 100);

		keSpriteWorldIcon = TextureAtlasManager.createKESprite(atlasFileName, "icon.world", 0, 100);
		keSpriteSigmaIcon = TextureAtlasManager.createKESprite(atlasFileName, "icon.sigma", 0, 100);
		keSpriteSyncIcon = TextureAtlasManager.createKESprite(atlasFileName, "icon.sync", 0, 100);
		keSpriteSyncAnimFailed = TextureAtlasManager.createKESprite(atlasFileName, "sync.anim.failed", 0, 100);
		// The loop bound and the array length both come from SYNC_ANIM_PROGRESS_FRAMES, so they
		// cannot disagree.
		for (int i = 0; i < SYNC_ANIM_PROGRESS_FRAMES; i++) {
			keSpriteSyncAnimProgress[i] = TextureAtlasManager.createKESprite(atlasFileName, "sync.anim.progress" + i, 0, 100);
		}

		keSpriteLevelDesertIcon = TextureAtlasManager.createKESprite(atlasFileName, "level.desert.icon", 0, 100);
		keSpriteLevelCoastIcon = TextureAtlasManager.createKESprite(atlasFileName, "level.coast.icon", 0, 100);
		keSpriteLevelWinterIcon = TextureAtlasManager.createKESprite(atlasFileName, "level.winter.icon", 0, 100);

		// The health bar and blood hang from their top-left corner, unlike the buttons and icons
		// above.
		keSpriteHealthBar = TextureAtlasManager.createKESprite(atlasFileName, "health.bar", 0, 0);
		keSpriteBlood = TextureAtlasManager.createKESprite(atlasFileName, "blood", 0, 0);

		keSpriteBubbleBackground = TextureAtlasManager.createKESprite(atlasFileName, "bubble.background", 50, 50);
		keSpriteBubbleDoubleKill = TextureAtlasManager.createKESprite(atlasFileName, "bubble.double.kill", 50, 50);
		keSpriteBubbleMultiKill = TextureAtlasManager.createKESprite(atlasFileName, "bubble.multi.kill", 50, 50);
		keSpriteBubbleButcherCombo = TextureAtlasManager.createKESprite(atlasFileName, "bubble.butcher.combo", 50, 50);
		keSpriteBubbleDoubleGatling = TextureAtlasManager.createKESprite(atlasFileName, "bubble.double.gatling", 50, 50);
		keSpriteBubbleDoubleMortar = TextureAtlasManager.createKESprite(atlasFileName, "bubble.double.mortar", 50, 50);
		keSpriteBubbleScore50 = TextureAtlasManager.createKESprite(atlasFileName, "bubble.score.50", 50, 50);
		keSpriteBubbleScore100 = TextureAtlasManager.createKESprite(atlasFileName, "bubble.score.100", 50, 50);
		keSpriteBubbleScore200 = TextureAtlasManager.createKESprite(atlasFileName, "bubble.score.200", 50, 50);
		keSpriteBubbleScore500 = TextureAtlasManager.createKESprite(atlasFileName, "bubble.score.500", 50, 50);
		keSpriteBubbleScore1000 = TextureAtlasManager.createKESprite(atlasFileName, "bubble.score.1000", 50, 50);
		keSpriteBubbleScore2000 = TextureAtlasManager.createKESprite(atlasFileName, "bubble.score.2000", 50, 50);
		keSpriteBubbleScore5000 = TextureAtlasManager.createKESprite(atlasFileName, "bubble.score.5000", 50, 50);

		// With CORPORAL_FRAMES 10, this reads regions "corporal0" to "corporal9", all pivoted at
		// the bottom-left.
		for (int i = 0; i < CORPORAL_FRAMES; i++) {
			keSpriteCorporal[i] = TextureAtlasManager.createKESprite(atlasFileName, "corporal" + i, 0, 100);
		}
		// The 5 word sprites "corporal.word0" to "corporal.word4" are centred, like the bubbles.
		for (int i = 0; i < CORPORAL_WORDS; i++) {
			keSpriteCorporalWord[i] = TextureAtlasManager.createKESprite(atlasFileName, "corporal.word" + i, 50, 50);
		}

		keSpriteKeyboard = TextureAtlasManager.createKESprite(atlasFileName, "keyboard", 0, 100);
		// The key sprite hangs from its top-left corner, while the keyboard under it is pivoted at
		// the bottom-left.
		keSpriteKeyboardKey = TextureAtlasManager.createKESprite(atlasFileName, "keyboard.key", 0, 0);
		keSpriteFlagsBackground = TextureAtlasManager.createKESprite(atlasFileName, "flags.background", 0, 100);

		// Flags come from their own atlas, which is opened before any flag sprite is created from
		// it.
		String flagsAtlasFileName = "TexturePacks/Flags/pack";
		TextureAtlasManager.openTextureAtlas(flagsAtlasFileName);

		// The undefined flag is looked up by Player's name for it, not by any entry of flagsList.
		keSpriteFlagUndefined = TextureAtlasManager.createKESprite(flagsAtlasFileName, Player.UNDEFINED_FLAG_STRING, 0, 100);
		// Puts one entry in the table for each of the 45 names. A repeated name would just
		// overwrite its earlier entry.
		for (String flagName : flagsList) {
			keSpriteFlags.put(flagName, TextureAtlasManager.createKESprite(flagsAtlasFileName, flagName, 0, 100));
		}

		// Gdx.files.internal resolves these paths against the application's bundled assets.
		keSoundGuiTap = KESound.createKESound(Gdx.files.internal("Audio/gui.tap.ogg"));
		keSoundHealthCharging = KESound.createKESound(Gdx.files.internal("Audio/health.charging.ogg"));
		keSoundKeyPress = KESound.createKESound(Gdx.files.internal("Audio/key.press.ogg"));

		// Comment and laugh files are 0-based, like target.hit.0.ogg.
		keSoundCorporalRecordComment = new KESound[CORPORAL_RECORD_COMMENTS];
		// With CORPORAL_RECORD_COMMENTS 2, this loads corporal.record.0.ogg and
		// corporal.record.1.ogg.
		for (int i = 0; i < CORPORAL_RECORD_COMMENTS; i++) {
			keSoundCorporalRecordComment[i] = KESound.createKESound(Gdx.files.internal("Audio/corporal.record." + i + ".ogg"));
		}
		keSoundCorporalNoRecordComment = new KESound[CORPORAL_NO_RECORD_COMMENTS];
		for (int i = 0; i < CORPORAL_NO_RECORD_COMMENTS; i++) {
			keSoundCorporalNoRecordComment[i] = KESound.createKESound(Gdx.files.internal("Audio/corporal.norecord." + i + ".ogg"));
		}
		keSoundCorporalLaugh = new KESound[CORPORAL_LAUGHS];
		for (int i = 0; i < CORPORAL_LAUGHS; i++) {
			keSoundCorporalLaugh[i] = KESound.createKESound(Gdx.files.internal("Audio/corporal.laugh." + i + ".ogg"));
		}

		// Set last, so the flag is true only after every load above has returned.
		resourcesInitialised = true;
	}

	//--------------------------------------------------------------------------------------------
	public static void deInitialiseResources() {
		// It only logs here and still runs every step below, so calling it while not initialised
		// is harmless.
		if (!resourcesInitialised) {
			Gdx.app.error(TAG, "deInitialiseResources(): Resources not initialised");
		}

		// Only the references are dropped; the atlases stay open, as in Entity and Entity2d.
		keSpriteFlags.clear();
		keSpriteFlagUndefined = null;
		keSpriteFlagsBackground = null;

		keSpriteGuiElementFrameHorizontal = null;
		keSpriteGuiElementFrameVertical = null;

		keSpriteSettingsButton = null;
		keSpriteMenuButton = null;
		keSpriteRefreshButton = null;
		keSpriteBackButton = null;
		keSpriteSkipButton = null;
		keSpriteYesButton = null;
		keSpriteNoButton = null;
		keSpriteHelpButton = null;

		keSpriteSettingsSoundOn = null;
		keSpriteSettingsSoundOff = null;
		keSpriteSettingsVibrationOn = null;
		keSpriteSettingsVibrationOff = null;
		keSpriteSettingsSyncOn = null;
		keSpriteSettingsSyncOff = null;

		keSpriteWorldIcon = null;
		keSpriteSigmaIcon = null;
		keSpriteSyncIcon = null;
		keSpriteSyncAnimFailed = null;
		// The array is kept and only its slots are cleared; the next initialiseResources fills
		// them again.
		for (int i = 0; i < SYNC_ANIM_PROGRESS_FRAMES; i++) {
			keSpriteSyncAnimProgress[i] = null;
		}

		keSpriteLevelDesertIcon = null;
		keSpriteLevelCoastIcon = null;
		keSpriteLevelWinterIcon = null;

		keSpriteHealthBar = null;
		keSpriteBlood = null;

		keSpriteBubbleBackground = null;
		keSpriteBubbleDoubleKill = null;
		keSpriteBubbleMultiKill = null;
		keSpriteBubbleButcherCombo = null;
		keSpriteBubbleDoubleGatling = null;
		keSpriteBubbleDoubleMortar = null;
		keSpriteBubbleScore50 = null;
		keSpriteBubbleScore100 = null;
		keSpriteBubbleScore200 = null;
		keSpriteBubbleScore500 = null;
		keSpriteBubbleScore1000 = null;
		keSpriteBubbleScore2000 = null;
		keSpriteBubbleScore5000 = null;

		// The corporal frame and word arrays stay allocated in the same way, with each slot
		// nulled.
		for (int i = 0; i < CORPORAL_FRAMES; i++) {
			keSpriteCorporal[i] = null;
		}
		for (int i = 0; i < CORPORAL_WORDS; i++) {
			keSpriteCorporalWord[i] = null;
		}

		keSpriteKeyboard = null;
		keSpriteKeyboardKey = null;

		keSoundGuiTap = null;
		keSoundHealthCharging = null;
		keSoundKeyPress = null;
		// The sound arrays themselves are dropped, unlike the sprite arrays, and are created again
		// on the next initialise.
		keSoundCorporalRecordComment = null;
		keSoundCorporalNoRecordComment = null;
		keSoundCorporalLaugh = null;

		// Cleared last, so the next initialiseResources call takes the fresh path without
		// deinitialising again.
		resourcesInitialised = false;
	}

	//--------------------------------------------------------------------------------------------
	/**
	 * The flag of a country of flagsList; any other name, such as the undefined flag's own
	 * name, gives the undefined flag.
	 */
	public static KESprite getFlagSprite(String countryName) {
		// Hashtable.get throws a NullPointerException for a null key, so callers must pass a
		// non-null name.
		KESprite flag = keSpriteFlags.get(countryName);
		// For example, "Canada" returns its own sprite and "Atlantis" returns
		// keSpriteFlagUndefined. Before the first initialise, or after a deinitialise, both the
		// table and the fallback are empty, so the result is null.
		return (flag != null) ? flag : keSpriteFlagUndefined;
	}

	//--------------------------------------------------------------------------------------------
	public GuiElement(Canvas canvas, KEGuiLayout layout, float posXInPercent, float posYInPercent, float widthInPercent, float heightInPercent) {
		// Position and size are layout percentages, passed straight to KEGuiElement; no resources
		// are loaded here.
		super(canvas, layout, posXInPercent, posYInPercent, widthInPercent, heightInPercent);
	}
}
