package com.lanmetro.common.library.parser;

/**
 * A handler that QCL_SaxXMLParser feeds: each element start with an empty value, each element end
 * with the element's text.
 */
public interface QCL_BaseSaxXMLParser {
    void parserStartElement(String uri, String localName, String qName, String value);

    /**
     * value is the text collected since the last tag, so a parent element gets only the text after
     * its last child.
     */
    void parserEndElement(String uri, String localName, String qName, String value);
}
