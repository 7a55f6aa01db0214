package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YamlConfiguration: reads and writes the values as YAML with SnakeYAML.
 */
public class YamlConfiguration extends FileConfiguration {

    /** Loads the file; a missing or unreadable file gives an empty configuration, as in Bukkit. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                config.load(in);
            } catch (Exception e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    public void load(InputStream in) {
        Object loaded = new Yaml().load(in);
        if (loaded instanceof Map<?, ?> map) {
            // Nested maps stay plain values here instead of becoming sections as they do in
            // Bukkit.
            map.forEach((key, value) -> values.put(String.valueOf(key), value));
        }
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = values.isEmpty() ? "" : new Yaml(options).dump(values);
        // The parent folder must already exist here, whereas Bukkit's save creates missing parent
        // folders first.
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }
}
