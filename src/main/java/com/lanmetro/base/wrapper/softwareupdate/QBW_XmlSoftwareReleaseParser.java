/*
 * Parses a software-release XML document with SAX, looking for the entry whose application name
 * and platform name match the values set on this handler, and checks whether that entry offers a
 * version newer than the stored current version. Callers set the application name, platform name
 * and current version before parsing, through the setters or the XmlSoftwareReleaseParser methods.
 * Text is gathered in a buffer between element events, and endElement uses it to update the match
 * flags, record the release version and build number, and add download URLs. Results go into the
 * static data object, which a docRoot start tag creates and getXMLData returns, so it is shared by
 * all instances and replaced on every parse.
 */
package com.lanmetro.base.wrapper.softwareupdate;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class QBW_XmlSoftwareReleaseParser extends DefaultHandler {

    /**
     * Shared by every instance and stays null until a docRoot element starts; endElement does
     * nothing while it is null.
     */
    public static QBW_XmlSoftwareReleaseResult data;

    public static String TAG_NAME_APPLICATION = "application";
    public static String TAG_NAME_APPLICATIONNAME = "applicationName";
    public static String TAG_NAME_PLATFORM = "platform";
    public static String TAG_NAME_PLATFORMNAME = "platformName";
    public static String TAG_NAME_SOFTWARE = "software";
    public static String TAG_NAME_VERSION = "version";
    public static String TAG_NAME_BUILDNUMBER = "buildNumber";
    public static String TAG_NAME_DOWNLOADURL = "downloadURL";

    String mApplicationName = "";
    String mPlatformName = "";
    String oriVersion = "";
    String oriBuildNumber = "";
    String newVersion = "";
    String newBuildNumber = "";

    String elementValue = null;
    /**
     * Holds the text of the element being read; startElement empties it, so at an end tag it
     * contains only the text that came after the most recent start tag.
     */
    StringBuffer sb = new StringBuffer();

    boolean inApplication = false;
    boolean inPlatform = false;
    boolean inSoftware = false;

    /**
     * These flags carry state across sibling elements: applicationName sets the application match
     * and platformName sets the platform match, and both must hold when buildNumber ends.
     */
    boolean isApplicationNameMatch = false;
    boolean isPlatformNameMatch = false;
    boolean hasNewVersion = false;

    public static QBW_XmlSoftwareReleaseResult getXMLData() {
        return data;
    }

    public String getmApplicationName() {
        return mApplicationName;
    }

    public void setmApplicationName(String mApplicationName) {
        this.mApplicationName = mApplicationName;
    }

    public String getmPlatformName() {
        return mPlatformName;
    }

    public void setmPlatformName(String mPlatformName) {
        this.mPlatformName = mPlatformName;
    }

    public String getOriVersion() {
        return oriVersion;
    }

    public void setOriVersion(String oriVersion) {
        this.oriVersion = oriVersion;
    }

    /**
     * Initialize xml softwareRelease parser; ignored when applicationName is null.
     *
     * @param applicationName application name
     * @param platformName    platform name
     * @param version         version
     */
    public void XmlSoftwareReleaseParser(String applicationName, String platformName, String version) {
        if (applicationName != null) {
            this.mApplicationName = applicationName;
            this.mPlatformName = platformName;
            this.oriVersion = version;
        }
    }

    /**
     * Initialize xml softwareRelease parser; ignored when buildNumber is null.
     *
     * @param applicationName application name
     * @param platformName    platform name
     * @param version         version
     * @param buildNumber     build number
     */
    public void XmlSoftwareReleaseParser(String applicationName, String platformName, String version, String buildNumber) {
        // The build number itself is not stored; it only has to be non-null for the other three
        // values to be applied.
        if (buildNumber != null) {
            XmlSoftwareReleaseParser(applicationName, platformName, version);
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

        // Clearing at each start tag keeps a child element's text from running into the text read
        // for its parent.
        sb.delete(0, sb.length());

        // A docRoot start tag begins a new result and drops the one from any earlier parse.
        if (localName.equalsIgnoreCase("docRoot")) {
            data = new QBW_XmlSoftwareReleaseResult();
        } else if (localName.equalsIgnoreCase(TAG_NAME_APPLICATION)) {
            inApplication = true;
        } else if (localName.equalsIgnoreCase(TAG_NAME_PLATFORM)) {
            // A platform only counts inside an application whose name has already matched, so
            // applicationName must come before platform in the XML.
            if (inApplication && isApplicationNameMatch) {
                inPlatform = true;
            }
        } else if (localName.equals(TAG_NAME_SOFTWARE)) {
            if (inApplication && isApplicationNameMatch && isPlatformNameMatch) {
                inSoftware = true;
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (data != null) {
            elementValue = sb.toString();
            if (localName.equalsIgnoreCase(TAG_NAME_APPLICATION)) {
                inApplication = false;

            } else if (localName.equals(TAG_NAME_PLATFORM)) {
                inPlatform = false;
                // Resetting here means a platformName match applies only within the platform
                // element that contains it.
                isPlatformNameMatch = false;
            } else if (localName.equals(TAG_NAME_SOFTWARE)) {
                inSoftware = false;
                hasNewVersion = false;
            } else if (localName.equals(TAG_NAME_APPLICATIONNAME)) {
                // The flag is recomputed at each applicationName, case-insensitively, so a later
                // name that does not match clears an earlier match.
                isApplicationNameMatch = false;
                if (elementValue.equalsIgnoreCase(mApplicationName)) {
                    isApplicationNameMatch = true;
                }
            } else if (localName.equals(TAG_NAME_PLATFORMNAME)) {
                if (elementValue.equalsIgnoreCase(mPlatformName)) {
                    isPlatformNameMatch = true;
                }
            } else if (localName.equals(TAG_NAME_VERSION)) {
                newVersion = elementValue;
            } else if (localName.equals(TAG_NAME_BUILDNUMBER)) {
                newBuildNumber = elementValue;
                // The release check runs when buildNumber ends, so version must come before
                // buildNumber for newVersion to hold this entry's value; otherwise it still holds
                // the value from an earlier version element.
                if (isPlatformNameMatch && isApplicationNameMatch) {
                    if (newVersion != null && newVersion.length() > 0) {
                        if (newBuildNumber != null && newBuildNumber.length() > 0) {
                            if (oriVersion != null && oriVersion.length() > 0) {
                                String newVersionTemp = newVersion + "." + newBuildNumber;
                                // Only the version strings are compared, and the build number is
                                // recorded without being compared; for example new 2.1.0 against
                                // current 2.0.9 gives true, and both the version and the build
                                // number go into data.
                                if (compareVersion(newVersion, oriVersion)) {
                                    hasNewVersion = true;
                                    data.setHasNewVersion(true);

                                    data.setNewVersion(newVersion);
                                    data.setNewBuildNumber(newBuildNumber);
                                }
                            }
                        }
                    }
                }
            } else if (localName.equals(TAG_NAME_DOWNLOADURL)) {
                // URLs are collected only after a newer version was found in the current software
                // element, because hasNewVersion is cleared when software ends; empty values are
                // skipped.
                if (hasNewVersion) {
                    if (elementValue != null && elementValue.length() > 0) {
                        data.addDownloadUrl(elementValue);
                    }
                }
            }
            elementValue = "";
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one element's text in several chunks, so each chunk is appended rather
        // than assigned.
        sb.append(ch, start, length);
    }

    public static boolean compareVersion(String newVersion, String oriVersion) {
        if (newVersion == null || oriVersion == null) {
            return false;
        }

        String[] newVer = newVersion.split("\\.");
        String[] oriVer = oriVersion.split("\\.");

        if (Integer.parseInt(newVer[0]) > Integer.parseInt(oriVer[0])) {
            return true;
        } else if (Integer.parseInt(newVer[0]) == Integer.parseInt(oriVer[0])) {
            if (Integer.parseInt(newVer[1]) > Integer.parseInt(oriVer[1])) {
                return true;
            } else if (Integer.parseInt(newVer[1]) == Integer.parseInt(oriVer[1])) {
                if (Integer.parseInt(newVer[2]) > Integer.parseInt(oriVer[2])) {
                    return true;
                }
            }
        }

        return false;
    }
}
