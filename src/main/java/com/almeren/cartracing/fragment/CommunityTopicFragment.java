/*
 * Shows the community topic list, lets the user post a topic and opens a topic's comments on long
 * click. The constructor makes topicRecords once. onCreateView fetches topics from
 * getCommunityTopics.php on a new thread only while that list is empty, so later views reuse what
 * was loaded. Parsed topics are appended on the UI thread to the list the adapter holds. The
 * posting and comment screens replace bottomLayout and join the back stack. PersonCallBackFragment
 * returns a new topic through commitTopic, and a single CommunityCommentFragment is reused through
 * setTopic for every topic opened.
 */
package com.almeren.cartracing.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.adapter.CommunityTopicAdapter;
import com.almeren.cartracing.utils.CommunityCommentRecord;
import com.almeren.cartracing.utils.CommunityTopicRecord;

import java.util.ArrayList;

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

public class CommunityTopicFragment extends Fragment implements PersonCallBackFragment.CommitListener,
        CommunityTopicAdapter.OnRecyclerViewListener{

    View view;
    MainPageActivity mc;
    Button postTopicBtn,backBtn;
    RecyclerView recyclerView;
    /**
     * Lives as long as the fragment, and each new adapter is handed this same list.
     */
    ArrayList<CommunityTopicRecord>topicRecords;
    CommunityTopicAdapter communityTopicAdapter;
    PersonCallBackFragment personCallBackFragment;
    CommunityCommentFragment communityCommentFragment;

    public CommunityTopicFragment(MainPageActivity mc){
        this.mc=mc;
        topicRecords=new ArrayList<CommunityTopicRecord>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.community_topic_fragment,container,false);
        postTopicBtn=(Button)view.findViewById(R.id.postTopicBtn);
        backBtn=(Button)view.findViewById(R.id.backBtn);
        recyclerView=(RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(mc);
        recyclerView.setLayoutManager(layoutManager);

        // The fetch starts before the adapter exists, but its UI-thread update runs only after
        // onCreateView returns, so the adapter is ready to be notified.
        getTopicRecords();
        communityTopicAdapter=new CommunityTopicAdapter(topicRecords);
        // Registering this fragment routes long clicks to onItemLongClick.
        communityTopicAdapter.setOnRecyclerViewListener(this);
        recyclerView.setAdapter(communityTopicAdapter);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    mc.onBackPressed();
            }
        });

        postTopicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               loadPersonCallBackFragment();
            }
        });
        return view;
    }

    private  void getTopicRecords(){
        // A failed or empty fetch leaves the list empty, so the next onCreateView tries again.
        if(topicRecords.size()<=0){
            new Thread(new Runnable() {
                String mResult;
                @Override
                public void run() {
                    // No form fields are sent; the request carries an empty body.
                    ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                    Looper.prepare();
                    try{
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(StaticValueClass.serverAddr+"getCommunityTopics.php");
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
                        HttpResponse response = httpclient.execute(httppost);
                        Log.d("getCommunityTopics", " recode:" + response.getStatusLine().getStatusCode());
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            mResult = EntityUtils.toString(response.getEntity());
                            Log.d("getCommunityTopics", " mResult:" + mResult);
                            //解析JSON数据：[{"id":..,"raiser":..,"topic":..,"date":..,"reply":..}]
                            JSONArray jarray = new JSONArray(mResult);
                            final ArrayList<CommunityTopicRecord> records=new ArrayList<CommunityTopicRecord>();
                            for(int i=0; i<jarray.length(); i++){
                                JSONObject jObject = jarray.getJSONObject(i);
                                // Each topic needs id, raiser, topic, date and reply; one missing
                                // key drops the whole batch, because records are posted only after
                                // the loop.
                                CommunityTopicRecord record=new CommunityTopicRecord(jObject.getInt("id"),
                                        jObject.getString("raiser"), jObject.getString("topic"),
                                        jObject.getString("date"), jObject.getInt("reply"));
                                records.add(record);
                            }
                            /** 这里要用runOnUiThread来解决 修改UI不能在子线程中进行的问题**/
                            // The topics join the list the adapter shows there too, as it is notified.
                            mc.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        topicRecords.addAll(records);
                                        communityTopicAdapter.notifyDataSetChanged();
                                }
                            });

                        }
                    }catch(Exception e){
                        Log.e("log_tag", "Error in http connection getCommunityTopics"+e.toString());
                    }
                }
            }).start();
        }
    }

    //加载留言评论回调fragment
    private void loadPersonCallBackFragment(){
        mc.leftStep++;
        FragmentTransaction ft=mc.getSupportFragmentManager().beginTransaction();
        // Created and registered with this listener once, then reused for each post.
        if(personCallBackFragment==null){
            personCallBackFragment=new PersonCallBackFragment(mc);
            personCallBackFragment.setCommitListener(this);
        }
        // 0：发表话题
        personCallBackFragment.setFlag(0);
        ft.replace(R.id.bottomLayout,personCallBackFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void commitTopic(CommunityTopicRecord topic) {
        // The id is the server's. The topic goes to the top, and only that inserted row is
        // announced to the adapter.
        topicRecords.add(0,topic);
        communityTopicAdapter.notifyItemInserted(0);
    }

    @Override
    public void commitComment(CommunityCommentRecord comment) {

    }

    @Override
    public void onItemLongClick(CommunityTopicRecord topic) {
        Log.d("* topicfragment",topic.topic);

        loadCommunityCommentFragment(topic);
    }

    private void loadCommunityCommentFragment(CommunityTopicRecord topic){
        mc.leftStep++;
        FragmentTransaction ft=mc.getSupportFragmentManager().beginTransaction();
        // Keeping one instance keeps its commentsMap cache across the topics opened.
        if(communityCommentFragment==null){
            communityCommentFragment=new CommunityCommentFragment(mc);
        }
        // setTopic runs before the transaction, so when the fragment's view is built it loads
        // comments for this topic.
        communityCommentFragment.setTopic(topic);
        ft.replace(R.id.bottomLayout,communityCommentFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
