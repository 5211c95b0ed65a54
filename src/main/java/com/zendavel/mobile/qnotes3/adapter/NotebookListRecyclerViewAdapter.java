/*
 * Presents accounts, their notebooks and each notebook's sections as one flattened, expandable
 * RecyclerView list. Accounts are wrapped in ExpListAccountModel rows, which eagerly build
 * notebook child rows, which in turn build section child rows. The inherited list adapter holds
 * these rows, and a null row is shown as the footer. onCreateViewHolder picks a layout from the
 * row's type code. onBindViewHolder fills the title, count and icon, stores ids on the ViewHolder
 * and tags the row view with that holder. Row taps go to the supplied click listener, and the
 * overflow image forwards the row view and its view type to the overflow listener.
 */
package com.zendavel.mobile.qnotes3.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.database.DBUtility;
import com.zendavel.mobile.qnotes3.model.Account;
import com.zendavel.mobile.qnotes3.model.Notebook;
import com.zendavel.mobile.qnotes3.model.Section;
import com.zendavel.mobile.qnotes3.model.ShareInfo;
import com.zendavel.mobile.qnotes3.util.FunctionUtils;
import com.zendavel.mobile.qnotes3.util.OnOverflowButtonClickListener;
import com.zendavel.mobile.qnotes3.util.UiUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class NotebookListRecyclerViewAdapter extends MultiLevelExpIndListAdapter {
    /**
     * View-type codes returned by getItemViewType: each model's type() returns one of the last
     * three, and FOOTER is used for null rows.
     */
    public static final int VIEW_TYPE_FOOTER = 68;
    public static final int VIEW_TYPE_SECTION = 78;
    public static final int VIEW_TYPE_NOTEBOOK = 88;
    public static final int VIEW_TYPE_ACCOUNT = 98;
    /**
     * Left null by the no-argument constructor, which also leaves both listeners null; binding
     * uses this context for colours, dp conversion and note counts.
     */
    private Context mContext;
    private OnOverflowButtonClickListener overflowListener;
    private View.OnClickListener viewListener;

    public NotebookListRecyclerViewAdapter() {
    }

    /**
     * Wraps each account as a group row; a null list adds none.
     */
    public NotebookListRecyclerViewAdapter(Context context, ArrayList<Account> baseList, View.OnClickListener listener, OnOverflowButtonClickListener overflowListener) {
        this.mContext = context;
        addBaseItems(baseList);
        this.viewListener = listener;
        this.overflowListener = overflowListener;
    }

    private void addBaseItems(ArrayList<Account> list) {
        if (list != null) {
            for (Account acc : list) {
                add(new ExpListAccountModel(acc));
            }
        }
    }

    /**
     * Adds a row for each incoming account through iterateAndAdd, logging and skipping any
     * IndexOutOfBoundsException, then drops account rows whose account is no longer in the list.
     * The cleanup pass only runs when the list size differs from getItemCount() - 1; for example,
     * 3 accounts against 4 items skips it, while 2 accounts against 4 items runs it. Ends with a
     * full notifyDataSetChanged.
     */
    public void updateBaseItems(ArrayList<Account> accountArrayList) {
        for (Account account : accountArrayList) {
            ExpListAccountModel expListAccountModel = new ExpListAccountModel(account);
            try {
                iterateAndAdd(expListAccountModel);
            } catch (IndexOutOfBoundsException e) {
                DebugLog.log(e.toString());
            }
        }
        if (accountArrayList.size() != getItemCount() - 1) {
            // The bound is re-read on each pass, so it shrinks as rows are removed, and i is
            // stepped back after a removal so the row that moves into slot i is still checked.
            for (int i = 0; i < getItemCount() - 1; i += 1) {
                ExpIndData data = getItemAt(i);
                if (data != null && data instanceof ExpListAccountModel) {
                    ExpListAccountModel found = (ExpListAccountModel) data;
                    // contains matches through Account.equals, so only the account identity
                    // decides whether a row stays.
                    if (!accountArrayList.contains(found.getAccount())) {
                        collapseGroup(indexOf(data));
                        remove(data);
                        i -= 1;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Single-account variant: adds through iterateAndAdd and never removes rows.
     */
    public void updateBaseItems(Account account) {
        ExpListAccountModel expListAccountModel = new ExpListAccountModel(account);
        try {
            iterateAndAdd(expListAccountModel);
        } catch (IndexOutOfBoundsException e) {
            DebugLog.log(e.toString());
        }
        notifyDataSetChanged();
    }


    /**
     * Lookup probes build a new model only for its equals, which compares the wrapped Account,
     * Notebook or Section alone, so the null ids passed here do not affect the match.
     */
    public int indexOf(Account account) {
        return indexOf(new ExpListAccountModel(account));
    }

    public int indexOf(Section section) {
        return indexOf(new ExpListSectionModel(section, section.getNb_id(), null, null));
    }

    public int indexOf(Notebook notebook) {
        return indexOf(new ExpListNotebookModel(notebook, null, null));
    }


    @Override
    public int getItemViewType(int position) {
        // A null row at a position is treated as the footer.
        if (getItemAt(position) == null) {
            return VIEW_TYPE_FOOTER;
        } else {
            return getItemAt(position).type();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Account, notebook and section rows share ViewHolder and differ only by the layout
        // inflated.
        switch (viewType) {
            case VIEW_TYPE_FOOTER:
                return new FooterViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_notebook_list_footer, parent, false));
            case VIEW_TYPE_ACCOUNT:
                return new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_notebooklist, parent, false));
            case VIEW_TYPE_NOTEBOOK:
                return new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_notebooklist_notebook, parent, false));
            case VIEW_TYPE_SECTION:
                return new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_notebooklist_section, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerView.ViewHolder vh = null;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_ACCOUNT:
                // The casts follow the view type, so the row at this position is expected to be
                // the matching model class.
                ExpListAccountModel accountModelData = (ExpListAccountModel) getItemAt(position);
                vh = (ViewHolder) holder;
                ((ViewHolder) vh).mTitleText.setText(accountModelData.account.getAccountName());
                ((ViewHolder) vh).mTitleText.setTextColor(UiUtils.resolvedColorAttr(android.R.attr.textColorPrimary, mContext));
                // Icon by account type, ignoring case: cloud and nas get mount icons, default
                // picks the cloud or NAS icon from the user site, and other types leave the image
                // unchanged.
                if (accountModelData.account.getAccountType().equalsIgnoreCase("cloud")) {
                    ((ViewHolder) vh).mTypeImage.setImageResource(R.drawable.ic_site_mountcloud);
                } else if (accountModelData.account.getAccountType().equalsIgnoreCase("nas")) {
                    ((ViewHolder) vh).mTypeImage.setImageResource(R.drawable.ic_site_mountnas);
                } else if (accountModelData.account.getAccountType().equalsIgnoreCase("default")) {
                    if (accountModelData.account.getAccountUserSite().equalsIgnoreCase("cloud")) {
                        ((ViewHolder) vh).mTypeImage.setImageResource(R.drawable.ic_site_cloud);
                    } else {
                        ((ViewHolder) vh).mTypeImage.setImageResource(R.drawable.ic_site_nas);
                    }
                }
                ((ViewHolder) vh).mView.setTag(vh);

                // Group rows hide the divider; INVISIBLE keeps its space in the layout.
                if (accountModelData.isGroup()) {
                    ((ViewHolder) vh).dividerView.setVisibility(View.INVISIBLE);
                } else {
                    ((ViewHolder) vh).dividerView.setVisibility(View.VISIBLE);
                }
                break;
            case VIEW_TYPE_NOTEBOOK:
                ExpListNotebookModel notebookModelData = (ExpListNotebookModel) getItemAt(position);
                vh = (ViewHolder) holder;
                SpannableString spannableStringTitle = new SpannableString(notebookModelData.notebook.getNb_name());
                ((ViewHolder) vh).mTitleText.setText(spannableStringTitle);
                // A section number of "-1" hides the count, otherwise it shows as " (n)"; the
                // margins below still use the raw string length, so "-1" is sized as two
                // characters.
                if (notebookModelData.notebook.getSection_number().equals("-1")) {
                    ((ViewHolder) vh).mNumbers.setText("");
                } else {
                    ((ViewHolder) vh).mNumbers.setText(" (" + notebookModelData.notebook.getSection_number() + ")");
                }
                setAmountMargins(((ViewHolder) vh).mTitleText, ((ViewHolder) vh).mNumbers, notebookModelData.notebook.getSection_number().length());
                // A type equal to 60008 shows the trash icon and flags the holder as trash, ahead
                // of any default check.
                if (notebookModelData.notebook.getNb_type().equals(String.valueOf(60008))) {
                    ((ViewHolder) vh).mTypeImage.setImageResource(R.drawable.ic_notebook_trash);
                    ((ViewHolder) vh).isTrash = true;
                } else if (notebookModelData.notebook.getIs_default().equals("1")) {
                    // Binding marks the model as default as a side effect.
                    notebookModelData.setDefault(true);
                    String myUserID;
                    // The notebook's mount user id, when set, is the effective user; otherwise the
                    // app's own user id is used. A creator match shows the default-book icon, else
                    // the share-info icon.
                    if (notebookModelData.notebook.getMount_userid() == null) {
                        myUserID = AppController.getInstance().getMyUserID();
                    } else {
                        myUserID = notebookModelData.notebook.getMount_userid();
                    }
                    if (notebookModelData.notebook.getCreator().equals(myUserID)) {
                        ((ViewHolder) vh).mTypeImage.setImageResource(R.drawable.ic_notebook_defaultbook);
                    } else {
                        setNotebookImageByShareInfo(((ViewHolder) vh).mTypeImage, notebookModelData.notebook.getShare_info());
                    }
                } else {
                    setNotebookImageByShareInfo(((ViewHolder) vh).mTypeImage, notebookModelData.notebook.getShare_info());
                }

                ((ViewHolder) vh).id = notebookModelData.notebook.getNb_id();
                ((ViewHolder) vh).mountID = notebookModelData.mountID;
                ((ViewHolder) vh).connectionID = notebookModelData.connectionID;
                ((ViewHolder) vh).mView.setTag(vh);
                if (notebookModelData.isLastItem() && notebookModelData.isGroup()) {
                }
                break;
            case VIEW_TYPE_SECTION:
                ExpListSectionModel sectionData = (ExpListSectionModel) getItemAt(position);
                vh = (ViewHolder) holder;
                SpannableString spannableStringNoteBookTitle = new SpannableString(sectionData.section.getSec_name());
                // The note count comes from a database query, keyed by the section's local id,
                // each time the row is bound.
                long amount = DBUtility.getNoteNumber(mContext, sectionData.section.getLocalSecId());
                ((ViewHolder) vh).mTitleText.setText(spannableStringNoteBookTitle);
                ((ViewHolder) vh).mNumbers.setText(" (" + amount + ")");
                setAmountMargins(((ViewHolder) vh).mTitleText, ((ViewHolder) vh).mNumbers, String.valueOf(amount).length());
                if (sectionData.section.getIs_default().equals("1")) {
                    sectionData.setDefault(true);
                    String myUserID;
                    // Unlike notebooks, sections compare the creator with the model's mountID,
                    // falling back to the app's user id when that is null.
                    if (sectionData.getMountID() == null) {
                        myUserID = AppController.getInstance().getMyUserID();
                    } else {
                        myUserID = sectionData.getMountID();
                    }
                    if (sectionData.section.getCreator().equals(myUserID)) {
                        ((ViewHolder) vh).mTypeImage.setImageResource(R.drawable.ic_notebook_defaultsection);
                    } else {
                        setSectionImageByShareInfo(((ViewHolder) vh).mTypeImage, sectionData.section.getShare_info());
                    }
                } else {
                    setSectionImageByShareInfo(((ViewHolder) vh).mTypeImage, sectionData.section.getShare_info());
                }

                ((ViewHolder) vh).id = sectionData.section.getSec_id();
                ((ViewHolder) vh).localID = sectionData.section.getLocalSecId();
                ((ViewHolder) vh).mountID = sectionData.mountID;
                ((ViewHolder) vh).connectionID = sectionData.connectionID;
                ((ViewHolder) vh).mView.setTag(vh);
                MultiLevelExpIndListAdapter.ExpIndData nextData = getItemAt(position + 1);
                if (nextData != null) {
                    boolean nextIsAccount = nextData instanceof ExpListAccountModel;
                }
                break;
        }
        // Listeners are set after the switch for every ViewHolder row; because the row view is
        // tagged with its holder, viewListener can read the ids from the tag. A new overflow
        // listener is made on each bind with the current view type.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.mView.setOnClickListener(viewListener);
            viewHolder.mMoreImage.setOnClickListener(new onOverflowButtonClickListener(viewType, viewHolder.mView));
        }
    }

    // Widens the title's right margin and pulls the count label left by the width of its digits
    private void setAmountMargins(TextView title, TextView amount, int length) {
        // Both views must sit in a RelativeLayout, or these casts throw ClassCastException.
        RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) title.getLayoutParams();
        RelativeLayout.LayoutParams numberLp = (RelativeLayout.LayoutParams) amount.getLayoutParams();
        // Each digit beyond the first adds 8dp: length 3 gives n = 16, so the title's right margin
        // is 46dp and the count's left margin is -41dp; length 1 gives 30dp and -25dp.
        int n = (length - 1) * 8;
        titleLp.setMargins(0, 0, (int) FunctionUtils.convertDpToPixel(30 + n, mContext), 0);
        numberLp.setMargins((int) FunctionUtils.convertDpToPixel(-25 - n, mContext), 0, 0, 0);
        // Reassigning the params makes each view request a new layout with the changed margins.
        title.setLayoutParams(titleLp);
        amount.setLayoutParams(numberLp);
    }

    /**
     * Null share info or type "0" gives the plain book icon; any other unmatched type leaves the
     * current image.
     */
    private void setNotebookImageByShareInfo(ImageView imgType, ShareInfo shareInfo) {
        if (shareInfo == null) {
            imgType.setImageResource(R.drawable.ic_notebook_book);
        } else if (shareInfo.getType().equals("0")) {//normal
            imgType.setImageResource(R.drawable.ic_notebook_book);
        } else if (shareInfo.getType().equals("1")) {//share from me
            imgType.setImageResource(R.drawable.ic_notebook_share_from_me);
        } else if (shareInfo.getType().equals("2")) {//share with me
            imgType.setImageResource(R.drawable.ic_notebook_share_with_me);
        }
    }

    /**
     * Same mapping as for notebooks, using section icons.
     */
    private void setSectionImageByShareInfo(ImageView imgType, ShareInfo shareInfo) {
        if (shareInfo == null) {
            imgType.setImageResource(R.drawable.ic_notebook_section);
        } else {
            if (shareInfo.getType().equals("0")) {//normal
                imgType.setImageResource(R.drawable.ic_notebook_section);
            } else if (shareInfo.getType().equals("1")) {//share from me
                imgType.setImageResource(R.drawable.ic_section_share_from_me);
            } else if (shareInfo.getType().equals("2")) {//share with me
                imgType.setImageResource(R.drawable.ic_section_share_with_me);
            }
        }
    }

    /**
     * Permission "1" is checked before type, so it hides the image even for type "2". Null info
     * also hides it, and other combinations leave visibility unchanged.
     */
    private void setMoreImageByShareInfo(ImageView moreImage, ShareInfo shareInfo) {
        if (shareInfo == null) {
            moreImage.setVisibility(View.INVISIBLE);
        } else {
            if (shareInfo.getPermission().equals("1")) {
                moreImage.setVisibility(View.INVISIBLE);
            } else if (shareInfo.getType().equals("2")) {
                moreImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Top-level group row for an account. Its children are notebook rows built in the constructor
     * from the account's notebook list, each carrying the account's mount and connection ids.
     * Equality compares only the wrapped Account.
     */
    public class ExpListAccountModel extends ExpIndData {

        Account account;
        ArrayList<ExpListNotebookModel> notebooks;

        public ExpListAccountModel(Account account) {
            super();
            this.account = account;
            this.setIsGroup(true);
            this.notebooks = new ArrayList<>();
            setChildren();
        }

        @Override
        public List<? extends ExpIndData> getChildren() {
            return this.notebooks;
        }

        public Account getAccount() {
            return account;
        }

        public void setAccount(Account account) {
            this.account = account;
            setChildren();
        }


        private void setChildren() {
            if (account != null) {
                if (account.getNotebookList() != null && account.getNotebookList().size() != 0) {
                    for (Notebook notebook : account.getNotebookList()) {
                        ExpListNotebookModel data = new ExpListNotebookModel(notebook, account.getAccountMountId(), account.getAccountConnectionId());
                        this.notebooks.add(data);
                    }
                    // After filling, the first and last rows are flagged, so a single notebook
                    // gets both flags; an empty or null list leaves no children.
                    notebooks.get(0).setFirstItem(true);
                    notebooks.get(notebooks.size() - 1).setLastItem(true);
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ExpListAccountModel))
                return false;
            return account.equals(((ExpListAccountModel) obj).account);
        }

        @Override
        public int type() {
            return VIEW_TYPE_ACCOUNT;
        }
    }

    /**
     * Notebook group row whose section children take this notebook's id plus the mount and
     * connection ids given to the constructor. setMountID and setConnectionID later change only
     * this row, not the section rows already built.
     */
    public class ExpListNotebookModel extends ExpIndData {
        Notebook notebook;
        String mountID, connectionID;
        ArrayList<ExpListSectionModel> sections;
        boolean isDefault = false;

        public ExpListNotebookModel(Notebook notebook, String mountID, String connectionID) {
            super();
            this.notebook = notebook;
            this.mountID = mountID;
            this.connectionID = connectionID;
            this.setIsGroup(true);
            this.sections = new ArrayList<>();
            setChildren();
        }

        @Override
        public List<? extends ExpIndData> getChildren() {
            return this.sections;
        }

        public Notebook getNotebook() {
            return notebook;
        }

        public void setNotebook(Notebook notebook) {
            this.notebook = notebook;
            setChildren();
        }

        public String getMountID() {
            return mountID;
        }

        public void setMountID(String mountID) {
            this.mountID = mountID;
        }

        public String getConnectionID() {
            return connectionID;
        }

        public void setConnectionID(String connectionID) {
            this.connectionID = connectionID;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public void setDefault(boolean aDefault) {
            isDefault = aDefault;
        }

        private void setChildren() {
            if (notebook.getSection_list() != null && notebook.getSection_list().size() != 0) {
                for (Section section : notebook.getSection_list()) {
                    ExpListSectionModel data = new ExpListSectionModel(section, notebook.getNb_id(), mountID, connectionID);
                    this.sections.add(data);
                }
                // With a single section, both the last and first flags land on the same row.
                sections.get(sections.size() - 1).setLastItem(true);
                sections.get(0).setFirstItem(true);
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ExpListNotebookModel))
                return false;
            return notebook.equals(((ExpListNotebookModel) obj).notebook);
        }

        @Override
        public int type() {
            return VIEW_TYPE_NOTEBOOK;
        }
    }

    /**
     * Leaf row for a section: getChildren returns null, and nb_id records the owning notebook's
     * id.
     */
    public class ExpListSectionModel extends ExpIndData {
        Section section;
        String nb_id;
        String mountID, connectionID;
        boolean isDefault = false;

        public ExpListSectionModel(Section section, String nb_id, String mountID, String conntectionID) {
            super();
            this.section = section;
            this.nb_id = nb_id;
            this.mountID = mountID;
            this.connectionID = conntectionID;
        }

        public Section getSection() {
            return section;
        }

        public void setSection(Section section) {
            this.section = section;
        }

        public String getNb_id() {
            return nb_id;
        }

        public void setNb_id(String nb_id) {
            this.nb_id = nb_id;
        }

        public String getMountID() {
            return mountID;
        }

        public void setMountID(String mountID) {
            this.mountID = mountID;
        }

        public String getConnectionID() {
            return connectionID;
        }

        public void setConnectionID(String connectionID) {
            this.connectionID = connectionID;
        }

        public boolean isDefault() {
            return isDefault;
        }

        public void setDefault(boolean aDefault) {
            isDefault = aDefault;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ExpListSectionModel))
                return false;
            return section.equals(((ExpListSectionModel) obj).section);
        }

        @Override
        public List<? extends ExpIndData> getChildren() {
            return null;
        }

        @Override
        public int type() {
            return VIEW_TYPE_SECTION;
        }

    }

    /**
     * Holds the views found by id plus the ids written during bind; click handlers reach these
     * through the row view's tag. localID is written only for section rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public boolean isTrash = false;
        public View mView;
        public TextView mTitleText, mNumbers;
        public ImageView mTypeImage, mMoreImage;
        public View dividerView;
        public String id, localID, mountID, connectionID;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mTitleText = itemView.findViewById(R.id.txt_title);
            mNumbers = itemView.findViewById(R.id.numbers);
            mTypeImage = itemView.findViewById(R.id.img_type);
            mMoreImage = itemView.findViewById(R.id.img_more);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Footer row with no bound data.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Forwards overflow taps to overflowListener, passing the row view captured at bind time
     * rather than the tapped image, together with the row's view type.
     */
    private class onOverflowButtonClickListener implements View.OnClickListener {
        int type ;
        View positionView;

        public onOverflowButtonClickListener(int type,View positionView) {
            this.type = type;
            this.positionView = positionView;
        }

        @Override
        public void onClick(View v) {
            overflowListener.onClick(positionView,type);
        }
    }
}
