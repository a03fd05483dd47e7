/*
 * Binds each student attendance record into a roll-book row and turns taps on that row into
 * callbacks. createView inflates a row and caches its child views in a RowHolder under
 * R.id.holder. bindView fills that holder from the item, mapping the status string to a code that
 * picks the status button background and, for an expanded row, which of the four bottom buttons is
 * checked. onClick reads the row index back from the R.id.tag_position tag, toggles expansion on
 * the status button, and reports top-row and bottom-button taps to the RowListener.
 * selectedPosition records the last toggled row so that opening another row clears the earlier
 * row's selected flag.
 */
package kr.ac.daldator.attendance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.model.CheckStateView;
import kr.ac.daldator.attendance.protocol.vo.response.ResLectureAttendStudentListForPro;
import kr.ac.daldator.attendance.ui.activity.BaseActivity.UserType;
import kr.ac.daldator.attendance.vo.ResultCallback;

public class RollbookAdapter extends ListBaseAdapter<ResLectureAttendStudentListForPro.StudentAttendList> implements View.OnClickListener {
    private static final String TAG = RollbookAdapter.class.getSimpleName();

    private Context context;
    /**
     * Indexed by the code from toStatusCode, so its order must stay in step with those codes;
     * index 0 is the unmarked look.
     */
    private final int[] statusBackgrounds = new int[] {
            R.drawable.selector_btn_select,
            R.drawable.btn_state_01_sel,
            R.drawable.btn_state_02_sel,
            R.drawable.btn_state_03_sel,
            R.drawable.btn_state_04_sel,
            R.drawable.btn_state_05_sel,
    };

    /**
     * -1 means no row has been toggled yet; onClick compares against it to clear the previously
     * opened row.
     */
    private int selectedPosition = -1;
    private UserType viewMode;
    private RowListener listener2;
    /**
     * When true, a status-button tap shows the cannot-change message and leaves the row as it is.
     */
    private boolean locked;
    /**
     * Read only in createView, so it affects only rows inflated after it is set.
     */
    private boolean readOnly;
    /**
     * When true, bindView draws code 5 with the code 0 background.
     */
    private boolean nonCertifiedAsUnmarked;

    public RollbookAdapter(Context context, UserType viewMode, ArrayList<ResLectureAttendStudentListForPro.StudentAttendList> students, ResultCallback callback, RowListener listener) {
        super(students, callback);

        this.context = context;
        this.viewMode = viewMode;
        listener2 = listener;
    }

    // Status codes index statusBackgrounds: 0 none, 1 attend, 2 late, 3 early, 4 absence, 5 non-certified
    private int toStatusCode(String status) {
        // Without a context the resource strings can't be loaded, so every status counts as
        // unmarked.
        if(context == null) {
            return 0;
        }

        // Status text is matched exactly against localized resource strings, so server values must
        // equal those strings; null or unknown text falls through to 0.
        if(TextUtils.equals(status, context.getString(R.string.attend_status_attend))) {
            return 1;
        } else if(TextUtils.equals(status, context.getString(R.string.attend_status_late))) {
            return 2;
        } else if(TextUtils.equals(status, context.getString(R.string.attend_status_early))) {
            return 3;
        } else if(TextUtils.equals(status, context.getString(R.string.attend_status_absence))) {
            return 4;
        } else if(TextUtils.equals(status, context.getString(R.string.attend_status_non_certified))) {
            return 5;
        }

        return 0;
    }

    @Override
    protected View createView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call; convertView is not read here.
        View view = LayoutInflater.from(context).inflate(R.layout.attend_rollbook_row, parent, false);

