/*
 * The parse runs inside the constructor: the String form encodes the text as UTF-8 (null becomes
 * an empty array) and calls the byte form, which builds a namespace-aware SAX reader and forwards
 * each element start and end to the handler. Element text collects in one buffer that is cleared
 * at every start and every end.
 */
package com.lanmetro.common.library.parser;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

/**
 * Parses an XML reply with SAX and hands each element to the given handler; the handler, filled,
 * comes back from getParseData(). A reply that does not parse leaves the handler as far as it got.
 */
public class QCL_SaxXMLParser {
    private static final String TAG = "QCL_SaxXMLParser";
    private final QCL_BaseSaxXMLParser handler;

    public QCL_SaxXMLParser(byte[] xml, QCL_BaseSaxXMLParser handler) {
        this.handler = handler;
        parse(new InputSource(new ByteArrayInputStream(xml)));
    }

    public QCL_SaxXMLParser(String xml, QCL_BaseSaxXMLParser handler) {
        this(xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8), handler);
    }

    /**
     * Returns the very handler passed in, so the caller casts it back to its own type to read what
     * was collected.
     */
    public Object getParseData() {
        return handler;
    }

    private void parse(InputSource source) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
            // Never resolve external entities from a server reply
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            reader.setContentHandler(new DefaultHandler() {
                private final StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // Clearing at each start and each end means a parent's end gets only the text
                    // after its last child: <a>x<b>y</b>z</a> passes "y" for b and "z" for a.
                    text.setLength(0);
                    handler.parserStartElement(uri, localName, qName, "");
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    handler.parserEndElement(uri, localName, qName, text.toString());
                    text.setLength(0);
                }
            });
            reader.parse(source);
        } catch (Exception e) {
            // The error is only logged and the constructor returns normally, so a caller must
            // check the handler's own state to see whether parsing finished.
            Log.e(TAG, "parse failed", e);
        }
    }
}
