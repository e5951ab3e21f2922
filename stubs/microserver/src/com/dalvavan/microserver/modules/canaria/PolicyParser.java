/*
 * Stand-in for the embedded microserver framework, which can't be had (see stubs/microserver in the
 * README): the members that the app's modules call, over a loopback HTTP and WebSocket server.
 */
package com.dalvavan.microserver.modules.canaria;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a CORS policy: {@code <cors><host name="api.example.com" origin="https://web.example.com"/></cors>},
 * into host -> origin. A host element without both attributes is an error.
 */
public class PolicyParser {
    public Map<String, String> parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        Map<String, String> origins = new HashMap<>();
        boolean root = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (!root) {
                if (!"cors".equals(parser.getName())) {
                    throw new XmlPullParserException("not a CORS policy: <" + parser.getName() + ">");
                }
                root = true;
            } else if ("host".equals(parser.getName())) {
                String name = parser.getAttributeValue(null, "name");
                String origin = parser.getAttributeValue(null, "origin");
                if (name == null || origin == null) {
                    throw new XmlPullParserException("a host needs a name and an origin");
                }
                origins.put(name, origin);
            }
        }
        if (!root) {
            throw new XmlPullParserException("empty policy");
        }
        return origins;
    }
}
