/*
 * Lets the user build a workout plan from drills, give it a name and a publicity level, then save
 * it through the service helper. Drills enter the list from the selector dialog through
 * onDrillAdded, or, when a source id is given, from loader 0, which copies that source's drills;
 * loader 1 fills the name field from the source plan. Saving checks for a name and at least one
 * drill, then a background task creates the plan, one allocation per listed drill in list order,
 * and persists the plan. A fresh builder then resets for another plan, while one seeded from a
 * source finishes its activity.
 */
package com.zaldelin.pure_sweat.fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zaldelin.pure_sweat.R;
import com.zaldelin.pure_sweat.adapters.DrillArrayAdapter;
import com.zaldelin.pure_sweat.dialogs.DrillSelectorDialogFragment;
import com.zaldelin.pure_sweat.dialogs.PasswordEntryDialogFragment;
import com.zaldelin.pure_sweat.helpers.BackHijacker;
import com.zaldelin.pure_sweat.models.Allocation;
import com.zaldelin.pure_sweat.models.Drill;
import com.zaldelin.pure_sweat.models.WorkoutPlan;
import com.zaldelin.pure_sweat.providers.DrillProviderContract;
import com.zaldelin.pure_sweat.providers.WorkoutPlanProvider;
import com.zaldelin.pure_sweat.services.PuresweatServiceHelper;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.UUID;

