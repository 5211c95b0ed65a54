/*
 * Parses an XML string once, in the constructor, into a DOM document. Reader methods then query
 * that document by tag name, each taking the first match unless an index is given. Static helpers
 * return to SplashActivity with a server, end the app's process after clearing its notifications,
 * and check file names for emptiness, forbidden characters or a leading dot.
 */
package com.zendavel.mobile.qnotes3.login.common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zendavel.mobile.qnotes3.login.activity.SplashActivity;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CommonFunctions {
    String xmlString;
    DocumentBuilderFactory factory;
    DocumentBuilder db;
    InputSource inStream;
    Document doc;

    public CommonFunctions(String xmlStr) {
        xmlString = xmlStr;

        try {
            factory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations where the parser supports it
            try {
                // Parsers that do not know this feature throw, which is caught so parsing still
                // goes on with the default settings.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            db = factory.newDocumentBuilder();
            inStream = new InputSource();

            inStream.setCharacterStream(new StringReader(xmlStr));
            // Any failure while building or parsing is swallowed and leaves doc null. getTagValue
            // then returns an empty string.
            doc = db.parse(inStream);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public final String getTagValue(String tagName) {
        String tagValue = "";
        if (doc != null) {
            Element e = (Element) doc.getElementsByTagName(tagName).item(0);
            if (e != null) {
                // Only the first matching element's first child is read and trimmed. For <name>
                // abc </name> the result is "abc", and a missing element or one without children
                // gives "".
                if (e.hasChildNodes() && e.getFirstChild().getNodeValue().length() != 0) {
                    tagValue = e.getFirstChild().getNodeValue().trim();
            }
        }
        }
        if (tagValue == null) {
            tagValue = "";
        }
        return tagValue;
    }

    public final String getAttribute(String tagName, String attName) {
        String attValue = "";
        // Reads the first element with this tag and returns the value of the attribute named
        // attName, or "" if no attribute has that name.
        Node e = doc.getElementsByTagName(tagName).item(0);
        NamedNodeMap nnm = e.getAttributes();

        for (int i = 0; i < nnm.getLength(); i++) {
        if (nnm.item(i).getNodeName().equals(attName)) {
        attValue = nnm.item(i).getNodeValue();
        }
        }
        return attValue;
    }

    public final Document getDoc() {
        return doc;
    }

    public final int getXMLNodeCount(String tagName) {
        int nodeCount = 0;
        NodeList nlst = doc.getElementsByTagName(tagName);
        if (nlst != null) {
            nodeCount = nlst.getLength();
        }
        return nodeCount;
    }

    public final String getTagValueByIndex(String tagName, int index) {
        String tagValue = null;
        Node n = null;
        NodeList nlst = doc.getElementsByTagName(tagName);
        if (nlst != null) {
            // An index past the end falls back to the first match: with three <name> elements,
            // index 5 reads the first. No match returns null, a childless element returns "", and
            // the value is not trimmed.
            if (index < nlst.getLength()) {
                n = nlst.item(index);
            } else {
                n = nlst.item(0);
            }
        }
        if (n != null) {
            if (n.getFirstChild() != null) {
                tagValue = n.getFirstChild().getNodeValue();
            } else {
                tagValue = "";
            }
        }
        return tagValue;
    }

    public static void backToLogin(Context context,QCL_Server server) {
        Intent mIntent = new Intent();
        mIntent.setClass(context, SplashActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing SplashActivity in the task
        // so it returns to the top, carrying the server under the "server" extra.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("server", server);
        context.startActivity(mIntent);
    }

    public static void killProcess(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are cleared first because ones the app posted would otherwise stay after
        // its process is killed.
        nm.cancelAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Trim the file name.
     *
     * @param fileName
     * @return String trimmed
     */
    public static String getRefinedFileName(String fileName) {
        return fileName.trim();
    }

    /**
     * Validate file/folder name
     *
     * @param fileName
     * @return boolean
     */
    public static boolean validateFileName(String fileName) {

        // Emptiness is tested on the trimmed name, but the forbidden characters / | \ : ? * < > "
        // are tested on the raw one. So "   " and "a:b" fail, and "notes" passes.
        return !getRefinedFileName(fileName).equals("") && !fileName.contains("/") && !fileName.contains("|") && !fileName.contains("\\")
                && !fileName.contains(":") && !fileName.contains("?") && !fileName.contains("*") && !fileName.contains("<") && !fileName.contains(">") && !fileName.contains("\"") ;

    }
    /**
     * Check if hidden file name.
     *
     * @param fileName
     * @return boolean
     */
    public static boolean isHiddenFileName(String fileName) {
        boolean isHiddenFile = false;
        if (fileName != null && !fileName.isEmpty()) {
            try {
                // Trimming first means " .cfg" counts as hidden, while null or empty input returns
                // false.
                fileName = getRefinedFileName(fileName);
                if (fileName.startsWith(".")) {
                    isHiddenFile = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isHiddenFile;
    }
}
