package com.belbeza.yaya;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read from the asset app_config.properties: the API base (no trailing "/"),
 * the H5 base and the zoneshare prefix (both ending in "/") and the app type handed to H5 pages.
 */
public class AppConfig {
    private final Properties properties = new Properties();

    public AppConfig(Context context) {
        try (InputStream in = context.getAssets().open("app_config.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("app_config.properties is missing from the assets", e);
        }
    }

    public String getApiBaseUrl() {
        return properties.getProperty("api_base_url");
    }

    public String getH5BaseUrl() {
        return properties.getProperty("h5_base_url");
    }

    public String getZoneshareUrlPrefix() {
        return properties.getProperty("zoneshare_url_prefix");
    }

    public String getAppType() {
        return properties.getProperty("app_type");
    }
}