        RowHolder holder = new RowHolder();
        holder.nameText = view.findViewById(R.id.ROLLBOOK_ROW_NAME);
        holder.locationIcon = view.findViewById(R.id.ROLLBOOK_ROW_LOCATION);
        holder.warningIcon = view.findViewById(R.id.ROLLBOOK_ROW_WARNING);
        holder.warningYellowIcon = view.findViewById(R.id.ROLLBOOK_ROW_WARNING_YELLOW);
        holder.majorText = view.findViewById(R.id.ROLLBOOK_ROW_MAJOR);
        holder.numText = view.findViewById(R.id.ROLLBOOK_ROW_NUM);
        holder.statusCheck = view.findViewById(R.id.ROLLBOOK_ROW_STATUS);
        holder.topRow = view.findViewById(R.id.ROLLBOOK_ROW_TOP);

        holder.bottomRow = view.findViewById(R.id.ROLLBOOK_ROW_BOTTOM);
        holder.bottomDivider = view.findViewById(R.id.ROLLBOOK_ROW_BOTTOM_DIVIDER);
        holder.attendCheck = view.findViewById(R.id.ROLLBOOK_ROW_BOTTOM_ATTEND);
        holder.lateCheck = view.findViewById(R.id.ROLLBOOK_ROW_BOTTOM_LATE);
        holder.earlyCheck = view.findViewById(R.id.ROLLBOOK_ROW_BOTTOM_EARLY);
        holder.absenceCheck = view.findViewById(R.id.ROLLBOOK_ROW_BOTTOM_ABSENCE);

        // One listener serves all six clickable views; onClick tells them apart by view id.
        holder.topRow.setOnClickListener(this);
        holder.statusCheck.setOnClickListener(this);
        holder.attendCheck.setOnClickListener(this);
        holder.lateCheck.setOnClickListener(this);
        holder.earlyCheck.setOnClickListener(this);
        holder.absenceCheck.setOnClickListener(this);

        // Removing the listener leaves the status button inert in MA mode, or when readOnly was
        // set before this row was inflated.
        if(viewMode == UserType.MA || readOnly) {
            holder.statusCheck.setOnClickListener(null);
        }

        // bindView looks the holder up under this same key.
        view.setTag(R.id.holder, holder);

