/*
 * Loads the properties resource once in the constructor and copies three keys into a single public
 * Config, including a ForumModule built from ForumModuleId and ForumUrl.
 */
package com.wellaren.context;

import android.content.Context;

import com.wellaren.model.forum.ForumModule;
import com.wellaren.util.ErrorLogger;
import com.yellowbee.craft.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the config shipped with the app in res/raw/app_config.properties: the theme colours and
 * the forum module with its id and URL.
 */
public final class ConfigManager {
	public final Config config = new Config();

	public static final class Config {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
		public ForumModule forumModule;
	}

	public ConfigManager(Context context) {
		Properties properties = new Properties();
		try (InputStream in = context.getResources().openRawResource(R.raw.app_config)) {
			properties.load(in);
		} catch (IOException ex) {
			// A failed read is only logged, leaving the properties empty so every getProperty
			// below returns null.
			ErrorLogger.log(ex);
		}
		config.PrimaryBgColor = properties.getProperty("PrimaryBgColor");
		config.ActionBarBgColor = properties.getProperty("ActionBarBgColor");
		// ForumModuleId must be present and a valid long, or Long.parseLong throws
		// NumberFormatException and construction fails.
		config.forumModule = new ForumModule(Long.parseLong(properties.getProperty("ForumModuleId")), properties.getProperty("ForumUrl"));
	}
}
