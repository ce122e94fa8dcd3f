/*
 * Parses the raw XML resource gi_settings with a SAX reader whose content handler is a
 * SettingsHandler, then asks that handler to apply what it collected. The constructor wires
 * factory, parser, reader and handler once, and loadSettings reuses them.
 */
package com.solsatra.android.installer.utils;

import android.content.Context;

import com.solsatra.android.ANMP.GloftD6HM.R;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SettingsParser
{
    private SAXParserFactory factory;
    private SAXParser parser;
    private XMLReader reader;
    private SettingsHandler handler;
    
    public SettingsParser()
    {
        try
        {
            factory = SAXParserFactory.newInstance();
            parser = factory.newSAXParser();
            reader = parser.getXMLReader();
            handler = new SettingsHandler();
            reader.setContentHandler(handler);
        }
        catch (Exception e) {}
    }
    
    private void parseSource(InputSource is)
    {
        try
        {
            // Parse errors are swallowed here, so loadSettings still closes the stream and calls
            // applySettings with whatever the handler gathered before the failure.
            reader.parse(is);
        }
        catch (Exception e) {}
    }
    
    public void loadSettings(Context context)
    {
        try
        {
            InputStream settings = context.getResources().openRawResource(R.raw.gi_settings);
            parseSource(new InputSource(settings));
            settings.close();
            handler.applySettings();
        }
        catch (Exception e) {}
    }
}
