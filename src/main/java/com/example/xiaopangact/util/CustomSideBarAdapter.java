/*
 * Feeds a list of Content entries, mixing letter header rows and item rows, to an indexed list
 * view. It also maps a section letter to the list position to scroll to. getView and
 * getPositionForSection both read the one list held by setList.
 */
package com.example.xiaopangact.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.xiaopangact.R;

import java.util.List;

public class CustomSideBarAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Stored by reference, not copied; getCount reads its size directly, so it must be non-null
	 * before the adapter is attached.
	 */
	private List<Content> list = null;
	private Context mContext;

	public CustomSideBarAdapter(Context mContext, List<Content> list) {
		super();
		this.mContext = mContext;
		this.setList(list);
	}

	public int getCount() {
		return this.getList().size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {

		ViewHolder viewholder;
		if (view == null) {
			viewholder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.school_adapter2, null);
			viewholder.tvTitle = (TextView) view
					.findViewById(R.id.adapter_list);
			viewholder.tvLetter = (TextView) view.findViewById(R.id.tv);
			viewholder.titleLine = (RelativeLayout) view
					.findViewById(R.id.title_line);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		// An id of "0" marks a header row: only the letter view shows, with the entry's name as
		// its text, and the row is made non-clickable. Any other id hides the letter view and
		// shows the title line.
		if (this.getList().get(position).getId().equals("0")) {
			view.setClickable(false);
			viewholder.tvLetter.setVisibility(View.VISIBLE);
			viewholder.titleLine.setVisibility(View.GONE);
			viewholder.tvLetter.setText(this.getList().get(position).getName());
		} else {
			viewholder.tvLetter.setVisibility(View.GONE);
			viewholder.titleLine.setVisibility(View.VISIBLE);
			viewholder.tvTitle.setText(this.getList().get(position).getName());
		}

		return view;

	}


	static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		RelativeLayout titleLine;
	}

	public Object[] getSections() {
		return null;
	}

	public int getSectionForPosition(int arg0) {
		return 0;
	}

	/**
	 * Compares section as a character code with the upper-cased first character of each entry's
	 * letter, so every letter must be non-empty. For 'B' with the first B entry at index 4 it
	 * returns 5; '!' returns 0 and no match returns -1.
	 */
	public int getPositionForSection(int section) {
		if (section == '!'){
			return 0;
		}
		
		for (int i = 0; i < this.getCount(); i++) {
			Content mContent = this.getList().get(i);
			String letter = mContent.getLetter();
			char firstChar = letter.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i+1; 
			}
		}
		return -1;
	}

	public List<Content> getList() {
		return list;
	}

	public void setList(List<Content> list) {
		this.list = list;
	}



}
