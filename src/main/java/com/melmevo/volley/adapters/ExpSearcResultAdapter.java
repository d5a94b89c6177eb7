/*
 * Shows search results in an expandable list. Each group is a SearchResultParentModel header with
 * screen name, distance, gender and profile picture. Each group has exactly one child, taken from
 * the parallel SearchResultChildModel list at the same index, showing age, ethnicity and user id.
 * The child's chat and block buttons send the user id stored in the row to
 * SearchResult.chatRequest and SearchResult.blockRequest. The context must therefore be a
 * SearchResult, and the child list needs at least as many entries as the header list.
 */
package com.melmevo.volley.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.melmevo.R;
import com.melmevo.m2.home.SearchResult;
import com.melmevo.volley.AppController;
import com.melmevo.volley.models.SearchResultChildModel;
import com.melmevo.volley.models.SearchResultParentModel;

import java.util.List;

public class ExpSearcResultAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<SearchResultParentModel> _listDataHeader; 
	/**
	 * Matched to the header list by index: the entry at i holds the details of the header at i.
	 */
	private List<SearchResultChildModel> _listDataChild;

	ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	/**
	 * Both lists are stored by reference. The context is cast to SearchResult when a button is
	 * tapped.
	 */
	public ExpSearcResultAdapter(Context context,
			List<SearchResultParentModel> listDataHeader,
			List<SearchResultChildModel> listDataChild) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listDataChild;
		

	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Each group's one child holds the details of the user at the same position.
		return this._listDataChild
				.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// There is only one child per group, so this is always 0.
		return childPosition;
	}

	/**
	 * g_position and c_position are final so the click listeners below can capture them; the row
	 * shows the details of the group's user.
	 */
	@Override
	public View getChildView(final int g_position, final int c_position, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A recycled child row keeps its old text and listeners, so all of them are set again
		// below.
		if (convertView == null) {
		LayoutInflater inflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.search_result_exp_child, null);
		}
		
			TextView tv_cc_age = (TextView) convertView.findViewById(R.id.sr_exp_cc_age_tv);
			TextView tv_cc_ethnicity = (TextView) convertView.findViewById(R.id.sr_exp_cc_ethnicity_tv);
			RelativeLayout rl_chat_block = (RelativeLayout) convertView.findViewById(R.id.sr_exp_cc_chat_block_rl);
			Button btn_lets_chat = (Button) convertView.findViewById(R.id.sr_exp_cc_lets_chat_btn);
			Button btn_block = (Button) convertView.findViewById(R.id.sr_exp_cc_block_btn);
			ImageView iv_close =  (ImageView) convertView.findViewById(R.id.sr_exp_cc_close_iv);
			// The user id is shown in the row so the button handlers can read it back when tapped.
			final TextView tv_user_id = (TextView) convertView.findViewById(R.id.sr_exp_cc_userid_tv);


			//get detailed data by group position
			final SearchResultChildModel m = _listDataChild.get(g_position);
			
			tv_cc_age.setText(m.getAge());
			tv_cc_ethnicity.setText(m.getEthnicity());
			tv_user_id.setText(m.getUserid());
			
	  		// Rebinding replaces this listener, so it sends the id of the group this row now
	  		// shows.
	  		btn_lets_chat.setOnClickListener(new OnClickListener() {
	  			public void onClick(View v) {
	  				Log.i("lets_chat1", "lets_chat1 group position is : "+g_position);
	  				Log.i("lets_chat1", "lets_chat1 child position is : "+c_position);
	  				((SearchResult)_context).chatRequest(tv_user_id.getText().toString()); 
	  			}
	  		});
	  		
	  		
	  		// Sends the same user id along with the fixed second argument "1".
	  		btn_block.setOnClickListener(new OnClickListener() {
	  			public void onClick(View v) {
	  				Log.i("block", "block group position is : "+g_position);
	  				Log.i("block", "block child position is : "+c_position);
	  				((SearchResult)_context).blockRequest(tv_user_id.getText().toString(), "1");  
	  			}
	  		});
	  		
	  		
	  		// The close icon only logs the group and child positions.
	  		iv_close.setOnClickListener(new OnClickListener() {
	  			public void onClick(View v) {
	  				Log.i("close", "close group position is : "+g_position);
	  				Log.i("close", "close child position is : "+c_position);
	  				
	  			}
	  		});
	  		
			
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has one child, its user's details.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Only the header list decides the group count. If the child list is shorter, expanding a
		// later group throws in getChildView.
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled header keeps its old picture until setImageUrl is called below.
		if (convertView == null) {
		LayoutInflater inflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.search_result_exp_child_header, null);
		}
		

		TextView tv_screenname = (TextView) convertView.findViewById(R.id.sr_header_screenname_tv);
		TextView tv_distance = (TextView) convertView.findViewById(R.id.sr_header_distance_tv);
		TextView tv_gender = (TextView) convertView.findViewById(R.id.sr_header_gender_tv);
		NetworkImageView iv_profilepic = (NetworkImageView) convertView.findViewById(R.id.sr_header_profile_pic_iv);
		ImageView iv_info = (ImageView) convertView.findViewById(R.id.sr_header_info_iv);
				
		//get detailed data by group position
		final SearchResultParentModel m = _listDataHeader.get(groupPosition);
		
		
		tv_screenname.setText(m.getScreen_name());
  		
  		tv_distance.setText(m.getDistance());
  		tv_gender.setText(m.getGender());
  		
		// An empty picture string clears a recycled header's old image; a null would throw here.
		if(m.getProfilepic().toString().equals("")){
			iv_profilepic.setImageUrl(null, imageLoader);
		}else{
			iv_profilepic.setImageUrl(m.getProfilepic(), imageLoader);
		}
  		
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are declared unstable.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		// Both expand and collapse hooks only pass the event on to the base class.
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}

	

}
