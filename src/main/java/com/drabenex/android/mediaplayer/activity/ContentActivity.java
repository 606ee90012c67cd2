/*
 * Shows one container of the selected media server at a time. browse() pushes the container id
 * onto mPath, clears the list and sends a ContentDirectory Browse for direct children through the
 * control point. The callback turns containers and items into MediaItem on a UPnP thread and hands
 * the list to the adapter on the UI thread. A row without a resource URL is browsed like a folder;
 * any other row starts MediaPlayerActivity with the item.
 */
package com.drabenex.android.mediaplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenex.android.mediaplayer.proxy.AllShareProxy;
import com.drabenex.android.mediaplayer.upnp.MediaItem;
import com.drabenex.android.remoteClient.adapter.ContentAdapter;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * Browses the media server chosen in AllShareProxy: a folder opens, back goes up, an item plays.
 */
public class ContentActivity extends BaseActivity {
	public static final String MEDIA_ITEM = "mediaItem";

	/**
	 * Stack of browsed container ids, root first; the top is the one on screen.
	 */
	private final List<String> mPath = new ArrayList<String>();
	private ContentAdapter mAdapter;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_contentlist);
		mTitle = (TextView) findViewById(R.id.title_txt);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ListView list = (ListView) findViewById(R.id.content_list);
		mAdapter = new ContentAdapter(this, new ArrayList<MediaItem>());
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaItem item = (MediaItem) parent.getItemAtPosition(position);
				if (item.getRes() == null) {
					browse(item.getObjectId());
				} else {
					startActivity(new Intent(ContentActivity.this, MediaPlayerActivity.class).putExtra(MEDIA_ITEM, item));
				}
			}
		});
		Device device = AllShareProxy.getInstance(this).getDMSSelectedDevice();
		mTitle.setText(device == null ? "" : device.getFriendlyName());
		// "0" is the ContentDirectory root id.
		browse("0");
	}

	@Override
	public void onBackPressed() {
		// browse() pushes the id again, so both current and parent are popped; [0, 5, 9] becomes
		// [0], then browsing 5 makes it [0, 5].
		if (mPath.size() > 1) {
			mPath.remove(mPath.size() - 1);
			String parent = mPath.remove(mPath.size() - 1);
			browse(parent);
		} else {
			super.onBackPressed();
		}
	}

	/** Lists the children of a container of the chosen server. */
	private void browse(String containerId) {
		ControlPoint cp = AllShareProxy.getInstance(this).getControlPoint();
		Device device = AllShareProxy.getInstance(this).getDMSSelectedDevice();
		Service<?, ?> service = device == null ? null : device.getDevice().findService(new UDAServiceType("ContentDirectory"));
		// Nothing is pushed or cleared when there is no control point or ContentDirectory, so the
		// path stays in step with the list.
		if (cp == null || service == null) {
			return;
		}
		mPath.add(containerId);
		mAdapter.clear();
		cp.getUpnpService().getControlPoint().execute(new Browse(service, containerId, BrowseFlag.DIRECT_CHILDREN) {
			@Override
			public void received(ActionInvocation actionInvocation, DIDLContent didl) {
				final List<MediaItem> items = new ArrayList<MediaItem>();
				for (Container c : didl.getContainers()) {
					items.add(item(c, null));
				}
				for (Item i : didl.getItems()) {
					Res res = i.getFirstResource();
					// An item without a resource gets a null res and is therefore browsed like a
					// folder when tapped.
					items.add(item(i, res == null ? null : res.getValue()));
				}
				runOnUiThread(new Runnable() {
					public void run() {
						mAdapter.refreshData(items);
					}
				});
			}

			@Override
			public void updateStatus(Status status) {
			}

			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
			}
		});
	}

	private static MediaItem item(DIDLObject object, String res) {
		return new MediaItem(object.getId(), object.getTitle(), object.getClazz().getValue(), res);
	}
}
