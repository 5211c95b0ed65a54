/*
 * Parses an XML string into a DOM once, in the constructor, and answers lookups against it: the
 * text of the first or an indexed element with a tag, an attribute of the first such element, and
 * the count of elements with a tag. The getters guard against a document that failed to parse. The
 * static helpers don't use the XML. They return to the app's launcher activity, end the process,
 * validate file names and read a theme dimension.
 */
package com.lanmetro.common.library.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Process;
import android.util.TypedValue;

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

public class QCL_CommonFunctions {

    String xmlString;

    DocumentBuilderFactory factory;

    DocumentBuilder db;

    InputSource inStream;

    Document doc;

    public QCL_CommonFunctions(String sString) {
        xmlString = sString;

        try {
            factory = DocumentBuilderFactory.newInstance();
            // Keep external entities out where the parser supports it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            db = factory.newDocumentBuilder();
            inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(xmlString));
            // If parsing fails the exception is swallowed and doc stays null; the getters cope
            // with that and return their empty results.
            doc = db.parse(inStream);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    public final String getTagValue(String sTag) {
        String sValue = "";

        if (doc != null) {
            // Only the first element with this tag in document order is read, and only its first
            // child node's value, trimmed.
            Element oElement = (Element) doc.getElementsByTagName(sTag).item(0);

            if (oElement != null
                    && oElement.hasChildNodes() != false
                    && oElement.getFirstChild().getNodeValue().length() != 0) {

                sValue = ((Element)oElement).getFirstChild().getNodeValue().trim();
            }
        }

        if (sValue == null) {
            sValue = "";
        }

        return sValue;
    }

    public final String getAttribute(String sElement, String sAttribute) {
        if (doc == null) {
            return "";
        }
        // Only the first element named sElement is examined, so it must exist in the parsed
        // document. The loop compares names exactly and keeps the value of the last match.
        Element oElement = (Element) doc.getElementsByTagName(sElement).item(0);
        NamedNodeMap oNodeMap = oElement.getAttributes();
        String strAttributeName = "";
        String strAttributeValue = "";

        for (int i = 0; i < oNodeMap.getLength(); i++) {
            Node oAttribute = oNodeMap.item(i);
            strAttributeName = oAttribute.getNodeName();

            if (strAttributeName.equals(sAttribute) == true) {
                strAttributeValue = oAttribute.getNodeValue();
            }
        }

        return strAttributeValue;
    }

    public final Document getDoc() {
        return (doc);
    }

    public final int getXMLNodeCount(String sTag) {
        int iLen = 0;

        if (doc == null) {
            return iLen;
        }

        // getElementsByTagName matches at any depth, so nested elements with the same tag are all
        // counted.
        NodeList oNodeList = doc.getElementsByTagName(sTag);

        if (oNodeList != null) {
            iLen = oNodeList.getLength();
        }

        return iLen;
    }

    public final String getTagValueByIndex(String sTag, int iIndex) {
        Node oNode = null;

        if (doc == null) {
            return null;
        }

        NodeList oNodeList = doc.getElementsByTagName(sTag);

        if (oNodeList != null) {
            // an index past the end falls back to the first node
            if (iIndex < oNodeList.getLength()) {
                oNode = oNodeList.item(iIndex);
            } else {
                oNode = oNodeList.item(0);
            }
        }

        // A negative iIndex passes the bound check above, item() returns null and the method
        // returns null. The value returned below is not trimmed, unlike in getTagValue.
        if (oNode != null) {

            if (oNode.getFirstChild() != null) {
                return oNode.getFirstChild().getNodeValue();
            } else {
                return "";
            }
        }

        return null;
    }

    public static void backToLogin(Context context, QCL_Server server) {
        Intent intent = new Intent();
        // The target is the app's launcher activity, its login page; only its component is taken,
        // not the launcher's action and category.
        intent.setComponent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of the
        // launcher activity and delivers this intent to it. No FLAG_ACTIVITY_NEW_TASK is set, so
        // context must be an Activity for startActivity to succeed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("server", server);
        context.startActivity(intent);
    }

    public static void killProcess(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications posted by this app are cancelled before the process ends. killProcess ends
        // the current process, so nothing after it runs.
        notificationManager.cancelAll();
        Process.killProcess(Process.myPid());
    }

    public static String getRefinedFileName(String sFilename) {
        return sFilename.trim();
    }

    public static boolean validateFileName(String sFilename) {
        // A name that is blank after trimming is rejected. The character checks then run on the
        // untrimmed name, so " a.txt " passes while "a:b" and "x*" fail on the nine reserved
        // characters.
        if (getRefinedFileName(sFilename).equals(""))
            return false;
        if (sFilename.contains("/")) return false;
        if (sFilename.contains("|")) return false;
        if (sFilename.contains("\\")) return false;
        if (sFilename.contains(":")) return false;
        if (sFilename.contains("?")) return false;
        if (sFilename.contains("*")) return false;
        if (sFilename.contains("<")) return false;
        if (sFilename.contains(">")) return false;
        if (sFilename.contains("\"")) return false;

        return true;
    }

    public static int getAttributeResInInt(Context context, int attrId) {
        int int_pixel = 0;
        try {
            TypedValue typedvalueattr = new TypedValue();
            context.getTheme().resolveAttribute(attrId, typedvalueattr, true);
            int[] attribute = new int[]{attrId};
            TypedArray array = context.obtainStyledAttributes(typedvalueattr.data, attribute);
            // getDimensionPixelSize gives -1 when the resolved style has no such dimension, and
            // the method returns 0 if any step throws.
            int_pixel = array.getDimensionPixelSize(0, -1);
            array.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return int_pixel;
    }

}
