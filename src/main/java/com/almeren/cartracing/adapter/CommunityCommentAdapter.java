/*
 * Shows one discussion: the topic at position 0 and its comments after it, so the count is the
 * comment count plus one. getItemViewType picks the topic or comment type by position,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills it, reading comment
 * position - 1. Both row types use the same layout and differ only in which record fields they
 * show. Senders whose name is an 11-digit number appear with the middle four digits masked.
 */
package com.almeren.cartracing.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.utils.CommunityCommentRecord;
import com.almeren.cartracing.utils.CommunityTopicRecord;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunityCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	CommunityTopicRecord topic;
	ArrayList<CommunityCommentRecord> comments;
	static int topicType = 1;
	static int commentType = 2;
	/**
	 * Matches strings made only of digits. It also matches an empty string, which the length check
	 * in loadData then rejects.
	 */
	Pattern p = Pattern.compile("[0-9]*");

	public CommunityCommentAdapter(CommunityTopicRecord topic, ArrayList<CommunityCommentRecord> comments) {
		this.topic = topic;
		this.comments = comments;
	}

	@Override
	public int getItemCount() {
		return comments.size() + 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof TopicHolder) {
			TopicHolder holder = (TopicHolder) viewHolder;
			holder.loadData(topic);
		} else if (viewHolder instanceof CommentHolder) {
			CommentHolder holder = (CommentHolder) viewHolder;
			// The topic takes position 0, so position 1 shows comments.get(0).
			holder.loadData(comments.get(position - 1));
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the topic, so an empty comment list still gives one topic row.
		return position == 0 ? topicType : commentType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// The holder stays null for any view type other than the two constants.
		RecyclerView.ViewHolder holder = null;
		if (viewType == topicType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.community_topic_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			holder = new TopicHolder(view);
		} else if (viewType == commentType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.community_topic_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			holder = new CommentHolder(view);
		}
		return holder;
	}

	class TopicHolder extends RecyclerView.ViewHolder {
		public TextView talker;
		public TextView topic;
		public TextView date;
		public int index;

		public TopicHolder(View recordView) {
			super(recordView);
			talker = (TextView) recordView.findViewById(R.id.talker);
			topic = (TextView) recordView.findViewById(R.id.topicText);
			date = (TextView) recordView.findViewById(R.id.dateText);
		}

		public void loadData(CommunityTopicRecord topic) {
			String numberString = topic.raiser;
			Matcher m = p.matcher(numberString);
			// Only an all-digit string of exactly 11 characters is masked: "13812345678" shows as
			// "138****5678", keeping characters 0 to 2 and 7 to 10. Any other value is shown
			// unchanged.
			if (m.matches() && numberString.length() == 11) {
				talker.setText(numberString.substring(0, 3) + "****" + numberString.substring(7, 11));
			} else {
				talker.setText(topic.raiser);
			}
			this.topic.setText(topic.topic);
			this.date.setText(topic.date);
		}
	}

	class CommentHolder extends RecyclerView.ViewHolder {
		public TextView talker;
		public TextView topic;
		public TextView date;
		public int index;

		public CommentHolder(View recordView) {
			super(recordView);
			talker = (TextView) recordView.findViewById(R.id.talker);
			topic = (TextView) recordView.findViewById(R.id.topicText);
			date = (TextView) recordView.findViewById(R.id.dateText);
		}

		public void loadData(CommunityCommentRecord comment) {
			// Masks the follower the same way as the topic's raiser, then shows the comment text
			// in the topic view.
			String numberString = comment.follower;
			Matcher m = p.matcher(numberString);
			if (m.matches() && numberString.length() == 11) {
				talker.setText(numberString.substring(0, 3) + "****" + numberString.substring(7, 11));
			} else {
				talker.setText(comment.follower);
			}
			topic.setText(comment.comment);
			date.setText(comment.date);
		}
	}
}
