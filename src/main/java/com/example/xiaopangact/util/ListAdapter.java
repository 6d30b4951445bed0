/*
 * Base adapter over a JSON array whose count is the array length; subclasses supply getView and
 * read rows through getData.
 */
package com.example.xiaopangact.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;

public class ListAdapter extends BaseAdapter {
	protected JSONArray data;
	protected Activity activity;

    /**
     * Leaves both data and activity null, so setData must be called before getCount is used.
     */
    public ListAdapter(Context cont) {
       
    }
    
    public ListAdapter(Activity cont) {
    	this.activity = cont;
    	data = new JSONArray();
    }
	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		    return null;
	}

	public JSONArray getData() {
		return data;
	}

	public void setData(JSONArray data) {
		this.data = data;
	}
	
}
