/*
 * Shows the saved User accounts as list rows: a guest label or the account name, plus an icon
 * chosen by account type, and a delete button on each row. getView reuses rows by keeping a
 * ViewHolder in each row view's tag. A delete click removes the user from the list and from the
 * database through DBTools. It then tells the listener set by setAccountDeleteListener either
 * onNull, when the list is now empty, or onChange, and redraws. The list is stored as given, not
 * copied, so getAccountList returns the same list that deletes change.
 */
package com.weldavel.game321sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cocos2dx.android.R;
import com.weldavel.game321sdk.db.User;
import com.weldavel.game321sdk.inf.AccountDeleteListener;
import com.weldavel.game321sdk.tools.BaseTools;
import com.weldavel.game321sdk.tools.DBTools;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {
	public AccountDeleteListener mAccountDeleteListener;
	LayoutInflater inflater = null;
	Context context;
	ArrayList<User> userList;

	public AccountAdapter(Context context, ArrayList<User> userList) {
		this.context = context;
		this.userList = userList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return null == userList ? 0 : userList.size();
	}

	@Override
	public User getItem(int position) {
		return null != userList ? userList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new row is inflated only when there is no recycled view to reuse, and its child views
		// are looked up once and cached in the tag.
		if(null == convertView) {
			convertView = inflater.inflate(R.layout.com_weldavel_list_account_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ll_account_more = (LinearLayout) convertView.findViewById(R.id.ll_account_more);
			viewHolder.iv_account_icon = (ImageView) convertView.findViewById(R.id.iv_account_icon);
			viewHolder.btn_account_del = (ImageView) convertView.findViewById(R.id.btn_account_del);
			viewHolder.tv_account_name = (TextView) convertView.findViewById(R.id.tv_account_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Visibility is reset on every bind because a recycled row may still carry the state of
		// the position it showed before.
		viewHolder.ll_account_more.setVisibility(View.INVISIBLE);
		viewHolder.btn_account_del.setVisibility(View.VISIBLE);
		User user = getItem(position);
		int accountType = user.getAccountType();
		// account type 0 is a guest account
		if(accountType == 0) {
			viewHolder.tv_account_name.setText(context.getResources().getString(R.string.com_weldavel_guest));
		} else {
			viewHolder.tv_account_name.setText(user.getAccount());
		}
		viewHolder.iv_account_icon.setImageResource(BaseTools.getAccountIcon(accountType));
		// A new listener is made on each bind and holds this row's position, so a recycled row
		// deletes the account it shows now.
		viewHolder.btn_account_del.setOnClickListener(new OnDeleteClick(position));
		return convertView;
	}
	
	public ArrayList<User> getAccountList(){
		return userList;
	}
	
	class OnDeleteClick implements View.OnClickListener{
		int position;
		public OnDeleteClick(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			User user = getItem(position);
			// Removal comes before the emptiness check. For example, with one account left the
			// size drops to 0, so the code wipes all accounts and calls onNull.
			userList.remove(position);
			DBTools.deleteAccount(context, user.getAccount(), user.getAccountType());
			if(null == userList || 0 == userList.size()) {
				DBTools.deleteAllAccount(context);
                // setAccountDeleteListener must be called before any delete click, because both
                // branches call the listener without checking it.
                mAccountDeleteListener.onNull();
			} else {
				mAccountDeleteListener.onChange();
			}
			// Redrawing re-binds the remaining rows to their new positions in the shortened list.
			notifyDataSetChanged();
		}
	}
	public void setAccountDeleteListener(AccountDeleteListener accountDeleteListener){
		this.mAccountDeleteListener=accountDeleteListener;
	}

	public class ViewHolder {
		LinearLayout ll_account_more;
		ImageView iv_account_icon, btn_account_del;
		TextView tv_account_name;
	}
}
