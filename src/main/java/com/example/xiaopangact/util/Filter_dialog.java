/*
 * Pops up a list of filter options and writes the one the user taps into a caller-owned map, then
 * closes. The options come as a JSON array of objects with "id" and "name", drawn by FilterAdapter
 * with id "0" highlighted. The tap handler reads map and key, which only the five-argument
 * constructor sets, so the dialog must be built with it before a row is tapped.
 */
package com.example.xiaopangact.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.xiaopangact.R;
import com.example.xiaopangact.Xp;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter_dialog extends Dialog {
	private ListView dlg_priority_lvw = null;
	private Context context;
	private JSONArray data ;
	private JSONObject list;
	private TextView exit;
	private Integer type1;
	private Integer type2;
	private int flag;
	private String catalg1Id;
	private Xp xp;
	private RelativeLayout loading;
	private Map<String,String> map;
	private String key;

	public Filter_dialog(Context context) {
		super(context);
		this.context = context;
	}

	public Filter_dialog(Context context, int theme,JSONArray data) {
		super(context, theme);
		this.context = context;
		this.data =data;
	}

	public Filter_dialog(Context context, int theme,JSONArray data,Map map,String key) {
		super(context, theme);
		this.context = context;
		this.data =data;
		this.map = map;
		this.key = key;
		
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_dialog);
		xp = (Xp)context.getApplicationContext(); 
		dlg_priority_lvw = (ListView) findViewById(R.id.dialog_lv);	
		Resources r = getContext().getResources(); 
		Drawable bgDrawable=r.getDrawable(R.drawable.city_bg);
		// The list background is the city_bg drawable turned into a bitmap with its corners
		// rounded to radius 50.
		Bitmap bg = ImageUtil.getRoundedCornerBitmap(ImageUtil.drawableToBitmap(bgDrawable), 50);
		dlg_priority_lvw.setBackgroundDrawable(new  BitmapDrawable(r, bg));
    	exit = (TextView)findViewById(R.id.dialog_quxiao);
		
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// "0" highlights the option whose id is "0", which the tap handler treats as clearing the
		// filter.
		FilterAdapter adapter = new FilterAdapter(context,"0");
		adapter.setData(data);
		dlg_priority_lvw.setAdapter(adapter);
		dlg_priority_lvw.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long id) {
				try {
					// For any other key the tapped id goes straight into the map under that key,
					// and id 0 stores null so that filter is cleared.
					if(!key.equals("min-max")){
						if(data.getJSONObject(position).getInt("id")==0){
							map.put(key, null);
						}else {
							map.put(key, data.getJSONObject(position).getString("id"));
						}
					}else{
						// For "min-max" the id picks a price band and sets both bounds, null
						// meaning open-ended: id 3 gives priceMin "1000" and priceMax "1500", and
						// id 6 gives "3000" with no upper bound. An id outside 0 to 6 leaves the
						// map unchanged.
						switch (data.getJSONObject(position).getInt("id")) {
							case 0:
								map.put("priceMin",null);
								map.put("priceMax", null);
								break;
							case 1:
								map.put("priceMin",null);
								map.put("priceMax", "500");
								break;
							case 2:
								map.put("priceMin", "500");
								map.put("priceMax", "1000");
								break;
							case 3:
								map.put("priceMin", "1000");
								map.put("priceMax", "1500");
								break;
							case 4:
								map.put("priceMin", "1500");
								map.put("priceMax", "2000");
								break;
							case 5:
								map.put("priceMin", "2000");
								map.put("priceMax", "3000");
								break;
							case 6:
								map.put("priceMin", "3000");
								map.put("priceMax", null);
								break;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every outcome, including a JSON error, so each tap closes the dialog.
				dismiss();
			}
		});
	}

}
