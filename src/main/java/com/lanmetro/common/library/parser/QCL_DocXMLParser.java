package com.lanmetro.common.library.parser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/** Reads an XML reply into a DOM; getTagValue gives the text of the first element of a name. */
public class QCL_DocXMLParser {
    private Document document = null;

    public QCL_DocXMLParser(byte[] xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references stay as their own nodes instead of being replaced by their text.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(new ByteArrayInputStream(xml));
        } catch (Exception e) {
            // A null, empty or malformed reply leaves no document, so every getTagValue call
            // returns "".
            document = null;
        }
    }

    /** The text of the first element named tag (CDATA included), or "" when there is none. */
    public String getTagValue(String tag) {
        if (document == null || tag == null) return "";
        // Matches the name as written in the reply, prefix included, searching the whole tree in
        // document order.
        NodeList nodes = document.getElementsByTagName(tag);
        if (nodes.getLength() == 0) return "";
        String text = nodes.item(0).getTextContent();
        return text == null ? "" : text.trim();
    }
}
