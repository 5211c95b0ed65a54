/*
 * SAX handler that turns a QPKG status XML reply into one SYSXmlQpkgStatus. Character data
 * collects in a buffer that is cleared at every start tag, so at an end tag the buffer holds a
 * leaf element's text. Nothing is recorded until a QDocRoot element opens and creates the result
 * object. Field tags fill pending strings, and each closing qItem pushes them into the result,
 * raises its item count and resets them; read the result with getXMLData once parsing ends.
 */
package com.zendavel.mobile.qnotes3.util;

import com.zendavel.mobile.qnotes3.model.SYSXmlQpkgStatus;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SYSXmlQpkgStatusParser extends DefaultHandler {


    private static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_PLATFORM = "platform";
    private static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_NAME = "name";
    private static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_DISPLAY_NAME = "displayName";
    private static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_INSTALL_PATH = "installPath";
    private static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_ENABLE = "enable";
    private static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_INSTALLED = "installed";
    private static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_STATUS = "status";
    private static final String SYSTEM_GET_QPKG_STATUS_RETURNKEY_VERSION = "version";


    String elementValue = null;
    /**
     * Text is appended rather than assigned because SAX may deliver one element's characters in
     * several chunks.
     */
    StringBuffer sb = new StringBuffer();

    /**
     * Values for the qItem being parsed: each stays empty until its tag closes and is reset after
     * every qItem.
     */
    String name = "";
    String displayName = "";
    String installPath = "";
    String enabled = "";
    String installed = "";
    String status = "";
    String version = "";

    public SYSXmlQpkgStatus data = null;

    public SYSXmlQpkgStatus getXMLData() {
        return data;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // 先把缓存清空
        sb.delete(0, sb.length());

        // Tags are matched on localName, which SAX fills in only when the parser is
        // namespace-aware. This check is case-sensitive, while endElement uses equalsIgnoreCase.
        if (localName.equals("QDocRoot")) {
            data = new SYSXmlQpkgStatus();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (data == null) {
            return;
        }
        elementValue = sb.toString();

        if (localName.equalsIgnoreCase(SYSTEM_GET_QPKG_STATUS_RETURNKEY_PLATFORM)) {
            data.setPlatform(elementValue);
        }

        // Example: <qItem><name>A</name><version>2</version></qItem> sets name to A and version to
        // 2 before this point, so the setters get those two values and empty strings for the other
        // five. fillEmptyString then clears them so the next item cannot inherit them.
        if (localName.equalsIgnoreCase("qItem")) {
            data.increaseItemCount();
            data.setName(name);
            data.setDisplayName(displayName);
            data.setInstallPath(installPath);
            data.setEnable(enabled);
            data.setInstalled(installed);
            data.setStatus(status);
            data.setVersion(version);

            fillEmptyString();

        } else if (localName.equalsIgnoreCase(SYSTEM_GET_QPKG_STATUS_RETURNKEY_NAME)) {
            name = elementValue;

        } else if (localName.equalsIgnoreCase(SYSTEM_GET_QPKG_STATUS_RETURNKEY_DISPLAY_NAME)) {
            displayName = elementValue;

        } else if (localName.equalsIgnoreCase(SYSTEM_GET_QPKG_STATUS_RETURNKEY_INSTALL_PATH)) {
            installPath = elementValue;

        } else if (localName.equalsIgnoreCase(SYSTEM_GET_QPKG_STATUS_RETURNKEY_ENABLE)) {
            enabled = elementValue;

        } else if (localName.equalsIgnoreCase(SYSTEM_GET_QPKG_STATUS_RETURNKEY_INSTALLED)) {
            installed = elementValue;

        } else if (localName.equalsIgnoreCase(SYSTEM_GET_QPKG_STATUS_RETURNKEY_STATUS)) {
            status = elementValue;

        } else if (localName.equalsIgnoreCase(SYSTEM_GET_QPKG_STATUS_RETURNKEY_VERSION)) {
            version = elementValue;

        }
        elementValue = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        sb.append(ch, start, length);
    }

    private void fillEmptyString() {
        name = "";
        displayName = "";
        installPath = "";
        enabled = "";
        installed = "";
        status = "";
        version = "";

    }
}
