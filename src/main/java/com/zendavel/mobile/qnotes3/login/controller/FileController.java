/*
 * Static helpers for serialising a DOM document to an XML string and for storing text in two app
 * locations. xmltoStr walks the tree from the root element through the recursive dealNode and
 * sends start tags, attributes, text and end tags to an XmlSerializer. The read/write pair that
 * takes the file name first uses the cache directory and turns slashes in names into dashes. The
 * pair that takes the Context first uses the private files area, so a file can be read back only
 * by the pair that wrote it.
 */
package com.zendavel.mobile.qnotes3.login.controller;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class FileController
{
    /**
     * True only for a read-write mount; a read-only, removed or unmounted card gives false.
     */
    public static boolean checkExternalStorageMount(){
        return  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String xmltoStr(Document doc)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter write = new StringWriter();
        try
        {
            serializer.setOutput(write);
            serializer.startDocument("UTF-8", true);
            // Starting from the document element means any doctype or top-level comment outside it
            // is not written.
            Node root = doc.getDocumentElement();
            dealNode(root, serializer);
            serializer.endDocument();
            return write.toString();
        }
        catch (Exception e)
        {
            // Failures outside dealNode, such as from setOutput or endDocument, are rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Depth-first writer: a text node becomes escaped text, and every other node becomes a tag
     * named by getNodeName, with its attributes and children inside. For example, <a x="1">hi</a>
     * yields startTag a, attribute x=1, text hi, endTag a.
     */
    private static void dealNode(Node node, XmlSerializer serializer)
    {
        try
        {
            if (node.getNodeType() == Node.TEXT_NODE)
            {
                serializer.text(node.getNodeValue());
            }
            else
            {
                serializer.startTag("", node.getNodeName());
                // DOM gives elements a null value, so for an element this writes nothing and its
                // text comes from its text-node children.
                String nodeValue = node.getNodeValue();
                if(nodeValue != null)
                    serializer.text(nodeValue);
                NamedNodeMap attrs = node.getAttributes();
                if(attrs != null)
                {
                    for (int i = 0, size = attrs.getLength(); i < size; i++)
                    {
                        Node attr = attrs.item(i);
                        serializer.attribute("", attr.getNodeName(), attr.getNodeValue());
                    }
                }
                // Children and the end tag are handled for every non-text node, whether or not
                // it has an attribute map.
                NodeList children = node.getChildNodes();
                for (int j = 0, len = children.getLength(); j < len; j++)
                    dealNode(children.item(j), serializer);
                serializer.endTag("", node.getNodeName());
            }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each line ending becomes the system line separator, a final one included; for example,
     * "a\r\nb" reads back as "a\nb\n" where the separator is \n. A missing file, a directory or a
     * read error gives "", so empty content and failure look alike.
     */
    public static String read(String fileName, Context context)
    {
        // Slashes become dashes before lookup, matching the name used by write.
        fileName = fileName.replace("/", "-");
        BufferedReader bufIn = null;

        File path = context.getCacheDir();
        File file = new File(path.getAbsolutePath() + "/" + fileName);
        if(file.isDirectory() || !file.exists())
            return "";
        StringBuffer sbuf = new StringBuffer();
        try
        {
            bufIn = new BufferedReader(new FileReader(path.getAbsolutePath() + "/" + fileName));
            String line;
            while ((line = bufIn.readLine()) != null)
            {
                sbuf.append(line).append(System.getProperty("line.separator"));
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return "";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }
        finally
        {
            // Closing in finally releases the file handle on both the normal path and the error
            // path.
            if (bufIn != null)
            {
                try
                {
                    bufIn.close();
                }
                catch (final IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return sbuf.toString();
    }

    /**
     * Overwrites the cache file, using the same dash-for-slash name as read, so "notes/a.xml" is
     * stored as "notes-a.xml". Nothing is written when the cache directory is not writable, and
     * write errors are only printed.
     */
    public static boolean write(String fileName, String content, Context context)
    {
        File path = context.getCacheDir();
        fileName = fileName.replace("/", "-");
        if (path.canWrite())
        {
            try
            {
                File file = new File(path, fileName);
                DebugLog.log("[QNAP]---file path: " + file.getAbsolutePath());
                FileWriter filerWriter = new FileWriter(file);

                BufferedWriter bufWriter = new BufferedWriter(filerWriter);
                bufWriter.write(content);
                bufWriter.flush();
                bufWriter.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Each byte is read as one char from 0 to 255; the string is then re-encoded with the named
     * charset and decoded as UTF-8 to turn those bytes back into text. A missing file or a read
     * error gives "".
     */
    public static String read(Context context, String fileName)
    {
        try
        {
            FileInputStream fis = context.openFileInput(fileName);
            StringBuffer sbuf = new StringBuffer();
            int ch = 0;
            while ((ch = fis.read()) != -1)
            {
                sbuf.append((char) ch);
            }
            fis.close();
            return new String(sbuf.toString().getBytes("8859-1"), "UTF-8");
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return "";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes the content to a private app file.
     *
     * @return whether writing succeeded
     */
    public static boolean write(Context context, String fileName, String inforMation)
    {

        try
        {
            // MODE_PRIVATE without append replaces earlier content; getBytes() uses the platform
            // default charset, UTF-8 on Android.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(inforMation.getBytes());
            fos.flush();
            fos.close();

        }
        catch (IOException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns true when anything already exists at directoryPath/subDir, whether a file or a
     * directory. Otherwise mkdir creates that single level and returns false if directoryPath is
     * missing or creation fails.
     */
    public static boolean checkDirectory(File directoryPath, String subDir)
    {
        File directory_check = new File(directoryPath, subDir);
        if (directory_check.exists())
            return true;
        directory_check = new File(directoryPath, subDir);
        return directory_check.mkdir();
    }
}
