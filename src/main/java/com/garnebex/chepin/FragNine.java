/*
 * Shows three list pages in a ViewPager and keeps them in step with a row of title radio buttons.
 * tabInfos is the one list shared by the fragment and its TabPagerAdapter, and each TabInfo
 * remembers the fragment instance shown for its page. Checking a radio moves the pager through
 * navigate and reloads that page; a swipe checks the matching radio, which runs the same listener.
 * onCreateView must run before addTabInfo, addTabInfos or navigate, since they use the adapter and
 * pager it creates.
 */
package com.garnebex.chepin;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class FragNine extends FragBase
	implements ViewPager.OnPageChangeListener {
	
	protected ViewPager pager;
	protected int currentIndex = 0;
	/**
	 * Page the pager last settled on: it changes only when scrolling goes idle, while currentIndex
	 * changes as soon as a page is selected.
	 */
	protected int lastIndex = -1;
	protected ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
    protected TabPagerAdapter adapter = null;
    private LayoutInflater inflater = null;
    
    private View rootView;
    private RadioGroup titleGroup;
    private RadioButton radio9;
    private RadioButton radio19;
    private RadioButton radio29;
    
	public FragNine() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.frag_nine, null);
		
        // Tab ids equal their pager positions (0, 1, 2). The radio mapping and navigate() both
        // rely on that. A view built again starts from an empty list.
        tabInfos.clear();
        tabInfos.add(new TabInfo(0, getString(R.string.si_9), Frag9.class));
        tabInfos.add(new TabInfo(1, getString(R.string.si_19), Frag19.class));
        tabInfos.add(new TabInfo(2, getString(R.string.si_29), Frag29.class));
        
        currentIndex = 0;
        String debugInfo = "mTabs.size() == " + tabInfos.size() + ", cur: " + currentIndex;
        
		// The adapter holds this same tabInfos list, so tabs added to it later reach the pager
		// after notifyDataSetChanged; pages go through the activity's fragment manager.
		adapter = new TabPagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), tabInfos);
		pager = (ViewPager)rootView.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		// A limit equal to the tab count (3) keeps every page alive, so each TabInfo keeps
		// pointing at a live fragment the radio listener can reload.
		pager.setOffscreenPageLimit(tabInfos.size());
		pager.setCurrentItem(currentIndex);
		lastIndex = currentIndex;
		
		titleGroup = (RadioGroup)rootView.findViewById(R.id.frag_nine_title_rg);
		titleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than radio_9 or radio_19 maps to tab 2. This listener moves
				// the pager to that tab and loads its data.
				int tabIndex = 0;
				if (R.id.frag_nine_radio_9 == checkedId) {
					tabIndex = 0;
				} else if (R.id.frag_nine_radio_19 == checkedId) {
					tabIndex = 1;
				} else {
					tabIndex = 2;
				}
				// The cast needs every tab's fragment class to be a FragMainList; getFragment
				// builds a new instance only if instantiateItem has not already stored the shown
				// one.
				FragMainList child = null;
				for (int i = 0; i < tabInfos.size(); i++) {
					if (tabInfos.get(i).getId() == tabIndex) {
						child = (FragMainList)tabInfos.get(i).getFragment();
						break;
					}
				}
				// When the change came from a swipe the pager is already on tabIndex, and loadData
				// still runs, so a swipe reloads the page too.
				navigate(tabIndex);
				if (child != null) {
					child.loadData();
				}
			}
		});
		
		radio9 = (RadioButton)rootView.findViewById(R.id.frag_nine_radio_9);
		radio19 = (RadioButton)rootView.findViewById(R.id.frag_nine_radio_19);
		radio29 = (RadioButton)rootView.findViewById(R.id.frag_nine_radio_29);
		
		pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
		pager.setPageMarginDrawable(R.color.entry_bg_color);
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		// After this tabInfos and pager are null, so addTabInfo, addTabInfos and navigate must not
		// be called on this instance.
		tabInfos.clear();
		tabInfos = null;
		adapter = null;
		pager = null;
		super.onDestroy();
	}
    
    public static class TabInfo implements Parcelable{
        private TabInfo(int id, String title, Class fragmentClass, byte flag) {
        	this.setName(title);
        	this.setId(id);
        	this.setIcon(0);
        	this.fragmentClass = fragmentClass;
        }
        
		public TabInfo(int id, String name, Class clazz) {
			this(id, name, clazz, (byte)0);
		}

		/**
		 * Reads the fields in the order writeToParcel writes them; fragmentClass, fragment and
		 * selected are not parcelled, so a TabInfo restored this way has no class and getFragment
		 * returns null for it.
		 */
		public TabInfo(Parcel p) {
			id = p.readInt();
			title = p.readString();
			icon = p.readInt();
			enabled = p.readInt() == 1;
		}
		
		public final int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		private int id;
		private String title = null;
		private int icon;
		public boolean selected = false; 
		public Fragment fragment = null;
		public boolean enabled = false;
		
		public void setName(String name) {
			this.title = name;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}
		
		public Class fragmentClass = null;
		
		/**
		 * Creates the page through the class's public no-argument constructor on first use; any
		 * failure, including a null fragmentClass, is printed, null is returned and the next call
		 * tries again.
		 */
		public final Fragment getFragment() {
			if (this.fragment == null) {
				try {
					fragment = (Fragment) fragmentClass.getConstructor().newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return this.fragment;
		}
        
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(title);
			dest.writeInt(icon);
			dest.writeInt(enabled ? 1 : 0);
		}
		
		public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator<TabInfo>() {
			@Override
			public TabInfo createFromParcel(Parcel source) {
				return new TabInfo(source);
			}
        	
        	@Override
        	public TabInfo[] newArray(int size) {
         		return new TabInfo[size];
        	}
		};
    }
    
    /**
     * Needs the adapter created in onCreateView; notifyDataSetChanged lets the pager pick up the
     * new count.
     */
    public void addTabInfo(TabInfo tabInfo) {
		tabInfos.add(tabInfo);
		adapter.notifyDataSetChanged();
	}

	public void addTabInfos(ArrayList<TabInfo> tabs) {
		tabInfos.addAll(tabs);
		adapter.notifyDataSetChanged();
	}
	
    public class TabPagerAdapter extends FragmentPagerAdapter {
        ArrayList<TabInfo> tabInfos = null;
        Context context = null;
        
        public TabPagerAdapter(Context appCtx, FragmentManager fm, ArrayList<TabInfo> t) {
            super(fm);
            this.tabInfos = t;
            this.context = appCtx;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment item = null;
            if (tabInfos == null || position >= tabInfos.size()) {
                return item;
                
            } else {
            	TabInfo newItem = tabInfos.get(position);
            	if (newItem != null) {
            		item = newItem.getFragment();
            	}
            }
            return item;
        }

        @Override  
        public int getItemPosition(Object object) {   
            return POSITION_NONE;//在方法：notifyDataSetChanged()时返回值为：POSITION_NONE，重建页面
        }  
        
		@Override
		public int getCount() {
			if (tabInfos != null && tabInfos.size() > 0) {
	            return tabInfos.size();
	        } else {
	            return 0;
	        }
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super may hand back a fragment the manager already holds instead of calling getItem,
			// so storing it keeps TabInfo.fragment on the instance actually shown.
			Object obj = super.instantiateItem(container, position);
			TabInfo info = tabInfos.get(position);
			info.fragment = (Fragment) obj;
			return obj;
		}
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.currentIndex = position;
        // Any position other than 0 or 1 checks the third radio. setChecked fires the group
        // listener only when that radio was not already checked, so after a radio tap the round
        // trip stops here instead of looping.
        if (position == 0) {
        	radio9.setChecked(true);
        } else if (position == 1) {
        	radio19.setChecked(true);
        } else {
        	radio29.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            lastIndex = currentIndex;
        }
    }
    
	/**
	 * Scans every tab for the given id and moves the pager to that tab's position; an id no tab
	 * has leaves the pager where it is. Since ids equal positions here, navigate(2) selects page
	 * 2.
	 */
	public void navigate(int tab) {
	    int mTabSize = tabInfos.size();
	    for (int i = 0; i < mTabSize; i++) {
	        if (tabInfos.get(i).getId() == tab) {
	            pager.setCurrentItem(i);
	        }
	    }
	}
}
