/*
 * Reads a JSON file in the app's external files directory to get a test address for the software
 * update check. getTestWeb calls readJson, which parses the file with Jackson into JsonTestData,
 * ignoring unknown keys and matching keys regardless of case. writeTestWeb fills in the test
 * values and writeJson saves them pretty-printed. Reads and writes hold one static lock, so across
 * all instances they never run at the same time.
 */
package com.lanmetro.base.wrapper.debugver;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.lanmetro.common.library.sdcard.QCL_File;

import java.io.File;

public class TestSpecificVersion {
    private static final Object locker = new Object();
    private Context mContext;
    private File mJsonTestFile;
    private JsonTestData mJsonTestData;

    @SuppressWarnings("unused")
    private TestSpecificVersion(){
    }

    public TestSpecificVersion(Context context) {
        mContext = context;
        // The file path is fixed at construction; whether the file exists is checked again on each
        // read.
        mJsonTestFile = new File(mContext.getExternalFilesDir(""), "qnaptest.json");
    }

    public boolean isExist() {
        QCL_File jsonFile = new QCL_File(mContext, mJsonTestFile);
        return jsonFile.exists();
    }

    /**
     * @return [0] isTest [1] TestWeb
     */
    public String[] getTestWeb() {
        // Returns null when the file is absent; element 0 is the flag as a decimal string, for
        // example "1".
        if (!readJson()) {
            return null;
        }
        return new String[]{String.valueOf(mJsonTestData.isTestSoftwareUpdateWeb), mJsonTestData.SoftwareUpdateWeb};
    }

    /**
     * Returns false only when the file is missing; a parse failure is printed and leaves
     * mJsonTestData as it was, null on a fresh instance.
     */
    private boolean readJson() {
        synchronized (locker) {
            if (!isExist())
                return false;
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

            try {
                mJsonTestData = objectMapper.readValue(mJsonTestFile, JsonTestData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void writeTestWeb() {
        // With no file present, a fresh JsonTestData replaces whatever was loaded before the flag
        // and address are set.
        if (!readJson()) {
            mJsonTestData = new JsonTestData();
        }
        mJsonTestData.isTestSoftwareUpdateWeb = 1;
        mJsonTestData.SoftwareUpdateWeb = "http://203.0.113.10/SoftwareReleaseSSS.xml";
        writeJson();
    }

    private void writeJson() {
        synchronized (locker) {
            // Overwrites the whole file with the current mJsonTestData under the same lock the
            // reader uses.
            ObjectMapper objectMapper = new ObjectMapper();
            DefaultPrettyPrinter defaultPrettyPrinter = new DefaultPrettyPrinter();
            ObjectWriter objectWriter = objectMapper.writer(defaultPrettyPrinter);
            try {
                objectWriter.writeValue(mJsonTestFile, mJsonTestData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Field visibility ANY lets Jackson read and write the fields directly, so the field names are
     * the JSON keys.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static final class JsonTestData {
        public int isTestSoftwareUpdateWeb;
        public String SoftwareUpdateWeb = "";
    }
}
