/*
 * Shows details for one recommended app chosen in AppActivity; the Intent supplies its
 * description, name, download link and list position. The position picks one of four detail
 * images. One click handler sends the download view to the link, the share view to a text share
 * chooser and the exit view back.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class AppInfActivity  extends Activity implements View.OnClickListener{
	private ImageView img;
	private TextView download;
	private TextView share;
	private RelativeLayout exit;
	private TextView title;
	private String desc=null;
	private String name=null;
	private String uri=null;
	private int appIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 隐藏标题栏标题*/
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 加载页面*/
		this.setContentView(R.layout.appinf);
		getView();
		Intent i=getIntent();
		desc=i.getExtras().getString("desc");
		name=i.getExtras().getString("title");
		uri=i.getExtras().getString("link");
		// A missing "key" reads as 0 from the Bundle, which selects the first image.
		appIndex=i.getExtras().getInt("key");
		this.title.setText(name+"应用详情");
		this.download.setOnClickListener(this);
		this.share.setOnClickListener(this);
		this.exit.setOnClickListener(this);

		// Keys 0 to 3 follow the order of AppActivity's list, so key 1 shows stxq; any other value
		// keeps the layout's image.
		switch (appIndex) {
		case 0:
			this.img.setImageResource(R.drawable.kcxq);
			break;
		case 1:
			this.img.setImageResource(R.drawable.stxq);
			break;
		case 2:
			this.img.setImageResource(R.drawable.jzxq);
			break;
		case 3:
			this.img.setImageResource(R.drawable.xjhxq);
			break;

		default:
			break;
		}
	}
	private void getView() {
		this.download=(TextView)findViewById(R.id.pub_talk);
		this.share=(TextView)findViewById(R.id.exp_talk);
		this.exit=(RelativeLayout)findViewById(R.id.main_exit);
		this.title=(TextView)findViewById(R.id.main_title);
		this.img=(ImageView)findViewById(R.id.img);
	}
	@Override
	public void onClick(View v) {
		// All three clickable views share this handler and are told apart by id.
		switch(v.getId()){
		case R.id.pub_talk:
			// ACTION_VIEW on the parsed link lets the system choose which app, such as a browser,
			// opens it.
			Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
			break;
		case R.id.exp_talk:
			Intent shareIntent=new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The shared text is the description followed by the download label and the link; the
			// app name goes in the subject.
			shareIntent.putExtra(Intent.EXTRA_TEXT, desc+"  下载地址:"+uri);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, name);
			shareIntent.setType("text/*");
		    // The chooser asks the user for a target each time, under the share label as its
		    // title.
		    startActivity(Intent.createChooser(shareIntent, "分享"));
		    break;
		case R.id.main_exit:
			finish();
			break;
		}
	}
    @Override
    public void onResume() {
      super.onResume();
      MobclickAgent.onResume(this);
      StatService.onResume(this);

    }
    @Override
    public void onPause() {
      super.onPause();
      MobclickAgent.onPause(this);
      StatService.onPause(this);

    }
}
