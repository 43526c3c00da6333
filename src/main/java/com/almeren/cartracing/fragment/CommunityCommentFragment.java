/*
 * Shows one topic with its comments and lets the user post a new comment. setTopic chooses the
 * topic before the view is built. onCreateView then takes the comments from commentsMap, a cache
 * keyed by topic id that lasts as long as the fragment. If the topic is not cached, it starts a
 * thread that posts the id to the server's getCommunityComments.php and parses the JSON reply.
 * Parsed records are added to the shown list and cached on the UI thread. Posting opens a
 * PersonCallBackFragment, which reports back through commitComment.
 */
package com.almeren.cartracing.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.adapter.CommunityCommentAdapter;
import com.almeren.cartracing.utils.CommunityCommentRecord;
import com.almeren.cartracing.utils.CommunityTopicRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityCommentFragment extends Fragment implements PersonCallBackFragment.CommitListener{
    View view;
    MainPageActivity mc;
    TextView title;
    Button postCommentBtn,backBtn;
    RecyclerView recyclerView;
    /**
     * Set by setTopic; init replaces a null with an empty record so that topic.id can be read.
     */
    CommunityTopicRecord topic;
    CommunityCommentAdapter communityCommentAdapter;
    /**
     * The list the adapter shows; once a load succeeds it is the same object stored in
     * commentsMap.
     */
    ArrayList<CommunityCommentRecord> comments;
    PersonCallBackFragment personCallBackFragment;
    int topicId;

    /** key=topicId, value=该话题的评论列表 **/
    Map<String,ArrayList<CommunityCommentRecord>> commentsMap;

    public CommunityCommentFragment(MainPageActivity mc){
        this.mc=mc;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.community_topic_fragment,container,false);
        title=(TextView)view.findViewById(R.id.titleText);
        postCommentBtn=(Button)view.findViewById(R.id.postTopicBtn);
        backBtn=(Button)view.findViewById(R.id.backBtn);
        recyclerView=(RecyclerView) view.findViewById(R.id.recyclerView);
        // init must run before getTopicComments, which reads commentsMap, and getTopicComments
        // before the adapter is built, since it assigns comments.
        init();

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        getTopicComments();
        communityCommentAdapter=new CommunityCommentAdapter(topic,comments);
        recyclerView.setAdapter(communityCommentAdapter);
        return view;
    }

    private void init(){
        title.setText("评论意见");
        if(topic==null){
            topic=new CommunityTopicRecord();
        }

        postCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPersonCallBackFragment();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mc.onBackPressed();
            }
        });

        // init runs on every onCreateView; the cache is made once and lasts as long as this fragment.
        if(commentsMap==null)
            commentsMap=new HashMap<String,ArrayList<CommunityCommentRecord>>();
    }




    /**
     * topic must not be null, because its text is logged; the new topic is only shown at the next
     * onCreateView.
     */
    public void setTopic(CommunityTopicRecord topic){
        this.topic=topic;
        Log.d("* comment fragment",topic.topic);
    }

    //加载留言评论回调fragment
    private void loadPersonCallBackFragment(){
        mc.leftStep++;
        FragmentTransaction ft=mc.getSupportFragmentManager().beginTransaction();
        // One PersonCallBackFragment is made and registered with this listener once, then reused
        // for each post.
        if(personCallBackFragment==null){
            personCallBackFragment=new PersonCallBackFragment(mc);
            personCallBackFragment.setCommitListener(this);
        }
        // 传入话题id：评论该话题
        personCallBackFragment.setFlag(topic.id);
        // It replaces bottomLayout and joins the back stack, so going back returns to this comment
        // list.
        ft.replace(R.id.bottomLayout,personCallBackFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void getTopicComments(){
        // The key is the id as text, so topic 7 uses "7".
        if(commentsMap.containsKey(""+topic.id)){
            // A cached list also keeps the comments added through commitComment, because they went
            // into this same object.
            comments=commentsMap.get(""+topic.id);
        }else{
            // comments is assigned before the thread starts and before the adapter is built, so
            // the adapter shows this list, and the thread's records join it on the UI thread. The
            // list and topic id are kept, as another topic may be opened before they come.
            comments=new ArrayList<CommunityCommentRecord>();
            final ArrayList<CommunityCommentRecord> shown=comments;
            final String key=""+topic.id;
            new Thread(new Runnable() {
                String mResult;
                @Override
                public void run() {
                    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    // The topic id is sent as the sid form field.
                    nameValuePairs.add(new BasicNameValuePair("sid",key));
                    Looper.prepare();
                    try{
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(StaticValueClass.serverAddr+"getCommunityComments.php");
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
                        HttpResponse response = httpclient.execute(httppost);
                        Log.d("getCommunityComments", " recode:" + response.getStatusLine().getStatusCode());
                        // A non-200 reply adds nothing and caches nothing, so the next opening of
                        // this topic requests it again.
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            mResult = EntityUtils.toString(response.getEntity());
                            Log.d("getCommunityComments", " mResult:" + mResult);
                            // An empty body is skipped, and the topic stays uncached.
                            if(mResult!=null&&!mResult.equals("")&&mResult.compareTo("")!=0){
                                //解析JSON数据：[{"sid":..,"echor":..,"comment":..,"date":..}]
                                JSONArray jarray = new JSONArray(mResult);
                                final ArrayList<CommunityCommentRecord> records=new ArrayList<CommunityCommentRecord>();
                                for(int i=0; i<jarray.length(); i++){
                                    JSONObject jObject = jarray.getJSONObject(i);
                                    // Each record needs sid, echor, comment and date; a missing
                                    // key throws, and the whole batch is dropped because records
                                    // are posted only after the loop.
                                    CommunityCommentRecord record=new CommunityCommentRecord(jObject.getInt("sid"),
                                            jObject.getString("echor"), jObject.getString("comment"),
                                            jObject.getString("date"));
                                    records.add(record);
                                }
                                /** 这里要用runOnUiThread来解决 修改UI不能在子线程中进行的问题**/
                                mc.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Loaded records go after any comments committed
                                        // meanwhile, and the topic is cached only now, once a
                                        // reply has arrived.
                                        shown.addAll(records);
                                        commentsMap.put(key,shown);
                                        communityCommentAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }catch(Exception e){
                        // Network and JSON errors are only logged, and the list stays empty.
                        Log.e("log_tag", "Error in http connection getCommunityComments"+e.toString());
                    }
                }
            }).start();
        }

    }

    @Override
    public void commitTopic(CommunityTopicRecord topic) {

    }

    @Override
    public void commitComment(CommunityCommentRecord comment) {
        // New comments go to index 0 so the newest is first; in a cached list they stay when the
        // topic is reopened.
        comments.add(0,comment);
        communityCommentAdapter.notifyDataSetChanged();
    }
}
