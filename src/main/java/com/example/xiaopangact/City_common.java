package com.example.xiaopangact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The school and college choosers' list adapter (each "name" of a JSONArray in school_adapter),
 * and the date, year and list-height helpers that the screens share.
 */
public class City_common extends BaseAdapter{
	private JSONArray data;
	private Context context;
	private LayoutInflater mInflater;
	
	public City_common(Context context,JSONArray data){
		this.context = context;
		this.data=data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		mInflater = LayoutInflater.from(context);
		if(position <data.length()){
			convertView = mInflater.inflate(R.layout.school_adapter, null);
		TextView item_name = (TextView)convertView.findViewById(R.id.adapter_list);
						
			try {
				item_name.setText(data.getJSONObject(position).getString("name"));
			} catch (JSONException e) {
								
			}

		}
		return convertView;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		Object o = position;
		try {
			o = data.get(position);
		} catch (JSONException e) {
						
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Lets the user pick a date and time and writes it to the field as "yyyy-MM-dd HH:mm".
	 */
	public static void showDateTimePicker(Activity activity, final EditText field) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.time_layout);
		final DatePicker date = (DatePicker) dialog.findViewById(R.id.day);
		final TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker1);
		time.setIs24HourView(true);
		dialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				field.setText(String.format("%04d-%02d-%02d %02d:%02d", date.getYear(), date.getMonth() + 1,
						date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute()));
				dialog.dismiss();
			}
		});
		dismissOnClick(dialog);
		dialog.show();
	}

	/**
	 * Lets the user pick a year, writes it to the view and, when handler is not null, tells it.
	 */
	public static void showYearTimePicker(Activity activity, final TextView view, final Handler handler) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.time_layout_year);
		final NumberPicker year = (NumberPicker) dialog.findViewById(R.id.year);
		int now = Calendar.getInstance().get(Calendar.YEAR);
		year.setMinValue(now - 10);
		year.setMaxValue(now + 1);
		year.setValue(now);
		dialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setText(String.valueOf(year.getValue()));
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
				dialog.dismiss();
			}
		});
		dismissOnClick(dialog);
		dialog.show();
	}

	private static void dismissOnClick(final Dialog dialog) {
		dialog.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The total height of the list's rows and dividers.
	 */
	public static int getListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		return height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
	}

	/**
	 * Sizes the list to its rows, so that it shows them all inside a scrolling screen.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, View parent) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = getListViewHeightBasedOnChildren(listView);
		listView.setLayoutParams(params);
	}

	/**
	 * Sizes the grid to its rows, so that it shows them all inside its layout.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, LinearLayout layout) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = Math.max(gridView.getNumColumns(), 1);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = height;
		gridView.setLayoutParams(params);
	}
}
