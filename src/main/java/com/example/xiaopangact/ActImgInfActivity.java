/*
 * Shows a swipeable gallery of images passed in through the launching Intent, with a current/total
 * counter above it. onCreate reads the "index", "total" and "json" extras, parses the JSON array
 * and binds it to the gallery through the inner ImageAdapter. Each cell loads its element's "bimg"
 * value through the Application object. Selecting an item rewrites the current-number label, and
 * tapping the exit view finishes the activity.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.GuideGallery;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;

public class ActImgInfActivity extends Activity implements View.OnClickListener{
	private TextView swith_num;
	private TextView swith_total;
	private TextView exit;
	private GuideGallery myGallery;
	private JSONArray imgArray;
	private Integer index;
	private Integer total;
	private Xp xp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_img_inf);
		xp=(Xp) getApplication();
		getView();
		Intent i=getIntent();
		index=i.getExtras().getInt("index");
		// The stored total is one less than the extra, so a "total" extra of 5 shows 4 in the
		// counter.
		total=i.getExtras().getInt("total")-1;
		exit.setOnClickListener(this);
		// The counter starts with the raw index extra; once the gallery reports a selection, the
		// label is rewritten as position plus one.
		swith_num.setText(index.toString());
		swith_total.setText(total.toString());
		String json=i.getExtras().getString("json");
		try {
			imgArray=new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		myGallery = (GuideGallery) findViewById(R.id.ga_act);
		ImageAdapter adapter = new ImageAdapter(this);
		myGallery.setAdapter(adapter);
		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions are zero-based, so the third image (position 2) shows 3.
				swith_num.setText(position+1+"");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Moves the gallery to the image the caller asked for; index is used as a zero-based
		// position into imgArray.
		myGallery.setSelection(index);
	}
	private void getView() {
		swith_num=(TextView)this.findViewById(R.id.swith_num);
		swith_total=(TextView)this.findViewById(R.id.swith_total);
		exit=(TextView)this.findViewById(R.id.exit);
	}
	class ImageAdapter extends BaseAdapter {
		private Context context ;
		public ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The cell count is the parsed array's length, so imgArray must already be set when
			// the gallery asks for views.
			return imgArray.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only newly inflated cells get the fill-parent layout params; recycled cells already
			// carry them.
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.act_img_adapter, null);
		        Gallery.LayoutParams lp=new Gallery.LayoutParams(
		        		ViewGroup.LayoutParams.FILL_PARENT, 
		        		ViewGroup.LayoutParams.FILL_PARENT);
		        convertView.setLayoutParams(lp);
			}
			if(position<imgArray.length()){
				ImageView v=(ImageView)convertView.findViewById(R.id.act_img);
				try {
					// Each cell shows its element's "bimg" value through the Application's
					// showImage; a missing key is logged and leaves the view as inflated or
					// recycled.
					xp.showImage(v, imgArray.getJSONObject(position).getString("bimg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}
	@Override
	public void onClick(View v) {
		// Only the exit view registers this listener, so any click here closes the viewer.
		finish();
	}
    @Override
    public void onResume() {
      super.onResume();
      // Both statistics SDKs are told about the resume, paired with the pause calls in onPause.
      MobclickAgent.onResume(this);//umeng统计
      StatService.onResume(this);

    }
    @Override
    public void onPause() {
      super.onPause();
      MobclickAgent.onPause(this);
      StatService.onPause(this);

    }
}
