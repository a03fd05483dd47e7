/*
 * Shows a student's attendance history rows, each with a title built from week, lecture date and
 * any non-normal lecture status, the attendance channel, a day and time, and a status icon.
 * createView inflates the row and stores a ViewHolder under the R.id.holder tag, and bindView
 * reads it back and fills it from the item at that position. The icon comes from matching the
 * attend status text against localized strings, and a cancelled lecture overrides it.
 */
package kr.ac.daldator.attendance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.protocol.vo.response.ResStudentAttendHistory;
import kr.ac.daldator.attendance.utils.CommonUtils;
import kr.ac.daldator.attendance.utils.DateUtils;
import kr.ac.daldator.attendance.vo.ResultCallback;

public class StudentAttendHistoryAdapter extends ListBaseAdapter<ResStudentAttendHistory.StudentList> {

	private Context context;

	/**
	 * Indexed by getStatusIndex: attend 0, late 1, early 2, absence 3, non-certified 4, cancel 5,
	 * so the order of these entries must match.
	 */
	private final int[] stateIconIds = {
		R.drawable.icon_state_01,
		R.drawable.icon_state_02,
		R.drawable.icon_state_03,
		R.drawable.icon_state_04,
		R.drawable.icon_state_05,
		R.drawable.icon_state_06
	};

	public StudentAttendHistoryAdapter(Context context, ArrayList<ResStudentAttendHistory.StudentList> list,
									   ResultCallback listener) {
		super(list, listener);
		this.context = context;
	}


	/**
	 * Compares against the app's localized strings, so the status text must equal the current
	 * locale's resource; a null context gives 0 and any unmatched status gives 4.
	 */
	private int getStatusIndex(String status) {
		if (context == null) {
			return 0;
		}
		int index = 0;
		if (TextUtils.equals(status, context.getString(R.string.attend_status_attend))) {
			index = 0;
		} else if (TextUtils.equals(status, context.getString(R.string.attend_status_late))) {
			index = 1;
		} else if (TextUtils.equals(status, context.getString(R.string.attend_status_early))) {
			index = 2;
		} else if (TextUtils.equals(status, context.getString(R.string.attend_status_absence))) {
			index = 3;
		} else if (TextUtils.equals(status, context.getString(R.string.attend_status_non_certified))) {
			index = 4;
		} else if (TextUtils.equals(status, context.getString(R.string.attend_status_cancel))) {
			index = 5;
		} else {
			// 알 수 없는 상태는 미인증 아이콘으로 표시
			index = 4;
		}
		return index;
	}


	@Override
	protected View createView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.attend_history_list_row, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.divider1 = view.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_DIVIDER1);
		holder.divider2 = view.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_DIVIDER2);
		holder.title = (TextView) view.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_TITLE);
		holder.device = (TextView) view.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_DEVICE);
		holder.day = (TextView) view.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_DAY);
		holder.time = (TextView) view.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_TIME);
		holder.status = (ImageView) view.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_STATUS);
		view.setTag(R.id.holder, holder);
		return view;
	}

	@Override
	protected void bindView(int position, View view) {
		// Without a context no strings can be resolved, so the row keeps whatever the recycled
		// view last showed.
		if (context == null) {
			return;
		}
		ViewHolder holder = (ViewHolder) view.getTag(R.id.holder);
		ResStudentAttendHistory.StudentList item = getItem(position);
		StringBuffer sb = new StringBuffer();

		//영어 처리 한글일때와 위치 달라짐
		if(CommonUtils.getLanguage().equals("en")){
			sb.append(context.getString(R.string.week)).append(context.getString(R.string.space));
			sb.append(item.week);
		}else{
			sb.append(item.week).append(context.getString(R.string.week)).append(context.getString(R.string.space));
		}

		if(CommonUtils.getLanguage().equals("en"))
			sb.append(DateUtils.formatWithPattern(item.lectureDate, new SimpleDateFormat("(E) - MM.dd",Locale.ENGLISH)));
		else sb.append(DateUtils.formatWithPattern(item.lectureDate, new SimpleDateFormat("(E) - MM.dd")));
		// An empty status or one equal to the normal string adds nothing; any other is appended
		// after a space, wrapped by format_fence.
		if (!TextUtils.isEmpty(item.lectureStatus) && !TextUtils.equals(context.getString(R.string.normal), item.lectureStatus)) {
			String lectureStatus = String.format(context.getString(R.string.format_fence), item.lectureStatus);
			sb.append(context.getString(R.string.space));
			sb.append(lectureStatus);
		}
		holder.title.setText(sb);
		holder.device.setText(item.attendChannel);

		// Non-certified rows take the day from the lecture date and leave the time empty instead
		// of using the attendance start.
		boolean nonCert = TextUtils.equals(context.getString(R.string.attend_status_non_certified), item.attendStatus);

		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
		String day = nonCert ? DateUtils.formatDate(item.lectureDate, sdf)
				: DateUtils.formatDate(item.attendStartDate, sdf);
		holder.day.setText(day);
		String time = nonCert ? null : DateUtils.formatTime(item.attendStartDate);
		holder.time.setText(time);
		int id = getStatusIndex(item.attendStatus);
		// 강의 상태가 취소인 경우 취소 아이콘으로 표시
		if (TextUtils.equals(context.getString(R.string.attend_status_cancel), item.lectureStatus)) {
			id = 5;
		}
		holder.status.setImageResource(stateIconIds[id]);
		// Divider1 shows only when channel and day are both non-empty; divider2 hides when time is
		// empty or both are empty, so no channel with a day and time leaves only divider2 visible.
		holder.divider1.setVisibility(TextUtils.isEmpty(item.attendChannel)
				|| TextUtils.isEmpty(day) ? View.GONE : View.VISIBLE);
		holder.divider2.setVisibility((TextUtils.isEmpty(item.attendChannel)
				&& TextUtils.isEmpty(day))
				|| TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
	}


	private class ViewHolder {
		View divider1;
		View divider2;
		TextView title;
		TextView device;
		TextView day;
		TextView time;
		ImageView status;
	}

}
