/*
 * SAX handler whose startElement records the name and value of each setting element in a map while
 * the file is parsed. applySettings, called once parsing is done, copies the known keys into
 * static fields of GameInstaller and EventTracker.
 */
package com.solsatra.android.installer.utils;

import com.solsatra.android.installer.GameInstaller;
import com.solsatra.android.installer.GlotImp.EventTracker;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the name/value pairs of res/raw/gi_settings.xml ({@code <setting name=".." value=".."/>})
 * and applies them to the installer. A setting that is missing keeps its current value.
 */
public class SettingsHandler extends DefaultHandler
{
    private final Map<String, String> values = new HashMap<String, String>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // Without namespace awareness SAX can leave localName empty and give the name only in
        // qName, so both are accepted.
        String element = (localName == null || localName.isEmpty()) ? qName : localName;
        if ("setting".equals(element) && attributes.getValue("name") != null)
        {
            // A later setting with the same name replaces an earlier one. A missing value
            // attribute stores null, which get treats as absent.
            values.put(attributes.getValue("name"), attributes.getValue("value"));
        }
    }

    public void applySettings()
    {
        GameInstaller.dataUrl = get("data_url", GameInstaller.dataUrl);
        GameInstaller.indexName = get("index_name", GameInstaller.indexName);
        GameInstaller.archiveName = get("archive_name", GameInstaller.archiveName);
        // A chunk_size that is not a decimal integer makes parseInt throw NumberFormatException
        // after the three fields above are already set.
        GameInstaller.chunkSize = Integer.parseInt(get("chunk_size", String.valueOf(GameInstaller.chunkSize)));
        EventTracker.trackingUrl = get("tracking_url", EventTracker.trackingUrl);
    }

    /**
     * Falls back to the current value both when the key was never seen and when it was stored with
     * a null value.
     */
    private String get(String name, String current)
    {
        String value = values.get(name);
        return value != null ? value : current;
    }
}
