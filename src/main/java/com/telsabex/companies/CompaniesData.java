/*
 * Handles the plugin's files on disk: it creates a folder, writes a player's text to a .yml file
 * and copies the bundled language template into the plugin's data folder once. No state is kept
 * between calls, and each method works only on the File or Plugin it is given.
 */
package com.telsabex.companies;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class CompaniesData {
    /**
     * Returns 1 if the folder was absent before the call and 2 if it already existed; mkdir makes
     * only the last path element, so the parent must already exist.
     */
    int createFolders(File playerData) {
        if(!playerData.exists()) {
            playerData.mkdir();
            return 1;
        } else {
            return 2;
        }
    }
    boolean saveToFile(File playerFolder, String player, String content) {
        /**********************************************************************************************
         * Save the content into a .yml file named after the player in the given folder
         *********************************************************************************************/
        BufferedWriter bw = null;
        try {
            // Folder "players" with player "abc" gives players/abc.yml.
            String path = playerFolder + File.separator + player + ".yml";
            File file = new File(path);

            if (!file.exists()) {
                file.createNewFile();
            }

            // FileWriter truncates any existing file, so afterwards it holds only the given
            // content.
            bw = new BufferedWriter(new FileWriter(path));
            bw.write(content);
            bw.close();

        } catch (IOException ex) {
            Logger.getLogger(CompaniesData.class.getName()).log(Level.SEVERE, null, ex);
            // The finally block still runs before this false is returned.
            return false;
        } finally {
            try {
                if (bw != null) {
                    // After a successful close this second close has no effect, but it releases
                    // the writer when write throws.
                    bw.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(CompaniesData.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return true;

    }

    void createLanguageFile(Plugin plugin) {
        File pluginFolder = plugin.getDataFolder();
        File languageFile = new File(pluginFolder + File.separator + "language.yml");
        // mkdir creates only this one level, not missing parents.
        if(!pluginFolder.exists()) {
            // make plugin folder
            Bukkit.getLogger().info("Trying to create plugin folder.");
            try {
                boolean success = pluginFolder.mkdir();
                if (success) {
                    Bukkit.getLogger().info("Sucessfully created plugin folder.");
                }
            } catch (Exception e) {
                Bukkit.getLogger().info("Failed to create plugin folder.");
                Bukkit.getLogger().info(e.getMessage());
            }
        }

        // This is checked again so the copy is skipped when the folder could not be made.
        if (pluginFolder.exists()) {
            // if file doesn't exist, create it
            if (!languageFile.exists()) {
                try {
                    InputStream templateIn = plugin.getResource("language.yml");
                    OutputStream outStream = new FileOutputStream(languageFile);
                    int read = 0;
                    byte[] bytes = new byte[1024];

                    // Copies in chunks of up to 1024 bytes; only the read count is written, since
                    // the last chunk may be short, and -1 marks end of stream.
                    while ((read = templateIn.read(bytes)) != -1) {
                        outStream.write(bytes, 0, read);
                    }

                    templateIn.close();
                    outStream.flush();
                    outStream.close();
                } catch (Exception e) {
                    // A bundled resource that is not found ends up here too, because getResource
                    // then returns null.
                    Bukkit.getLogger().info("error");
                }
            }
        }
    }
}