public class WorkoutBuilderFragment extends Fragment implements DrillSelectorDialogFragment.DrillAddedListener,
    PasswordEntryDialogFragment.OnPasswordEnteredListener, LoaderManager.LoaderCallbacks<Cursor> {

  private static final String TAG = "WorkoutBuilderFragment";
  private static final String ARG_SOURCE_ID = "SourceId";

  /**
   * Position 0, "public", is where reset puts the spinner back.
   */
  private static final String[] PUBLICITIES = {"public", "protected", "private"};

  /**
   * Null for a fresh builder; otherwise the id that seeds the form's drills and name and makes a
   * finished save close the activity.
   */
  private String mSourceId;

  private PuresweatServiceHelper mPuresweatServiceHelper;

  private DragSortListView mDSLV;
  private DrillArrayAdapter mDrillAdapter;

  private Button mAddDrillButton;

  private EditText mNameText;
  private Spinner mPublicitySpinner;
  private Button mSaveWorkoutButton;

  /**
   * Rebuilt with a new random id on every save, so saving twice creates two plans rather than
   * updating one.
   */
  private WorkoutPlan mPlan;
  private String mPublicity;
  /**
   * Set only through onPasswordEntered and cleared only by reset; saving sends whatever it holds,
   * whichever publicity is chosen.
   */
  private String mPassword;

  private Menu mMenu;
  private MenuItem mModeToggle;

  private BackHijacker mBackHijacker;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_workout_builder, container, false);

    // newInstance always sets arguments, with a null id from the no-argument variant, so this
    // lookup yields null rather than failing.
    mSourceId = getArguments().getString(ARG_SOURCE_ID);

    mDSLV = (DragSortListView) v.findViewById(R.id.drill_list_view);
    mDrillAdapter = new DrillArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<Drill>());
    mDSLV.setAdapter(mDrillAdapter);
    // Dragging starts off and afterwards follows the adapter's edit mode through the menu toggle.
    mDSLV.setDragEnabled(false);

    mPuresweatServiceHelper = PuresweatServiceHelper.getInstance(getActivity());

    mNameText = (EditText) v.findViewById(R.id.workout_name_field);

    mAddDrillButton = (Button) v.findViewById(R.id.add_drill_button);
    mAddDrillButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        chooseDrill();
      }
    });

    mSaveWorkoutButton = (Button) v.findViewById(R.id.save_workout_button);
    mSaveWorkoutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveWorkoutPlan();
      }
    });

    mPublicitySpinner = (Spinner) v.findViewById(R.id.publicity_spinner);
    mPublicitySpinner.setAdapter(new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_spinner_item, PUBLICITIES));

    ActionBar actionBar = getActivity().getActionBar();
    if (actionBar != null) {
      actionBar.setTitle(
          getResources().getString(R.string.app_name) + " - " +
              getResources().getString(R.string.workout_builder)
      );
    }

    mPublicitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        mPublicity = (String) adapterView.getAdapter().getItem(position);

        // Picking "protected" opens the password dialog each time; this fragment is its listener,
        // so the typed password lands in mPassword.
        if (mPublicity == "protected") {
          PasswordEntryDialogFragment passwordDialog = new PasswordEntryDialogFragment();
          passwordDialog.show(getChildFragmentManager(), "PasswordEntryDialogFragment");
          passwordDialog.setOnPasswordEnteredListener(WorkoutBuilderFragment.this);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    // Loader 0 brings the source's drills and loader 1 its plan name; a fresh builder starts
    // neither.
    if (mSourceId != null) {
      getLoaderManager().initLoader(0, null, this);
      getLoaderManager().initLoader(1, null, this);
    }

    return v;
  }

  private void saveWorkoutPlan() {
    if (validate()) {
      new SaveWorkoutPlanTask().execute();
    }
  }

  private void chooseDrill() {
    DrillSelectorDialogFragment drillDialog = new DrillSelectorDialogFragment();
    drillDialog.show(getChildFragmentManager(), "DrillDialogFragment");
    drillDialog.setDrillAddedListener(this);
  }

  /**
   * The name is checked first, so with an empty name and no drills only the name error shows; for
   * example, the name "Legs" with zero drills gives "Must provide at least one drill" and false.
   */
  private boolean validate() {
    boolean val = false;
    if (mNameText.getText().length() > 0) {
      if (mDrillAdapter.getCount() > 0) {
        val = true;
      } else {
        notifyError("Must provide at least one drill");
      }
    } else {
      notifyError("Must provide a name");
    }

    return val;
  }

  /**
   * The timer only delays: ticks every 1000 ms do nothing, and after 3000 ms the alert is hidden.
   */
  private void notifyError(String msg) {
    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

    alertDialog.setMessage(msg);
    alertDialog.setTitle("Error");

    alertDialog.show();

    new CountDownTimer(3000, 1000) {
      @Override
      public void onTick(long l) {
      }

      @Override
      public void onFinish() {
        alertDialog.hide();
      }
    }.start();
  }

  /**
   * Like notifyError, but the dialog stays up for 5000 ms and can also be dismissed by touching
   * outside it.
   */
  private void notifySaved() {
    final Dialog dialog = new Dialog(getActivity());
    dialog.setTitle("Workout Saved!");
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();

    new CountDownTimer(5000, 1000) {
      @Override
      public void onTick(long l) {
      }

      @Override
      public void onFinish() {
        dialog.hide();
      }
    }.start();
  }

  /**
   * The password is cleared along with the form so a later plan does not inherit a "protected"
   * password.
   */
  private void reset() {
    mPassword = null;
    mPublicitySpinner.setSelection(0);
    mDrillAdapter.clear();
    mNameText.setText("");
  }

  /**
   * Each drill is appended at the end, so dialog picks and loaded rows keep their arrival order;
   * duplicates are not checked, so the same drill can appear twice and get two allocations.
   */
  @Override
  public void onDrillAdded(String drillId, String drillName) {
    Drill drill = new Drill();
    drill.setId(drillId);
    drill.setName(drillName);

    mDrillAdapter.add(drill);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Kept so onPause can remove the toggle from this menu.
    mMenu = menu;
    inflater.inflate(R.menu.menu_builder, menu);
    mModeToggle = menu.findItem(R.id.builder_mode_toggle);
    mModeToggle.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // Drag enabling reads the mode back from the adapter after the flip, so the two stay in
        // step without separate state here.
        mDrillAdapter.toggleEditMode();
        mDSLV.setDragEnabled(mDrillAdapter.isEditMode());
        return true;
      }
    });
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPause() {
    mMenu.removeItem(R.id.builder_mode_toggle);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Builds the menu anew, so the toggle that onPause removed is back.
    getActivity().supportInvalidateOptionsMenu();
  }

  @Override
  public void onPasswordEntered(String password) {
    mPassword = password;
  }

  public void setBackHijacker(BackHijacker backHijacker) {
    mBackHijacker = backHijacker;
  }

  /**
   * A builder with no source: it saves a new plan and resets for another instead of closing.
   */
  public static WorkoutBuilderFragment newInstance() {
    return newInstance(null);
  }

  public static WorkoutBuilderFragment newInstance(String sourceId) {
    WorkoutBuilderFragment fragment = new WorkoutBuilderFragment();
    Bundle args = new Bundle();

    args.putString(ARG_SOURCE_ID, sourceId);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * LoaderCallbacks
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
    CursorLoader loader;
    // Only ids 0 and 1 are started; any id other than 0 takes the plan branch.
    if (id == 0) {
      String[] projection = new String[]{"_id", "name"};
      loader = new CursorLoader(getActivity(), DrillProviderContract.buildScopedUri(mSourceId), projection, null, null, null);
    } else {
      String[] projection = new String[]{"wp._id", "wp.name", "wp.publicity"};
      // The plan's URI is the provider's content URI with the source id appended as its last path
      // segment.
      loader = new CursorLoader(getActivity(),
          WorkoutPlanProvider.CONTENT_URI.buildUpon().appendPath(mSourceId).build(),
          projection, null, null, null);
    }

    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    if (cursorLoader.getId() == 0) {
      // Rows go through onDrillAdded in cursor order, and that order later becomes each
      // allocation's pos. The loader is then dropped, so the source's drills enter the list once
      // and a later change to them leaves what the user added, deleted or moved as it is. A
      // redelivered cursor may stand past its last row, so reading starts before the first.
      cursor.moveToPosition(-1);
      while (cursor.moveToNext()) {
        onDrillAdded(
            cursor.getString(cursor.getColumnIndex("_id")),
            cursor.getString(cursor.getColumnIndex("name"))
        );
      }
      getLoaderManager().destroyLoader(0);
    } else {
      // Only the first row's name is used, and loader 1 stays registered, so each later delivery
      // rewrites the name field.
      cursor.moveToFirst();
      mNameText.setText(
          cursor.getString(cursor.getColumnIndex("name"))
      );
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> cursorLoader) {

  }

  /**
   * The order matters: the plan is created first so each allocation can carry its id, then the
   * allocations are created, and the plan is persisted last.
   */
  private class SaveWorkoutPlanTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
      mPlan = new WorkoutPlan();
      mPlan.setId(UUID.randomUUID().toString());
      mPlan.setName(mNameText.getText().toString());
      mPlan.setPublicity(mPublicity);
      mPlan.setPassword(mPassword);

      mPuresweatServiceHelper.createWorkoutPlan(mPlan);

      Allocation alloc;
      // One allocation per list row; for drills A, B, C shown in that order, the allocations get
      // drill ids A, B, C with pos 0, 1, 2.
      for (int i = 0; i < mDrillAdapter.getCount(); ++i) {
        Drill drill = mDrillAdapter.getItem(i);
        alloc = new Allocation();
        alloc.setId(UUID.randomUUID().toString());
        alloc.setWorkoutPlanId(mPlan.getId());
        alloc.setDrillId(drill.getId());
        // Pos is the adapter index at save time, so the order the user dragged into is the order
        // saved.
        alloc.setPos((long) i);

        mPuresweatServiceHelper.createAllocation(alloc);
      }

      mPuresweatServiceHelper.persistWorkoutPlan(mPlan);

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // A builder that was left while saving has no screen to tell.
      if (!isAdded()) {
        return;
      }
      // The saved dialog shows in both cases; a fresh builder then empties for the next plan,
      // while a seeded one closes its activity.
      notifySaved();
      if (mSourceId == null)
        reset();
      else
        getActivity().finish();
    }
  }
}
