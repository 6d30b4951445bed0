/*
 * Shows the message thread with the user whose visitUid arrives in the intent, and posts new
 * messages typed into inf_talk. init reads visitUid and visitUname, builds the list query map, and
 * wires pub_talk. pub_talk checks the text, posts it on a worker thread and passes the server
 * reply to a Handler. On success the handler appends a local JSON entry, so the sent message shows
 * without a reload. myAdapter shows rela_02 for entries whose id equals the current user id and
 * rela_01 for all others.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.xiaopangact.util.ListAdapter;
import com.example.xiaopangact.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySixinDetailActivity extends ListActivity {
	
	private String visitUid;
	private String saveMsgUrl;
	private EditText inf_talk;
	private TextView pub_talk;
	private TextView title;
	private JSONObject sendReply;
	@Override
	public void setContentPage() {
		setContentView(R.layout.mysixinlist);
	}
	
	@Override
	public void init() {
		setMap(new HashMap<String, String>());
        Intent intent = getIntent();
        // getExtras() is read without a null check. The same extras must also carry visitUname for
        // the title later in init.
        visitUid = intent.getExtras().getString("visitUid");
        map.put("visitUid", intent.getExtras().getString("visitUid"));
        map.put("usrId", xp.getUsrId().toString());
        current = this;
		url = getString(R.string.my_sixindetail_url);
		saveMsgUrl=getString(R.string.sixin_save_url);
		adapter = new myAdapter(this);
		pub_talk = (TextView)findViewById(R.id.pub_talk);
		inf_talk = (EditText)findViewById(R.id.inf_talk);
		pub_talk.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// message is final so that the Handler and the worker thread can capture it.
				// Trimming means whitespace-only input counts as blank and gets the toast.
				final String message=inf_talk.getText().toString().trim();
				if(StringUtil.isBlank(message)){
					Toast.makeText(getApplicationContext(), "不能发空信息!", Toast.LENGTH_SHORT).show();
					return;
				}
				// handleMessage re-enables pub_talk at its start, so a second send is blocked
				// until the worker has posted a result.
				pub_talk.setClickable(false);
				// The no-argument Handler binds to the looper of the thread running onClick, so
				// handleMessage runs there and can update views and toasts.
				final Handler handler=new Handler(){

					@Override
					public void handleMessage(Message msg) {
						pub_talk.setClickable(true);
						super.handleMessage(msg);
						// what is the server's "error" value, or -1 on a parse failure. For 0, a
						// "code" of "0" means failure and any other code means success. It reads
						// the sendReply field the worker set before sending.
						switch (msg.what) {
						case 0:
							try {
								if(sendReply.getString("code").equals("0")){
									Toast.makeText(getApplicationContext(), "发送失败..请稍后再试。", Toast.LENGTH_SHORT).show();
								}else{
									
									// The input is cleared only on success, so after a failed send
									// the text stays in the box.
									inf_talk.setText("");
									Toast.makeText(getApplicationContext(), "发送成功!", Toast.LENGTH_SHORT).show();
									// The entry carries every field myAdapter reads. Its id is the
									// current user's, so it renders on rela_02, with "刚刚" as its
									// date text.
									JSONObject obj=new JSONObject();
									try {
										obj.put("id", xp.getUsrId().toString());
										obj.put("userName", xp.getUsrName());
										obj.put("userImg",  xp.getUsrPic());
										obj.put("usrSex",  xp.getUsrSex());
										obj.put("text", message);
										obj.put("date", "刚刚");
										adapter.getData().put(obj);
										adapter.notifyDataSetChanged();
										// Scrolls to the new last entry. With 5 entries, for
										// example, the selection becomes index 4.
										listView.setSelection(adapter.getData().length()-1);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							break;
						case -1:
							Toast.makeText(getApplicationContext(), current.getString(R.string.network_err), Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
					
				};
				new Thread(){
					
					public void run() {
						Map<String, String> map=new HashMap<String, String>();
						map.put("ids", visitUid);
						map.put("usrId", xp.getUsrId().toString());
						map.put("letterContent", message);
						// The post and the JSON parsing run on this worker thread. Only the
						// Handler touches views.
						String json=xp.doPost(getString(R.string.data_url) + saveMsgUrl, map);
						try {
							// sendReply is assigned before the message is sent, so handleMessage
							// reads this reply.
							sendReply=new JSONObject(json);
							// The reply's "error" value becomes msg.what. A reply that is not
							// JSON, or has no "error" key, lands in the catch and sends -1.
							handler.sendEmptyMessage(sendReply.getInt("error"));
						} catch (JSONException e) {
							handler.sendEmptyMessage(-1);
						}
						
						
						
					}
				}.start();
			}
		});
		title = (TextView)findViewById(R.id.main_title);
		// visitUname replaces the $1 token. For example, "abc" gives 与abc的私信.
		title.setText("与$1的私信".replace("$1", intent.getExtras().getString("visitUname")));
		removeFooter = true;
	}

	@Override
	public View getLoadMore() {
		return loadMore;
	}

	@Override
	public void setLoadMore(View loadMore) {
		this.loadMore = loadMore;
	}
	
	@Override
	public Map<String, String> getMap() {
		return map;
	}

	@Override
	public void setMap(Map<String, String> map) {
		this.map = map;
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

	@Override
	public void onSuccess() {
		// Only the first page jumps to the last entry, at index n-1 for n entries. Later pages
		// leave the selection as it is.
		if(pageNo==1)
			listView.setSelection(adapter.getData().length()-1);
	}
	
	class myAdapter extends ListAdapter{
		public myAdapter(Activity activity) {
			super(activity);
		}
		private LayoutInflater mInflater;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			
			 mInflater = LayoutInflater.from(activity);
			 // Positions at or past the data length return convertView unchanged. Others get a
			 // freshly inflated mysixinitem row.
			 if(position<this.getData().length()){
				convertView = mInflater.inflate(R.layout.mysixinitem, null);
				TextView time = (TextView) convertView.findViewById(R.id.time_fri);
				RelativeLayout hisLine=(RelativeLayout)convertView.findViewById(R.id.rela_01);
				RelativeLayout myLine=(RelativeLayout)convertView.findViewById(R.id.rela_02);
				TextView inf_his = (TextView) convertView.findViewById(R.id.inf_talk_fri);
				TextView inf_my = (TextView) convertView.findViewById(R.id.inf_talk_my);
				ImageView img_his=(ImageView)convertView.findViewById(R.id.img_fri);
				ImageView img_my=(ImageView)convertView.findViewById(R.id.img_my);
				JSONObject obj;
				try {
					obj = this.getData().getJSONObject(position);
					time.setText(obj.getString("date"));
					// The id comparison decides which side a message is drawn on. Because each row
					// is newly inflated, hiding one line never leaks into another row.
					if(obj.getString("id").equals(xp.getUsrId().toString())){
						hisLine.setVisibility(View.GONE);
						inf_my.setText(obj.getString("text"));
						xp.getImage(img_my, obj.getString("userImg"));
					}else{
						myLine.setVisibility(View.GONE);
						inf_his.setText(obj.getString("text"));
						xp.getImage(img_his, obj.getString("userImg"));
					}
				} catch (JSONException e) {
				}
			 }
			
			return convertView;
		}

	}

}
