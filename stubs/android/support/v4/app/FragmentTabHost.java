/*
 * Stand-in for the support library's FragmentTabHost, which the support-v4 r7 on Maven Central
 * lacks: a TabHost whose tabs are Fragments, shown one at a time in a container.
 */
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the support library's FragmentTabHost, this stub does not override
 * setOnTabChangedListener, so a listener that the app sets replaces this one and tab changes stop
 * switching fragments.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
	private final Map<String, Fragment> mFragments = new HashMap<String, Fragment>();
	private final Map<String, Class<?>> mClasses = new HashMap<String, Class<?>>();
	private final Map<String, Bundle> mArgs = new HashMap<String, Bundle>();
	private Context mContext;
	private FragmentManager mManager;
	private int mContainerId;
	private String mCurrent;

	public FragmentTabHost(Context context) {
		super(context);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		setup();
		mContext = context;
		mManager = manager;
		mContainerId = containerId;
		setOnTabChangedListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				View view = new View(mContext);
				view.setMinimumWidth(0);
				view.setMinimumHeight(0);
				return view;
			}
		});
		mClasses.put(tabSpec.getTag(), clss);
		mArgs.put(tabSpec.getTag(), args);
		addTab(tabSpec);
		if (mCurrent == null) {
			onTabChanged(tabSpec.getTag());
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		FragmentTransaction ft = mManager.beginTransaction();
		if (mCurrent != null && mFragments.get(mCurrent) != null) {
			ft.detach(mFragments.get(mCurrent));
		}
		Fragment fragment = mFragments.get(tabId);
		if (fragment == null) {
			fragment = Fragment.instantiate(mContext, mClasses.get(tabId).getName(), mArgs.get(tabId));
			mFragments.put(tabId, fragment);
			ft.add(mContainerId, fragment, tabId);
		} else {
			ft.attach(fragment);
		}
		mCurrent = tabId;
		ft.commit();
		mManager.executePendingTransactions();
	}
}
