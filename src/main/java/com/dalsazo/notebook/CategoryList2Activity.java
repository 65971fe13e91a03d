/*
 * Shows the notes of one category as a scrolling list and lets the user add, open or delete them.
 * onCreate reads the category id and name from the launching intent, wires the add button and
 * builds the RecyclerView and its adapter once. onResume then refills lstNote from SQLHelper and
 * redraws, so the list is reloaded whenever the screen comes back into view. The adapter keeps the
 * same list object the activity fills, and rows report taps and delete choices back through
 * ClickActionListener, keyed by each note's created date.
 */
package com.dalsazo.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsazo.notebook.helpers.CommonFunctions;
import com.dalsazo.notebook.helpers.ExceptionHandler;
import com.dalsazo.notebook.helpers.FileName;
import com.dalsazo.notebook.helpers.SQLHelper;
import com.dalsazo.notebook.helpers.VerticalSpaceItemDecoration;
import com.dalsazo.notebook.model.Note;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CategoryList2Activity extends CustomActivity {

    private static final int VERTICAL_ITEM_SPACE = 5;
    /**
     * Falls back to 0 when the intent carries no "categoryid" extra; the same value drives both
     * the database query and the extras sent to NoteActivity.
     */
    Long categoryid;
    RecyclerView recyclerView;
    /**
     * The adapter stores this exact reference, so the list must be refilled in place rather than
     * reassigned, or the adapter would keep reading the old object.
     */
    List<Note> lstNote = new ArrayList<>();
    RecyclerViewAdapter recyclerViewAdapter;
    CoordinatorLayout coordinator_layout;
    SQLHelper objSQLHelper;
    Toolbar toolbar;
    String categoryname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default uncaught-exception handler is process-wide, so this replaces whatever
        // handler was set before, for every thread, each time the activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(CategoryList2Activity.this));
        CommonFunctions.Log(getApplicationContext(), FileName.TIMER,"CategoryListActivity - Start");
        setContentView(R.layout.category_main);

        categoryid=getIntent().getLongExtra("categoryid",0L);
        categoryname=getIntent().getStringExtra("categoryname");

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends only the category extras, without the created_date extra that a row tap
                // adds.
                Intent intent = new Intent(getApplicationContext(), NoteActivity.class);
                intent.putExtra("categoryid",categoryid);
                intent.putExtra("categoryname",categoryname);
                startActivity(intent);
            }
        });

        coordinator_layout = findViewById(R.id.coordinator_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        objSQLHelper = new SQLHelper(this.getApplicationContext());
        recyclerView = findViewById(R.id.recyclerview);
        // Must run here because onResume, which follows onCreate, calls notifyDataSetChanged on
        // the adapter this creates.
        setupRecyclerView();

        ActionBar_Init(categoryname,"",true);
        Admob_Init();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        System.out.println("OnResume");
        // Reloads on every resume, including the first one right after onCreate, so the initial
        // fill of the list happens here rather than in onCreate.
        objSQLHelper.getNoteList(lstNote,categoryid);
        recyclerViewAdapter.notifyDataSetChanged();

        // Checked after the reload, so the hint appears whenever the category ends up with no
        // notes.
        if(lstNote.size()==0)
        {
            Snackbar.make(coordinator_layout,"Add Notes here",Snackbar.LENGTH_LONG).show();
        }
    }

    private void setupRecyclerView() {
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        // The list's own size does not follow its content, which lets RecyclerView skip a relayout
        // of the whole view when the data changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Row events come back through this listener, so the adapter never touches the database or
        // starts activities itself.
        recyclerViewAdapter=new RecyclerViewAdapter(lstNote,  new ClickActionListener() {
            @Override
            public void onClick(Date created_date) {
                Intent intent = new Intent(getApplicationContext(), NoteActivity.class);
                intent.putExtra("categoryid",categoryid);
                // Sent as epoch milliseconds; for example, a note created at 1,000 ms after the
                // epoch is passed as 1000L.
                intent.putExtra("created_date",created_date.getTime());
                intent.putExtra("categoryname",categoryname);
                startActivity(intent);
            }
            @Override
            public void onDelete(Date created_date) {
                // Deletes by the created-date millis, then reloads the whole category and redraws
                // every row instead of removing a single position.
                objSQLHelper.deleteNote(created_date.getTime());
                objSQLHelper.getNoteList(lstNote,categoryid);
                recyclerViewAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's home button behave exactly like the back key.
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both callbacks identify a note only by its created date, the same value used as the key for
     * delete and edit.
     */
    private interface ClickActionListener {
        void onClick(Date created_date);
        void onDelete(Date created_date);
    }
    /**
     * Static, so it holds no reference to the activity; it reaches the activity only through the
     * listener passed in.
     */
    private static class RecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        private List<Note> mList;
        ClickActionListener clickActionListener;
        public RecyclerViewAdapter(List<Note> list, ClickActionListener clickActionListener) {
            mList = list;
            this.clickActionListener=clickActionListener;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category2_list_item,
                            parent,
                            false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The preference is read again on every bind, so a change takes effect as rows are
            // rebound. For any value other than "1" to "4", no branch runs and the date views keep
            // the visibility left over from the row's previous bind.
            String prefDate= PreferenceManager.getDefaultSharedPreferences(holder.mView.getContext()).getString("prefDate","3");//"1"=CreatedDate,"2"-LastModifiedDate,"3"-both,"4"-none
            Note objNote = mList.get(position);
            holder.tv_title.setText(objNote.getTitle());
            holder.tv_body.setText(objNote.getBody());
            if(prefDate.matches("1"))
            {
                holder.tvCreatedDate.setText("Created at: "+ CommonFunctions.epochToDate(holder.mView.getContext(),objNote.getCreated_date().getTime()));
                holder.tvCreatedDate.setVisibility(View.VISIBLE);
                holder.tvModifiedDate.setVisibility(View.GONE);
                holder.vwDivider.setVisibility(View.VISIBLE);
            }
            else if(prefDate.matches("2"))
            {
                holder.tvCreatedDate.setVisibility(View.GONE);
                holder.vwDivider.setVisibility(View.VISIBLE);
                // A note may have no modified date; in that case the field is hidden rather than
                // given text.
                if(objNote.getModified_date()!=null)
                {
                    holder.tvModifiedDate.setText("Modified at: "+ CommonFunctions.epochToDate(holder.mView.getContext(),objNote.getModified_date().getTime()));
                    holder.tvModifiedDate.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.tvModifiedDate.setVisibility(View.GONE);
                }
            }
            else if(prefDate.matches("3"))
            {
                holder.tvCreatedDate.setText("Created at: "+ CommonFunctions.epochToDate(holder.mView.getContext(),objNote.getCreated_date().getTime()));
                holder.tvCreatedDate.setVisibility(View.VISIBLE);
                holder.vwDivider.setVisibility(View.VISIBLE);
                if(objNote.getModified_date()!=null) {
                    holder.tvModifiedDate.setText("Modified at: "+ CommonFunctions.epochToDate(holder.mView.getContext(),objNote.getModified_date().getTime()));
                    holder.tvModifiedDate.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.tvModifiedDate.setVisibility(View.GONE);
                }
            }
            else if(prefDate.matches("4"))
            {
                holder.tvCreatedDate.setVisibility(View.GONE);
                holder.tvModifiedDate.setVisibility(View.GONE);
                holder.vwDivider.setVisibility(View.GONE);
            }
            // Stored on the holder so the click handlers below read the note bound at click time,
            // not one captured by an earlier bind of this recycled view.
            holder.created_date = objNote.getCreated_date();
            // Listeners are set again on each bind, replacing the previous ones on the reused
            // view.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickActionListener.onClick(holder.created_date);
                }
            });
            holder.btnOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(holder.mView.getContext(), v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.poupup_menu2, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only the delete item is handled; returning false for anything else
                            // leaves that item to other handlers.
                            if(item.getItemId()==R.id.delete)
                            {
                                clickActionListener.onDelete(holder.created_date);
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                    });
                    popup.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
        /**
         * Looks up the row's child views once when the row is inflated, so binding avoids repeated
         * findViewById calls.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView tv_title;
            public final TextView tv_body;
            public final ImageButton btnOption;
            public final TextView tvCreatedDate;
            public final TextView tvModifiedDate;
            public final View vwDivider;

            /**
             * Not final, unlike the view fields, because it changes each time the holder is bound
             * to a different note.
             */
            public Date created_date;
            public ViewHolder(View view) {
                super(view);
                mView = view;
                tv_title = view.findViewById(R.id.txt_title);
                tv_body = view.findViewById(R.id.tv_body);
                btnOption = view.findViewById(R.id.btnOption);
                tvCreatedDate = view.findViewById(R.id.tvCreatedDate);
                tvModifiedDate = view.findViewById(R.id.tvModifiedDate);
                vwDivider = view.findViewById(R.id.vwDivider);
            }
        }
    }
}
