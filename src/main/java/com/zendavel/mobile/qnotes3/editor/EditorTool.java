/*
 * Drives the formatting toolbar under a RichEditor note editor. init binds each button to a
 * RichEditor command and sets up three panels: the main edit bar, a 36-swatch color palette, and a
 * shared list panel whose RecyclerView shows either font sizes or table actions. Panels swap
 * through Handler.postDelayed steps of EDITOR_DELAY_TIME, so the soft keyboard can hide or show
 * before heights are measured. showEditorTool(View) must run after init and before any panel is
 * shown, because it records the root view and the keyboard-free height baseline that the resizing
 * code reads. setEditorToolStatus and setColorStatus take JSON state from the editor and update
 * icons, visibility and color checkmarks.
 */
package com.zendavel.mobile.qnotes3.editor;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.BaseActionBarActivity;
import com.zendavel.mobile.qnotes3.activity.BaseActivity;
import com.zendavel.mobile.qnotes3.activity.NoteEditorActivity;
import com.zendavel.mobile.qnotes3.adapter.FontSizeListAdapter;
import com.zendavel.mobile.qnotes3.adapter.TableToolAdapter;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.fragment.NoteEditorFragment;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONObject;

public class EditorTool {
    public static final int RESULT_LOAD_IMAGE = 12;
    public static final int RESULT_TAKE_CAMERA = 22;
    public static final int RESULT_PICK_FILE = 32;
    /**
     * Delay in milliseconds for every staged step posted with Handler.postDelayed here. Nested
     * posts add up, so showColorTool's final scroll lands about three delays (750 ms) after the
     * tap.
     */
    public static final int EDITOR_DELAY_TIME = 250;
    public static int SHARE_FILE_MAX_AMOUNT = 10;

    private View mBaseView;
    private RichEditor mEditor;
    private LinearLayout editTool, colorTool;
    private RelativeLayout[] btnColors;
    private ImageButton btnTextColor, btnBackgroundColor;
    private ImageView[] colorCheckBox;
    private LinearLayout btnColorNone;
    private ImageView  noneCheck;
    private ImageButton btnBullet, btnNumber, btnIndentIncrease, btnIndentDecrease, btnInsertCheckbox;  // List
    private ImageButton btnBold, btnItalic, btnUnderline, btnStrikeThrough;  // Font
    private ImageButton btnAlignLeft, btnAlignCenter, btnAlignRight;  // Align
    private ImageButton btnRedo, btnUndo, btnBack;
    private ImageButton btnInsertLink, btnInsertTable, btnEditTable;                // Link
    private ImageButton btnFontSuperScript, btnFontSubScript;         // Super/Sub Script
    private ImageButton btnFontSize, btnFontSizeBack;                           // Font Size
    private ImageButton btnClearFormat;                         // Clear Format
    private LinearLayout fontSizeTool;
    RecyclerView editorToolRecyclerView;
    FontSizeListAdapter fontSizeListAdapter;
    TableToolAdapter tableToolAdapter;
    private TextView colorToolText;
    private View viewFunction;
    private View viewAlign;
    private View viewList;
    private View layoutTextColor;
    private View layoutBackgroundColor;
    /**
     * Tells the color tool which palette it edits. colorToolMode holds one of these values; it
     * decides whether a swatch tap sets text or background color, and which saved index setColor
     * writes.
     */
    private static final int MODE_TEXT_COLOR = 1;
    private static final int MODE_BACKGROUND_COLOR = 2;
    /**
     * Value in setColorStatus input that means no color; it maps to index -1, the none checkmark.
     */
    private static final String COLOR_TRANSPARENT = "transparent";
    /**
     * Row positions in the TableToolAdapter list. TableToolItemClickListener switches on the
     * tapped adapter position, so these must follow the adapter's item order, 0 through 6.
     */
    private final int table_insert_col_before = 0;
    private final int editor_table_insert_col_after = 1;
    private final int editor_table_delete_column = 2;
    private final int editor_table_insert_row_above = 3;
    private final int editor_table_insert_row_below = 4;
    private final int editor_table_delete_row = 5;
    private final int editor_table_delete_table = 6;

