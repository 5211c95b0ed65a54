/*
 * Walks a note's editor JSON, a top-level content array of blocks such as paragraphs, lists and
 * tables, to pull out its text, list its image sources, build media entries, or rewrite image src
 * values between server-relative paths and local file paths. Each public method seeds instance
 * fields (content, imageArray, mediaList, replaceImageContent, fileUrl, connectionID) and then
 * calls parserContent or parserStep with a command code. parserData, getContent, getList,
 * getTable, getTableFormat and parserImage read those fields and fill or rewrite them. Rewrites
 * are string replacements over a serialized copy that is parsed back afterwards. Since this state
 * is shared, one instance runs one operation at a time.
 */
package com.zendavel.mobile.qnotes3.editor;

import android.net.Uri;
import android.util.Log;

import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.model.MultiMediaInfo;
import com.lanmetro.debugtools.DebugLog;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotesParser {

    private static final String TAG = "NotesParser";
    private ArrayList<String> imageArray = null;
    /**
     * Command codes carried through the walk; getContent and parserImage compare against them to
     * choose between collecting text, collecting or describing images, and rewriting image URLs.
     */
    private static int CONTENT               = 1;
    private static int REPLACE_IMAGE_TO_LOCAL = 2;
    private static int REPLACE_STEP_TO_LOCAL = 3;
    private static int REPLACE_STEP_TO_SERVER = 4;
    private static int SERVER_IMAGE_URL   = 5;
    private static int REPLACE_IMAGE_TO_SERVER = 6;
    private static int MEDIA_IMGAE   = 0;
    /**
     * Serialized document that the replace commands rewrite. The public methods fill it before the
     * walk and read it back after. The walk itself iterates a separately parsed copy, so edits
     * made here never disturb the iteration.
     */
    private String replaceImageContent = "";
    /**
     * Accumulator for the CONTENT command; getText clears it before each walk.
     */
    private String content             = "";
    private String fileUrl             = "";
    private String connectionID        = "";
    private ArrayList<MultiMediaInfo> mediaList = null;
    /**
     * Filled alongside the list returned by getImageFilePath or getImageFilePathFromContent, so
     * entry i holds "image" or "file" for path i; each of those calls replaces it.
     */
    public ArrayList<String> fileType = null;

    /**
     * Replaces mediaList so the result holds only this document's images. connectionID is kept for
     * getContent, which puts the editor URL for that connection in front of server-relative paths.
     */
    public ArrayList<MultiMediaInfo> getMultiMediaInfo(String jsonObj, String connectionID){
        mediaList = new ArrayList<>();
        this.connectionID = connectionID;
        parserContent(jsonObj, MEDIA_IMGAE, false);
        return mediaList;
    }

    /**
     * The response's data.content is itself JSON text, so parserContent parses it again. Distinct
     * image src values come back in document order; a missing data or content key is logged and an
     * empty list is returned.
     */
    public ArrayList<String> getServerImageUrl(JSONObject jsonObject){
        imageArray = new ArrayList<String>();
        try {
            JSONObject dataObj = jsonObject.getJSONObject("data");
            String content = dataObj.getString("content");
            parserContent(content, SERVER_IMAGE_URL, false);
        }catch (JSONException ex){
            DebugLog.log(ex.getMessage());
        }
        return imageArray;
    }

    /**
     * Same collection as the overload above, but the argument is already the content document
     * rather than a response wrapping it.
     */
    public ArrayList<String> getServerImageUrl(String jsonObj){
        imageArray = new ArrayList<String>();
        parserContent(jsonObj, SERVER_IMAGE_URL, false);
        return imageArray;
    }

    /**
     * Adds the count of pending steps to the stored version, e.g. version 7 with 3 steps gives 10;
     * a missing version counts as 0.
     */
    public int getVersion(JSONObject jsonObj){
        JSONArray arr = jsonObj.optJSONArray("steps");
        int version = jsonObj.optInt("version");
        return version + arr.length();
    }


    /**
     * Concatenates every text node of paragraphs, headings, check items and code blocks, including
     * those inside lists and tables, in document order with no separator, so paragraphs "ab" and
     * "cd" give "abcd".
     */
    public String getText(String jsonObj){
        content = "";
        try {
            parserContent(jsonObj, CONTENT, false);
        }catch(Throwable t) {
            DebugLog.log(t.getMessage());
        }
        return content;
    }

    /**
     * Rewrites image src values in data.content to files under fileUrl when those files exist, and
     * when needDownload is set starts downloads for the rest. The returned object holds only the
     * rewritten data object; on a JSONException the input is returned unchanged.
     */
    public JSONObject replaceImageToLocalUrl(JSONObject jsonObject, String fileUrl, String connectionID, boolean needDownload){
        try {
            this.connectionID = connectionID;
            Log.d(TAG, "[replaceImageToLocalUrl] jsonObject= "+jsonObject.toString());
            JSONObject dataObj =  jsonObject.getJSONObject("data");
            String content = dataObj.getString("content");
            // Turns escaped slashes into plain ones so that src values found by the walk appear
            // verbatim in this text and the replace calls in getContent can match them.
            replaceImageContent = content.replace("\\/","/");
            this.fileUrl = fileUrl;
            parserContent(replaceImageContent, REPLACE_IMAGE_TO_LOCAL, needDownload);
            dataObj.remove("content");
            dataObj.put("content",replaceImageContent);
            JSONObject result = new JSONObject();
            result.put("data", dataObj);
            return result;
        }catch(JSONException exception){
            DebugLog.log(exception.getMessage());
        }
        return jsonObject;
    }

    /**
     * Serializes the whole object and matches each local image by file name against imageUrlArray.
     * getContent escapes slashes in both the local path and the remote URL before replacing, to
     * match this serialized form. If the rewritten text fails to parse, the original object is
     * returned.
     */
    public JSONObject replaceImageToServerUrl(JSONObject jsonObject, ArrayList<String> imageUrlArray){
        replaceImageContent = jsonObject.toString();
        imageArray = imageUrlArray;
        parserContent(replaceImageContent, REPLACE_IMAGE_TO_SERVER, false);
        try {
            jsonObject = new JSONObject(replaceImageContent);
        }catch(JSONException ex){
            DebugLog.log(ex.getMessage());
        }
        return jsonObject;
    }

    public JSONArray replaceOfflineStepToServerUrl(JSONArray offlineSteps, ArrayList<String> imageUrlArray){
        return offlineSteps;
    }

    /**
     * Serializes the object and rewrites image src values inside each steps[].slice to local files
     * that already exist. A missing file is downloaded and keeps its server path in the returned
     * object. If the rewritten text fails to parse, the input object is returned.
     */
    public JSONObject replaceStepToLocalUrl(JSONObject jsonObject, String fileUrl, String connectionID){
        this.connectionID = connectionID;
        replaceImageContent = jsonObject.toString();
        this.fileUrl = fileUrl;
        parserStep(replaceImageContent, REPLACE_STEP_TO_LOCAL);
        try{
            jsonObject = new JSONObject(replaceImageContent);
        }catch(JSONException exception){
            DebugLog.log(exception.getMessage());
        }
        return jsonObject;
    }

    /**
     * Walks the steps of the nested payload object, but the replacements are made in the
     * serialization of the whole object, which is then parsed back as the result. A missing
     * payload is logged and the input is returned.
     */
    public JSONObject replaceStepToServerUrl(JSONObject jsonObject, ArrayList<String> imageUrlArray){
        replaceImageContent = jsonObject.toString();
        imageArray = imageUrlArray;

        Log.d(TAG, "[replaceStepToServerUrl] payload= "+jsonObject);
        try {
            String payload = jsonObject.getJSONObject("payload").toString();
            parserStep(payload, REPLACE_STEP_TO_SERVER);
            jsonObject = new JSONObject(replaceImageContent);

            Log.d(TAG, "[replaceStepToServerUrl] update payload= "+jsonObject);
        }catch(JSONException ex){
            DebugLog.log(ex.getMessage());
        }
        return jsonObject;
    }

    /**
     * Each element of steps must hold a slice object whose content array parserImage scans. A
     * missing steps array, a missing slice or a parse failure is logged and ends the walk, leaving
     * any steps already handled applied.
     */
    private void parserStep(String obj, int command) {
        try {
            JSONObject jsonObj = new JSONObject(obj);
            JSONArray arr = jsonObj.optJSONArray("steps");
            if(arr.length() == 0){
                return;
            }
            for(int i =0; i < arr.length(); i++){
                JSONObject objData = new JSONObject(arr.get(i).toString());
                JSONObject obJsonObj = objData.getJSONObject("slice");
                parserImage(obJsonObj, command);
            }
        }catch(Throwable t) {
            DebugLog.log(t.getMessage());
        }
    }

    /**
     * Entry point of the block walk: each element of the top-level content array goes to
     * parserData. A missing or empty array leaves all state untouched; unparseable input is
     * logged.
     */
    private void parserContent(String obj, int command, boolean needDownload) {
        try {
            JSONObject jsonObj = new JSONObject(obj);
            JSONArray arr = jsonObj.optJSONArray("content");
            Log.d(TAG, "[parserContent] jsonArray= "+(arr==null?"json array null":arr.toString()));
            if(arr == null){
                return;
            }
            if(arr.length() == 0){
                return;
            }
            for(int i =0; i < arr.length(); i++){
                JSONObject objData = new JSONObject(arr.get(i).toString());
                Log.d(TAG, "[parserContent] obj= "+objData.toString());
                parserData(objData, command, needDownload);
            }
        }catch(Throwable t) {
            DebugLog.log(t.getMessage());
        }
    }

    /**
     * Dispatches by block type: text blocks go to getContent, while lists and tables descend to
     * their children, which come back here. Any other type, including an image at block level, is
     * skipped, so only images inside text blocks are seen.
     */
    private void parserData(JSONObject jsonObj, int command, boolean needDownload){
        String type = jsonObj.optString("type");
        switch (type){
            case "paragraph":
            case "heading":
            case "check_list_item":
            case "code_block":
                getContent(jsonObj, command, needDownload);
                break;
            case "bullet_list":
            case "ordered_list":
            case "check_list":
                getList(jsonObj, command, needDownload);
                break;
            case "table":
                getTable(jsonObj, command, needDownload);
                break;
            case "table_row":
            case "table_column":
            case "table_cell":
                getTableFormat(jsonObj, command, needDownload);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the inline children of one text block. An exception on one child is logged and skips
     * the block's remaining children, but later blocks are still walked.
     */
    private void getContent(JSONObject obj, int command, boolean needDownload){
        JSONArray arr = obj.optJSONArray("content");
        Log.d(TAG, "[getContent] jsonArray= "+(arr==null?"json array null":arr.toString()));
        if(arr == null){
            return;
        }
        if(arr.length() == 0){
            return;
        }
        try {
            for (int j = 0; j < arr.length(); j++) {
                JSONObject objData = new JSONObject(arr.get(j).toString());
                String childType = objData.optString("type");
                String imgUrl = "";
                switch (childType) {
                    case "text":
                        if (command == CONTENT) {
                            content += objData.optString("text");
                        }
                        break;
                    case "image":
                        JSONObject imageObj = objData.optJSONObject("attrs");
                        imgUrl = getAttribute(imageObj, "src");
                        //check for base64 image
                        if(imgUrl.startsWith("data:")){
                            // Data URIs carry the image bytes themselves, so they are never
                            // listed, described or rewritten.
                            break;
                        }
                        if(command == MEDIA_IMGAE) {
                            MultiMediaInfo info = new MultiMediaInfo();
                            info.type = 2;
                            // Relative server paths get the editor base URL for connectionID in
                            // front, so "/n1/image/p.png" becomes that URL followed by the path;
                            // any other src is kept as is. The title is the last path segment.
                            if (imgUrl.contains("/image/")) {
                                String serverUrl = EditorUtil.getEditorUrl(connectionID);
                                info.photoUrl = serverUrl + imgUrl;
                            }else{
                                info.photoUrl = imgUrl;
                            }
                            info.photoTitle = getImageName(imgUrl);
                            mediaList.add(info);
                        }else if (command == SERVER_IMAGE_URL) {
                            // Keeps each src once, in first-seen order.
                            if (!imageArray.contains(imgUrl)) {
                                imageArray.add(imgUrl);
                            }
                        } else if (command == REPLACE_IMAGE_TO_LOCAL) {
                            if (imgUrl.contains("/image/")) {
                                // Splitting "/n1/image/p.png" on "/" gives "", "n1", "image",
                                // "p.png", so element 1 names the folder under fileUrl and element
                                // 3 names the file. An image is skipped unless both are plain
                                // single segments.
                                String[] contents = imgUrl.split("/");
                                if (!isPlainName(contents[1]) || !isPlainName(contents[3])) {
                                    break;
                                }
                                File fileDir = FileManager.createFolder(fileUrl, contents[1]);
                                String path = fileDir.getPath();
                                String name = contents[3];
                                File file = new File(path, name);
                                // An existing local copy replaces every occurrence of the server
                                // path in the working text. A missing one is fetched only when
                                // needDownload is set, and because the download runs in the
                                // background the server path stays in this result.
                                if (file.exists()) {
                                    replaceImageContent = replaceImageContent.replace(imgUrl, file.getPath());
                                } else {
                                    String serverUrl = EditorUtil.getEditorUrl(connectionID);
                                    String imageUrl = serverUrl + imgUrl;
                                    if(needDownload) {
                                        downloadImage(Uri.parse(imageUrl), Uri.parse(file.getPath()));
                                    }
                                }
                            }
                        } else if (command == REPLACE_IMAGE_TO_SERVER) {
                            // Local images are recognized by the app's share folder in their path
                            // and matched to uploaded URLs by file name using contains, so every
                            // uploaded URL containing that name triggers a replacement.
                            if (imgUrl.contains("/com.zendavel.mobile.qnotes3/files/share/")) {
                                String[] fileName = imgUrl.split("/");
                                String imageName = fileName[fileName.length - 1];
                                for (int i = 0; i < imageArray.size(); i++) {
                                    if (imageArray.get(i).contains(imageName)) {
                                        String remoteUrl = imageArray.get(i);
                                        // Both sides get a backslash before each slash, to match
                                        // slashes as they appear in the serialized object text.
                                        imgUrl = imgUrl.replace("/", "\\/");
                                        remoteUrl = remoteUrl.replace("/", "\\/");
                                        replaceImageContent = replaceImageContent.replace(imgUrl, remoteUrl);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;

                }
            }
        }catch(Throwable t) {
            DebugLog.log(t.getMessage());
        }
    }

    /**
     * Queues an asynchronous GET that sends the login cookie, asks for uncompressed encoding and
     * writes to destinationUri; it returns before the file exists. Each call creates its own
     * manager and releases it when the download completes or fails.
     */
    private void downloadImage(Uri uri, Uri destinationUri){
        final ThinDownloadManager downloadManager = new ThinDownloadManager();
        String cookie = AppController.getInstance().getLoginCookie();
        DownloadRequest downloadRequest1 = new DownloadRequest(uri)
                .setDestinationURI(destinationUri).addCustomHeader("Accept-Encoding", "identity")
                .addCustomHeader("Cookie", cookie)
                .setStatusListener(new DownloadStatusListenerV1() {
                    @Override
                    public void onDownloadComplete(DownloadRequest downloadRequest) {
                        downloadManager.release();
                    }

                    @Override
                    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                        downloadManager.release();
                    }

                    @Override
                    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                    }
                });
        downloadManager.add(downloadRequest1);
    }

    /**
     * Last path segment, e.g. "/n1/image/p.png" gives "p.png".
     */
    private String getImageName(String url){
        String[] parts = url.split("/");
        return parts[parts.length-1];//return the last element
    }

    /**
     * Each list item is one level down, and its children go back to parserData, so nested lists
     * recurse. An empty list returns at once; an error is logged and ends this list.
     */
    private void getList(JSONObject obj, int command, boolean needDownload){
        JSONArray arr = obj.optJSONArray("content");
        try {
            if (arr.length() == 0) {
                return;
            }
            for (int j = 0; j < arr.length(); j++) {
                JSONObject objData = new JSONObject(arr.get(j).toString());
                JSONArray dataArr = objData.optJSONArray("content");
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject dataObj = new JSONObject(dataArr.get(i).toString());
                    parserData(dataObj, command, needDownload);
                }
            }
        }catch(Throwable t) {
            DebugLog.log(t.getMessage());
        }
    }

    /**
     * Rows are passed over, and each row's children, the cells, go to parserData, which sends them
     * on to getTableFormat.
     */
    private void getTable(JSONObject obj, int command, boolean needDownload){
        JSONArray arr = obj.optJSONArray("content");
        try {
            for (int j = 0; j < arr.length(); j++) {
                JSONObject objData = new JSONObject(arr.get(j).toString());
                JSONArray dataArr = objData.optJSONArray("content");
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject dataObj = new JSONObject(dataArr.get(i).toString());
                    parserData(dataObj, command, needDownload);
                }
            }
        }catch(Throwable t) {
            DebugLog.log(t.getMessage());
        }
    }

    /**
     * Passes every child of a row, column or cell to parserData, so text blocks inside cells reach
     * getContent.
     */
    private void getTableFormat(JSONObject obj, int command, boolean needDownload){
        JSONArray arr = obj.optJSONArray("content");
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject dataObj = new JSONObject(arr.get(i).toString());
                parserData(dataObj, command, needDownload);
            }
        }catch(Throwable t) {
            DebugLog.log(t.getMessage());
        }
    }


    /**
     * Collects the src of each image or file node directly inside each step's slice, in step
     * order, and refills fileType in parallel. An empty array gives two empty lists; a step
     * without a slice, a slice content array or a node type throws JSONException.
     */
    public ArrayList<String> getImageFilePath(JSONArray stepsArray) throws JSONException {
        ArrayList<String> pathArray = new ArrayList<>();
        fileType = new ArrayList<>();
        if(stepsArray.length() == 0){ return pathArray;}
        int i;
        for(i = 0; i < stepsArray.length(); i++){
            JSONObject stepObj = new JSONObject(stepsArray.get(i).toString());//change JSONArray data to JSONObject
            stepObj = stepObj.getJSONObject("slice");
            JSONArray contentObjArr= stepObj.getJSONArray("content");
            for(int j = 0; j < contentObjArr.length(); j ++){
                JSONObject obj = new JSONObject(contentObjArr.get(j).toString());
                String attrs = obj.getString("type");
                if(attrs.equals("image") || attrs.equals("file")){
                    pathArray.add(getAttribute(obj.optJSONObject("attrs"), "src"));
                    fileType.add(obj.optString("type"));
                }
            }
        }
        return pathArray;
    }

    /**
     * Reads data.content as JSON text and collects the src of image or file nodes that are direct
     * children of its top-level blocks, so nodes inside lists or tables are not reached. Missing
     * keys throw JSONException, and fileType is refilled in parallel.
     */
    public ArrayList<String> getImageFilePathFromContent(JSONObject jsonObj) throws JSONException{
        ArrayList<String> pathArray = new ArrayList<>();
        fileType = new ArrayList<>();
        JSONObject obj = jsonObj.getJSONObject("data");
        JSONObject content = new JSONObject(obj.getString("content"));
        JSONArray contentArr = content.getJSONArray("content");
        for(int i = 0; i < contentArr.length(); i++){
            JSONObject objData = (JSONObject)contentArr.get(i);
            JSONArray dataArr = objData.getJSONArray("content");
            for(int j = 0; j < dataArr.length(); j++){
                JSONObject image = new JSONObject(dataArr.get(j).toString());
                String attrs = image.getString("type");
                if(attrs.equals("image") || attrs.equals("file")){
                    pathArray.add(getAttribute(image.optJSONObject("attrs"), "src"));
                    fileType.add(image.optString("type"));
                }
            }
        }
        return pathArray;
    }

    /**
     * Scans one slice's inline nodes for images and passes over nodes of other types. For a local
     * replace, a folder or file segment failing isPlainName skips just that image through
     * continue, while any exception ends the slice.
     */
    private void parserImage(JSONObject jsonObject, int command) {
        JSONArray jsonArray = jsonObject.optJSONArray("content");
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject imageObj = new JSONObject(jsonArray.get(i).toString());
                String type = imageObj.getString("type");
                if(type.equals("image")) {
                    String imageUrl = getAttribute(imageObj.optJSONObject("attrs"), "src");
                    if (command == REPLACE_STEP_TO_LOCAL) {
                        if (imageUrl.contains("/image/")) {
                            String[] contents = imageUrl.split("/");
                            if (!isPlainName(contents[1]) || !isPlainName(contents[3])) {
                                continue;
                            }
                            File fileDir = FileManager.createFolder(fileUrl, contents[1]);
                            String path = fileDir.getPath();
                            String name = contents[3];
                            File file = new File(path, name);
                            if (!file.exists()) {
                                // This path builds the download URL from getServerUrl, while the
                                // content walk uses getEditorUrl.
                                downloadImage(Uri.parse(EditorUtil.getServerUrl(connectionID) + imageUrl), Uri.parse(file.getPath()));
                            } else {
                                // The working text here is a full serialization, so both paths get
                                // a backslash before each slash before replacing.
                                replaceImageContent = replaceImageContent.replace(imageUrl.replace("/", "\\/"), file.getPath().replace("/", "\\/"));
                            }
                        }
                    }else if (command == REPLACE_STEP_TO_SERVER){
                        if (imageUrl.contains("/com.zendavel.mobile.qnotes3/files/share/")) {
                            String[] fileName = imageUrl.split("/");
                            String imageName = fileName[fileName.length - 1];
                            for (int j = 0; j < imageArray.size(); j++) {
                                if (imageArray.get(j).contains(imageName)) {
                                    String remoteUrl = imageArray.get(j);
                                    imageUrl = imageUrl.replace("/", "\\/");
                                    remoteUrl = remoteUrl.replace("/", "\\/");
                                    replaceImageContent = replaceImageContent.replace(imageUrl, remoteUrl);
                                }
                            }
                        }
                    }

                }
            }
        }catch(Throwable t) {
            DebugLog.log(t.getMessage());
        }
    }

    /**
     * True only for a non-empty single segment other than "." or ".." that holds no forward or
     * back slash; "..", "a/b" and "a\b" all give false.
     */
    private boolean isPlainName(String name){
        return !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * A missing or empty value comes back as two double-quote characters rather than an empty
     * string. It therefore never contains "/image/" or the share path and is not taken for a data
     * URI.
     */
    private String getAttribute(JSONObject obj, String key){
        String url = obj.optString(key);
        if(url.equals("")){
            return "\"\"";
        }else{
            return url;
        }
    }
}
