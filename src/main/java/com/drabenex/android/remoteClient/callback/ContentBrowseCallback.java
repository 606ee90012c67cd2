/*
 * Asks a UPnP content directory for the direct children of one container, sorted ascending by
 * title, and fills an ArrayAdapter with them. The library hands the parsed DIDL result to
 * received. received posts the work to the activity's UI thread because the adapter drives views
 * there. Containers are added before items, and each is wrapped in a ContentItem together with the
 * service. Status updates and failures produce no UI change.
 */
package com.drabenex.android.remoteClient.callback;

import android.app.Activity;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.drabenex.android.remoteClient.struct.ContentItem;

import org.jupnp.model.action.ActionException;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

public class ContentBrowseCallback extends Browse {
    private static final String TAG = "ContentBrowseCallback";

    private Activity activity = null;
    private Service service = null;
    private Container container = null;
    private ArrayAdapter<ContentItem> listAdapter = null;

    public ContentBrowseCallback(Activity activity, Service service,
            Container container, ArrayAdapter<ContentItem> listAdapter) {
        // The filter "*" requests all properties and 0 starts at the first result;
        // container.getId() means the container must not be null.
        super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN, "*", 0,
                null, new SortCriterion(true, "dc:title"));
        this.activity = activity;
        this.service = service;
        this.container = container;
        this.listAdapter = listAdapter;
    }

    public void received(ActionInvocation actionInvocation, DIDLContent didl) {
        Log.d(TAG,
                "ContentBrowseCallback.Received browse action DIDL descriptor, creating tree nodes");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Clearing first makes the adapter show only this container's children rather
                    // than those of a previously browsed one.
                    listAdapter.clear();

                    for (Container child : didl.getContainers()) {
                        Log.d(TAG,
                                "ContentBrowseCallback.add child container "
                                        + child.getTitle());

                        listAdapter.add(new ContentItem(child, service));

                    }
                    for (Item child : didl.getItems()) {
                        Log.d(TAG,
                                "ContentBrowseCallback.add child item"
                                        + child.getTitle());
                        listAdapter.add(new ContentItem(child, service));
                    }

                } catch (Exception ex) {
                    Log.d(TAG,
                            "ContentBrowseCallback.Creating DIDL tree nodes failed: "
                                    + ex);
                    actionInvocation
                            .setFailure(new ActionException(
                                    ErrorCode.ACTION_FAILED,
                                    "Can't create list childs: " + ex, ex));
                    failure(actionInvocation, null);
                }
            }
        });
    }

    /**
     * Left empty, so progress updates are ignored.
     */
    public void updateStatus(Status status) {

    }

    /**
     * Left empty, so no failure message reaches the user.
     */
    public void failure(ActionInvocation invocation, UpnpResponse operation,
            String defaultMsg) {

    }

}
