package com.galnodex.android.apps.projectlawn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnodex.android.alerter.pro.map.CreateCustomLocationActivity;
import com.galnodex.android.alerter.pro.utils.CustomLocationHelper;

import java.util.List;

/**
 * The saved custom locations. Tapping one edits it on the map; a long-press deletes it.
 */
public class ManageCustomLocationsActivity extends ActionBarActivity {
	private static final int EDIT_LOCATION_CODE = 1;

	private ArrayAdapter<String> adapter;
	private List<String> names;
	private String editedName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);

		ListView list = (ListView) findViewById(R.id.list);
		TextView empty = (TextView) findViewById(R.id.empty);
		empty.setText("No custom locations yet: choose Custom in a filter to draw one.");
		list.setEmptyView(empty);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editedName = names.get(position);
				Intent intent = new Intent(ManageCustomLocationsActivity.this, CreateCustomLocationActivity.class);
				intent.putExtra("area", CustomLocationHelper.getCustomGeographicArea(ManageCustomLocationsActivity.this, editedName));
				startActivityForResult(intent, EDIT_LOCATION_CODE);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final String name = names.get(position);
				new AlertDialog.Builder(ManageCustomLocationsActivity.this).setMessage("Delete " + name + "?")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								CustomLocationHelper.remove(ManageCustomLocationsActivity.this, name);
								refresh();
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
				return true;
			}
		});
		refresh();
	}

	private void refresh() {
		names = CustomLocationHelper.getCustomLocationList(this);
		adapter.clear();
		for (String name : names) {
			adapter.add(CustomLocationHelper.getString(this, name));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The editor saves a renamed location as a new one; the old name goes.
		if (requestCode == EDIT_LOCATION_CODE && resultCode == RESULT_OK && !editedName.equals(data.getStringExtra("name"))) {
			CustomLocationHelper.remove(this, editedName);
		}
		refresh();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
