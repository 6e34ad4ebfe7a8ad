/*
 * Saves and loads the player's persistent settings and points as a ten-line text file in local
 * storage. sync(true) parses the file into a new PlayerSelfPersistentData and installs it in
 * Player only if the line count, number parsing and checksum all pass. A missing file leaves
 * read_ok true, so the default data of a new PlayerSelfPersistentData is installed. sync(false)
 * writes the current data line by line and ends with a checksum from calcPseudoCrc, which mixes
 * the points, name lengths, the device UUID hash and string hashes.
 */
package com.zallaria.app.supersiegesurvival.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.zallaria.app.supersiegesurvival.player.Player.PlayerSelfPersistentData;
import com.zallaria.ke.Utils;

public class LocalStorageSync {

	private static final String TAG = LocalStorageSync.class.getName();
	
	// Constants.
	///////////////////////////////////////

    protected static final String LOCAL_STORAGE_CFG_FILENAME = "cfg.txt";
    
    // Public methods.
	///////////////////////////////////////
    
    public static void sync(boolean directionFromStorageToMemory) {

        boolean read_ok = true;

        // Missing local storage is only logged; the read or write is still attempted.
        if (!Gdx.files.isLocalStorageAvailable()) {

            Gdx.app.error(TAG, "Local storage not available");
        }

        if ( directionFromStorageToMemory ) {

            PlayerSelfPersistentData data = Player.getInstance().new PlayerSelfPersistentData();

            FileHandle fileHandle = Gdx.files.local(LOCAL_STORAGE_CFG_FILENAME);

            if ( fileHandle.exists() ) {

                try {

                    String content = fileHandle.readString();
                    // Expected lines: header, nickname, country, three point values, three
                    // booleans, checksum; the header line is never checked.
                    String[] partsArray = content.split("\n");

                    if (partsArray.length != 10) {
                        Gdx.app.error(TAG, "Read operation failed. Lines mismatch.");
                        read_ok = false;
                    } else {

                        data.nickName = partsArray[1];
                        data.countryName = partsArray[2];
                        data.points1 = Integer.parseInt(partsArray[3]);
                        data.points2 = Integer.parseInt(partsArray[4]);
                        data.points3 = Integer.parseInt(partsArray[5]);
                        // parseBoolean never throws and yields false for anything but "true" in
                        // any case, so only the integer lines can raise NumberFormatException.
                        data.soundOn = Boolean.parseBoolean(partsArray[6]);
                        data.vibrationOn = Boolean.parseBoolean(partsArray[7]);
                        data.cloudSyncOn = Boolean.parseBoolean(partsArray[8]);

                        int pseudoCrc = Integer.parseInt(partsArray[9]);

                        // The checksum is recomputed from the parsed fields, so editing any stored
                        // value, or reading the file on a device whose UUID differs, fails this
                        // check.
                        if (pseudoCrc != calcPseudoCrc(data)) {

                            Gdx.app.error(TAG, "Read operation failed. Psudo CRC check failed.");
                            read_ok = false;
                        }
                    }

                } catch (GdxRuntimeException e) {

                    Gdx.app.error(TAG, "Read operation failed. GdxRuntimeException exception.");
                    read_ok = false;

                } catch (NumberFormatException e) {

                    Gdx.app.error(TAG, "Read operation failed. Number format exception.");
                    read_ok = false;
                }
            }

            // On any failure Player keeps the data it already holds.
            if (read_ok) {

                Player.getInstance().setPlayerSelfPersistentData(data);
            }

        } else {

            PlayerSelfPersistentData data = Player.getInstance().getPlayerSelfPersistentData();
            FileHandle fileHandle = Gdx.files.local(LOCAL_STORAGE_CFG_FILENAME);

            try {

                // The first write overwrites the file and the rest append; each value is prefixed
                // with a newline, giving exactly ten lines with no trailing newline, which is what
                // the ten-part split expects.
                fileHandle.writeString("SuperSiegeSurvival cfg file", false);
                // A nickname or country containing a newline adds lines, so the next read fails
                // the line count check.
                fileHandle.writeString("\n" + data.nickName, true);
                fileHandle.writeString("\n" + data.countryName, true);
                fileHandle.writeString("\n" + data.points1, true);
                fileHandle.writeString("\n" + data.points2, true);
                fileHandle.writeString("\n" + data.points3, true);
                fileHandle.writeString("\n" + data.soundOn, true);
                fileHandle.writeString("\n" + data.vibrationOn, true);
                fileHandle.writeString("\n" + data.cloudSyncOn, true);
                fileHandle.writeString("\n" + calcPseudoCrc(data), true);

            } catch (GdxRuntimeException e) {

                // A write that fails midway can leave a shorter file, which the next read rejects
                // on line count.
                Gdx.app.error(TAG, "Write operation failed.");
            }

        }

    }

    /**
     * All sums are plain int arithmetic and wrap on overflow, which is the same on write and read.
     * Example: points 2, 3, 4, nickname "ab", country "xyz" give val1 = 3*2*2 - 2*3 + 4 + 2*3 =
     * 16.
     */
    protected static int calcPseudoCrc(PlayerSelfPersistentData data) {

        int val1 = (3 * data.points1 * data.points1) - (2 * data.points2) + (1 * data.points3)
                + (data.nickName.length() * data.countryName.length());

        int val2 = Utils.getUUID().hashCode() + data.nickName.hashCode() + data.countryName.hashCode();

        // For points 2, 3 and 4 the hashed string is "o2o3o4".
        String pointsStr = "o" + data.points1 + "o" + data.points2 + "o" + data.points3;
        int val3 = new String(pointsStr).hashCode();

        int pseudoCrc = Math.abs(val1 + val2 + val3);

        return pseudoCrc;
    }

}
