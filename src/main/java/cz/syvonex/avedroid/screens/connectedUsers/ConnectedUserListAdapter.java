/*
 * Renders each connected user as a list row showing name, last access, contact or client
 * description, version, role and logon time. The row's icon doubles as a selection toggle. The
 * adapter keeps the same list the caller passed in, so a toggle changes the isSelected flag on the
 * ConnectedUser object the activity also holds. Icon changes go through the inherited
 * setImageResource, keyed by the user's hash code.
 */
package cz.syvonex.avedroid.screens.connectedUsers;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.users.ConnectedUser;
import cz.syvonex.avedroid.screens.AnimatedArrayAdapter;

import java.text.DateFormat;
import java.util.ArrayList;

public class ConnectedUserListAdapter extends AnimatedArrayAdapter<ConnectedUser> {

	private final ArrayList<ConnectedUser> connectedUsers;

	public ConnectedUserListAdapter(Context context, ArrayList<ConnectedUser> items) {
		super(context, R.layout.connected_users_list, items);
		this.connectedUsers = items;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ConnectedUser connectedUser = connectedUsers.get(position);

		LayoutInflater inflater = (LayoutInflater)
								this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on each call, so listeners and background colours never carry
		// over from another user's row.
		View rowView = inflater.inflate(R.layout.connected_users_list, parent, false);

		TextView fullNameText = rowView.findViewById(R.id.user_name);
		fullNameText.setText(connectedUser.toString());

		TextView dateTextView = rowView.findViewById(R.id.user_relativeDate);
		dateTextView.setText(connectedUser.lastAccessRelative);

		TextView userClientInfo = rowView.findViewById(R.id.user_client_info);
		userClientInfo.setText(getClientInfo(connectedUser));

		TextView lastClientVersion = rowView.findViewById(R.id.user_version);
		lastClientVersion.setText(connectedUser.lastClientVersion);

		TextView systemRoleTextView = rowView.findViewById(R.id.user_role);
		systemRoleTextView.setText(connectedUser.systemRole);

		DateFormat df = DateFormat.getDateTimeInstance();
		TextView logOnTimeText = rowView.findViewById(R.id.user_logon_time);
		logOnTimeText.setText(df.format(connectedUser.logOnTimestamp));

		final ImageView imageView = rowView.findViewById(R.id.user_image);

		if (connectedUser.isItMe) {
			rowView.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}

		// This check comes after the own-user highlight, so a selected row shows the selection
		// colour even when it belongs to the current user.
		if (connectedUser.isSelected) {
			rowView.setBackgroundColor(selectedItemColor);
		}

		updateItemImage(connectedUser, imageView);

		// The position is stored in the tag and read back on click to find the user in the shared
		// list.
		imageView.setTag(position);
		imageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				int position = (int) view.getTag();
				ConnectedUser connectedUser = connectedUsers.get(position);
				if (connectedUser == null) return;

				// Toggles selection in place and records the user's hash code in itemToAnimate,
				// the same key passed to setImageResource. It then redraws only this icon, not the
				// whole row.
				connectedUser.isSelected = !connectedUser.isSelected;
				itemToAnimate = connectedUser.hashCode();

				updateItemImage(connectedUser, (ImageView)view);
			}
		});

		return rowView;
	}

	/**
	 * Prefers email, then phone, then the client type description; an empty email or phone counts
	 * as missing.
	 */
	private String getClientInfo(ConnectedUser connectedUser) {

		if (!TextUtils.isEmpty(connectedUser.email)) {
			return connectedUser.email;
		}
		else if (!TextUtils.isEmpty(connectedUser.phone)) {
			return connectedUser.phone;
		}

		return connectedUser.clientTypeDescription;
	}

	private void updateItemImage(ConnectedUser connectedUser, ImageView imageView) {

		int resource = R.drawable.ic_users_connected_user;

		if ("MobileClient".equals(connectedUser.clientType)) {
			resource = R.drawable.ic_users_mobile_client;
		}

		if ("AndroidClient".equals(connectedUser.clientType)) {
			resource = R.drawable.ic_users_android_client;
		}

		if ("WebClient".equals(connectedUser.clientType)) {
			resource = R.drawable.ic_users_web_client;
		}

		// Each client type check is independent. The selection check comes last, so it overrides
		// them: a selected "SmartClient" gets ic_item_selected, while an unknown type keeps the
		// generic connected-user icon.
		if ("SmartClient".equals(connectedUser.clientType)) {
			resource = R.drawable.ic_users_windows_client;
		}

		if (connectedUser.isSelected) {
			resource = R.drawable.ic_item_selected;
		}

		setImageResource(imageView, resource, connectedUser.hashCode());
	}
}
