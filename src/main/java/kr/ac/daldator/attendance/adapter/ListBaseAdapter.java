/*
 * Flat-list counterpart of the expandable adapter: it serves items of type T from one list with
 * position ids. It inflates a row through createView only when no recycled view is given, always
 * calls bindView, and passes the source tag to the optional callback whenever the last row is
 * rendered.
 */
package kr.ac.daldator.attendance.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import kr.ac.daldator.attendance.vo.ResultCallback;

public abstract class ListBaseAdapter<T> extends BaseAdapter {
	private ArrayList<T> items;
	private ResultCallback listener;
	private String sourceTag;
	public ListBaseAdapter(ArrayList<T> items) {
		this.items = items;
	}

	public ListBaseAdapter(ArrayList<T> items, ResultCallback listener) {
        this.items = items;
		this.listener = listener;
	}

	public void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		if (view == null) {
			view = createView(position, view, viewGroup);
		}

		bindView(position, view);

		// With 10 items this fires at position 9, each time that row is bound; the one-argument
		// constructor leaves listener null, so nothing fires.
		if(position >= getCount() -1) {
			if(listener != null) {
				listener.onResult(sourceTag);
			}
		}
		return view;
	}

	protected abstract View createView(int position, View view, ViewGroup viewGroup);

	protected abstract void bindView(int position, View view);
}
