/*
 * Base adapter for an ExpandableListView whose data is a list of groups, each a list of child
 * items of type T. Counts, items and ids come straight from the nested lists, and ids are
 * positions. Subclasses inflate views in createGroupView and createChildView only when no recycled
 * view is passed, while bindGroupView and bindChildView run on every call. Each time the last
 * group is rendered, the optional ResultCallback receives the tag given to setSourceTag.
 */
package kr.ac.daldator.attendance.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import kr.ac.daldator.attendance.vo.ResultCallback;

public abstract class ExpandableGroupAdapter<T> extends BaseExpandableListAdapter {

	/**
	 * The same list object passed to the constructor, not a copy, so the counts and items always
	 * reflect the caller's later edits to it.
	 */
	private ArrayList<ArrayList<T>> groups;
	private ResultCallback listener;
	private String sourceTag;

	public ExpandableGroupAdapter(ArrayList<ArrayList<T>> groups, ResultCallback listener) {
		this.groups = groups;
		this.listener = listener;
	}

	@Override
	public ArrayList<T> getGroup(int i) {
		return groups.get(i);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	public void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

		// A recycled view skips creation, so bindGroupView must set every field or data from an
		// earlier group stays visible.
		if(view == null) {
			view = createGroupView(groupPosition, isExpanded, view, viewGroup);
		}
		bindGroupView(groupPosition, isExpanded, view);

		// With 3 groups this fires at position 2, on every render of that row, so it can run many
		// times while the list redraws; sourceTag is null unless setSourceTag was called.
		if(groupPosition >= getGroupCount() -1) {
			if(listener != null) {
				listener.onResult(sourceTag);
			}
		}
		return view;
	}

	@Override
	public T getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
		if(view == null) {
			view = createChildView(groupPosition, childPosition, isLastChild, view, viewGroup);
		}
		bindChildView(groupPosition, childPosition, isLastChild, view);
		return view;
	}

	protected abstract View createGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup);

	protected abstract void bindGroupView(int groupPosition, boolean isExpanded, View view);

	protected abstract View createChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup);

	protected abstract void bindChildView(int groupPosition, int childPosition, boolean isLastChild, View view);
}
