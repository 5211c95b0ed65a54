/*
 * Parses XML response strings with Android's pull parser, returning one text value or filling a
 * SysInfoReq. Two patterns are used. parseHostName, parseQItem and parseSysInfo remember the most
 * recent TEXT event and act on a matching END_TAG, comparing names without regard to case.
 * parseEnable, parseVersion and parseInstallStatus match a START_TAG by exact name and read its
 * content with nextText. Each call makes its own parser and shares no state, so calls may come in
 * any order. Parse and read exceptions are printed and swallowed, and the method returns whatever
 * it had collected so far.
 */
package com.zendavel.mobile.qnotes3.util;

import android.util.Xml;

import com.zendavel.mobile.qnotes3.model.SysInfoReq;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLUtils {

    /**
     * Returns the text last seen before the final closing hostname tag, or null if there is none.
     * For example, "<r><hostname>nas1</hostname></r>" gives "nas1". text is not cleared at a start
     * tag, so an empty hostname element takes the most recent earlier text event instead, such as
     * whitespace between tags. If several hostname elements appear, the last one wins.
     */
    public static String parseHostName(String xml) {

        String title = null;
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new StringReader(xml));
            int event = pullParser.getEventType();
            String text = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                String tag = pullParser.getName();

                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = pullParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // At END_TAG getName is non-null, so equalsIgnoreCase is safe here.
                        if (tag.equalsIgnoreCase("hostname")) {
                            title = text;
                        }
                        break;
                }
                event = pullParser.next();
            }

            return title;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Only the last ownContent closing tag decides the result, because each one overwrites
     * isOwned. If there is no such tag, or parsing fails before reaching it, the result is false.
     */
    public static boolean parseQItem(String xml) {
        boolean isOwned = false;
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new StringReader(xml));
            int event = pullParser.getEventType();
            String text = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                String tag = pullParser.getName();

                switch (event) {
                    case XmlPullParser.END_TAG:
                        // isOwned is true only when the last text before the closing tag is a
                        // single newline. If no TEXT event has come before the first ownContent
                        // end tag, text is still null and isOwned is set to false.
                        if (tag.equalsIgnoreCase("ownContent")) {
                            if ("\n".equals(text)) {
                                isOwned = true;
                            } else {
                                isOwned = false;
                            }
                        }

                        break;
                    case XmlPullParser.TEXT:
                        text = pullParser.getText();
                        break;

                }

                event = pullParser.next();


            }

            return isOwned;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isOwned;
    }

    /**
     * Returns the content of the last element named exactly "enable", matched case-sensitively, or
     * null if there is none. Element names are only read at START_TAG events.
     */
    public static String parseEnable(String xml) {
        String enable = null;
        XmlPullParser pullParser = Xml.newPullParser();

        try {

            pullParser.setInput(new StringReader(xml));

            int event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {

                String tag = pullParser.getName();

                switch (event) {

                    case XmlPullParser.START_TAG: {
                        tag = pullParser.getName();

                        if (tag != null && tag.equals("enable")) {
                            // nextText reads the element's text and leaves the parser on its
                            // END_TAG, so the following next() moves past the element. It throws
                            // XmlPullParserException if the element contains child elements. That
                            // exception is caught below and the earlier value is kept.
                            enable = pullParser.nextText();
                        }

                        break;
                    }

                }

                event = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return enable;
    }

    /**
     * Same pattern as parseEnable, applied to the last element named exactly "version". The match
     * is at any depth.
     */
    public static String parseVersion(String xml) {
        String version = null;
        XmlPullParser pullParser = Xml.newPullParser();

        try {

            pullParser.setInput(new StringReader(xml));

            int event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {

                String tag = pullParser.getName();

                switch (event) {

                    case XmlPullParser.START_TAG: {
                        tag = pullParser.getName();

                        if (tag != null && tag.equals("version")) {
                            version = pullParser.nextText();
                        }

                        break;
                    }

                }

                event = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Same pattern as parseEnable, but it reads the element named "updateStatus". A missing
     * element gives null.
     */
    public static String parseInstallStatus(String xml) {
        String installStatus = null;
        XmlPullParser pullParser = Xml.newPullParser();

        try {

            pullParser.setInput(new StringReader(xml));

            int event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {

                String tag = pullParser.getName();

                switch (event) {

                    case XmlPullParser.START_TAG: {
                        tag = pullParser.getName();

                        if (tag != null && tag.equals("updateStatus")) {
                            installStatus = pullParser.nextText();
                        }

                        break;
                    }

                }

                event = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return installStatus;
    }

    /**
     * Always returns a new SysInfoReq, even when parsing fails. Fields with no matching element
     * keep whatever SysInfoReq sets by default. Each field is set from the text seen most recently
     * before the matching closing tag, and a repeated tag overwrites the earlier value.
     */
    public static SysInfoReq parseSysInfo(String xml) {
        SysInfoReq entity =new SysInfoReq();
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new StringReader(xml));
            int event = pullParser.getEventType();
            String text = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                String tag = pullParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = pullParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Tag names are compared in lower case
                        switch (tag.toLowerCase()) {
                            case "modelname":
                                entity.setModelName(text);
                                break;
                            case "displaymodelname":
                                entity.setDisplayModelName(text);
                                break;
                            case "cuid":
                                entity.setCuid(text);
                                break;
                            // A version element at any depth is stored as the firmware version.
                            case "version":
                                entity.setFwVersion(text);
                                break;
                        }
                        break;
                }
                event = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