    /**
     * Selected swatch for each mode: 0..35 index into color, -1 shows the none checkmark, and -2
     * means a color outside the palette, which shows no checkmark. Text starts on black (index 0)
     * and background on none.
     */
    private int textColorIndex = 0, backgroundColorIndex = -1;
    /**
     * Zero until showColorTool first sets a mode. Any value other than MODE_TEXT_COLOR takes the
     * background branches.
     */
    private int colorToolMode = 0;
    /**
     * Last cursor offset passed to checkColorTool. It is compared with the editor's scrollY to
     * decide whether to scroll the cursor into view after a resize.
     */
    private int cursorPosition = 0;
    private Context mContext;

    /**
     * Root view from showEditorTool(View). showColorTool and showEditorTool(String, int) read it,
     * so that method must run before them.
     */
    private View activityRootView = null;
    /**
     * Keyboard state for the global layout listener: -1 before the baseline is taken, 0 once it is
     * taken, 1 when the keyboard is seen open, 2 when it is seen closed. The listener acts only on
     * a change into 1 or 2.
     */
    private int keyboardState = -1;
    /**
     * Difference between the window root height and activityRootView's height on the first layout
     * pass, taken as the keyboard-free value. A larger difference is read as the keyboard being
     * open.
     */
    private int initDiff = 0;

    //----------------------------------------------------------------------------------------------
    // model corresponds to the following icons
    private static String[] model = new String[]{
            "strong", "em", "strikethrough", "underline", "wrapBulletList",
            "wrapOrderedList", "redo", "undo", "decreaseIndent", "increaseIndent",
            "right", "center", "left", "link", "task", "superscript", "subscript"};
    /**
     * Palette of 36 lowercase hex colors in swatch order. Entry i belongs to view ids color_(i+1)
     * and check_(i+1). setColorStatus matches by exact string, e.g. "#fcdc00" gives index 29.
     */
    private static String[] color = new String[]{
            "#000000", "#666666", "#b3b3b3",
            "#9f0500", "#c45100", "#fb9e00",
            "#808900", "#194d33", "#0c797d",
            "#0062b1", "#653294", "#ab149e",
            "#333333", "#808080", "#cccccc",
            "#d33115", "#e24300", "#fcc400",
            "#b0bc00", "#6bbc00", "#16a5a5",
            "#009ce0", "#7b64ff", "#fa2bff",
            "#4d4d4d", "#999999", "#ffffff",
            "#f44e3b", "#fe9200", "#fcdc00",
            "#dbdf00", "#a4dd00", "#68ccca",
            "#73d8ff", "#aea1ff", "#fda1ff"
    };