        return view;
    }

    @Override
    protected void bindView(int position, View view) {
        RowHolder holder = (RowHolder) view.getTag(R.id.holder);
        ResLectureAttendStudentListForPro.StudentAttendList student = getItem(position);

        holder.nameText.setText(student.stdNm);
        holder.locationIcon.setVisibility(TextUtils.equals(student.signAlertBleLoc, "Y") ? View.VISIBLE : View.GONE);
        holder.warningYellowIcon.setVisibility(TextUtils.equals(student.signAlertAttend, "Y") ? View.VISIBLE : View.GONE);
        holder.warningIcon.setVisibility(TextUtils.equals(student.signFailAttend, "Y") ? View.VISIBLE : View.GONE);
        holder.majorText.setText(student.classNm);
        holder.numText.setText(student.stdId);

        // Positions are tagged again on every bind because a row view can later show a different
        // item; onClick reads this tag to find the item.
        holder.topRow.setTag(R.id.tag_position, position);
        holder.statusCheck.setTag(R.id.tag_position, position);
        holder.attendCheck.setTag(R.id.tag_position, position);
        holder.lateCheck.setTag(R.id.tag_position, position);
        holder.earlyCheck.setTag(R.id.tag_position, position);
        holder.absenceCheck.setTag(R.id.tag_position, position);

        int statusCode = toStatusCode(student.attendStatus);

        // Example: an attendStatus equal to the non-certified string gives 5, which becomes 0
        // here, so the status button uses selector_btn_select.
        if (nonCertifiedAsUnmarked && statusCode == 5) {
            statusCode = 0;
        }

        holder.statusCheck.setBackgroundResource(statusBackgrounds[statusCode]);

        holder.statusCheck.setChecked(student.selected);

        // Only a selected row shows the bottom buttons; all four are cleared first so a reused
        // view keeps no stale check, then the one matching codes 1 to 4 is checked. Codes 0 and 5
        // leave all four unchecked.
        if(student.selected) {
            holder.bottomRow.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);

            holder.attendCheck.setChecked(false);
            holder.lateCheck.setChecked(false);
            holder.earlyCheck.setChecked(false);
            holder.absenceCheck.setChecked(false);

            switch (statusCode) {
                case 1:
                    holder.attendCheck.setChecked(true);
                    break;
                case 2:
                    holder.lateCheck.setChecked(true);
                    break;
                case 3:
                    holder.earlyCheck.setChecked(true);
                    break;
                case 4:
                    holder.absenceCheck.setChecked(true);
                    break;
            }
        } else {
            holder.bottomRow.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.GONE);
        }

        // Appended after setText, so the remark is added once per bind to this item's name, after
        // a space and formatted with format_big_fence.
        if(!TextUtils.isEmpty(student.bigo)) {
            holder.nameText.append(context.getString(R.string.space));
            holder.nameText.append(String.format(context.getString(R.string.format_big_fence), student.bigo));
        }

        // Disabled only when attendTargetYn is N in either case; null or any other value keeps the
        // button enabled.
        holder.statusCheck.setEnabled(!"N".equalsIgnoreCase(student.attendTargetYn));
    }

    public boolean isLocked() {
        return locked;
    }

    public void setNonCertifiedAsUnmarked(boolean nonCertifiedAsUnmarked) {
        this.nonCertifiedAsUnmarked = nonCertifiedAsUnmarked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Object pos = v.getTag(R.id.tag_position);
        // A view without a position tag is treated as row 0.
        int position = pos != null ? ((int) pos) : 0;
        ResLectureAttendStudentListForPro.StudentAttendList student = getItem(position);

        int status = 0;

        // Top-row taps only notify the listener and change no state.
        if(id == R.id.ROLLBOOK_ROW_TOP) {
            if(listener2 != null) {
                listener2.onItemSelected(student);
            }
            return;
        } else if(id == R.id.ROLLBOOK_ROW_STATUS) {
            if(locked) {
                if(listener2 != null) {
                    listener2.showMessage(context.getString(R.string.attend_cant_change));
                }

                return;
            }

            // Example: row 2 is open and row 5 is tapped; row 5 toggles to selected, row 2 is
            // cleared, selectedPosition becomes 5 and the list redraws. Tapping row 5 again only
            // collapses it, and selectedPosition stays 5.
            student.selected = !student.selected;

            if(selectedPosition != -1 && selectedPosition != position) {
                try {
                    ResLectureAttendStudentListForPro.StudentAttendList prevStudent = getItem(selectedPosition);
                    prevStudent.selected = false;
                } catch (IndexOutOfBoundsException e) {
                    SLog.errorWithException(TAG, "++ onClick id : ROLLBOOK_ROW_STATUS", e);
                    selectedPosition = -1;
                }
            }

            selectedPosition = position;

            notifyDataSetChanged();
            return;
        } else if(id == R.id.ROLLBOOK_ROW_BOTTOM_ATTEND) {
            status = 1;
        } else if(id == R.id.ROLLBOOK_ROW_BOTTOM_LATE) {
            status = 2;
        } else if(id == R.id.ROLLBOOK_ROW_BOTTOM_EARLY) {
            status = 3;
        } else if(id == R.id.ROLLBOOK_ROW_BOTTOM_ABSENCE) {
            status = 4;
        }

        if(listener2 != null) {
            listener2.onStatusSelected(status, student.stdId);
        }
    }

    private class RowHolder {
        TextView nameText;
        View locationIcon;
        View warningIcon;
        View warningYellowIcon;
        TextView majorText;
        TextView numText;
        CheckStateView statusCheck;
        View topRow;

        View bottomRow;
        View bottomDivider;
        CheckStateView attendCheck;
        CheckStateView lateCheck;
        CheckStateView earlyCheck;
        CheckStateView absenceCheck;
    }

    /**
     * Implemented by the host screen; each call is skipped while the listener is null.
     */
    public interface RowListener {
        void showMessage(String message);
        void onStatusSelected(int status, String id);
        void onItemSelected(ResLectureAttendStudentListForPro.StudentAttendList student);
    }
}
