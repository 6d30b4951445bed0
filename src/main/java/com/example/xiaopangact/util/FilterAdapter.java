/*
 * Shows each object of a JSON array as a one-line filter option, taking the text from its "name"
 * and giving a yellow background to the row whose "id" string equals the id passed in.
 */
package com.example.xiaopangact.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.xiaopangact.R;

import org.json.JSONException;

public class FilterAdapter extends ListAdapter{

    private LayoutInflater mInflater;
    private Context context;
    private String id;

    public FilterAdapter(Activity activity) {
		super(activity);
	}
    
    public FilterAdapter(Context context,String id) {
		// The Context form of the base constructor leaves data unset, so setData must be called
		// before the list reads the count.
		super(context);
		this.context = context;
		this.id = id;
	}

	public View getView(int position, View convertView, ViewGroup parent){
        mInflater = LayoutInflater.from(context);
        if(position<getData().length()){
        	// A new row is inflated on every call rather than reusing convertView, so a row never
        	// keeps a yellow background from an earlier position.
        	convertView = mInflater.inflate(R.layout.dialog_fabu_adapter, null);
            TextView title = (TextView)convertView.findViewById(R.id.fabu_sin);

            try {
    			title.setText(getData().getJSONObject(position).getString("name"));
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
            
            try {
				if(getData().getJSONObject(position).getString("id").equals(id)){
					title.setBackgroundDrawable(context.getResources().getDrawable(R.color.yellow));
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
        
        }
            return convertView;
    }
}
