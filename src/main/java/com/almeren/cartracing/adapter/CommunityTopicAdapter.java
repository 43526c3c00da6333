/*
 * Shows a list of discussion topics with sender, text, date and reply count, and passes a
 * long-pressed row's topic to a registered listener. onBindViewHolder stores each row's position
 * in its holder. The holder's long-click handler then uses that index to fetch the record from the
 * shared records list. Senders with an 11-digit numeric name are shown with the middle four digits
 * replaced by ****.
 */
package com.almeren.cartracing.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.utils.CommunityTopicRecord;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunityTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public ArrayList<CommunityTopicRecord> records;
	Pattern p = Pattern.compile("[0-9]*");
	OnRecyclerViewListener recyclerViewListener;

	public interface OnRecyclerViewListener {
		public void onItemLongClick(CommunityTopicRecord topic);
	}

	public void setOnRecyclerViewListener(OnRecyclerViewListener recyclerViewListener) {
		// Only one listener is kept, so a later call replaces it. Passing null turns long-press
		// reporting off.
		this.recyclerViewListener = recyclerViewListener;
	}

	public CommunityTopicAdapter(ArrayList<CommunityTopicRecord> topics) {
		records = topics;
	}

	class RecordHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
		public TextView talker;
		public TextView topic;
		public TextView date;
		public TextView replyCount;
		public int index;

		public RecordHolder(View recordView) {
			super(recordView);
			talker = (TextView) recordView.findViewById(R.id.talker);
			topic = (TextView) recordView.findViewById(R.id.topicText);
			date = (TextView) recordView.findViewById(R.id.dateText);
			replyCount = (TextView) recordView.findViewById(R.id.replyCount);
			recordView.setOnLongClickListener(this);
		}

		public void loadData(int index, CommunityTopicRecord topic) {
			// The index is kept so onLongClick can look the record up again. It is refreshed each
			// time the holder is bound to a new position.
			this.index = index;
			String numberString = topic.raiser;
			Matcher m = p.matcher(numberString);
			if (m.matches() && numberString.length() == 11) {
				talker.setText(numberString.substring(0, 3) + "****" + numberString.substring(7, 11));
			} else {
				talker.setText(topic.raiser);
			}
			this.topic.setText(topic.topic);
			this.date.setText(topic.date);
			replyCount.setText("回复 " + topic.reply);
		}

		@Override
		public boolean onLongClick(View v) {
			if (recyclerViewListener != null) {
				// The record is read at the stored index, so the list must still hold that
				// position when the press happens.
				recyclerViewListener.onItemLongClick(records.get(index));
				Log.d("**CommunityTopicAdapter", "onLongClick" + records.get(index).topic);
			}
			// Returning false reports the long press as not consumed.
			return false;
		}
	}

	@Override
	public int getItemCount() {
		return records.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// onCreateViewHolder builds only RecordHolder instances, so this cast holds for every
		// holder.
		RecordHolder recordHolder = (RecordHolder) holder;
		recordHolder.loadData(position, records.get(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View recordView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.community_topic_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		recordView.setLayoutParams(params);
		return new RecordHolder(recordView);
	}

}