    /**
     * Call once with the inflated toolbar view before any other method, since every other method
     * reads the views looked up here. It also hides the color and list panels and shows the three
     * group dividers, which setEditorToolStatus later toggles.
     */
    public void init(final AppCompatActivity activity, View view, RichEditor editor){
        mEditor = editor;
        mContext = activity;
        mBaseView = view;
        editTool = view.findViewById(R.id.editTool);
        colorTool = view.findViewById(R.id.colorTool);
        colorTool.setVisibility(View.GONE);
        fontSizeTool = view.findViewById(R.id.fontSizeList);
        fontSizeTool.setVisibility(View.GONE);
        viewFunction = (View)view.findViewById(R.id.viewFunction);
        viewFunction.setVisibility(View.VISIBLE);
        viewAlign = (View)view.findViewById(R.id.viewAlign);
        viewAlign.setVisibility(View.VISIBLE);
        viewList = (View)view.findViewById(R.id.viewList);
        viewList.setVisibility(View.VISIBLE);

        ImageButton imgBtn = (ImageButton) view.findViewById(R.id.btnImage);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes to the host's image picker, checking NoteEditorActivity first. An
                // activity of neither type only gets an error toast.
                if(activity instanceof NoteEditorActivity){
                    ((NoteEditorActivity) activity).dispatchOpenImageSelector();
                } else if (activity instanceof BaseActivity){
                   ((BaseActivity) activity)
                            .dispatchOpenImageSelector();
                }
                else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }
        });
        ImageButton attachBtn = (ImageButton) view.findViewById(R.id.btnAttach);
        attachBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dispatch as the image button, but to the file manager.
                if(activity instanceof NoteEditorActivity){
                    ((NoteEditorActivity) activity).dispatchOpenFileManager();
                } else if (activity instanceof BaseActivity){
                    ((BaseActivity) activity).dispatchOpenFileManager();
                }
                else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }
        });
        ImageButton cameraBtn = (ImageButton) view.findViewById(R.id.btnCamera);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the camera opens. If the activity is neither type,
                // nothing else happens and no toast is shown.
                FileManager.hideKeyboard(activity);
                if(activity instanceof NoteEditorActivity){
                    ((NoteEditorActivity) activity).dispatchOpenCamera();
                } else if (activity instanceof BaseActivity){
                    ((BaseActivity) activity).dispatchOpenCamera();
                }
            }
        });

        // Each formatting button below forwards straight to the matching RichEditor command. Their
        // icons and visibility are set later by setEditorToolStatus.
        btnBullet = (ImageButton) view.findViewById(R.id.btnBullet);
        btnBullet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBullets();
            }
        });

        btnNumber = (ImageButton) view.findViewById(R.id.btnNumber);
        btnNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setNumbers();
            }
        });

        btnIndentDecrease = (ImageButton) view.findViewById(R.id.btnIndentDecrease);
        btnIndentDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.decreaseIndent();
            }
        });

        btnIndentIncrease = (ImageButton) view.findViewById(R.id.btnIndentIncrease);
        btnIndentIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.increaseIndent();
            }
        });

        btnInsertCheckbox = (ImageButton) view.findViewById(R.id.btnInsertCheckbox);
        btnInsertCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.insertCheckbox();
            }
        });

        btnBold = (ImageButton) view.findViewById(R.id.btnBold);
        btnBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBold();
            }
        });

        // Inserting a table needs no panel. Editing opens the shared list panel with table
        // actions, and the edit button itself is shown or hidden by showTableTool.
        btnInsertTable = (ImageButton) view.findViewById(R.id.btnInsertTable);
        btnInsertTable.setOnClickListener(v -> {
            mEditor.insertTable();
        });

        btnEditTable = (ImageButton) view.findViewById(R.id.btnEditTable);
        btnEditTable.setOnClickListener(v -> {
            showTableToolList(activity);
        });

        btnItalic  = (ImageButton) view.findViewById(R.id.btnItalic);
        btnItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setItalic();
            }
        });

        btnUnderline  = (ImageButton) view.findViewById(R.id.btnUnderline);
        btnUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setUnderline();
            }
        });

        btnStrikeThrough  = (ImageButton) view.findViewById(R.id.btnStrikeThrough);
        btnStrikeThrough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setStrikeThrough();
            }
        });

        btnAlignLeft = (ImageButton) view.findViewById(R.id.btnAlignLeft);
        btnAlignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignLeft();
            }
        });

        btnAlignCenter = (ImageButton) view.findViewById(R.id.btnAlignCenter);
        btnAlignCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignCenter();
            }
        });

        btnAlignRight = (ImageButton) view.findViewById(R.id.btnAlignRight);
        btnAlignRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignRight();
            }
        });

        btnRedo = (ImageButton) view.findViewById(R.id.btnRedo);
        btnRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });

        btnUndo = (ImageButton) view.findViewById(R.id.btnUndo);
        btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });

        btnInsertLink = (ImageButton) view.findViewById(R.id.btnInsertLink);
        btnInsertLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is cast to BaseActionBarActivity, so this button requires that host
                // type. With no action mode open, the link dialog runs directly. With one open and
                // NoteEditorFragment.isLink set, the edit-link item of the action-mode menu is
                // triggered instead.
                if(((BaseActionBarActivity)activity).getActionMode() == null) {
                    mEditor.addOrEditHyperLink();
                } else {
                    if(NoteEditorFragment.isLink == true) {
                        ((BaseActionBarActivity)activity)
                                .getNoteEditorLinkMenu().performIdentifierAction(R.id.menu_edit_link, 0);
                    }else{
                        mEditor.addOrEditHyperLink();
                    }
                }
            }
        });

        btnFontSize  = (ImageButton) view.findViewById(R.id.btnFontSize);
        btnFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh adapter is built on each tap and replaces whatever the shared
                // RecyclerView showed, possibly the table list. The header is reset because the
                // table panel changes it. fontSizeListAdapter is kept so setFontSize can update it
                // later.
                fontSizeListAdapter = new FontSizeListAdapter(activity, new FontSizeItemClickListener());
                editorToolRecyclerView.setAdapter(fontSizeListAdapter);
                TextView fontSizeText = view.findViewById(R.id.fontSizeText);
                fontSizeText.setText(R.string.str_font_size);
                showFontSizeList(activity, fontSizeListAdapter.getFontSize());
            }
        });

        // The listeners above read editorToolRecyclerView only when tapped, which is after init
        // sets it here. This one RecyclerView serves both the font size list and the table list.
        editorToolRecyclerView = (RecyclerView) view.findViewById(R.id.fontSizeRecyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        editorToolRecyclerView.setLayoutManager(mLayoutManager);

        //super script
        btnFontSuperScript = view.findViewById(R.id.btnFontSuperScript);
        btnFontSuperScript.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditor.setSuperScript();
            }
        });
        //sub script
        btnFontSubScript = view.findViewById(R.id.btnFontSubScript);
        btnFontSubScript.setOnClickListener(view12 -> mEditor.setSubScript());
        //clear formating
        btnClearFormat = view.findViewById(R.id.btnClearFormat);
        btnClearFormat.setOnClickListener(view13 -> mEditor.clearFormat());
        //text color
        btnTextColor = view.findViewById(R.id.btnTextColor);
        // Both color buttons open the same palette; the mode passed here decides which color a
        // swatch sets.
        btnTextColor.setOnClickListener(view14 -> showColorTool(activity, MODE_TEXT_COLOR));
        //background color
        btnBackgroundColor = view.findViewById(R.id.btnBackgroundColor);
        btnBackgroundColor.setOnClickListener(view15 -> showColorTool(activity, MODE_BACKGROUND_COLOR));
        //color header
        colorToolText = view.findViewById(R.id.colorToolText);

        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the palette and restores full editor height at once. After one delay the
                // keyboard is requested, and the no-argument showEditorTool waits one more delay
                // before laying out the edit bar, so the keyboard's height is in the root view by
                // then.
                hideColorTool();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileManager.showKeyboard(activity, mEditor);
                        showEditorTool();
                    }
                }, EDITOR_DELAY_TIME);
            }
        });

        btnFontSizeBack = (ImageButton) view.findViewById(R.id.btnFontSizeBack);
        btnFontSizeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same close-then-reopen sequence as the color back button, for the list panel.
                hideFontSizeListView();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileManager.showKeyboard(activity, mEditor);
                        showEditorTool();
                    }
                }, EDITOR_DELAY_TIME);
            }
        });
        // Swatch views are found by building the ids color_1 through color_36 by name, so the
        // layout must define all 36. Index i pairs with color[i].
        btnColors = new RelativeLayout[36];
        for (int i = 0; i < btnColors.length; i ++) {
            String resourceName = "color_" + (i+1);
            int id = activity.getResources().getIdentifier(resourceName, "id", activity.getPackageName());
            btnColors[i] = view.findViewById(id);
            btnColors[i] .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the tapped swatch by matching view ids. For example, tapping color_4
                    // gives index 3, applies "#9f0500" to text or background according to
                    // colorToolMode, then moves the checkmark there.
                    for(int i = 0; i < btnColors.length; i ++){
                        if(btnColors[i].getId() == v.getId()){
                            if(colorToolMode == MODE_TEXT_COLOR){
                                mEditor.setTextColor(color[i]);
                            }
                            else{
                                mEditor.setBackgroundColor(color[i]);
                            }
                            setColor(i);
                        }
                    }
                }
            });
        }
        // Checkmarks check_1..check_36 are looked up the same way and share the swatch index.
        colorCheckBox = new ImageView[36];
        for (int i = 0; i < colorCheckBox.length; i ++){
            String resourceName = "check_" + (i+1);
            int id = activity.getResources().getIdentifier(resourceName, "id", activity.getPackageName());
            colorCheckBox[i] = view.findViewById(id);
        }
        btnColorNone = (LinearLayout) view.findViewById(R.id.btnColorNone);
        btnColorNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the color for the current mode and selects index -1.
                if(colorToolMode == MODE_TEXT_COLOR){
                    mEditor.removeTextColor();
                }
                else{
                    mEditor.removeBackgroundColor();
                }
                setColor(-1);
            }
        });
        noneCheck = view.findViewById(R.id.noneCheck);

        layoutTextColor = view.findViewById(R.id.layoutTextColor);
        layoutBackgroundColor = view.findViewById(R.id.layoutBackgroundColor);
        // Superscript and subscript buttons appear only when FunctionUtils.featureCompatibleCheck
        // accepts "3.7.0" against AppController's version. setEditorToolStatus may change their
        // visibility again afterwards.
        if(FunctionUtils.featureCompatibleCheck("3.7.0", AppController.getInstance().getNS3Version())){
            btnFontSuperScript.setVisibility(View.VISIBLE);
            btnFontSubScript.setVisibility(View.VISIBLE);
        } else{
            btnFontSuperScript.setVisibility(View.GONE);
            btnFontSubScript.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every checkmark, then shows the one for index: -1 shows the none mark, -2 shows
     * nothing, and 0..35 shows that swatch's mark. The index is then saved for the current mode,
     * so reopening the palette restores the mark.
     */
    private void setColor(int index){
        // The none mark uses INVISIBLE while swatch marks use GONE, so the none mark keeps its
        // layout space.
        noneCheck.setVisibility(View.INVISIBLE);
        for (int i = 0; i < colorCheckBox.length; i ++){
            colorCheckBox[i].setVisibility(View.GONE);
        }
        switch(index){
            case -1:
                noneCheck.setVisibility(View.VISIBLE);
                break;
            case -2:
                break;
            default:
                colorCheckBox[index].setVisibility(View.VISIBLE);
        }
        if(colorToolMode == MODE_TEXT_COLOR){
            textColorIndex = index;
        }
        else{
            backgroundColorIndex = index;
        }
    }

    /**
     * Sets the header and checkmark first, then runs in delayed stages: show the palette, shrink
     * the editor to fit, then scroll to the cursor. Each stage waits one delay so the keyboard and
     * palette can settle.
     */
    private void showColorTool(AppCompatActivity activity, int mode){
        FileManager.hideKeyboard(activity);
        editTool.setVisibility(View.GONE);
        colorToolMode = mode;
        colorToolText.setText(mode == MODE_TEXT_COLOR? R.string.text_color : R.string.background_color);
        setColor(colorToolMode == MODE_TEXT_COLOR ? textColorIndex : backgroundColorIndex);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                colorTool.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // editorHeight works out to activityRootView's own height (root minus the
                        // difference), and the palette height is subtracted from it. For example,
                        // root 2000, activity root 1200 and palette 300 give an editor 900 high.
                        // The palette must be laid out for this, hence the delay after it is made
                        // visible.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEditor.getLayoutParams();
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        int rootViewHeight = activityRootView.getRootView().getHeight();
                        int editorHeight = rootViewHeight - heightDiff;
                        layoutParams.height = editorHeight - colorTool.getHeight();
                        mEditor.setLayoutParams(layoutParams);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Scrolls only when the saved cursor lies below the visible
                                // window. With scrollY 200 and height 900, a cursor at 1500
                                // exceeds 1100, so the editor scrolls to 600 and the cursor sits
                                // at the bottom edge.
                                if(cursorPosition > mEditor.getScrollY() + layoutParams.height){
                                    mEditor.scrollTo(0, cursorPosition - layoutParams.height);
                                }
                            }
                        }, EDITOR_DELAY_TIME);
                    }
                }, EDITOR_DELAY_TIME);

            }
        }, EDITOR_DELAY_TIME);
    }

    /**
     * Reuses the font size panel and RecyclerView for table actions: the panel is hidden, refilled
     * with a TableToolAdapter and retitled. It is shown after one delay so the keyboard can close
     * first. Unlike the palette, this does not change the editor height.
     */
    private void showTableToolList(AppCompatActivity activity){
        FileManager.hideKeyboard(activity);
        fontSizeTool.setVisibility(View.GONE);
        tableToolAdapter = new TableToolAdapter(activity, new TableToolItemClickListener());
        editorToolRecyclerView.setAdapter(tableToolAdapter);
        TextView fontSizeText = mBaseView.findViewById(R.id.fontSizeText);
        fontSizeText.setText(R.string.str_edit_table);
        new Handler().postDelayed(() -> {
            fontSizeTool.setVisibility(View.VISIBLE);
        }, EDITOR_DELAY_TIME);
    }

    /**
     * Requires fontSizeListAdapter to be set already, as the font size button does before calling.
     */
    private void showFontSizeList(AppCompatActivity activity, int cursorFontSize){
        FileManager.hideKeyboard(activity);
        fontSizeTool.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fontSizeTool.setVisibility(View.VISIBLE);
                // Scrolls to the row for cursorFontSize so the current size is in view when the
                // list appears.
                editorToolRecyclerView.scrollToPosition(fontSizeListAdapter.getFontSizePosition(cursorFontSize));
            }
        }, EDITOR_DELAY_TIME);
    }

    /**
     * Must be called before the resize methods. Each call resets keyboardState, so the next layout
     * pass retakes the baseline, and adds a global layout listener that compares heights on every
     * pass.
     */
    public void showEditorTool(View view){
        keyboardState = -1;
        activityRootView = view;
        colorTool.setVisibility(View.GONE);
        editTool.setVisibility(View.VISIBLE);
        this.activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                // the first layout pass records the height difference without the keyboard
                if(keyboardState == -1){
                    initDiff = heightDiff;
                    keyboardState = 0;
                }
                // On the pass that takes the baseline, the difference equals initDiff, so the else
                // branch runs at once: state goes from 0 to 2 and the edit bar is hidden. After
                // that only transitions act. Opening sets 1 and leaves layout to
                // showEditorTool(String, int). Closing sets 2, hides the bar and returns the
                // editor to MATCH_PARENT (-1).
                if (heightDiff > initDiff) {
                    if(keyboardState == -1 || keyboardState == 1){
                        return;
                    }
                    keyboardState = 1;

                } else {
                    if(keyboardState == -1 || keyboardState == 2){
                        return;
                    }
                    keyboardState = 2;
                    editTool.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEditor.getLayoutParams();
                    layoutParams.height = -1;
                    mEditor.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Returns true when neither panel is visible. Otherwise it hides both, restores the editor
     * height and returns false, so one call both reports and closes open panels.
     */
    public boolean isColorToolAndFontSizeListHide(){
        if((colorTool.getVisibility() != View.VISIBLE)
                && (fontSizeTool.getVisibility() != View.VISIBLE)){
            return true;
        }
        else{
            hideColorTool();
            hideFontSizeListView();
            return false;
        }
    }

    /**
     * Height -1 is MATCH_PARENT, which undoes the shrink applied by showColorTool.
     */
    public void hideColorTool(){
        colorTool.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEditor.getLayoutParams();
        layoutParams.height = -1;
        mEditor.setLayoutParams(layoutParams);
    }

    /**
     * Same height restore for the list panel. Table actions also close here, since they share this
     * panel.
     */
    public void hideFontSizeListView(){
        fontSizeTool.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEditor.getLayoutParams();
        layoutParams.height = -1;
        mEditor.setLayoutParams(layoutParams);
    }

    /**
     * Saves the cursor for later scrolls. When the palette is open, it is hidden first and the
     * edit bar layout waits one delay; otherwise layout happens now. showMenu is compared as the
     * string "true".
     */
    public void checkColorTool(String showMenu, int cursor){
        cursorPosition = cursor;
        if(colorTool.getVisibility() == View.VISIBLE) {
            colorTool.setVisibility(View.GONE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showEditorTool(showMenu, cursor);
                }
            }, EDITOR_DELAY_TIME);

        }
        else{
            showEditorTool(showMenu, cursor);
        }
    }

    /**
     * Deferred re-layout of the edit bar using the last saved cursor. The back buttons call it
     * after requesting the keyboard.
     */
    public void showEditorTool(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showEditorTool("true", cursorPosition);
            }
        }, EDITOR_DELAY_TIME);

    }

    /**
     * Any height difference other than the baseline counts as the keyboard being open. With the
     * menu requested, the bar is shown, the editor is sized to activityRootView's height minus the
     * bar, and the cursor is scrolled into view as in showColorTool. Every other case hides the
     * bar and sets MATCH_PARENT.
     */
    private void showEditorTool(String showMenu, int cursor){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEditor.getLayoutParams();

        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

        // a height difference other than the initial one means the keyboard is shown
        if (initDiff != heightDiff) {
            if(showMenu.equals("true")) {
                editTool.setVisibility(View.VISIBLE);
                int rootViewHeight = activityRootView.getRootView().getHeight();
                int editorHeight = rootViewHeight - heightDiff;
                layoutParams.height = editorHeight - editTool.getHeight();
                mEditor.setLayoutParams(layoutParams);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cursor > mEditor.getScrollY() + layoutParams.height) {
                            mEditor.scrollTo(0, cursor - layoutParams.height);
                        }
                    }
                }, EDITOR_DELAY_TIME);
            }
            else{
                editTool.setVisibility(View.GONE);
                layoutParams.height = -1;
                mEditor.setLayoutParams(layoutParams);
            }
        }
        else{
            editTool.setVisibility(View.GONE);
            layoutParams.height = -1;
            mEditor.setLayoutParams(layoutParams);
        }

    }

    /**
     * Reads "background" and "text" from the editor's color state. "transparent" sets index -1.
     * Any other value paints the preview swatch through ColorParser and is looked up by exact
     * string in color; if there is no match the index stays -2, e.g. "#123456".
     */
    public void setColorStatus(JSONObject color_obj){
        String bg = color_obj.optString("background");
        if(bg != null){
            if(bg.equals(COLOR_TRANSPARENT)){
                layoutBackgroundColor.setBackgroundResource(R.color.tranparent);
                backgroundColorIndex = -1;
            }
            else {
                layoutBackgroundColor.setBackgroundColor(ColorParser.parseWebColor(bg));
                backgroundColorIndex = -2;
                for (int i = 0; i < colorCheckBox.length; i ++){
                    if(bg.equals(color[i])){
                        backgroundColorIndex = i;
                    }
                }
            }
        }
        else{
            layoutBackgroundColor.setBackgroundResource(R.color.tranparent);
            backgroundColorIndex = -1;
        }
        String text = color_obj.optString("text");
        if(text != null){
            if(text.equals(COLOR_TRANSPARENT)){
                layoutTextColor.setBackgroundResource(R.drawable.tranparent);
                textColorIndex = -1;
            }
            else {
                layoutTextColor.setBackgroundColor(ColorParser.parseWebColor(text));
                textColorIndex = -2;
                for (int i = 0; i < colorCheckBox.length; i ++){
                    if(text.equals(color[i])){
                        textColorIndex = i;
                    }
                }
            }
        }
        else{
            layoutTextColor.setBackgroundResource(R.drawable.tranparent);
            textColorIndex = -1;
        }
    }

    /**
     * Has an effect only after the font size list has been opened once, since the adapter is
     * created there. Text that is not an integer falls back to size 16.
     */
    public void setFontSize(String text){
        if(fontSizeListAdapter != null) {
            try {
                fontSizeListAdapter.updateFontSize(Integer.parseInt(text));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                fontSizeListAdapter.updateFontSize(16);
            }
        }
    }

    /**
     * For each name in model, picks the button and its normal and active drawables, then reads the
     * object under that name in status. "active" chooses the active icon and "select" decides
     * visibility. A name missing from status hides its button.
     */
    public void setEditorToolStatus(JSONObject status){
        for(String type: model) {
            View btn = null;
            int resource = 0;
            int resourceActive = 0;
            switch(type) {
                case "superscript":
                    btn = btnFontSuperScript;
                    resource = R.drawable.btn_editor_superscript;
                    resourceActive = R.drawable.btn_editor_superscript_active;
                    break;
                case "subscript":
                    btn = btnFontSubScript;
                    resource = R.drawable.btn_editor_subscript;
                    resourceActive = R.drawable.btn_editor_subscript_active;
                    break;
                case "strong":
                    btn = btnBold;
                    resource = R.drawable.btn_editor_bold;
                    resourceActive = R.drawable.btn_editor_bold_active;
                    break;
                case "em":
                    btn = btnItalic;
                    resource = R.drawable.btn_editor_italic;
                    resourceActive = R.drawable.btn_editor_italic_active;
                    break;
                case "underline":
                    btn = btnUnderline;
                    resource = R.drawable.btn_editor_underline;
                    resourceActive = R.drawable.btn_editor_underline_active;
                    break;
                case "strikethrough":
                    btn = btnStrikeThrough;
                    resource = R.drawable.btn_editor_strikethrough;
                    resourceActive = R.drawable.btn_editor_strikethrough_active;
                    break;
                case "wrapBulletList":
                    btn = btnBullet;
                    resource = R.drawable.btn_editor_list_bullet;
                    resourceActive = R.drawable.btn_editor_list_bullet_active;
                    break;
                case "wrapOrderedList":
                    btn = btnNumber;
                    resource = R.drawable.btn_editor_list_number;
                    resourceActive = R.drawable.btn_editor_list_number_active;
                    break;
                case "decreaseIndent":
                    btn = btnIndentDecrease;
                    resource = R.drawable.btn_editor_indent_decrease;
                    resourceActive = R.drawable.btn_editor_indent_decrease_active;
                    break;
                case "increaseIndent":
                    btn = btnIndentIncrease;
                    resource = R.drawable.btn_editor_indent_increase;
                    resourceActive = R.drawable.btn_editor_indent_increase_active;
                    break;
                case "task":
                    btn = btnInsertCheckbox;
                    resource = R.drawable.btn_editor_task;
                    resourceActive = R.drawable.btn_editor_task_active;
                    break;
                case "left":
                    btn = btnAlignLeft;
                    resource = R.drawable.btn_editor_align_left;
                    resourceActive = R.drawable.btn_editor_align_left_active;
                    break;
                case "center":
                    btn = btnAlignCenter;
                    resource = R.drawable.btn_editor_align_center;
                    resourceActive = R.drawable.btn_editor_align_center_active;
                    break;
                case "right":
                    btn = btnAlignRight;
                    resource = R.drawable.btn_editor_align_right;
                    resourceActive = R.drawable.btn_editor_align_right_active;
                    break;
                case "redo":
                    btn = btnRedo;
                    resource = R.drawable.btn_editor_redo;
                    resourceActive = R.drawable.btn_editor_redo_active;
                    break;
                case "undo":
                    btn = btnUndo;
                    resource = R.drawable.btn_editor_undo;
                    resourceActive = R.drawable.btn_editor_undo_active;
                    break;
                case "link":
                    btn = btnInsertLink;
                    resource = R.drawable.btn_editor_link;
                    resourceActive = R.drawable.btn_editor_link_active;
                    break;
                default:
                    break;
            }
            if(btn != null) {
                JSONObject obj = status.optJSONObject(type);
                if(obj != null){
                    // optBoolean yields false for a missing key, so an object without "active"
                    // gets the normal icon and one without "select" is hidden.
                    if(obj.optBoolean("active")){
                        setIcon(btn, resourceActive);
                    }
                    else{
                        setIcon(btn, resource);
                    }
                    if(obj.optBoolean("select")){
                        btn.setVisibility(View.VISIBLE);
                    }
                    else{
                        btn.setVisibility(View.GONE);
                    }
                }
                else{
                    btn.setVisibility(View.GONE);
                }
            }

        }
        // Group dividers follow their buttons. The align group hides when all three align buttons
        // are hidden, the list group when bullet, number and indent-increase are hidden, and the
        // function group when undo and redo are hidden.
        if(btnAlignRight.getVisibility() == View.GONE && btnAlignCenter.getVisibility() == View.GONE && btnAlignLeft.getVisibility() == View.GONE) {
            viewAlign.setVisibility(View.GONE);
        } else {
            viewAlign.setVisibility(View.VISIBLE);
        }
        if(btnBullet.getVisibility() == View.GONE && btnIndentIncrease.getVisibility() == View.GONE && btnNumber.getVisibility() == View.GONE) {
            viewList.setVisibility(View.GONE);
        } else {
            viewList.setVisibility(View.VISIBLE);
        }
        if(btnUndo.getVisibility() == View.GONE && btnRedo.getVisibility() == View.GONE) {
            viewFunction.setVisibility(View.GONE);
        } else {
            viewFunction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Icons are applied as the button's background drawable.
     */
    private void setIcon(View view, int resource) {
        view.setBackgroundResource(resource);
    }

    /**
     * Shows the edit table button only while status is true. This does not close a table panel
     * that is already open.
     */
    public void showTableTool(boolean status){
        btnEditTable.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps the tapped row to a size through its adapter position, applies it, and closes the list,
     * which restores editor height. The keyboard is not reopened here.
     */
    class FontSizeItemClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int pos = editorToolRecyclerView.getChildAdapterPosition(v);
            mEditor.setFontSize(FontSizeListAdapter.mFontSizeList[pos]);
            hideFontSizeListView();
        }
    }

    /**
     * The adapter position selects the table command through the row constants; positions outside
     * 0..6 do nothing. The panel stays open after a command, so several edits can follow.
     */
    class TableToolItemClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int pos = editorToolRecyclerView.getChildAdapterPosition(v);
            switch (pos) {
                case table_insert_col_before:
                    mEditor.insertColBefore();
                    break;
                case editor_table_insert_col_after:
                    mEditor.insertColAfter();
                    break;
                case editor_table_delete_column:
                    mEditor.deleteCol();
                    break;
                case editor_table_insert_row_above:
                    mEditor.insertRowAbove();
                    break;
                case editor_table_insert_row_below:
                    mEditor.insertRowBelow();
                    break;
                case editor_table_delete_row:
                    mEditor.deleteRow();
                    break;
                case editor_table_delete_table:
                    mEditor.deleteTable();
                    break;
                default:
                    break;
            }

        }
    }
}
